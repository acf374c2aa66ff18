// Stand-in for the Getui push SDK (com.igexin.assist): a message for the SDK's assist channel.
package com.igexin.assist;

import android.content.Context;

public class MessageBean {
    public final Context context;
    public final String messageSource;
    public final Object messageData;

    public MessageBean(Context context, String messageSource, Object messageData) {
        this.context = context;
        this.messageSource = messageSource;
        this.messageData = messageData;
    }
}
