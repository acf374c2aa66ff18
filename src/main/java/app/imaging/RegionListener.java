/*
 * Receives a float x/y offset and a rectangle of bounds for a region.
 */
package app.imaging;

import android.graphics.RectF;

public interface RegionListener {

    void setOffset(float xOffset, float yOffset);

    void setBounds(RectF bounds);
}
