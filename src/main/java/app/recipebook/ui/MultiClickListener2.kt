package app.recipebook.ui

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog

/**
 * Click listener shared by several screens and lists; [kind] selects the target and the action.
 */
class MultiClickListener2(private val position: Int,
                          private val kind: Int,
                          private val target: Any) : View.OnClickListener {
    /**
     * kind 0 opens a user recipe, 1 shows a status toast, 2 toggles a cross-text entry, and any
     * other value updates the rate dialog's star bar. target must be the matching type or the cast
     * throws ClassCastException.
     */
    override fun onClick(v: View) {
        when(kind) {
            0 -> with(target as HomeActivity) {
                // With a recipe id of 12, the url ends in myrecipedetail.php?id=12.
                val netUrl = "$contentServer${getString(R.string.server_folder)}/commoncodes/myrecipedetail.php?id=${userRecipes[position].id}"
                Intent(this, MyRecipeDetailActivity::class.java).also { myRecipeDetailIntent ->
                    myRecipeDetailIntent.putExtra("url", netUrl)
                    myRecipeDetailIntent.putExtra("id", userRecipes[position].id)
                    myRecipeDetailIntent.putExtra("pageTitle", userRecipes[position].name)
                    myRecipeDetailIntent.putExtra("frompage", "home")
                    startActivity(myRecipeDetailIntent)
                }
            }
            1 -> with(target as CommentsAdapter) {
                // Only statuses "0" and "2" show a toast. Any other status ignores the tap.
                if(comments[position].status == "0") {
                    Toast.makeText(context, context.getString(R.string.pending_recipe_toast),
                        Toast.LENGTH_SHORT).show()
                } else if(comments[position].status == "2") {
                    Toast.makeText(context, context.getString(R.string.reject_recipe_toast),
                        Toast.LENGTH_SHORT).show()
                }
            }
            2 -> with(target as CrossTextAdapter) {
                val currentText = this.items[position].id.toString()
                val countCrossText = database.getCrossTextCount(currentText)
                // An id not yet stored is inserted. A stored id opens a confirmation dialog
                // instead, so no duplicate row is written.
                if(countCrossText == 0) {
                    val db = database.writableDatabase
                    val contentValues = ContentValues()
                    contentValues.put("name", currentText)
                    db.insert("crosstext", null, contentValues)
                    db.close()
                    notifyDataSetChanged()
                }
                else {
                    val prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val currentTheme = prefs.getInt("theme", R.style.RecipeBookDefaultTheme)
                    // Any saved theme other than the dark one, including an unset preference, gets
                    // the light dialog theme.
                    val theme = if(currentTheme == R.style.RecipeBookDarkTheme) {
                        R.style.DarkAlertDialogTheme
                    } else {
                        R.style.LightAlertDialogTheme
                    }
                    val builder = AlertDialog.Builder(ContextThemeWrapper(context, theme))
                    builder.setTitle(context.getString(R.string.recipebook_alert_message))
                    builder.setPositiveButton(R.string.recipebook_positive_button_text, DialogClickHandler(
                        0, this, currentText))
                    builder.setNegativeButton(R.string.recipebook_negative_button_text, CancelClickHandler(
                        this, currentText))
                    builder.show()
                }
            }
            else -> with(target as RateBarDialog.d) {
                val premiumHelper = com.zipoapps.premiumhelper.d.a.a()
                val rateUsType = a7.e.R
                val key = rateUsType.a
                val defaultValue = rateUsType.b
                val configuration = premiumHelper.j
                // The cast assumes the configured value is a String.
                val value = configuration.c(configuration, key, defaultValue) as String
                // An unknown remote value falls back to the key's default
                val rateUsStyle = try {
                    // Upper-casing lets a lower-case remote value still match the enum constant
                    // names.
                    enumValueOf<d7.b.e>(value.uppercase())
                } catch (e: IllegalArgumentException) {
                    C9.a.a.c("Invalid remote value for for '${key.javaClass.simpleName}': $value. Returning key's default value.")
                    enumValueOf<d7.b.e>((defaultValue as String).uppercase())
                }
                val layout: RateBarDialog.b = when (rateUsStyle) {
                    d7.b.e.SMILES -> com.zipoapps.premiumhelper.ui.rate.a()
                    else -> com.zipoapps.premiumhelper.ui.rate.b()
                }
                // Every star item is refreshed relative to the tapped position, not only the
                // tapped one.
                for (index in 0 until k.size) {
                    k[index].d = layout.a(index, position)
                }
                // l is set before notifyDataSetChanged, so the rebind sees the new selection.
                l = position
                this.notifyDataSetChanged()
                val stars = k[position].a
                j.`this$0`.run {
                    // Five stars show i and hide p, and any other rating does the reverse. i is
                    // enabled only at five.
                    i?.visibility = if (stars == 5) View.VISIBLE else View.GONE
                    p?.visibility = if (stars != 5) View.VISIBLE else View.GONE
                    i?.isEnabled = stars == 5
                    if (stars == 5) {
                        i?.background = r7.d.b(
                            requireContext(),
                            f ?: q.value,
                            q.value
                        )
                        f?.f?.let { accentColor ->
                            i?.run {
                                val color = ContextCompat.getColor(requireContext(), accentColor.toInt())
                                // The disabled state uses the accent color at alpha 176 of 255,
                                // about 69% opacity. The enabled state uses the color as is.
                                setTextColor(
                                    ColorStateList(
                                        arrayOf(
                                            intArrayOf(-android.R.attr.state_enabled),
                                            intArrayOf(android.R.attr.state_enabled)
                                        ),
                                        intArrayOf(
                                            Color.argb(
                                                176,
                                                Color.red(color),
                                                Color.green(color),
                                                Color.blue(color)
                                            ),
                                            color
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

    }
}
