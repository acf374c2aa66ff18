package coil.size;

import android.view.View;

public abstract class ViewSizeResolverFactory {

    public static final ViewSizeResolver create(View view, boolean subtractPadding) {
        return new RealViewSizeResolver(view, subtractPadding);
    }

    // Default-argument bridge: subtractPadding falls back to true when bit 2 of the mask is set.
    public static ViewSizeResolver create$default(View view, boolean subtractPadding, int mask, Object marker) {
        // The marker is ignored. Without that mask bit, subtractPadding is used as passed.
        return create(view, (mask & 2) != 0 ? true : subtractPadding);
    }
}
