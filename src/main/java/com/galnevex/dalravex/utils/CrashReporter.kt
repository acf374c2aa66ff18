/*
 * Holds one app-wide singleton with a volatile user id, which can be written only through
 * setUserId and read from any thread.
 */
package com.galnevex.dalravex.utils

/**
 * 崩溃记录里的用户标识：登录后设为用户 id，退出登录或注销后清空。
 */
class CrashReporter private constructor() {

    @Volatile
    var userId: String = ""
        private set

    fun setUserId(id: String) {
        userId = id
    }

    companion object {
        val instance = CrashReporter()
    }
}
