/*
 * Declares sending a request-type channel message with a listener and a timeout. DefaultImpls
 * forwards such a call and uses a bitmask to decide which arguments take their defaults.
 */
package com.ximalaya.pubsubsdk;

import com.ximalaya.pubsubsdk.model.ChannelMessage;

import d3.ChannelMessageListener;

public interface MessageSender {

    /**
     * 发送请求类型的消息
     *
     * @param msg 消息
     * @param callback 回调
     * @param requestTimeOut 超时时间
     */
    void sendRequestMessage(
            ChannelMessage msg,
            ChannelMessageListener callback,
            int requestTimeOut);

    /**
     * Static helper that takes the sender explicitly. Bit 4 of defaultMask replaces the timeout
     * with 0: mask 4 with timeout 3000 sends 0, while mask 0 sends 3000.
     */
    abstract class DefaultImpls {
        public static void sendRequestMessage(
                MessageSender sender,
                ChannelMessage channelMessage,
                ChannelMessageListener channelMessageListener,
                int requestTimeOut, int defaultMask, Object superMarker) {
            // A non-null superMarker always throws instead of forwarding.
            if (superMarker == null) {
                sender.sendRequestMessage(
                        channelMessage,
                        channelMessageListener,
                        (defaultMask & 4) != 0 ?
                                0 :
                                requestTimeOut);
            } else {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendRequestMessage");
            }
        }
    }
}
