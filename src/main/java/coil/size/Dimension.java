/*
 * Dimension values for one axis of an image size: Pixels holds a pixel count that is compared by
 * value, and Undefined is a singleton for an axis with no fixed size. Pixels does not check its
 * own value, so callers such as ViewSizeResolver pass the count through requirePositive first.
 */
package coil.size;

public interface Dimension {
    final class Pixels implements Dimension {

        public final int px;

        /**
         * Throws IllegalArgumentException for zero or negative input. For example, 0 and -1 are
         * rejected, while 1 is returned unchanged.
         */
        public static int requirePositive(int value) {
            if (value <= 0) {
                throw new IllegalArgumentException("px must be > 0.");
            }
            return value;
        }

        public static Pixels of(int value) {
            return new Pixels(value);
        }

        /**
         * There is no check here, so a Pixels built directly may hold zero or a negative count.
         */
        public Pixels(int px) {
            this.px = px;
        }

        public final int getPx() {
            return px;
        }

        /**
         * Returns true only for another Pixels with the same px. Null or any other type gives
         * false.
         */
        public static boolean matchesPx(int px, Object other) {
            if (!(other instanceof Pixels)) {
                return false;
            }
            return px == ((Pixels) other).getPx();
        }

        public static int hashPx(int value) {
            return Integer.hashCode(value);
        }

        public static String describePx(int value) {
            return "Pixels(px=" + value + ")";
        }

        @Override
        public boolean equals(Object obj) {
            return matchesPx(px, obj);
        }

        @Override
        public int hashCode() {
            return hashPx(px);
        }

        @Override
        public String toString() {
            return describePx(px);
        }
    }

    final class Undefined implements Dimension {

        public static final Undefined INSTANCE;

        @Override
        public boolean equals(Object other) {
            // Any Undefined instance counts as equal, not only INSTANCE.
            return this == other || (other instanceof Undefined);
        }

        @Override
        public int hashCode() {
            return -2093724603;
        }

        @Override
        public String toString() {
            return "Undefined";
        }

        static {
            Undefined undefined = new Undefined();
            INSTANCE = undefined;
        }
    }
}
