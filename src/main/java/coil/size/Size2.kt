/*
 * An immutable pair of width and height Dimension values with value equality, and component1 and
 * component2 for destructuring.
 */
package coil.size

class Size2(val width: Dimension, val height: Dimension) {

    companion object {
        /**
         * Both sides are Undefined, and isOriginal compares against this instance with equals, not
         * identity.
         */
        @JvmField val ORIGINAL = Size2(Dimension.Undefined.INSTANCE, Dimension.Undefined.INSTANCE)
    }

    operator fun component1() = width
    operator fun component2() = height

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size2) return false
        if (width != other.width) return false
        if (height != other.height) return false
        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed name is Size, not Size2.
        return "Size(width=$width, height=$height)"
    }
}
