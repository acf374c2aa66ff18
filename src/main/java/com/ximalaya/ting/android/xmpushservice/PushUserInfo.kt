/*
 * Read-only user identity for the push module; token may be null, userId may not.
 */
package com.ximalaya.ting.android.xmpushservice

/**
 * 推送绑定所需的用户信息 (uid and token sent with bind and stat requests)
 */
interface PushUserInfo {
    val userId: Long
    val token: String?
}
