/*
 * Converts LogRecords to length-prefixed frames and back. encode serialises with the Wire adapter
 * and prepends the body size. decode reads the size, bounds it, reads exactly that many bytes and
 * parses them. A frame whose body fails to parse yields null, while a framing failure throws,
 * because the stream position is lost.
 */
package codec

import logrecord.LogRecord
import okio.BufferedSource
import java.io.IOException

/**
 * Frames of the pub/sub connection (plain TCP, both directions):
 *
 *     +----------------------------------+-------------------------------------------+
 *     | length: 4 bytes, big-endian,     | body: `length` bytes, one LogRecord       |
 *     | size of the body only            | encoded as protobuf (LogRecord.ADAPTER)   |
 *     +----------------------------------+-------------------------------------------+
 *
 * LogRecord fields: 1 messageName (string), 2 contentData (bytes), 3 headers (map<string, bytes>),
 * 4 externInfo (map<string, bytes>), 5 requestId (int64). Bodies over [MAX_BODY] bytes are refused.
 *
 * On top of the frames:
 * - Join: the first request is XMC.Base.Interface.UserLoginReq; the reply UserLoginRsp with code 0
 *   (UserJoinErrorCode.SUCCESS) lets the rest through.
 * - Request/reply: a request carries a non-zero requestId, its reply the same requestId. Wire
 *   requests (messageName = Java class name, e.g. XMC.PubSub.Interface.StartSubscribeReq) get the
 *   matching Wire reply (…Rsp); contentData of a Wire reply may be gzip-compressed (starts 1F 8B).
 *   App requests (messageName e.g. "ChatSessionListReq", headers topic/channel, contentData UTF-8
 *   JSON) get the app reply ("ChatSessionListRsp", same headers).
 * - Streaming: a request with externInfo response_mode=streaming gets a reply that echoes that
 *   marker, then fragments with the same requestId and externInfo response_mode=streaming,
 *   seqNo "1", "2", … (decimal), streamStatus "started" on the first and "finished" on the last,
 *   streamResume "true" when resent. XMC.PubSub.Interface.StreamResumeMessage (same requestId)
 *   asks for the stream again.
 * - Pushes: requestId 0 with headers topic (and channel); signals are XMC.PubSub.Interface.SignalMessage.
 * - Heartbeat: [FrameBuilder.PING] either way, answered by [FrameBuilder.PONG] (empty content).
 * - Kick-out: the server sends [FrameBuilder.KICK_OUT] and closes the socket.
 */
object FrameCodec {
    /**
     * 16 MiB is 16,777,216 bytes. A larger length is refused before any array is allocated, so a
     * corrupt prefix cannot request a huge buffer.
     */
    const val MAX_BODY = 16 * 1024 * 1024

    @JvmStatic
    fun encode(record: LogRecord): ByteArray {
        val body = LogRecord.ADAPTER.encode(record)
        // The frame is 4 header bytes plus the body, so a 300-byte body gives a 304-byte array.
        val frame = ByteArray(4 + body.size)
        // Big-endian split: 300 is 0x0000012C, giving the bytes 00, 00, 01, 2C. toByte keeps only
        // the low 8 bits of each shift.
        frame[0] = (body.size ushr 24).toByte()
        frame[1] = (body.size ushr 16).toByte()
        frame[2] = (body.size ushr 8).toByte()
        frame[3] = body.size.toByte()
        // The body starts right after the 4-byte prefix.
        body.copyInto(frame, 4)
        return frame
    }

    /**
     * Reads one frame; blocks until it is complete. Null when the body is not a LogRecord (the frame
     * is consumed, the stream stays usable); IOException when the stream ends or the length is bad.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun decode(source: BufferedSource): LogRecord? {
        // okio's readInt is big-endian, matching encode. It throws EOFException, an IOException,
        // when fewer than 4 bytes remain before the stream ends.
        val length = source.readInt()
        // A prefix with the top bit set, such as FF 00 00 00, reads as a negative int. Such
        // lengths and oversize ones leave no way to find the next frame, hence the exception
        // rather than null.
        if (length < 0 || length > MAX_BODY) throw IOException("Bad frame length $length")
        // Blocks until exactly length bytes arrive; a length of 0 reads nothing.
        val body = source.readByteArray(length.toLong())
        return try {
            LogRecord.ADAPTER.decode(body)
        } catch (e: IOException) {
            null
        }
    }
}
