/*
 * Pub/sub helpers: a file-level Json independent of the injected one, a mapper from error code to
 * display text, and a log description of ChannelMessage.
 */
package app.ids

import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import kotlinx.serialization.json.Json

val json: Json = Json {
    ignoreUnknownKeys = true  // 关键：忽略未知字段
    isLenient = true         // 宽松模式
}

fun NetworkInfoProvider.mapErrorMessage(code: Int, originalMessage: String?): String? {
    return when (code) {
        -1001 -> "网络超时啦~"
        -1004 -> "未连接服务，请检查网络连接"
        // Code 100003 keeps the server text only while the device reports internet capability;
        // offline, it becomes the no-network hint.
        100003 -> if (hasInternetCapability()) originalMessage else "当前网络不可用，请检查网络连接"
        10015 -> "未连接服务，请检查网络连接"
        else -> originalMessage
    }
}

fun ChannelMessage.describeMessage(): String {
    return "ChannelMessage(topic: $topic, channel: $channel, messageName: $messageName)"
}
