package coil.size

/**
 * Return a [Size2] with the provided [width] and [height].
 */
inline fun Size2(width: Int, height: Int): Size2 {
    // Wraps each Int in Dimension.Pixels. Size2(100, 200) gives Pixels(100) by Pixels(200).
    return Size2(Dimension.Pixels(width), Dimension.Pixels(height))
}

/**
 * Return true if this [Size2] equals [Size2.ORIGINAL].
 */
inline val Size2.isOriginal: Boolean
    get() = this == Size2.ORIGINAL
