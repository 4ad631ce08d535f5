package app.recipebook.ui

import config.PrefsFlags

class RecipeItem(
    imageUrl: String,
    val id: String,
    val title: String,
    val description: String?
) {
    /**
     * Resolved once at construction, so a later change to storage_base_url does not affect items
     * already built.
     */
    val imageUrl: String

    init {
        // Resolve the image URL:
        // - A "noimage" marker falls back to the generic placeholder
        //   hosted on the image storage
        // - An already-absolute URL (http...) is used exactly as it is
        // - Anything else is a relative filename; anchor it under the
        //   assets folder of the configured storage base URL
        this.imageUrl = if (imageUrl.contains("noimage.jpg")
        ) "https://images.recipes.example/assets/noimage.jpg"
        else if (!imageUrl.startsWith("http")
        ) PrefsFlags.getString("storage_base_url", "https://images.recipes.example") + "/assets/" + imageUrl
        else imageUrl
    }
}
