/*
 * Handles clicks for four unrelated screens, chosen by the action code given at construction:
 * showing eight nutrition values in a bare dialog, stepping through a user's photo story, applying
 * and saving a chosen app language and then restarting, or confirming deletion of a recipe image.
 * The owner object is the screen or adapter to act on. The extra object is the data, or a Ref
 * holder whose element this listener can read or overwrite so the caller sees the result. Each
 * branch finishes its work within the click and keeps no state between clicks except through those
 * holders and shared preferences.
 */
package app.recipebook.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.IntroductionActivity
import com.dalnetra.library.LanguageActivity
import com.dalnetra.library.R
import config.PrefsFlags
import kotlin.jvm.internal.Ref

/**
 * The action code decides which types owner and extra must be. 0 takes a DetailActivity and a list
 * of texts. 1 takes a HomeActivity and a Dialog. 2 takes a LanguageActivity and a string holder.
 * Any other code takes a MyRecipeImagesAdapter and an index holder. A mismatch throws
 * ClassCastException.
 */
class MultiActionClickListener(private val action: Int, private val owner: Any?, private val extra: Any?) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity = owner as DetailActivity

                // The list must hold at least eight entries, in the order carbo, protein, fat,
                // fiber, calcium, iron, sodium, zinc; a shorter list throws at its first missing
                // index and a null list throws at the !! below.
                val data: ArrayList<CharSequence?>? = extra as ArrayList<CharSequence?>?

                val dialog = Dialog(activity)
                // Android requires window features to be requested before the content view is set,
                // so these two calls must stay in this order.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.nutrifacts_view)

                val carbo = dialog.findViewById<TextView>(R.id.nutrifacts_carbo)
                val protein = dialog.findViewById<TextView>(R.id.nutrifacts_protein)
                val fat = dialog.findViewById<TextView>(R.id.nutrifacts_fat)
                val fiber = dialog.findViewById<TextView>(R.id.nutrifacts_fiber)
                val calcium = dialog.findViewById<TextView>(R.id.nutrifacts_calcium)
                val iron = dialog.findViewById<TextView>(R.id.nutrifacts_iron)
                val sodium = dialog.findViewById<TextView>(R.id.nutrifacts_sodium)
                val zinc = dialog.findViewById<TextView>(R.id.nutrifacts_zinc)

                carbo.text = data!![0]
                protein.text = data[1]
                fat.text = data[2]
                fiber.text = data[3]
                calcium.text = data[4]
                iron.text = data[5]
                sodium.text = data[6]
                zinc.text = data[7]
                dialog.show()
            }
            1 -> {
                val activity = owner as HomeActivity

                // The position is advanced before the bounds check. With 3 photos, clicks show
                // positions 1 and 2, and the click that reaches 3 passes 3 > 2, resets to 0 and
                // closes the dialog instead of binding.
                activity.photoPosition++
                if (activity.photoPosition > activity.userPhotos.size - 1) {
                    // userPhotos must not be empty here, because the wrap branch reads index 0.
                    activity.photoPosition = 0
                    val dialog = extra as Dialog?
                    dialog!!.dismiss()
                    // Stores the first photo's link under "userphotosseen"; commit writes
                    // synchronously before the ring background is changed.
                    val sharedPref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    val userPhoto = activity.userPhotos[0]
                    editor.putString("userphotosseen", userPhoto.link)
                    editor.commit()
                    activity.storyImage4.setBackgroundResource(R.drawable.border_unseen)
                } else activity.bindUserPhoto(activity.photoPosition)
            }
            2 -> {
                val activity = owner as LanguageActivity
                val langCode = extra as Ref.ObjectRef<String?>

                // RadioGroup reports -1 when nothing is checked; then no branch below matches and
                // langCode keeps its previous element.
                val selectedId = activity.findViewById<RadioGroup>(R.id.lang_radio_group).checkedRadioButtonId
                // Each button id maps to a language tag, with region-qualified tags for Brazilian
                // Portuguese (pt-BR) and Chinese (zh-CN).
                if (selectedId == R.id.english) langCode.element = "en" else if (selectedId == R.id.italian) langCode.element =
                    "it" else if (selectedId == R.id.spanish) langCode.element =
                    "es" else if (selectedId == R.id.dutch) langCode.element =
                    "nl" else if (selectedId == R.id.french) langCode.element =
                    "fr" else if (selectedId == R.id.russian) langCode.element =
                    "ru" else if (selectedId == R.id.deutsch) langCode.element =
                    "de" else if (selectedId == R.id.polish) langCode.element =
                    "pl" else if (selectedId == R.id.brazilianportuguese) langCode.element =
                    "pt-BR" else if (selectedId == R.id.hindi) langCode.element =
                    "hi" else if (selectedId == R.id.chinese) langCode.element =
                    "zh-CN" else if (selectedId == R.id.arabic) langCode.element = "ar"

                val appLocale = LocaleListCompat.forLanguageTags(langCode.element)
                // Applies the locale app-wide through AppCompat, independent of the preference
                // saved next.
                AppCompatDelegate.setApplicationLocales(appLocale)
                val sharedPref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                // The same "lang" key is what RecipeListAdapter reads as its locale.
                editor.putString("lang", langCode.element)
                editor.commit()
                val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                // A missing "welcome_done" key reads as 0, which sends the user to the
                // introduction.
                val step = prefs.getInt("welcome_done", 0)

                if (step == 0) {

                    // On first run the introduction replaces this screen, and finish removes it
                    // from the back stack.
                    val introIntent = Intent(activity, IntroductionActivity::class.java)
                    activity.startActivity(introIntent)
                    activity.finish()
                } else {
                    // Otherwise the whole task is cleared, the language-changed flag is set, and
                    // HomeActivity starts fresh.
                    activity.finishAffinity()
                    val intent = Intent(activity, HomeActivity::class.java)
                    PrefsFlags.setLanguageChanged(true)
                    activity.startActivity(intent)
                }
            }
            else -> {
                // The index is read from the holder at click time, so it reflects whatever the
                // caller last stored there.
                val index = (extra as Ref.IntRef).element
                val adapter = owner as MyRecipeImagesAdapter
                // The dialog theme follows the adapter: DarkTheme maps to DialogThemeDark, and any
                // other theme maps to DialogTheme.
                val defTheme = if (adapter.theme == R.style.DarkTheme) R.style.DialogThemeDark else R.style.DialogTheme
                val builder = AlertDialog.Builder(
                    ContextThemeWrapper(
                        adapter.context,
                        defTheme
                    )
                )

                val inflater = LayoutInflater.from(adapter.activity)
                // The inflation uses a null parent because the AlertDialog supplies the container
                // when setView is called.
                val view = inflater.inflate(R.layout.dialog_delete_image, null)

                val img = view.findViewById<View>(R.id.image_delete_image) as ImageView

                // items must contain index, or this throws before any dialog appears.
                val recipeImage = adapter.items[index].imageUrl
                val requestBuilder = Glide.with(adapter.activity).load(recipeImage)
                requestBuilder.centerCrop().into(img)
                builder.setView(view)
                // Both buttons receive the same adapter and index, so they act on the image
                // previewed above.
                builder.setPositiveButton(adapter.context.getString(R.string.delete), DeleteImageDialogListener(adapter, index))

                builder.setNegativeButton(
                    adapter.context.getString(R.string.cancel),
                    RecipeDetailClickListener(adapter, index)
                )
                val dialog = builder.create()
                dialog.show()
            }
        }
    }
}
