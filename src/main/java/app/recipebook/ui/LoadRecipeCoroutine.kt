/*
 * Fills a recipe detail screen from a server response that arrives later. run waits for the
 * Deferred. If its text has no "data" key, it only shows a dialog. Otherwise it copies the item
 * fields into properties of the MyRecipeDetailActivity, checks the recipe id against a blocked
 * list in shared preferences, and then binds the image, texts, ingredient list and click listeners
 * from those properties. The activity holds both the data and the views, so parsing must finish
 * before the splitting and binding that read those fields.
 */
package app.recipebook.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.MyRecipeDetailActivity
import com.dalnetra.library.R
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject
import app.recipebook.text.formatTitle

internal class LoadRecipeCoroutine(private val repo: Deferred<*>, private val ra: MyRecipeDetailActivity) {


    /**
     * Suspends until repo completes and reads the result only through toString, so that string
     * must be JSON object text; the second await returns the same completed value.
     */
    suspend fun run() {
        // This is a plain substring test, so any text holding the quoted word data passes. On
        // failure no view is filled and the progress bar stays visible.
        if (!repo.await().toString().contains("\"data\""))
            AlertDialog.Builder(ra).apply {
                setMessage(ra.getString(R.string.network_problem_wait))
                setPositiveButton(ra.getString(R.string.yes), RecipeDialogOkListener(ra, 0))
                show()
            }
        else {
            ra.run {
                progressBar.visibility = View.GONE
                val response = repo.await().toString()
                try {
                    val data = JSONObject(response)["data"] as JSONArray
                    for (i in 0 until data.length() - 1) {
                        val item = data[i] as JSONObject
                        // Each field is written straight to the activity, so a missing key or a
                        // non-String value stops the loop midway: fields set before it keep their
                        // new values and later fields stay untouched.
                        recipename = item["name"] as String
                        imageurl = item["imageurl"] as String
                        directions = item["description"] as String
                        ingredients = item["ingradiants"] as String
                        duration = item["tduration"] as String
                        servings = item["servings"] as String
                        calories = item["calories"] as String
                        nutritionalfacts = item["nutritionalfacts"] as String
                        favcount = item["favcount"] as String
                        recipeviews = item["recipeviews"] as String
                        categories = item["categories"] as String
                    }
                } catch (e: Exception) {
                    // a malformed response leaves the recipe fields as they were
                }
                (ra.run { getSharedPreferences("pref", Context.MODE_PRIVATE) }.getString("blockedListRecipe", "")!!.contains(",$id,"))
                    .let {
                        // The stored list is matched as ",<id>,": with ",12,34," id 34 matches and
                        // id 3 does not, and a missing preference falls back to "" so nothing
                        // matches. A match opens HomeActivity and closes this task's activities
                        // with finishAffinity.
                        if (it) {
                            Toast.makeText(ra, ra.getString(R.string.no_recipe_exist_in_db), Toast.LENGTH_SHORT).show()
                            ra.run {
                                Intent(ra, HomeActivity::class.java).run {
                                    startActivity(this)
                                    finishAffinity()
                                }
                            }
                        } else detailcontentRelativelayout.visibility = View.VISIBLE
                    }

                Glide.with(ra).load(imageurl).centerCrop().into(recipeImageview)
                val recipeDataName = recipename.formatTitle()
                recipenameTextview.text = recipeDataName
                durationTextview.text = duration.formatTitle()
                sertext.text = servings.formatTitle()
                calorytext.text = calories.formatTitle()
                var directionsMutable = directions.formatTitle()
                // Adding a <br> when none exists lets the split below yield at least one entry:
                // "Mix well" becomes ["Mix well", ""], and once the blank tail is dropped one step
                // remains.
                if (!directionsMutable.contains("<br>"))
                    directionsMutable += "<br>"
                val directionList = directionsMutable.split("<br>".toRegex()).toCollection(ArrayList())
                if (directionList!!.last().isBlank())
                    directionList.removeAt(directionList.size - 1)
                // The display text is rewritten after the step list was taken, so the step count
                // follows exact <br> tags only. "<br> " is replaced before "<br>" so that the
                // following space goes with the tag.
                directionsMutable = directionsMutable.replace("\\.r<br> ".toRegex(), ".\n\n")
                    .replace("<br> ".toRegex(), "\n\n")
                    .replace("<br>".toRegex(), "\n\n")
                    .replace("<br >".toRegex(), "\n\n")
                    .replace("<BR>".toRegex(), "\n\n")
                    .replace("<BR >".toRegex(), "\n\n")
                directionsTextview.text = directionsMutable
                var ingredientsMutable = ingredients.formatTitle()
                // For a language other than English a trailing space is added: "a<br>" becomes
                // "a<br> ", and the next line folds that back to "a<br>".
                if (lang != "en")
                    ingredientsMutable = "$ingredientsMutable "
                var ingredientList = ingredientsMutable.replace("<br> ".toRegex(), "<br>")
                if (!ingredientList.contains("<br>"))
                    ingredientList += "<br>"
                val ingredientLists = ingredientList.split("<br>".toRegex()).toCollection(ArrayList())
                // "salt<br>pepper<br>" splits to ["salt", "pepper", ""], and the blank tail is
                // dropped.
                if (ingredientLists!!.last().isBlank())
                    ingredientLists.removeAt(ingredientLists.size - 1)
                ingredientLists.run {
                    ingredientlist.layoutManager = LinearLayoutManager(ra).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    }
                    ingredientlist.adapter = ShoppingListAdapter(ra, ra, id, recipeDataName, this)
                    // The count sits above its label, e.g. "3", then the label on a new line.
                    ingredientcount.text = "$size\n${getString(R.string.ingredients_count)}"
                }
                directioncount.text = "${directionList.size}\n${getString(R.string.steps)}"
                // Unlike the other two lists, this one keeps a trailing blank entry.
                val nf = nutritionalfacts.split("<br>".toRegex()).toMutableList()
                nutrifactsLinearlayout.setOnClickListener(
                    DispatchingClickListener(3, ra, nf)
                )
                // The share text is the title, three newlines, an underlined Ingredients heading
                // and each ingredient followed by a blank line, then the same layout for the
                // directions.
                val shareText = recipeDataName.plus("\n\n\n").plus(getString(R.string.ingredients)).plus("\n__________\n\n").run {
                    var retV = this@run
                    ingredientLists.forEach{retV = retV.plus(it).plus("\n\n")}
                    retV
                }.plus("\n").plus(getString(R.string.directions)).plus("\n__________\n\n").run {
                    var retV = this@run
                    directionList.forEach{retV = retV.plus(it).plus("\n\n")}
                    retV
                }
                sharerecipeLinearlayout.setOnClickListener(
                    ShareAndNavClickListener(2, ra, shareText)
                )
                unitchartLinearlayout.setOnClickListener(
                    DialogClickListener2(ra, 4)
                )
                getFavoriteButton().setOnClickListener(ActionClickListener4(ra, 2))
                printLinearlayout.setOnClickListener(
                    PrintRecipeClickListener(ra, recipeDataName, ingredientLists, directionList)
                )
                val favoritesText = "$favcount ${getString(R.string.favorite)}"
                val viewsText = "$recipeviews ${getString(R.string.views)}"
                recipefavoritesTextview.text = favoritesText
                recipeviewsTextview.text = viewsText
            }
        }
    }

}
