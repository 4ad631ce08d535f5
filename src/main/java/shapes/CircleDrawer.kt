/*
 * Paints filled circles with one reused Paint: draw fits a circle to a rectangle in the style's
 * fill color, and drawItem centers one of the item's radius on a point in the item's color.
 */
package shapes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import shapeparams.DrawParams
import shapeparams.ItemSize

class CircleDrawer(
    private val params: DrawParams,
) : ItemDrawer {
    private val fillPaint = Paint()
    private val bounds = RectF()

    override fun draw(
        canvas: Canvas,
        bounds: RectF,
    ) {
        fillPaint.color = params.style.fillColor()
        // Radius is half the width only, so a 40 by 20 rectangle yields a radius-20 circle that
        // overflows it vertically.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint)
    }

    override fun drawItem(
        canvas: Canvas,
        center: Float,
        axisPosition: Float,
        size: ItemSize,
        itemColor: Int,
        strokeWidth: Float,
        itemStrokeColor: Int
    ) {
            size as ItemSize.Circle
            fillPaint.color = itemColor
            bounds.left = center - size.radius
            bounds.top = axisPosition - size.radius
            bounds.right = center + size.radius
            bounds.bottom = axisPosition + size.radius
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), size.radius, fillPaint)
    }
}
