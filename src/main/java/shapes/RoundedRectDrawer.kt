/*
 * Paints rounded rectangles with an optional outline, reusing one fill Paint, one stroke Paint and
 * one scratch RectF on every call. draw takes a given rectangle and the shared style; drawItem
 * builds its rectangle from the item's size around a point.
 */
package shapes

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import kotlin.math.ceil
import shapeparams.DrawParams
import shapeparams.ItemSize
import shapeparams.ItemStyle

class RoundedRectDrawer(
    private val params: DrawParams,
) : ItemDrawer {
    private val fillPaint = Paint()
    private val strokePaint = Paint().apply { style = Paint.Style.STROKE }
    private val bounds = RectF()

    override fun draw(
        canvas: Canvas,
        bounds: RectF,
    ) {
        // params.style must be ItemStyle.RoundedRect, since the cast throws for any other style.
        val style = params.style as ItemStyle.RoundedRect
        fillPaint.color = style.fillColor()
        canvas.drawRoundRect(bounds, style.size.radius, style.size.radius, fillPaint)
        style.strokeColor.takeIf { it != 0 }?.let {
            val width = style.strokeWidth
            if (width != 0f) {
                strokePaint.color = it
                strokePaint.strokeWidth = width
                canvas.drawRoundRect(bounds,
                    style.size.radius,
                    style.size.radius,
                    strokePaint)
            }
        }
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
        size as ItemSize.RoundedRect
        fillPaint.color = itemColor

        // Edges are rounded up, e.g. center 10.3 and width 5 give left ceil(7.8)=8 and right
        // ceil(12.8)=13.
        bounds.left = (ceil(center - (size.width / 2f))).toFloat()
        bounds.top = ceil(axisPosition - (size.height / 2f)).toFloat()
        bounds.right = ceil(center + (size.width / 2f)).toFloat()
        bounds.bottom = ceil(axisPosition + (size.height / 2f)).toFloat()

        // Insetting by half the stroke keeps a stroke centered on the edge inside the original
        // box; it applies whenever strokeWidth is positive, even if no outline is then drawn.
        if (strokeWidth > 0f) {
            val gap = strokeWidth / 2f
            bounds.left += gap
            bounds.top += gap
            bounds.right -= gap
            bounds.bottom -= gap
        }

        canvas.drawRoundRect(bounds, size.radius, size.radius, fillPaint)
        if ((itemStrokeColor != 0) && strokeWidth != 0f) {
            strokePaint.color = itemStrokeColor
            strokePaint.strokeWidth = strokeWidth
            canvas.drawRoundRect(bounds, size.radius, size.radius, strokePaint)
        }
    }
}
