package app.recipebook.ui

/**
 * One community comment as CommentsActivity fills it from community.php (id, recipeid, msg, source,
 * qsource, email, approvestatus) and CommentsAdapter shows it. userId is not in the reply and stays
 * empty.
 */
class Comment {
    var id: String = ""
    var recipeId: String = ""
    var userId: String = ""
    var userName: String = ""
    var avatarUrl: String = ""
    var body: String = ""
    var email: String = ""
    var status: String = ""
}
