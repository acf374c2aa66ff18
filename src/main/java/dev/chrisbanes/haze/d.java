/*
 * Singleton holding a 20 dp value and a rectangular blur edge shape, plus a check that is true on
 * API 31 and newer via h_2.
 */
package dev.chrisbanes.haze;

import androidx.compose.ui.draw.BlurredEdgeTreatment;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

public final class d {
    public static final d a = new d();

    public static final float b = Dp.constructor_impl(20);
    public static final Shape c = BlurredEdgeTreatment.Companion.getRectangle___Goahg();

    public final boolean a() {
        return h_2.a();
    }
}
