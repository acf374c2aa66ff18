/*
 * Holds mutable stream settings: a retry count, a timeout for the first message and a timeout for
 * later messages. getDefaultConfig supplies 2, 10000 and 5000.
 */
package com.ximalaya.pubsubsdk.stream

/**
 * 流消息配置类
 */
data class XmIMStreamServiceConfig(
    var retryCount: Int,
    var firstMsgTimeout: Long,
    var msgTimeout: Long
) {
    companion object {
        /**
         * 创建默认配置
         */
        fun getDefaultConfig(): XmIMStreamServiceConfig {
            return XmIMStreamServiceConfig(
                retryCount = 2,
                firstMsgTimeout = 10000L,
                msgTimeout = 5000L
            )
        }
    }
}
