/*
 * Defines the SDK's connection states, each with a numeric code and a message, and translates
 * states of the IM core library into them through a fixed lookup table. Several IM states collapse
 * into one: CONNECTING and CONN_WAIT_JOIN both become CONNECTING, and CONNECTED and TESTING both
 * become CONNECTED.
 */
package com.ximalaya.pubsubsdk.constants

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
enum class PubSubConnStatus(val code: Int, val msg: String) {
    IM_IDLE(-2, "IM Service Not Start."),
    NO_NETWORK(-1, "Network is unavailable."),
    CONNECTED(0, "Connect Success."),
    CONNECTING(1, "Connecting"),
    DISCONNECTED(2, "Disconnected"),
    KICK_OUT(3, "Login on the other device, and be kicked offline."),
    TOKEN_INCORRECT(4, "Token incorrect."),
    CONN_USER_BLOCKED(5, "User blocked by server.");

    companion object {
        /**
         * Any IM status without an entry in mRelatedMap yields IM_IDLE, so the result is never
         * null.
         */
        fun fromImStatus(imStatus: IMConnectionStatus): PubSubConnStatus {
            return mRelatedMap[imStatus] ?: IM_IDLE
        }

        /**
         * Keys states by their code, for example 3 to KICK_OUT; CONN_USER_BLOCKED has no entry
         * here.
         */
        private val mStatusMsp: HashMap<Int, PubSubConnStatus> = hashMapOf(
            IM_IDLE.value to IM_IDLE,
            CONNECTING.value to CONNECTING,
            CONNECTED.value to CONNECTED,
            DISCONNECTED.value to DISCONNECTED,
            KICK_OUT.value to KICK_OUT,
            NO_NETWORK.value to NO_NETWORK,
            TOKEN_INCORRECT.value to TOKEN_INCORRECT
        )

        val mRelatedMap: HashMap<IMConnectionStatus, PubSubConnStatus> = hashMapOf(
            IMConnectionStatus.IM_IDLE to IM_IDLE,
            IMConnectionStatus.CONNECTING to CONNECTING,
            IMConnectionStatus.CONN_WAIT_JOIN to CONNECTING,
            IMConnectionStatus.CONNECTED to CONNECTED,
            IMConnectionStatus.TESTING to CONNECTED,
            IMConnectionStatus.NO_NETWORK to NO_NETWORK,
            IMConnectionStatus.DISCONNECTED to DISCONNECTED,
            IMConnectionStatus.KICK_OUT to KICK_OUT,
            IMConnectionStatus.TOKEN_INCORRECT to TOKEN_INCORRECT
        )
    }

    /**
     * value and message simply expose code and msg.
     */
    val value: Int
        get() = code

    val message: String
        get() = msg
}
