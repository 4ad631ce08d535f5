/*
 * Sizes grid cells so section headers span the given width while recipes take one cell. Header
 * positions are worked out from the activity's category counts on every call.
 */
package app.recipebook.ui

import androidx.recyclerview.widget.GridLayoutManager
import com.dalnetra.library.RecipeStoreActivity

/** Section header positions take the given span size; every other item takes one span. */
class RecipeSpanSizeLookup(
    private val activity: RecipeStoreActivity,
    private val spanSize: Int,
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(i: Int): Int =
        when (i) {
            // With 3 vegetables, 2 fruits, 4 non-veg and 1 other, the headers sit at 0, 4, 7, 12
            // and 14.
            0,
            activity.vegetableCount + 1,
            activity.vegetableCount + activity.fruitCount + 2,
            activity.vegetableCount + activity.fruitCount + activity.nonVegCount + 3,
            activity.vegetableCount + activity.fruitCount + activity.nonVegCount + activity.otherCount + 4,
            -> spanSize
            else -> 1
        }
}
