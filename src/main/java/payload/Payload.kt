/*
 * Wraps a byte array; the private constructor leaves of as the only way to build one.
 */
package payload

/**
 * Raw bytes as they arrived; [app.codec.BytesDecoder] wraps them unchanged.
 */
class Payload private constructor(val bytes: ByteArray) {
    companion object {
        @JvmStatic
        fun of(bytes: ByteArray): Payload = Payload(bytes)
    }
}
