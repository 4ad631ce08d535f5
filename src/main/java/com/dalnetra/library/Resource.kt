package com.dalnetra.library

/** Carries the comment text from CommentsActivity's Send to AddCommentActivity (not an extra). */
object Resource {
    var commentText = ""
}
