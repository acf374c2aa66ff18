package com.galnevex.dalravex.ui.webview;

import dagger.MembersInjector;

import j5.MessageLocalDataSource;
import x5.UserLocalDataSource;

public abstract class WebViewActivityMembersInjector implements MembersInjector {


    /**
     * Assigns the field directly, so messageLocalDataSource must be visible within this package.
     */
    public static void injectPresenter(
            WebViewActivity instance,
            MessageLocalDataSource localDataSource) {
        instance.messageLocalDataSource =  localDataSource;
    }

    /**
     * Assigns the field directly, so userLocalDataSource must be visible within this package.
     */
    public static void injectEventBus(
            WebViewActivity instance,
            UserLocalDataSource localDataSource) {
        instance.userLocalDataSource =  localDataSource;
    }

}
