/*
 * Holds one recipe's display fields and turns its image value into a full URL when the object is
 * built.
 */
package app.recipebook.ui

import config.PrefsFlags

class RecipeCard(
    val id: String,
    imageUrl: String,
    val title: String,
    val duration: String,
    val calories: String,
    val favCount: String
) {
    /**
     * For example, a value containing noimage.jpg becomes the fixed placeholder, "a.jpg" becomes
     * the storage base plus "/assets/a.jpg", and an http value is kept unchanged.
     */
    val imageUrl: String = when {
        imageUrl.contains("noimage.jpg") ->
            "https://cdn.example/assets/noimage.jpg"

        !imageUrl.startsWith("http") -> {
            val newUrl = PrefsFlags.getString(
                "storage_base_url", "https://cdn.example"
            ) + "/assets/" + imageUrl
            newUrl
        }

        else -> imageUrl
    }
}
