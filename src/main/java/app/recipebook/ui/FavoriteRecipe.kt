package app.recipebook.ui

/**
 * One saved recipe of the recipe table, as FavoritesActivity reads it (column order id, name, image,
 * duration, ingredients, directions, servings, calories, nutrition facts). Plain Java fields, so
 * FavoriteClickListener reads them directly.
 */
class FavoriteRecipe {
    @JvmField var id: Int = 0
    @JvmField var recipeName: String? = null
    @JvmField var imageUrl: String? = null
    @JvmField var duration: String? = null
    @JvmField var ingredients: String? = null
    @JvmField var directions: String? = null
    @JvmField var servings: String? = null
    @JvmField var calories: String? = null
    @JvmField var nutritionFacts: String? = null
}
