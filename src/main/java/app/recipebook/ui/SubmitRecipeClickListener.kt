/*
 * Checks the recipe form, turns the newlines in directions and ingredients into <br>, and builds a
 * request URL whose query parameters carry the form values. The URL is then passed to the
 * activity's sendRequest. A blank recipeId sends the request to addrecipe.php, and any other
 * recipeId sends it to updaterecipe.php. The create button stops taking clicks before the URL is
 * built.
 */
package app.recipebook.ui

import android.net.Uri
import android.view.View
import android.widget.Toast
import com.dalnetra.library.AddMyRecipeActivity
import com.dalnetra.library.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class SubmitRecipeClickListener(
    private val activity: AddMyRecipeActivity,
    private val email: String,
    private val displayName: String,
    private val photoUrl: String,
    private val language: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        var directions = activity.editDirections.text.toString()
        // The pattern matches a literal newline, so "a\nb" becomes "a<br>b" and the multi-line
        // text travels as a single parameter value.
        var matcher: Matcher = Pattern.compile("\n").matcher(directions)
        directions = matcher.replaceAll("<br>")
        var ingredients = activity.editIngredients.text.toString()
        matcher = Pattern.compile("\n").matcher(ingredients)
        ingredients = matcher.replaceAll("<br>")
        // If any required field is empty, only the toast appears and nothing is sent; tags,
        // calories and the URL field are not checked.
        if (directions.isEmpty() || ingredients.isEmpty() ||
            activity.editRecipeName.text.toString().isEmpty() ||
            activity.editServings.text.toString().isEmpty() ||
            activity.editDuration.text.toString().isEmpty() ||
            activity.editIngredients.text.toString().isEmpty() ||
            activity.editDirections.text.toString().isEmpty()
        ) {
            Toast.makeText(activity, activity.getString(R.string.fill_detail_toast_message), Toast.LENGTH_SHORT)
                .show()
        } else {
            // Unclickable from here on, so repeated taps can't send the request twice; nothing in
            // this listener turns it back on.
            activity.createButton.isClickable = false
            // Despite its name this is the raw text, since appendQueryParameter percent-encodes
            // every value it is given.
            val encodedRecipeName: String = activity.editRecipeName.text.toString()
            if (activity.recipeId == "") {
                // No recipe id: add a new recipe
                if (activity.imageUrl == "") {
                    activity.imageUrl = activity.editUrl.text.toString()
                }
                // The address is made of the content server, the extra path string resource and
                // the script path, joined with nothing added between them.
                var url: String = "${activity.contentServer}${activity.getString(R.string.addtnlpath_str)}/commoncodes/addrecipe.php"
                url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("displayname", displayName)
                    .appendQueryParameter("photourl", photoUrl)
                    .appendQueryParameter("recipename", encodedRecipeName)
                    .appendQueryParameter("imageurl", activity.imageUrl)
                    .appendQueryParameter("servings", activity.editServings.text.toString())
                    .appendQueryParameter("duration", activity.editDuration.text.toString())
                    .appendQueryParameter("ingredients", ingredients)
                    .appendQueryParameter("directions", directions)
                    .appendQueryParameter("lang", language)
                    .appendQueryParameter("categories", activity.editEnglishTags.text.toString())
                    .appendQueryParameter("calories", activity.editCalories.text.toString())
                    .appendQueryParameter("nutritionalfacts", activity.nutritionFacts)
                    .build().toString()
                activity.sendRequest(url)
            } else {
                // Existing recipe id: update the recipe
                if (activity.imageUrl == "https://legacy.example/images/noimage.jpg") {
                    activity.imageUrl = activity.editUrl.text.toString()
                }
                var url: String = "${activity.contentServer}${activity.getString(R.string.addtnlpath_str)}/commoncodes/updaterecipe.php"
                // Unlike the add request, this one sends the recipe id and leaves out displayname,
                // photourl and lang.
                url = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("id", activity.recipeId)
                    .appendQueryParameter("recipename", encodedRecipeName)
                    .appendQueryParameter("imageurl", activity.imageUrl)
                    .appendQueryParameter("servings", activity.editServings.text.toString())
                    .appendQueryParameter("duration", activity.editDuration.text.toString())
                    .appendQueryParameter("ingredients", ingredients)
                    .appendQueryParameter("directions", directions)
                    .appendQueryParameter("categories", activity.editEnglishTags.text.toString())
                    .appendQueryParameter("calories", activity.editCalories.text.toString())
                    .appendQueryParameter("nutritionalfacts", activity.nutritionFacts)
                    .build().toString()
                activity.sendRequest(url)
            }
        }
    }
}
