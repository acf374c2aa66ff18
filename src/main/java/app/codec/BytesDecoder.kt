/*
 * Wraps raw bytes as a Payload, delegating entirely to Payload.of.
 */
package app.codec

import payload.Payload

object BytesDecoder {

    fun decode(bytes: ByteArray): Payload {
        return Payload.of(bytes)
    }
}
