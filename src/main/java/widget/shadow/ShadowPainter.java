/*
 * Paints shadow strips and corners from one base color, using start, middle and end shades derived
 * from it. drawEdge fills a rectangle with a vertical linear gradient, and drawCorner fills an arc
 * with a radial gradient whose inner stops depend on the shadow size. Both apply the caller's
 * matrix between save and restore, leaving the canvas state as found, and both modify the RectF
 * passed in. The color and position arrays are static, so they are shared by all instances and
 * rewritten on every draw.
 */
package widget.shadow;

import color.ColorAlpha;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowPainter {
    public Paint cornerPaint = new Paint();
    public int endColor;
    public static final float[] LINEAR_POSITIONS = {0.0f, 0.5f, 1.0f};
    public static final int[] LINEAR_COLORS = new int[3];
    public static final float[] RADIAL_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] RADIAL_COLORS = new int[4];
    public final Paint radialPaint;
    public final Paint linearPaint;
    public final Path cornerPath = new Path();
    public final Paint solidPaint = new Paint();
    public int middleColor;
    public int startColor;

    public ShadowPainter() {
        this(-16777216);
    }

    /**
     * setShadowColor runs before the paints are configured, so all three shades exist before any
     * draw.
     */
    public ShadowPainter(int color) {
        setShadowColor(color);
        this.cornerPaint.setColor(0);
        this.radialPaint = new Paint(4);
        this.radialPaint.setStyle(Paint.Style.FILL);
        this.linearPaint = new Paint(this.radialPaint);
    }

    public Paint getSolidPaint() {
        return this.solidPaint;
    }

    /**
     * The shades come from ColorAlpha.withAlpha with 68, 20 and 0; solidPaint takes the start
     * shade.
     */
    public void setShadowColor(int color) {
        this.startColor = ColorAlpha.withAlpha(color, 68);
        this.middleColor = ColorAlpha.withAlpha(color, 20);
        this.endColor = ColorAlpha.withAlpha(color, 0);
        this.solidPaint.setColor(this.startColor);
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
        // Grows the bottom and then shifts up by shadowSize, so top 0, bottom 10, size 4 becomes
        // top -4, bottom 10; the gradient runs from the end shade at the top to the start shade at
        // the bottom.
        bounds.bottom += shadowSize;
        bounds.offset(0.0f, -shadowSize);
        int[] colors = LINEAR_COLORS;
        colors[0] = this.endColor;
        colors[1] = this.middleColor;
        colors[2] = this.startColor;
        Paint linearPaint = this.linearPaint;
        float left = bounds.left;
        linearPaint.setShader(new LinearGradient(left, bounds.top, left, bounds.bottom, colors, LINEAR_POSITIONS, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.linearPaint);
        canvas.restore();
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep skips the path and inset, reverses the shade order and uses the bounds
        // as given.
        boolean negative = sweepAngle < 0.0f;
        Path path = this.cornerPath;
        if (!negative) {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            // Expands every side by shadowSize, so the radius becomes the original half-width plus
            // shadowSize.
            bounds.inset(-shadowSize, -shadowSize);
            int[] colors = RADIAL_COLORS;
            colors[0] = 0;
            colors[1] = this.startColor;
            colors[2] = this.middleColor;
            colors[3] = this.endColor;
        } else {
            int[] colors = RADIAL_COLORS;
            colors[0] = 0;
            colors[1] = this.endColor;
            colors[2] = this.middleColor;
            colors[3] = this.startColor;
        }
        float radius = bounds.width() / 2.0f;
        // Returns before canvas.save, so nothing is drawn and no save is left unbalanced.
        if (radius <= 0.0f) {
            return;
        }
        // For an original width of 20 and size 4, the radius is 14, the start stop is 1 - 4/14 ≈
        // 0.714 and the middle stop is ≈ 0.857.
        float start = 1.0f - (shadowSize / radius);
        float[] position = RADIAL_POSITIONS;
        position[1] = start;
        position[2] = start + ((1.0f - start) / 2.0f);
        Shader radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, RADIAL_COLORS, position, Shader.TileMode.CLAMP);
        this.radialPaint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height over width turns the circular gradient into an ellipse for bounds
        // that are not square.
        canvas.scale(1.0f, bounds.height() / bounds.width());
        if (!negative) {
            // Clips out the inner wedge so only the ring between the original and expanded bounds
            // is shaded.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.cornerPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, this.radialPaint);
        canvas.restore();
    }
}
