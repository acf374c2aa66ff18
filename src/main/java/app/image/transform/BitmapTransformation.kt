/*
 * Base for bitmap transformations whose identity is their cacheKey: equality and hashing both use
 * only that string.
 */
package app.image.transform

import W1.g_2
import android.graphics.Bitmap

abstract class BitmapTransformation {

    abstract val cacheKey: String
    abstract suspend fun transform(input: Bitmap, size: g_2): Bitmap

    /**
     * Instances of different subclasses still compare equal when their cacheKey strings match.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BitmapTransformation -> cacheKey == other.cacheKey
        else -> false
    }

    override fun hashCode() = cacheKey.hashCode()

    override fun toString() = "${this::class.simpleName}(cacheKey=$cacheKey)"

}
