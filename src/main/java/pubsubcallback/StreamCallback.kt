/*
 * Reports a streamed reply over several calls: a first response, then fragments with their
 * StreamingStatus, retries with their counts, and failure.
 */
package pubsubcallback

import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamingStatus

/**
 * A streamed reply: [onSuccess] with the first response and its request id, [onReceive] for every
 * fragment in order, [onRetry] when a fragment timed out and the stream is asked for again, and
 * [onFail] (isStreamingError: a stream was running when it failed).
 */
interface StreamCallback {
    fun onRetry(currentRetryCount: Int, maxRetryCount: Int)

    /**
     * The default of false lets a Kotlin caller omit the flag; Java implementers and callers
     * always see three parameters.
     */
    fun onFail(errorCode: Int, message: String?, isStreamingError: Boolean = false)

    fun onSuccess(response: ChannelMessage, code: Long)

    fun onReceive(message: ChannelMessage, status: StreamingStatus)
}
