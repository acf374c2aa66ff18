/*
 * A listener registered for one business receives each of its signals.
 */
package pubsubcallback

import com.ximalaya.pubsubsdk.model.SignalMsg

/** Signals of one business (BizType), on the main thread. */
interface SignalListener {
    fun onSignalReceived(msg: SignalMsg)
}
