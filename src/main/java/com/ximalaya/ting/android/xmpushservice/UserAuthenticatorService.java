/*
 * Android Service that exposes a UserAccountAuthenticator binder. The authenticator is created
 * once, lazily, in onCreate under a static lock. Being static, it is shared by every instance of
 * the service in the process. onBind relies on it existing, which holds because Android calls
 * onCreate before onBind.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ximalaya.ting.android.xmpushservice.getui.UserAccountAuthenticator;

public class UserAuthenticatorService extends Service {
    public static UserAccountAuthenticator authenticator = null;
    public static final Object lock = new Object();

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (null == authenticator) {
                authenticator = new UserAccountAuthenticator(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
