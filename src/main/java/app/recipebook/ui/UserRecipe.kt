package app.recipebook.ui

/**
 * One of home's user recipes (HomeActivity says which field holds what). Every field is nullable
 * and starts null.
 */
class UserRecipe {
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var author: String? = null
    var date: String? = null
}
