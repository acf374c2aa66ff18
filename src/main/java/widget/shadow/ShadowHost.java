/*
 * Lets a caller set the host's shadow background and padding and ask whether padding is present.
 */
package widget.shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {
    void setShadowBackground(Drawable drawable);

    void setShadowPadding(int left, int top, int right, int bottom);

    boolean hasShadowPadding();
}
