/*
 * Checks a list of subscriptions, sends them to the server as one batch stop request over the
 * service's connection, and reports the outcome to the callback on the main thread. Each path that
 * returns posts one notice built by the service. The service's per-model callbacks and stream
 * headers are changed only after the server answers with code 0.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.BatchStopSubscribeReq
import XMC.PubSub.Interface.BatchStopSubscribeRsp
import XMC.PubSub.Model.StopSubscribeModel
import android.text.TextUtils
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.SubModel
import com.ximalaya.pubsubsdk.socketconn.ConnectionApi
import com.ximalaya.pubsubsdk.socketconn.MessageWrapper
import pubsubcallback.UnsubscribeCallback
import pubsub.bridge.SubscribeRequestFactory

internal class BatchUnsubscribeCoroutine(
    private val service: XmPubSubService,
    private val models: List<SubModel>,
    private val callback: UnsubscribeCallback
) {
    suspend fun run() {
        service.logFor("batchUnsubscribe:models=$models")
        // The offline check comes first, so when offline nothing is checked or built.
        if (service.isOfflineFor()) {
            service.runOnMainFor(service.unsubscribeOfflineNotice(callback))
            return
        }

        val unsubscribeList = ArrayList<StopSubscribeModel>()
        // Checking is all or nothing: one model with an empty topic or channel ends the call
        // before anything is sent, even if earlier models were valid. Topic is checked first, so a
        // model missing both gets the topic notice.
        for (model in models) {
            if (TextUtils.isEmpty(model.topic)) {
                service.runOnMainFor(service.unsubscribeTopicEmptyNotice(callback))
                return
            }
            if (TextUtils.isEmpty(model.channel)) {
                service.runOnMainFor(service.unsubscribeChannelEmptyNotice(callback))
                return
            }
            unsubscribeList.add(SubscribeRequestFactory.buildStopRequest(model))
        }
        val batchStopSubscribeReq = BatchStopSubscribeReq.Builder()
            .unsubscribes(unsubscribeList)
            .ts(System.currentTimeMillis())
            .build()

        val wrapper = MessageWrapper.toRequest(batchStopSubscribeReq)
        val result = ConnectionApi.sendIMRequest(service.connection!!, wrapper)
        // Any other result, including a Success that holds a different type, goes to the failure
        // notice in the else branch.
        if (result is RequestResult.Success && result.value is BatchStopSubscribeRsp) {
            val batchStopSubscribeRsp = result.value
            val code = batchStopSubscribeRsp.code
            // A missing code is treated like a nonzero one; only an explicit 0 goes on.
            if (code == null || code != 0) {
                service.runOnMainFor(service.unsubscribeCodeErrorNotice(
                    callback,
                    batchStopSubscribeRsp
                ))
                return
            }
            // Cleanup runs for every model only after the whole batch is accepted, so a rejected
            // batch leaves all callbacks registered; a null streamManager skips the header update.
            for (model in models) {
                service.removeModelCallbackFor(model)
                service.streamManager?.setHeader(model.topic, model.channel)
            }
            service.runOnMainFor(service.unsubscribeSuccessNotice(callback))
        } else {
            service.runOnMainFor(service.unsubscribeFailureNotice(callback, result))
        }
    }
}
