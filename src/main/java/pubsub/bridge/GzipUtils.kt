/*
 * Detects gzip content by its first two bytes and inflates a whole byte array in memory.
 */
package pubsub.bridge

import logrecord.LogRecord
import java.util.zip.GZIPInputStream

/**
 * Replies may carry gzip-compressed content; gzip data starts with the bytes 1F 8B.
 */
object GzipUtils {
    fun isGzipped(record: LogRecord): Boolean {
        val data = record.contentData
        // Needs at least two bytes, so an empty or one-byte payload counts as not gzipped.
        return data.size >= 2 && data[0] == 0x1F.toByte() && data[1] == 0x8B.toByte()
    }

    fun unzip(data: ByteArray): ByteArray = GZIPInputStream(data.inputStream()).use { it.readBytes() }
}
