package app.recipebook.ui

/**
 * One entry of the shopping list screen. A recipe group has its id and title (the shoppinglist
 * columns id and name); an ingredient of it has id and name both set to the ingredient text, the
 * key of the crosstext table and of its shoppinglist row.
 */
class ShoppingItem {
    @JvmField var id: String? = null
    @JvmField var title: String? = null
    @JvmField var name: String? = null
}
