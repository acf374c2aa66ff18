/*
 * Rounds the corners of a bitmap by drawing it into a new bitmap as a rounded rectangle or rounded
 * path. transform asks computeSize for the output dimensions, reads width and height back through
 * p_2, then draws on the fresh bitmap's canvas with the paint from createDefaultPaint. Radii are
 * fixed at construction, checked once, and form the cacheKey.
 */
package app.image.transform

import W1.a_2.a_3
import W1.g_2
import W1.h_2
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.RectF
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import coil3.decode.DecodeUtils
import coil3.size.Scale
import coil3.util.b_2
import coil3.util.p_2
import kotlin.math.roundToInt

/**
 * A [BitmapTransformation] that rounds the corners of the decoded image.
 */
class RoundedCornersTransformation(
    val topLeft: Float,
    val topRight: Float,
    val bottomLeft: Float,
    val bottomRight: Float,
) : BitmapTransformation() {

    constructor(radius: Float) : this(
        topLeft = radius,
        topRight = radius,
        bottomLeft = radius,
        bottomRight = radius,
    )

    init {
        // Negative radii fail here with IllegalArgumentException, and so does NaN, because NaN >=
        // 0 is false.
        require(topLeft >= 0 && topRight >= 0 && bottomRight >= 0 && bottomLeft >= 0) {
            "All radii must be >= 0."
        }
    }

    /**
     * Radii appear here in topLeft, topRight, bottomLeft, bottomRight order, not the clockwise
     * order of the radii array, so equal radii give equal keys and therefore equal
     * transformations.
     */
    override val cacheKey: String =
        "${RoundedCornersTransformation::class.qualifiedName}-$topLeft,$topRight,$bottomLeft,$bottomRight"

    override suspend fun transform(input: Bitmap, size: g_2): Bitmap {
        val packedSize = computeSize(input, size)
        val width = p_2.c(packedSize)
        val height = p_2.d(packedSize)

        val output = createBitmap(width, height, b_2.c(input))
        output.applyCanvas {
            val paint = createDefaultPaint(input, width, height)

            // When every corner matches, one rx/ry pair is enough, and a radius of 0 draws a plain
            // rectangle.
            if (topLeft == topRight && topRight == bottomRight && bottomRight == bottomLeft) {
                // All radii are the same: draw a plain rounded rect.
                drawRoundRect(
                    /* left = */ 0f,
                    /* top = */ 0f,
                    /* right = */ width.toFloat(),
                    /* bottom = */ height.toFloat(),
                    /* rx = */ topLeft,
                    /* ry = */ topLeft,
                    /* paint = */
                    paint,
                )
            } else {
                // Radii differ, draw using a rounded path.
                val radii = floatArrayOf(
                    /* topLeft.x = */ topLeft,
                    /* topLeft.y = */ topLeft,
                    /* topRight.x = */ topRight,
                    /* topRight.y = */ topRight,
                    /* bottomRight.x = */ bottomRight,
                    /* bottomRight.y = */ bottomRight,
                    /* bottomLeft.x = */ bottomLeft,
                    /* bottomLeft.y = */ bottomLeft,
                )
                // addRoundRect takes eight values as x/y pairs going clockwise from the top-left
                // corner, which is why bottomRight comes before bottomLeft in the array above.
                val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
                val path = Path().apply { addRoundRect(rectF, radii, Path.Direction.CW) }
                drawPath(path, paint)
            }
        }
        return output
    }

    // Output size: the input's own size, the exact target pixels, or the input scaled to fill the target.
    fun computeSize(input: Bitmap, size: g_2): Long {
        if (h_2.b(size)) {
            return p_2.a(input.width, input.height)
        }
        val targetWidth = size.a()
        val targetHeight = size.b()
        // When both target dimensions are a_3, their f() values are used directly and the input's
        // aspect ratio is ignored.
        return if (targetWidth is a_3 && targetHeight is a_3) {
            p_2.a(targetWidth.f(), targetHeight.f())
        } else {
            val inWidth = input.width
            val inHeight = input.height
            // A dimension that is not a_3 becomes Int.MIN_VALUE, which makes its ratio negative,
            // so under FILL the other side decides.
            val widthPx = size.d().let { if (it is a_3) it.f() else Int.MIN_VALUE }
            val heightPx = size.c().let { if (it is a_3) it.f() else Int.MIN_VALUE }
            // Scale.FILL takes the larger of the two target/source ratios; for example, a 200x100
            // input with widthPx 50 and no a_3 height gives 0.25, so the output is 50x25.
            val multiplier = DecodeUtils.computeSizeMultiplier(
                srcWidth = inWidth,
                srcHeight = inHeight,
                dstWidth = widthPx,
                dstHeight = heightPx,
                scale = Scale.FILL,
            )
            p_2.a(
                (input.width * multiplier).roundToInt(),
                (input.height * multiplier).roundToInt(),
            )
        }
    }

}
