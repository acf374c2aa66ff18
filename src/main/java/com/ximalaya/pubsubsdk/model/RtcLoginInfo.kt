/*
 * Holds login data for the pub/sub service. The constructor takes some values under one name and
 * exposes them under another, for example appNameId as appId and debug as sendFailWhenDisconnect.
 * Only userId and hbInterval are var and can be reassigned after construction. The Keep annotation
 * stops code shrinkers from removing or renaming the class.
 */
package com.ximalaya.pubsubsdk.model

import android.content.Context
import androidx.annotation.Keep as KeepAnnotation

/**
 * Who logs in to the pub/sub service: app, user, device, token, the heartbeat interval in seconds
 * (0 or less: the default), extend (sent with the login request) and cookie (sent with the address
 * login). debug: sends fail at once while the connection is down instead of waiting for it.
 */
@KeepAnnotation
class RtcLoginInfo(
    val context: Context,
    appNameId: Int,
    appVersionId: String,
    clientTypeId: Int,
    val deviceId: String,
    uid: Long,
    val nickname: String,
    val token: String,
    val extend: String?,
    val cookie: String,
    heartbeatTime: Int,
    debug: Boolean
) {
    val appId: Int = appNameId
    val appVersion: String = appVersionId
    val clientType: Int = clientTypeId
    var userId: Long = uid
    var hbInterval: Int = heartbeatTime
    val sendFailWhenDisconnect: Boolean = debug

    /**
     * The string leaves out token, extend, cookie and context, so logging the object does not
     * print them.
     */
    override fun toString() =
        "RtcLoginInfo(appId=$appId, appVersion=$appVersion, clientType=$clientType, userId=$userId, deviceId=$deviceId, nickname=$nickname, hbInterval=$hbInterval)"
}
