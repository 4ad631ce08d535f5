/*
 * Holds the paints, colors and path used to draw a shadow. The constructor only sets up this state
 * and draws nothing.
 */
package shadow;

import android.graphics.Paint;
import android.graphics.Path;

import graphics.AlphaColors;

public final class ShadowPainter {
    /**
     * These arrays are static, so all instances share them. Each stops array has one entry per
     * color slot: three for edges and four for corners.
     */
    public static final int[] edgeColors = new int[3];
    public static final float[] edgeStops = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[] cornerColors = new int[4];
    public static final float[] cornerStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    public final Paint ambientPaint;
    public int ambientColor;
    public final Path shadowPath = new Path();
    public final Paint clearPaint;
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public int spotColor;
    public int transparentColor;

    public ShadowPainter() {
        Paint paint = new Paint();
        this.ambientPaint = paint;
        // The three colors come from one base value, with 68, 20 and 0 as the second argument.
        // Only ambientColor is applied to a paint here.
        this.ambientColor = AlphaColors.withAlpha(-16777216, 68);
        this.spotColor = AlphaColors.withAlpha(-16777216, 20);
        this.transparentColor = AlphaColors.withAlpha(-16777216, 0);
        paint.setColor(this.ambientColor);
        Paint paint2 = new Paint();
        this.clearPaint = paint2;
        paint2.setColor(0);
        Paint paint3 = new Paint(4);
        this.cornerPaint = paint3;
        paint3.setStyle(Paint.Style.FILL);
        // edgePaint is copied after setStyle, so it starts with cornerPaint's flag and FILL style.
        // After the copy, changing one paint does not affect the other.
        this.edgePaint = new Paint(this.cornerPaint);
    }
}
