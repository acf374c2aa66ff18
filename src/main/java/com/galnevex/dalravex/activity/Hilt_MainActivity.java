/*
 * Injects MainActivity's members through MainActivityEntryPoint. The constructor registers a
 * listener that calls inject() once the activity's context becomes available, and a flag blocks
 * any repeat injection.
 */
package com.galnevex.dalravex.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.galnevex.dalravex.architecture.activity.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of {@link MainActivity} that injects its members once a context is available.
 */
public abstract class Hilt_MainActivity extends BaseActivity {
  /**
   * Set to true before injection starts, so a second trigger does nothing.
   */
  public boolean injected3 = false;

  public Hilt_MainActivity() {
    super();
    registerContextListener();
  }

  private void registerContextListener() {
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
    if (!injected3) {
      // The component from generatedComponent() must implement MainActivityEntryPoint, otherwise
      // this cast throws ClassCastException.
      injected3 = true;
      ((MainActivityEntryPoint) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this))
          .generatedComponent()).inject(
          UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }
}
