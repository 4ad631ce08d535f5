/*
 * Dialog button handler that opens the detail page for the image item at a stored position in
 * MyRecipeImagesAdapter. It builds a recipedetails URL from the adapter's server, the protocol
 * string, the item's recipe id and the adapter's language, and starts DetailActivity from the
 * adapter's activity.
 */
package app.recipebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;

public final class RecipeDetailClickListener implements DialogInterface.OnClickListener {
    public final MyRecipeImagesAdapter adapter;
    public final int position;

    public RecipeDetailClickListener(MyRecipeImagesAdapter myRecipeImagesAdapter, int i) {
        this.adapter = myRecipeImagesAdapter;
        this.position = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MyRecipeImagesAdapter myRecipeImagesAdapter = this.adapter;
        // For server "s", protocol "p", recipeId 7 and lang "en", this yields
        // sp/commoncodes/recipedetails.php?id=7&lang=en.
        StringBuilder builder = new StringBuilder(myRecipeImagesAdapter.contentServer).append(myRecipeImagesAdapter.activity.getString(R.string.content_server_protocol)).append("/commoncodes/recipedetails.php?id=").append(myRecipeImagesAdapter.items.get(this.position).recipeId).append("&lang=");
        builder.append(myRecipeImagesAdapter.lang);
        String sb = builder.toString();
        Activity activity = myRecipeImagesAdapter.activity;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("id", myRecipeImagesAdapter.items.get(this.position).recipeId);
        intent.putExtra("lang", myRecipeImagesAdapter.lang);
        // pageTitle is sent empty, so no title comes from here. The pressed button index is
        // ignored.
        intent.putExtra("pageTitle", "");
        activity.startActivity(intent);
    }
}
