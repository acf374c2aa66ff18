/*
 * Contract for finding a target Size2 through the suspending awaitSize. It exposes a Companion
 * marker constant and ZERO, a fixed resolver built from Size2.ORIGINAL.
 */
package coil.size;

import kotlin.coroutines.Continuation;

public interface SizeResolver {
    Companion UNDEFINED = Companion.INSTANCE;
    SizeResolver ZERO = SizeResolverFactory.create(Size2.ORIGINAL);

    Object awaitSize(Continuation<? super Size2> continuation);

    final class Companion {
        public static final Companion INSTANCE;

        static {
            Companion companion = new Companion();
            INSTANCE = companion;
        }
    }
}
