/*
 * Hilt entry point installed in the activity component; its inject method is how Hilt fills
 * WXEntryActivity's injected members.
 */
package app.metrics;

import com.galnevex.dalravex.wxapi.WXEntryActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = WXEntryActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface WXEntryActivityComponent {
  void inject(WXEntryActivity activity);
}
