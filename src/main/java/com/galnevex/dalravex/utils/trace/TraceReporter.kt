/*
 * Sends fixed-schema trace events through TraceApi.EventBuilder. Each method sets its metaId and
 * the others service id, turns every field into a string and sends at once.
 */
package com.galnevex.dalravex.utils.trace

import app.trace.config.TraceApi
import com.galnevex.dalravex.utils.trace.model.FirstResponseScene
import com.galnevex.dalravex.utils.trace.model.LifecycleScene
import com.galnevex.dalravex.utils.trace.model.PubSubScene

/**
 * 埋点上报工具类
 * 使用 TraceApi 上报埋点事件
 */
object TraceReporter {
    
    /**
     * 上报首次响应事件
     * metaId: 69533
     */
    fun reportFirstResponse(
        scene: FirstResponseScene,
        content: String?,
        uid: Long,
        sessionId: String,
    ) {
        // The scene goes out as its numeric code and uid as a decimal string; content may be null.
        TraceApi.EventBuilder()
            .setMetaId(69533)
            .setServiceId("others")
            .put("scene", scene.code.toString())
            .put("content", content)
            .put("uid", uid.toString())
            .put("xsessionId", sessionId)
            .send()
    }
    
    /**
     * 上报生命周期事件
     * metaId: 69076
     */
    fun reportLifecycle(
        scene: LifecycleScene,
    ) {
        // Carries only the scene code.
        TraceApi.EventBuilder()
            .setMetaId(69076)
            .setServiceId("others")
            .put("scene", scene.code.toString())
            .send()
    }
    
    /**
     * 上报消息订阅错误事件
     * metaId: 69057
     */
    fun reportPubSub(
        scene: PubSubScene,
        messageName: String? = null,
        errorCode: Int = -1,
        errorMsg: String = "未知错误",
    ) {
        // A null messageName becomes an empty string; unlike the other two reports, this one calls
        // setUploadAtOnce before sending.
        TraceApi.EventBuilder()
            .setMetaId(69057)
            .setServiceId("others")
            .put("scene", scene.code.toString())
            .put("messageName", messageName ?: "")
            .put("errorCode", errorCode.toString())
            .put("errorMsg", errorMsg)
            .setUploadAtOnce()
            .send()
    }
}
