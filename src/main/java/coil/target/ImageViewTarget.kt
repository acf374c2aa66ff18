/*
 * Wraps an ImageView so that reading or setting the target's drawable goes straight to that view.
 * Two targets are equal when they wrap equal views.
 */
package coil.target

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * A [Target] that wraps an [ImageView].
 */
open class ImageViewTarget(
    override val view: ImageView
) : Target() {

    override var drawable: Drawable?
        get() = view.drawable
        set(value) {
            // A null value is passed on to setImageDrawable, which clears the image.
            view.setImageDrawable(value)
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageViewTarget) return false
        return view == other.view
    }

    override fun hashCode() = view.hashCode()

    override fun toString() = "ImageViewTarget(view=$view)"
}
