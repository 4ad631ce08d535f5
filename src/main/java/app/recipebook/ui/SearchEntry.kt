package app.recipebook.ui

/**
 * Plain holder for one search result. Every field is nullable and starts null.
 */
class SearchEntry {
    var id: String? = null
    var name: String? = null
    var url: String? = null
    var author: String? = null
    var date: String? = null
}
