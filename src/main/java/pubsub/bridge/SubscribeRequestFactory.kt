/*
 * Builds the protocol messages for login and for starting and stopping a subscription from SDK
 * models. A start request carries the topic and channel plus an auth sign that AuthSigner computes
 * over those same values, the login info's app, user and device ids, and the caller's timestamp. A
 * stop request carries only the topic and channel and no signature. A login request copies the
 * login info and adds a fixed SDK version and the current client time.
 */
package pubsub.bridge

import XMC.Base.Interface.UserLoginReq
import XMC.PubSub.Model.StartSubscribeModel
import XMC.PubSub.Model.StopSubscribeModel

import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import com.ximalaya.pubsubsdk.model.SubModel

import config.PubSubConfig

/**
 * 组装订阅请求；鉴权签名由 [AuthSigner] 生成。
 */
object SubscribeRequestFactory {

    fun buildStartRequest(
        subModel: SubModel,
        rtcLoginInfo: RtcLoginInfo,
        timestamp: Long,
    ): StartSubscribeModel {
        return StartSubscribeModel.Builder()
            .topic(subModel.topic)
            .channel(subModel.channel)
            .auth_sign(
                AuthSigner.buildAuthSign(
                    appId = rtcLoginInfo.appId,
                    userId = rtcLoginInfo.userId,
                    deviceId = rtcLoginInfo.deviceId,
                    topic = subModel.topic,
                    channel = subModel.channel,
                    timestamp = timestamp,
                )
            )
            .build()
    }

    fun buildStopRequest(subModel: SubModel): StopSubscribeModel {
        return StopSubscribeModel.Builder()
            .topic(subModel.topic)
            .channel(subModel.channel)
            .build()
    }

    fun buildLoginRequest(loginInfo: RtcLoginInfo): UserLoginReq {
        return UserLoginReq.Builder()
            .sdk_version("0.0.39")
            .app_version(loginInfo.appVersion)
            .app_id(loginInfo.appId)
            .client_type(loginInfo.clientType)
            .user_id(loginInfo.userId)
            .nickname(loginInfo.nickname)
            .token(loginInfo.token)
            .device_id(loginInfo.deviceId)
            .client_time(System.currentTimeMillis())
            .hb_interval(if (loginInfo.hbInterval > 0) loginInfo.hbInterval else PubSubConfig.getDefaultHbInterval())
            .extend(loginInfo.extend)
            .build()
    }
}
