/*
 * Holds a thumbnail's name and description and turns its image value into a full URL when the
 * object is built.
 */
package app.recipebook.ui

import config.PrefsFlags

class ThumbnailInfo(
    imageUrl: String,
    val name: String,
    val description: String
) {
    /**
     * For example, "x/noimage.jpg" becomes the placeholder, "b.png" becomes the storage base plus
     * "/assets/b.png", and an http value is kept as it is.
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
