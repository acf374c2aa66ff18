/*
 * Holds one connection message and converts it to and from protobuf bytes through a hand-written
 * Wire adapter. Encoding writes the five fields in tag order, turning null maps into empty ones.
 * Decoding accepts fields in any order, merges repeated map entries and skips unknown tags. urgent
 * and priority exist only on the object.
 */
package logrecord

import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * Envelope of every message on the pub/sub connection. messageName names the payload: the Java
 * class name of a Wire message (e.g. XMC.PubSub.Interface.StartSubscribeReq) or an app name such as
 * "ChatMsgReq" whose contentData is UTF-8 JSON. headers carry topic and channel, externInfo the
 * stream markers, requestId ties a reply (and stream fragments) to its request. [ADAPTER] writes it
 * as a protobuf message; see codec.FrameCodec for the frame around it.
 */
class LogRecord() {
    var messageName: String = ""
    var contentData: ByteArray = ByteArray(0)
    var headers: Map<String, ByteArray?>? = null
    var externInfo: MutableMap<String, ByteArray>? = null
    var requestId: Long = 0L

    /** Sending hints, not sent: an urgent record goes out before the queued ones. */
    var urgent: Boolean = false
    var priority: Int = 0

    /**
     * Sets only the name and content; headers, externInfo and requestId keep their defaults of
     * null, null and 0.
     */
    constructor(messageName: String, contentData: ByteArray) : this() {
        this.messageName = messageName
        this.contentData = contentData
    }

    override fun toString(): String =
        "LogRecord{messageName=$messageName, requestId=$requestId, size=${contentData.size}, headers=${headers?.keys}, externInfo=${externInfo?.keys}}"

    companion object {
        /**
         * The map adapter reads one entry per occurrence of tag 3 or 4, which is why decode merges
         * each result into the map built so far.
         */
        private val MAP = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.BYTES)

        /** Tags: 1 messageName, 2 contentData, 3 headers, 4 externInfo (map<string, bytes>), 5 requestId (int64). */
        @JvmField
        val ADAPTER: ProtoAdapter<LogRecord> = object : ProtoAdapter<LogRecord>(FieldEncoding.LENGTH_DELIMITED, LogRecord::class.java) {
            // Must add up exactly what encode writes, field for field, or a length prefix computed
            // from it will not match the written bytes.
            override fun encodedSize(value: LogRecord): Int =
                ProtoAdapter.STRING.encodedSizeWithTag(1, value.messageName) +
                    ProtoAdapter.BYTES.encodedSizeWithTag(2, value.contentData.toByteString()) +
                    MAP.encodedSizeWithTag(3, toWire(value.headers)) +
                    MAP.encodedSizeWithTag(4, toWire(value.externInfo)) +
                    ProtoAdapter.INT64.encodedSizeWithTag(5, value.requestId)

            override fun encode(writer: ProtoWriter, value: LogRecord) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.messageName)
                ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.contentData.toByteString())
                MAP.encodeWithTag(writer, 3, toWire(value.headers))
                MAP.encodeWithTag(writer, 4, toWire(value.externInfo))
                ProtoAdapter.INT64.encodeWithTag(writer, 5, value.requestId)
            }

            override fun decode(reader: ProtoReader): LogRecord {
                val record = LogRecord()
                val token = reader.beginMessage()
                while (true) {
                    when (reader.nextTag()) {
                        -1 -> break
                        1 -> record.messageName = ProtoAdapter.STRING.decode(reader)
                        2 -> record.contentData = ProtoAdapter.BYTES.decode(reader).toByteArray()
                        // Adds each new entry to those read so far; for a duplicate key, the later
                        // value replaces the earlier one.
                        3 -> record.headers = (record.headers.orEmpty() + fromWire(MAP.decode(reader)))
                        // Same merging for tag 4, into a mutable HashMap created on the first
                        // entry.
                        4 -> record.externInfo = (record.externInfo ?: HashMap()).apply { putAll(fromWire(MAP.decode(reader))) }
                        5 -> record.requestId = ProtoAdapter.INT64.decode(reader)
                        else -> reader.skip()
                    }
                }
                reader.endMessage(token)
                return record
            }

            // Returns the record unchanged, so Wire's redaction hides nothing.
            override fun redact(value: LogRecord): LogRecord = value
        }

        /**
         * A null map encodes as no entries and a null value as an empty byte string, so a header
         * set to null reads back as an empty array, not null.
         */
        private fun toWire(map: Map<String, ByteArray?>?): Map<String, ByteString> =
            map.orEmpty().entries.associate { it.key to (it.value ?: ByteArray(0)).toByteString() }

        private fun fromWire(map: Map<String, ByteString>): Map<String, ByteArray> = map.mapValues { it.value.toByteArray() }
    }
}
