/*
 * Static helpers that each write one local data source into a field of a given WebViewActivity.
 */
package com.galnevex.dalravex.ui.webview;

import dagger.MembersInjector;

import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource;
import userdata.UserLocalDataSource;

public abstract class WebViewActivityMembersInjector implements MembersInjector {


    public static void injectMessageLocalDataSource(
            WebViewActivity instance,
            MessageLocalDataSource localDataSource) {
        // A plain field write: the value passed in, even null, replaces whatever the field held
        // before.
        instance.messageLocalDataSource =  localDataSource;
    }

    public static void injectUserLocalDataSource(
            WebViewActivity instance,
            UserLocalDataSource localDataSource) {
        instance.userLocalDataSource =  localDataSource;
    }

}
