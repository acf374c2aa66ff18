/*
 * Hilt entry point installed in the activity component. The base activity casts its generated
 * component to this type and calls inject() to fill a WebViewActivity.
 */
package com.galnevex.dalravex.ui.webview;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WebViewActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface WebViewActivityEntryPoint {
  void inject(WebViewActivity activity);
}
