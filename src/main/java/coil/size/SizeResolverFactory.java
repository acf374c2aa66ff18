/*
 * Wraps a given Size2 in a FixedSizeResolver.
 */
package coil.size;

public abstract class SizeResolverFactory {
    public static final SizeResolver create(Size2 size) {
        return new FixedSizeResolver(size);
    }
}
