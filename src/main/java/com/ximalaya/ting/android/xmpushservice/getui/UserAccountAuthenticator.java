/*
 * Account authenticator used as an entry point for waking the GeTui service; only addAccount does
 * work, and the other callbacks return null. When the requested auth token type equals the
 * GETUI_APPID meta-data value, it starts the GeTui service with the options as intent extras and
 * reports a guard success. Otherwise it just returns the options.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.GTServiceManager;
import com.ximalaya.ting.android.xmpushservice.IPushGuardListener;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;

public class UserAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Context given at construction, used both to read this package's meta-data and to start the
     * GeTui service.
     */
    public final Context context;

    public UserAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // This value is replaced only when the manifest meta-data holds a non-empty GETUI_APPID
        // string; a failed package lookup is printed and keeps this value.
        String appid = "YOUR_GETUI_APP_ID";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!TextUtils.isEmpty(appInfo.metaData.getString("GETUI_APPID"))) {
                appid = appInfo.metaData.getString("GETUI_APPID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The auth token type acts as the key: any other value, including null, returns the
        // options without starting the service.
        if (TextUtils.equals(appid, authTokenType)) {

            final Intent intent = new Intent();
            intent.putExtras(options);
            GTServiceManager.getInstance().onServiceCreate(context, intent);

            // Guard success is reported only after the service create call, and only for a
            // matching token type.
            IPushGuardListener listener = XmPushManager.getInstance().getGuardListener();
            if (listener != null) {
                listener.onGuardSuccess(1, 16);
            }
        }
        // The options are returned unchanged in both branches.
        return options;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
