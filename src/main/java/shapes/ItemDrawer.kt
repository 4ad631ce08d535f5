/*
 * Contract for shape painters: draw fills a given rectangle, drawItem sizes and colors one shape
 * around a center point.
 */
package shapes

import android.graphics.Canvas
import android.graphics.RectF
import shapeparams.ItemSize

interface ItemDrawer {
    fun draw(canvas: Canvas, bounds: RectF)

    fun drawItem(
        canvas: Canvas,
        center: Float,
        axisPosition: Float,
        itemSize: ItemSize,
        itemColor: Int,
        strokeWidth: Float,
        itemStrokeColor: Int
    )
}
