/*
 * Resolves a device token. A registered IXuidProvider is asked first, and otherwise the XID from
 * EncryptUtil is used. That fallback value is also cached in the public field mDeviceToken.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;

import androidx.annotation.Keep;

@Keep
public class DeviceTokenUtil {
    private static IXuidProvider mXuidProvider;

    public static String mDeviceToken;

    /**
     * A null or empty provider result counts as absent. After that, a null context returns an
     * empty string instead of reaching EncryptUtil. The fallback needs EncryptUtil.init to have
     * run, because the XID call uses the context stored there.
     */
    @Keep
    public static String getDeviceToken(Context context) {
        IXuidProvider provider = mXuidProvider;
        if (provider != null) {
            String value = provider.getXuid();
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        if (context == null) {
            return "";
        }
        return getOldDeviceToken(context);
    }

    /**
     * 旧版的getDeviceToken
     */
    public static String getOldDeviceToken(Context context) {
        mDeviceToken = EncryptUtil.getInstance(context).getXID(context);
        Logger.i("DeviceUtile", "###########&&&&&&uuid=====================" + mDeviceToken);
        return mDeviceToken;
    }

    public static void setXuidProvider(IXuidProvider provider) {
        mXuidProvider = provider;
    }

    public interface IXuidProvider {
        String getXuid();
    }
}
