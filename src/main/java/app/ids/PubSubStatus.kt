/*
 * Returns true for the idle, no-network, disconnected, kicked-out and bad-token states; CONNECTED,
 * CONNECTING and CONN_USER_BLOCKED yield false.
 */
package app.ids

import com.ximalaya.pubsubsdk.constants.PubSubConnStatus

fun PubSubConnStatus.isUnavailable(): Boolean {
    return this == PubSubConnStatus.IM_IDLE
            || this == PubSubConnStatus.NO_NETWORK
            || this == PubSubConnStatus.DISCONNECTED
            || this == PubSubConnStatus.KICK_OUT
            || this == PubSubConnStatus.TOKEN_INCORRECT
}
