/*
 * Gives the whole process one entry point to the pub/sub service. Every public call is forwarded
 * unchanged to a single XmPubSubService, which the facade creates and owns. Callers get the facade
 * through getInstance, log in, and register connection and business listeners. They then
 * subscribe, publish or send requests, and results come back only through the callbacks they pass
 * in. The facade checks nothing itself and keeps no state besides that service.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.constants.BizType
import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import com.ximalaya.pubsubsdk.model.SubModel
import com.ximalaya.pubsubsdk.stream.StreamServiceFactory
import pubsubcallback.ChannelRequestCallback
import pubsubcallback.ConnStatusCallback
import pubsubcallback.LoginCallback
import pubsubcallback.SignalListener
import pubsubcallback.StreamCallback
import pubsubcallback.SubscribeCallback
import pubsubcallback.UnsubscribeCallback

class PubSubFacade private constructor() : MessageSender {

    /**
     * Created once per facade. The constructor is private and getInstance caches the facade, so
     * all callers share this one service.
     */
    private val service: XmPubSubService = XmPubSubService()

    override fun sendRequestMessage(
        message: ChannelMessage,
        callback: ChannelRequestCallback,
        flags: Int
    ) {
        // The flags are passed through unchanged.
        service.sendRequestMessage(message, callback, flags)
    }

    fun setTimeout(streamId: Long) {
        service.setStreamId(streamId)
    }

    fun getConnStatus(): PubSubConnStatus = service.getConnectionStatus()

    fun login(loginInfo: RtcLoginInfo, callback: LoginCallback) {
        service.login(loginInfo, callback)
    }

    fun logout() {
        service.logout()
    }

    fun registerConnStatusListener(listener: ConnStatusCallback) {
        service.addStatusListener(listener)
    }

    fun registerBizListener(bizType: BizType, listener: SignalListener) {
        service.registerSignalListener(bizType, listener)
    }

    /**
     * Maps to resumeIMStreamingRequest on the service.
     */
    fun subscribeById(streamId: Long, model: SubModel, callback: StreamCallback) {
        service.resumeIMStreamingRequest(streamId, model, callback)
    }

    fun publish(message: ChannelMessage, callback: StreamCallback) {
        service.sendRequestStreamingMessage(message, callback)
    }

    fun setStreamFactory(factory: StreamServiceFactory) {
        service.setStreamFactory(factory)
    }

    /**
     * Subscribe and unsubscribe go through the service's subscribe and unsubscribe.
     */
    fun subscribe(model: SubModel, callback: SubscribeCallback) {
        service.subscribe(model, callback)
    }

    /**
     * Unlike registerBizListener, this takes no BizType, so the service call receives only the
     * listener.
     */
    fun unregisterBizListener(listener: SignalListener) {
        service.unregisterSignalListener(listener)
    }

    fun unsubscribe(model: SubModel, callback: UnsubscribeCallback) {
        service.unsubscribe(model, callback)
    }

    companion object {
        /**
         * Volatile, so a thread that skips the lock in getInstance still sees the instance fully
         * constructed by the thread that created it.
         */
        @Volatile
        private var instance: PubSubFacade? = null

        // Double-checked lazy singleton.
        fun getInstance(): PubSubFacade =
            instance ?: synchronized(this) { instance ?: PubSubFacade().also { instance = it } }
    }
}
