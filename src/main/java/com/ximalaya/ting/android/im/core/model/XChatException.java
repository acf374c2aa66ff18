/*
 * Checked exception for chat-layer failures that carries only a message.
 */
package com.ximalaya.ting.android.im.core.model;

public class XChatException extends Exception {

    public XChatException(String detailMessage) {
        super(detailMessage);
    }
}
