/*
 * buildAuthSign turns the request fields and a secret from the native library into one query-like
 * string, and md5Hex hashes that string into the returned signature.
 */
package pubsub.bridge

import com.ximalaya.pubsubsdk.util.SecurityUtil

import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.TreeMap

/**
 * 订阅鉴权签名：
 * 对 appId/userId/deviceId/topic/channel/timestamp 按 key 排序拼接（跳过空值），末尾追加 secret，md5(hex) 作为 auth_sign。
 */
object AuthSigner {

    fun buildAuthSign(
        appId: Int,
        userId: Long,
        deviceId: String,
        topic: String,
        channel: String,
        timestamp: Long,
    ): String {
        // TreeMap sorts the keys, so the string always reads appId, channel, deviceId, timestamp,
        // topic, userId, whatever the insertion order.
        val params = TreeMap<String, String>().apply {
            put("appId", appId.toString())
            put("userId", userId.toString())
            put("deviceId", deviceId)
            put("topic", topic)
            put("channel", channel)
            put("timestamp", timestamp.toString())
        }
        val sb = StringBuilder()
        // Only empty strings are skipped, and numeric fields never are: appId=1, channel empty,
        // deviceId=d gives appId=1&deviceId=d&timestamp=…, before the secret.
        params.forEach { (k, v) ->
            if (v.isNotEmpty()) {
                sb.append(k).append("=").append(v).append("&")
            }
        }
        // The secret comes from the native library; without it the sign ends in an empty secret.
        val secret = try {
            SecurityUtil.getSignSecret()
        } catch (e: UnsatisfiedLinkError) {
            ""
        }
        sb.append("secret=").append(secret)
        return md5Hex(sb.toString())
    }

    fun md5Hex(input: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray(Charset.forName("UTF-8")))
            // Each byte becomes two lowercase hex digits, so the 16-byte digest gives a
            // 32-character string.
            digest.joinToString("") { b -> String.format("%02x", b) }
        } catch (e: Exception) {
            throw RuntimeException("MD5 failed", e)
        }
    }
}
