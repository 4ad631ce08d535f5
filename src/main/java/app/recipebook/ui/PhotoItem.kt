package app.recipebook.ui

/**
 * One user photo of a recipe on the detail screen: id is the image URL, title the name of the user
 * who sent it.
 */
class PhotoItem(
    val id: String,
    val title: String
)
