/*
 * Activity-component entry point whose single method fills a LoginActivity's members. Callers
 * reach it by casting the activity's component to this type.
 */
package com.galnevex.dalravex.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = LoginActivity.class
)
@GeneratedEntryPoint
public interface LoginActivityEntryPoint {
  void inject(LoginActivity loginActivity);
}
