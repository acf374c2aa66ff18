/*
 * Round-trips LogRecord frames through FrameCodec over a stream that yields at most three bytes
 * per read, so decode must rebuild frames that are split across reads. A subscribe request with
 * headers and extern info is encoded, then a heartbeat frame. Both are decoded back in order, and
 * a third decode on the drained source must fail with EOFException.
 */
package codec

import XMC.PubSub.Interface.StartSubscribeReq
import XMC.PubSub.Model.StartSubscribeModel
import androidx.test.ext.junit.runners.AndroidJUnit4
import logrecord.LogRecord
import okio.buffer
import okio.source
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import java.io.EOFException
import java.io.InputStream

@RunWith(AndroidJUnit4::class)
class FrameCodecTest {

    /** A socket may hand over a frame in pieces: this stream gives at most 3 bytes per read. */
    private class Trickle(private val bytes: ByteArray) : InputStream() {
        private var pos = 0
        /**
         * Masking with 0xFF keeps a byte such as 0xF0 as 240 instead of -16, because only -1 may
         * signal the end of the stream.
         */
        override fun read(): Int = if (pos < bytes.size) bytes[pos++].toInt() and 0xFF else -1
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (pos >= bytes.size) return -1
            // Each chunk is capped at three bytes, so even the 4-byte length prefix arrives split:
            // 3 bytes, then 1.
            val n = minOf(3, len, bytes.size - pos)
            bytes.copyInto(b, off, pos, pos + n)
            pos += n
            return n
        }
    }

    @Test
    fun recordsCrossTheStreamInSplitFramesUnchanged() {
        val subscribe = StartSubscribeReq.Builder()
            .subscribe(StartSubscribeModel.Builder().topic("soul_haven_im_topic").channel("session_list_7").build())
            .ts(42L)
            .build()
        val request = LogRecord(StartSubscribeReq::class.java.name, subscribe.encode()).apply {
            requestId = 9L
            headers = mapOf("topic" to "soul_haven_im_topic".toByteArray(), "channel" to "session_list_7".toByteArray())
            externInfo = mutableMapOf("response_mode" to "streaming".toByteArray(), "seqNo" to "3".toByteArray())
        }
        val first = FrameCodec.encode(request)
        // 4-byte big-endian length of the body, then the body.
        assertEquals(first.size - 4, ((first[0].toInt() and 0xFF) shl 24) or ((first[1].toInt() and 0xFF) shl 16) or
            ((first[2].toInt() and 0xFF) shl 8) or (first[3].toInt() and 0xFF))

        // Both frames sit in one stream, so decode must stop exactly at the end of the first body
        // and leave the heartbeat for the next call.
        val source = Trickle(first + FrameCodec.encode(FrameBuilder.buildHeartbeat(true))).source().buffer()

        val read = FrameCodec.decode(source)!!
        assertEquals(StartSubscribeReq::class.java.name, read.messageName)
        assertEquals(9L, read.requestId)
        assertEquals(subscribe, StartSubscribeReq.ADAPTER.decode(read.contentData))
        assertArrayEquals("session_list_7".toByteArray(), read.headers!!["channel"])
        assertEquals("streaming", String(read.externInfo!!["response_mode"]!!))
        assertEquals("3", String(read.externInfo!!["seqNo"]!!))

        val pong = FrameCodec.decode(source)!!
        assertEquals(FrameBuilder.PONG, pong.messageName)
        assertEquals(0L, pong.requestId)
        assertEquals(0, pong.contentData.size)

        assertThrows(EOFException::class.java) { FrameCodec.decode(source) }
    }
}
