/*
 * Injects LoginActivity's members through LoginActivityEntryPoint. The constructor registers a
 * listener that calls inject() once the activity's context becomes available, and a flag keeps
 * later calls from injecting again.
 */
package com.galnevex.dalravex.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.galnevex.dalravex.architecture.activity.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of {@link LoginActivity} that injects its members once a context is available.
 */
public abstract class Hilt_LoginActivity extends BaseActivity {
  /**
   * Set to true before injection starts, so a second trigger does nothing.
   */
  public boolean injected2 = false;

  public Hilt_LoginActivity() {
    super();
    registerContextListener();
  }

  public final void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public void inject() {
    // Members are injected only once.
    if (!injected2) {
      // The component from generatedComponent() must implement LoginActivityEntryPoint, otherwise
      // this cast throws ClassCastException.
      injected2 = true;
      ((LoginActivityEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
          .generatedComponent()).inject(
          UnsafeCasts.<LoginActivity>unsafeCast(this));
    }
  }
}
