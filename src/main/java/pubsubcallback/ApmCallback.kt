/*
 * Receives each timing report as one PubSubApmInfo.
 */
package pubsubcallback

import com.ximalaya.pubsubsdk.model.PubSubApmInfo

/** Timing of connects and sends of the pub/sub connection. */
interface ApmCallback {
    fun onApmInfo(info: PubSubApmInfo)
}
