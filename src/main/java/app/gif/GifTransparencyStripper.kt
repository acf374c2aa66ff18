/*
 * Wraps an okio Source and edits the byte stream as it is read. read fills a private Buffer from
 * upstream and scans it for graphicControlSignature. It copies data through each match and, when
 * the two bytes after the match hold a value below 2, rewrites them before passing on the rest.
 * indexOf and request only grow the private buffer, and readFromBuffer moves bytes from it to the
 * caller's sink.
 */
package app.gif

import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ForwardingSource
import okio.Source

class GifTransparencyStripper(source: Source) : ForwardingSource(delegate = source) {
    companion object {
        private val graphicControlSignature = "0021F904".decodeHex()
    }

    private val buffer = Buffer()

    private fun indexOf(string: ByteString): Long {
        var index = -1L

        do {
            // Each pass searches for the signature's first byte after the last candidate. The loop
            // stops at the first position whose bytes all match, or at -1.
            index = buffer.indexOf(b = string[0], fromIndex = index + 1)
        } while (index != -1L && (!request(byteCount = string.size.toLong()) || !buffer.rangeEquals(
                offset = index, bytes = string
            ))
        )

        return index
    }

    private fun request(byteCount: Long): Boolean {
        if (buffer.size >= byteCount) {
            return true
        }

        val targetSize = byteCount - buffer.size
        val readByteCount = super.read(sink = buffer, byteCount = targetSize)
        // Returns true only when one upstream read supplied the whole shortfall, so a short read
        // or end of stream (-1) gives false.
        return readByteCount == targetSize
    }

    fun readFromBuffer(sink: Buffer, byteCount: Long): Long {
        // coerceAtLeast turns the -1 of an empty buffer into 0, so totals never go negative.
        return buffer.read(sink = sink, byteCount = byteCount).coerceAtLeast(0L)
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        request(byteCount = byteCount)

        if (buffer.size == 0L) {
            return if (byteCount == 0L) {
                0L
            } else {
                -1L
            }
        }

        var total = 0L

        while (true) {
            val signaturePos = indexOf(string = graphicControlSignature)
            if (signaturePos == -1L) break

            total += readFromBuffer(sink = sink, byteCount = signaturePos + 4)

            // Frame delays below 2 are rewritten to 10.
            if (request(byteCount = 5) && buffer[4] == 0.toByte()) {
                // Bytes 1 and 2 form a little-endian value. For example, 01 00 gives 1, so byte 0
                // is written unchanged, followed by 10 and 0, and bytes 0 to 2 are skipped in the
                // buffer.
                val delay =
                    (buffer[1].toUByte().toUShort() or (buffer[2].toUByte().toUInt() shl 8).toUShort())
                if (delay < 2u) {
                    sink.writeByte(buffer[0].toInt())
                    sink.writeByte(10)
                    sink.writeByte(0)
                    buffer.skip(byteCount = 3)
                }
            }
        }

        if (total < byteCount) {
            total += readFromBuffer(sink = sink, byteCount = byteCount - total)
        }

        // If nothing was copied, the caller gets -1, meaning end of stream.
        return if (total == 0L) -1 else total
    }
}
