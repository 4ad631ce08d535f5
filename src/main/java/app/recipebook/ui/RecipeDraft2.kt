package app.recipebook.ui

/**
 * One of the user's uploaded recipe images as LoadRecipeImagesCoroutine fills it: name is the image
 * id, description the recipe id, ingredients the image URL and url the status ("0" approved, "1"
 * pending, "2" rejected).
 */
class RecipeDraft2 {
    @JvmField var name: String = ""
    @JvmField var description: String = ""
    @JvmField var ingredients: String = ""
    @JvmField var url: String = ""
}
