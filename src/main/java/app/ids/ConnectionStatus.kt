/*
 * Maps pub/sub SDK connection states onto app-side objects, each carrying a numeric code and a
 * user-facing message. Unknown (-4) is never returned by fromPubSubStatus, so it appears only
 * where code assigns it directly.
 */
package app.ids

import com.ximalaya.pubsubsdk.constants.PubSubConnStatus

sealed class ConnectionStatus(
    val code: Int,
    val description: String
) {
    data object Unknown : ConnectionStatus(-4, "初始化状态")
    data object Idle : ConnectionStatus(-2, "服务未启动")
    data object NoNetwork : ConnectionStatus(-1, "当前网络不可用，请检查网络连接")
    data object Connected : ConnectionStatus(0, "服务器连接成功")
    data object Connecting : ConnectionStatus(1, "服务器连接中...")
    data object Disconnected : ConnectionStatus(2, "服务器断开连接")
    data object KickOut : ConnectionStatus(3, "多设备登录已被踢出")
    data object TokenInvalid : ConnectionStatus(4, "身份令牌失效")
    data object UserBlocked : ConnectionStatus(5, "当前已被服务器拉黑")

    companion object {
        // SDK 状态到内部状态的映射（单一职责）
        fun fromPubSubStatus(sdkStatus: PubSubConnStatus): ConnectionStatus {
            // The when has no else branch, so it compiles only while these eight cases cover every
            // PubSubConnStatus value; any new SDK status has to be mapped here.
            return when (sdkStatus) {
                PubSubConnStatus.IM_IDLE -> Idle
                PubSubConnStatus.NO_NETWORK -> NoNetwork
                PubSubConnStatus.CONNECTED -> Connected
                PubSubConnStatus.CONNECTING -> Connecting
                PubSubConnStatus.DISCONNECTED -> Disconnected
                PubSubConnStatus.KICK_OUT -> KickOut
                PubSubConnStatus.TOKEN_INCORRECT -> TokenInvalid
                PubSubConnStatus.CONN_USER_BLOCKED -> UserBlocked
            }
        }
    }
}
