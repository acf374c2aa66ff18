// Stand-in for the Getui push SDK (com.igexin.assist.action): queue of assist messages (e.g. a vendor token).
package com.igexin.assist.action;

import com.igexin.assist.MessageBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageManger {
    private static final MessageManger instance = new MessageManger();
    public final List<MessageBean> messages = new CopyOnWriteArrayList<>();

    public static MessageManger getInstance() {
        return instance;
    }

    public void addMessage(MessageBean bean) {
        if (bean != null) messages.add(bean);
    }
}
