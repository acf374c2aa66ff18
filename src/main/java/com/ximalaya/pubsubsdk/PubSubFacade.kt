package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.constants.BizType
import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import com.ximalaya.pubsubsdk.model.SubModel
import com.ximalaya.pubsubsdk.stream.StreamServiceFactory
import callback.ChannelMessageListener
import callback.ConnStatusListener
import callback.LoginCallback
import callback.PublishCallback
import callback.SignalListener
import callback.SubscribeCallback
import callback.UnsubscribeCallback

/**
 * Process-wide facade; every call delegates to one shared XmPubSubService, so all callers share
 * its state.
 */
class PubSubFacade private constructor() : MessageSender {

    private val service: XmPubSubService = XmPubSubService()

    override fun sendRequestMessage(
        message: ChannelMessage,
        callback: ChannelMessageListener,
        flags: Int
    ) {
        service.sendRequestMessage(message, callback, flags)
    }

    /**
     * Only hands the value to service.setStreamId.
     */
    fun setTimeout(streamId: Long) {
        service.setStreamId(streamId)
    }

    /**
     * Read from the service on each access, never cached here.
     */
    val connStatus: PubSubConnStatus
        get() = service.connStatus

    fun login(loginInfo: RtcLoginInfo, callback: LoginCallback) {
        service.login(loginInfo, callback)
    }

    fun logout() {
        service.logout()
    }

    fun registerConnStatusListener(listener: ConnStatusListener) {
        service.addStatusListener(listener)
    }

    fun registerBizListener(bizType: BizType, listener: SignalListener) {
        service.registerSignalListener(bizType, listener)
    }

    /**
     * Maps to resumeStreamingRequest on the service.
     */
    fun subscribeById(streamId: Long, model: SubModel, callback: PublishCallback) {
        service.resumeStreamingRequest(streamId, model, callback)
    }

    fun publish(message: ChannelMessage, callback: PublishCallback) {
        service.sendStreamingMessage(message, callback)
    }

    fun setStreamFactory(factory: StreamServiceFactory) {
        service.setStreamFactory(factory)
    }

    /**
     * Subscribe and unsubscribe go through the service's subscribe2 and unsubscribe2.
     */
    fun subscribe(model: SubModel, callback: SubscribeCallback) {
        service.subscribe2(model, callback)
    }

    fun unregisterBizListener(listener: SignalListener) {
        service.unregisterSignalListener(listener)
    }

    fun unsubscribe(model: SubModel, callback: UnsubscribeCallback) {
        service.unsubscribe2(model, callback)
    }

    companion object {
        /**
         * Volatile lets the unlocked first read see an instance fully built inside the lock.
         */
        @Volatile
        private var instance: PubSubFacade? = null

        // Double-checked lazy singleton.
        fun getInstance(): PubSubFacade =
            instance ?: synchronized(this) { instance ?: PubSubFacade().also { instance = it } }
    }
}
