package app.recipebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;

import joiner.TextJoiner;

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
        // The lang parameter and the "lang" extra both come from the adapter's theme field.
        StringBuilder builder = TextJoiner.join(myRecipeImagesAdapter.contentServer, myRecipeImagesAdapter.activity.getString(R.string.content_server_protocol), "/commoncodes/recipedetails.php?id=", myRecipeImagesAdapter.items.get(this.position).recipeId, "&lang=");
        builder.append(myRecipeImagesAdapter.theme);
        String sb = builder.toString();
        Activity activity = myRecipeImagesAdapter.activity;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("id", myRecipeImagesAdapter.items.get(this.position).recipeId);
        intent.putExtra("lang", myRecipeImagesAdapter.theme);
        // The page title is always empty here, unlike list clicks that pass the formatted name.
        intent.putExtra("pageTitle", "");
        activity.startActivity(intent);
    }
}
