package app.recipebook.text

import java.util.Locale

/** Titles as the screens show them: each word starts with a capital letter. */
object TextFormatter {
    @JvmStatic
    fun format(text: String?): String = (text ?: "").split(" ").joinToString(" ") { word ->
        word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    }
}

fun String.formatTitle(): String = TextFormatter.format(this)
