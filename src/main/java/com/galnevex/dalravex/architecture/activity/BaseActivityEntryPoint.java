/*
 * Activity-component entry point whose single method fills a BaseActivity's members.
 * Hilt_BaseActivity calls it through a cast of its component.
 */
package com.galnevex.dalravex.architecture.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = BaseActivity.class
)
@GeneratedEntryPoint
public interface BaseActivityEntryPoint {
  void inject(BaseActivity baseActivity);
}
