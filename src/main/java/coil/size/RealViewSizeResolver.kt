/*
 * Pairs a view with a padding flag as a value object. Two resolvers are equal when their views are
 * equal and their flags match, and hashCode and toString use the same two fields.
 */
package coil.size

import android.view.View

/**
 * A [ViewSizeResolver] for [view]; [subtractPadding] is reported by [usesPadding].
 */
class RealViewSizeResolver(
    override val view: View,
    private val subtractPadding: Boolean,
) : ViewSizeResolver {

    override fun usesPadding() = subtractPadding

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RealViewSizeResolver) return false
        if (view != other.view) return false
        return subtractPadding == other.subtractPadding
    }

    override fun hashCode(): Int {
        var result = view.hashCode()
        // This uses the usual 31-multiplier combine, which keeps hashCode consistent with equals.
        result = 31 * result + subtractPadding.hashCode()
        return result
    }

    override fun toString() = "RealViewSizeResolver(view=$view, subtractPadding=$subtractPadding)"
}
