/*
 * Decodes a slice of UTF-8 bytes into a String and puts U+FFFD in place of malformed input instead
 * of throwing. One pass over the bytes picks a branch from the high bits of each lead byte. Each
 * branch writes UTF-16 units into a char array and advances the index by the bytes it consumed.
 * When a continuation byte is bad, only the bytes up to it are consumed, so that byte is examined
 * again as a possible lead.
 */
package app.text

object Utf8Decoder {

    fun decodeUtf8(
        bytes: ByteArray,
        beginIndex: Int = 0,
        endIndex: Int = bytes.size
    ): String {
        // Reversed or out-of-array ranges are rejected; an empty range (begin equal to end)
        // returns an empty string.
        if (beginIndex < 0 || endIndex > bytes.size || beginIndex > endIndex) {
            throw IndexOutOfBoundsException(
                "size=" + bytes.size + " beginIndex=" + beginIndex + " endIndex=" + endIndex
            )
        }
        // Each byte yields at most one char: one-, two- and three-byte sequences give one char, a
        // four-byte sequence gives two, and every replacement consumes at least one byte, so this
        // size is always enough.
        val chars = CharArray(endIndex - beginIndex)
        var i = beginIndex
        var j = 0
        while (i < endIndex) {
            // Kotlin bytes are signed, so any byte with its top bit set becomes a negative Int,
            // and b0 >= 0 means plain ASCII.
            val b0 = bytes[i].toInt()
            if (b0 >= 0) {
                chars[j++] = b0.toChar()
                i++
                // copy the following run of ASCII bytes directly
                while (i < endIndex) {
                    val b1x = bytes[i].toInt()
                    if (b1x < 0) break
                    i++
                    chars[j++] = b1x.toChar()
                }

            } else if (b0 shr 5 == -2) {
                // 110xxxxx(C0~DF)
                val b1 = i + 1
                // The shift is arithmetic on the sign-extended byte, so leads 0xC0 (-64) through
                // 0xDF (-33) all give -2. b1x holds the count of bytes consumed.
                val b1x: Int
                // A lead byte at the very end of the range becomes a single replacement.
                if (endIndex <= b1) {
                    b1x = 1
                    chars[j++] = 0xFFFD.toChar()
                } else {
                    val b1v = bytes[b1].toInt()
                    // A continuation byte must have its top two bits equal to 10.
                    if (b1v and 0xC0 == 0x80) {
                        // Both bytes are sign-extended, so their high ones cancel, and 0xF80
                        // removes the marker bits; for C3 A9 this gives 0xF69 xor 0xF80 = 0xE9.
                        val cp = b0 shl 6 xor
                                b1v xor
                                0xF80
                        // Leads C0 and C1 give values below 0x80, which are overlong encodings.
                        if (cp < 0x80) {
                            chars[j++] = 0xFFFD.toChar()
                        } else {
                            chars[j++] = cp.toChar()
                        }
                        b1x = 2
                    } else {
                        b1x = 1
                        chars[j++] = 0xFFFD.toChar()
                    }
                }
                i += b1x

            } else if (b0 shr 4 == -2) {
                // 1110xxxx(E0~EF)
                val b1 = i + 1
                val b2 = i + 2
                val b1x: Int
                // In a truncated sequence, one replacement covers the lead plus a valid second
                // byte if there is one.
                if (endIndex <= b2) {
                    if (endIndex <= b1) {
                        b1x = 1
                        chars[j++] = 0xFFFD.toChar()
                    } else {
                        val b1v = bytes[b1].toInt()
                        if (b1v and 0xC0 == 0x80) {
                            b1x = 2
                            chars[j++] = 0xFFFD.toChar()
                        } else {
                            b1x = 1
                            chars[j++] = 0xFFFD.toChar()
                        }
                    }
                } else {
                    val b1v = bytes[b1].toInt()
                    if (b1v and 0xC0 == 0x80) {
                        val b2v = bytes[b2].toInt()
                        if (b2v and 0xC0 == 0x80) {
                            // Three sign-extended terms leave the high bits set, and the constant
                            // clears them and the markers; for E2 82 AC this gives 0x20AC.
                            val cp = b0 shl 12 xor
                                    (b1v shl 6) xor
                                    b2v xor
                                    0xFFFE1F80.toInt()
                            b1x = 3
                            // Overlong forms and surrogate code points are replaced, but all three
                            // bytes are still consumed.
                            if (cp < 0x0800 || cp in 0xD800..0xDFFF) {
                                chars[j++] = 0xFFFD.toChar()
                            } else {
                                chars[j++] = cp.toChar()
                            }
                        } else {
                            b1x = 2
                            chars[j++] = 0xFFFD.toChar()
                        }
                    } else {
                        b1x = 1
                        chars[j++] = 0xFFFD.toChar()
                    }
                }
                i += b1x

            } else if (b0 shr 3 == -2) {
                // 11110xxx(F0~F7)
                val b2 = i + 2
                val b3 = i + 3
                var b1x: Int
                // For a truncated four-byte sequence, the valid continuation bytes that fit before
                // the end are counted and consumed with the lead, giving one replacement.
                if (endIndex <= b3) {
                    b1x = 1
                    val b1 = i + 1
                    if (endIndex > b1) {
                        val b1v = bytes[b1].toInt()
                        if (b1v and 0xC0 == 0x80) {
                            b1x++
                            if (endIndex > b2) {
                                val b2v = bytes[b2].toInt()
                                if (b2v and 0xC0 == 0x80) {
                                    b1x++
                                }
                            }
                        }
                    }
                    chars[j++] = 0xFFFD.toChar()
                } else {
                    val b1 = i + 1
                    val b1v = bytes[b1].toInt()
                    if (b1v and 0xC0 != 0x80) {
                        b1x = 1
                        chars[j++] = 0xFFFD.toChar()
                    } else {
                        val b2v = bytes[b2].toInt()
                        if (b2v and 0xC0 != 0x80) {
                            b1x = 2
                            chars[j++] = 0xFFFD.toChar()
                        } else {
                            val b3v = bytes[b3].toInt()
                            if (b3v and 0xC0 == 0x80) {
                                b1x = 4
                                // Four sign-extended terms cancel their high bits, so the constant
                                // is positive; for F0 9F 98 80 this gives 0x1F600.
                                val cp = b0 shl 18 xor
                                        (b1v shl 12) xor
                                        (b2v shl 6) xor
                                        b3v xor
                                        0x381F80
                                // Leads F5 to F7, or F4 followed by a high second byte, exceed the
                                // Unicode maximum.
                                if (cp > 0x10FFFF) {
                                    chars[j++] = 0xFFFD.toChar()
                                } else if (cp in 0xD800..0xDFFF) {
                                    chars[j++] = 0xFFFD.toChar()
                                } else if (cp >= 0x10000) {
                                    if (cp == 0xFFFD) {
                                        chars[j++] = 0xFFFD.toChar()
                                    } else {
                                        // split into a surrogate pair
                                        var cc = (cp ushr 10) + 0xD7C0
                                        // This equals 0xD800 plus the top ten bits of cp -
                                        // 0x10000; 0x1F600 gives 0xD83D, then the low surrogate is
                                        // 0xDE00.
                                        chars[j++] = cc.toChar()
                                        cc = 0xDC00 or (cp and 0x03FF)
                                        chars[j++] = cc.toChar()
                                    }
                                } else {
                                    // Values below 0x10000 are overlong four-byte encodings.
                                    chars[j++] = 0xFFFD.toChar()
                                }
                            } else {
                                // Only the fourth byte is bad, so the three valid bytes become one
                                // replacement.
                                b1x = 3
                                chars[j++] = 0xFFFD.toChar()
                            }
                        }
                    }
                }
                i += b1x

            } else {
                // A stray continuation byte (80 to BF) or a lead byte from F8 to FF gives one
                // replacement per byte.
                chars[j++] = 0xFFFD.toChar()
                i++
            }
        }

        // Multi-byte sequences produce fewer chars than bytes, so only the first j chars are used.
        return String(chars, 0, j)
    }
}
