package coil.size

/**
 * Return a [Size2] with the provided [width] and [height].
 */
inline fun Size2(width: Int, height: Int): Size2 {
    // Wraps each Int in Dimension. Size2(100, 200) gives Dimension(100) by Dimension(200).
    return Size2(Dimension(width), Dimension(height))
}

/**
 * Return true if this [Size2] equals [Size2.ORIGINAL].
 */
inline val Size2.isOriginal: Boolean
    get() = this == Size2.ORIGINAL
