package app.recipebook.ui

/**
 * One of the user's own recipes in the my-recipes grid: id, name (the title) and url (the image).
 * Plain Java fields, so RecipeClickListener reads them directly.
 */
class ListItemData {
    @JvmField var id: String = ""
    @JvmField var name: String = ""
    @JvmField var url: String = ""
}
