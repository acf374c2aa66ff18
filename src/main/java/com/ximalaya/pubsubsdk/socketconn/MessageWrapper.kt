/*
 * Wraps a Wire message into a LogRecord keyed by its class name, matching MessageAdapters' keys.
 */
package com.ximalaya.pubsubsdk.socketconn

import com.squareup.wire.Message
import logrecord.LogRecord

object MessageWrapper {
    //protobuf
    fun toRequest(pbMsg: Message<*, *>): LogRecord {
        return LogRecord(pbMsg.javaClass.name, pbMsg.encode())
    }
}
