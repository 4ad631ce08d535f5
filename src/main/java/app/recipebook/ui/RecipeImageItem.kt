package app.recipebook.ui

/**
 * One item of the recipe store: id is the item's name in the server's own language (sent to
 * recipefinderprocess.php), title the name shown, imageSource its picture. The section header rows
 * are items whose three values are "title".
 */
class RecipeImageItem(
    val id: String,
    val title: String,
    val imageSource: String
)
