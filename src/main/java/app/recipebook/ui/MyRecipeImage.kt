package app.recipebook.ui

/**
 * One of the user's uploaded recipe images as LoadRecipeImagesCoroutine fills it; status is "0"
 * approved, "1" pending, "2" rejected.
 */
class MyRecipeImage {
    @JvmField var imageId: String = ""
    @JvmField var recipeId: String = ""
    @JvmField var imageUrl: String = ""
    @JvmField var status: String = ""
}
