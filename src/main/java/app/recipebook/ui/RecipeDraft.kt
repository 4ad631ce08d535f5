package app.recipebook.ui

/**
 * Mutable holder for a recipe being entered. Every field starts null.
 */
class RecipeDraft {
    var title: String? = null
    var link: String? = null
    var category: String? = null
    var notes: String? = null
}
