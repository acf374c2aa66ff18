/*
 * One method receives the new status together with an optional detail text.
 */
package pubsubcallback

import com.ximalaya.pubsubsdk.constants.PubSubConnStatus

/** Every status change of the pub/sub connection, on the main thread. */
interface ConnStatusCallback {
    fun onConnStatusChanged(status: PubSubConnStatus, statusDetail: String?)
}
