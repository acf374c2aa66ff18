package com.galnevex.dalravex

import app.metrics.WXEntryActivityComponent
import com.galnevex.dalravex.activity.LoginActivityEntryPoint
import com.galnevex.dalravex.activity.MainActivityEntryPoint
import com.galnevex.dalravex.architecture.activity.BaseActivityEntryPoint
import com.galnevex.dalravex.ui.webview.WebViewActivityEntryPoint
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponent

/**
 * Activity scope: the entry points each Hilt activity base casts its component to, plus the
 * view-model, fragment and view builders Hilt's managers read from it.
 */
abstract class AppActivityComponent : ActivityComponent,
    MainActivityEntryPoint,
    LoginActivityEntryPoint,
    BaseActivityEntryPoint,
    WebViewActivityEntryPoint,
    WXEntryActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ViewComponentManager.ViewComponentBuilderEntryPoint,
    GeneratedComponent
