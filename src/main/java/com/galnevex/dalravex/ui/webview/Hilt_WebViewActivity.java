/*
 * Base activity that brings Hilt dependency injection into the web view activity. The constructor
 * registers a context-available listener whose callback runs inject(), which casts the generated
 * component to the entry point and fills the activity's fields. The component comes from a manager
 * that componentManager() creates lazily. onCreate fetches a saved-state handle holder from that
 * manager, but only when the application is a generated component manager, and onDestroy clears
 * the holder again.
 */
package com.galnevex.dalravex.ui.webview;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A Hilt injection base class for {@link com.galnevex.dalravex.ui.webview.WebViewActivity}.
 */

public abstract class Hilt_WebViewActivity extends AppCompatActivity implements GeneratedComponentManagerHolder{

    /**
     * Null until the first componentManager() call. It is volatile so that the unlocked read there
     * sees a fully built manager.
     */
    public volatile ActivityComponentManager activityComponentManager;

    public final Object componentLock = new Object();

    public Hilt_WebViewActivity() {
        registerInjectionListener();
    }

    /**
     * Overridable factory for the manager, which componentManager() calls only when no manager
     * exists yet.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the second null check inside componentLock keeps two threads
        // that pass the first check from each creating a manager.
        if (activityComponentManager == null) {
            synchronized (componentLock) {
                if (activityComponentManager == null) {
                    activityComponentManager = createComponentManager();
                }
            }
        }
        return activityComponentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Routes view model creation from this activity through Hilt's activity factory, with the
        // superclass factory passed in as the delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public SavedStateHandleHolder savedStateHandleHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSavedStateHandle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder stays null when the application is not a GeneratedComponentManager, because
        // initSavedStateHandle then skips it. This check keeps onDestroy from failing in that
        // case.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    private void initSavedStateHandle() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder =
                    componentManager().getSavedStateHandleHolder();

            // When the holder reports itself invalid, it is given this activity's default view
            // model creation extras.
            if (savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(
                        getDefaultViewModelCreationExtras());
            }
        }
    }

    public boolean injected = false;
    public void inject() {
        // The injected flag makes injection one-shot, so a repeated context-available callback
        // does not assign the fields a second time.
        if (!injected) {
            injected = true;
            ((WebViewActivityEntryPoint) generatedComponent()).inject(
                    UnsafeCasts.<WebViewActivity>unsafeCast(this));

        }
    }

    private void registerInjectionListener() {
        // Injection is deferred to this callback rather than done in the constructor, so the
        // component is only touched once the activity has a context.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }
}
