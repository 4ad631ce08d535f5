package app.recipebook.ui

/**
 * One of home's user photos (HomeActivity says which field holds what). Every field starts null.
 */
class UserPhoto {
    var title: String? = null
    var link: String? = null
    var category: String? = null
    var notes: String? = null
}
