package app.recipebook.ui

/** One past search offered as a suggestion under the search box. */
class SuggestionItem(val text: String)
