/*
 * Service that forwards a manufacturer push token to the GeTui SDK. Callers use sendThirdToken,
 * which starts this service with the token in a tokenId extra. onStartCommand then wraps a
 * non-empty token in a MessageBean of type token and adds it to the GeTui MessageManger.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;
import com.ximalaya.ting.android.xmutil.Logger;

public class XmGeTuiRegisterThirdTokenService extends Service {

    public static void sendThirdToken(Context context, String token) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, XmGeTuiRegisterThirdTokenService.class);
            intent.putExtra("tokenId", token);
            // Failures to start the service are printed and swallowed; the log line follows
            // startService, so it is skipped when the start throws.
            context.startService(intent);
            Logger.d("GetuiXmPushManager", "ThirdToken -> " + token);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an empty tokenId adds nothing.
        if (intent != null) {
            String id = intent.getStringExtra("tokenId");
            try {
                if (!TextUtils.isEmpty(id)) {
                    MessageBean msg = new MessageBean(this, "token", id);
                    MessageManger.getInstance().addMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Not sticky, so the system does not restart the service after killing it unless a start
        // is still pending.
        return Service.START_NOT_STICKY;
    }
}
