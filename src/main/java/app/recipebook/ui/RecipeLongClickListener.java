package app.recipebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnetra.library.GridActivity;
import com.dalnetra.library.R;

import joiner.TextJoiner;

public final class RecipeLongClickListener implements View.OnLongClickListener {
    public final RecipeStoreAdapter adapter;
    public final int position;

    public RecipeLongClickListener(RecipeStoreAdapter recipeStoreAdapter, int i) {
        this.adapter = recipeStoreAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        RecipeStoreAdapter recipeStoreAdapter = this.adapter;
        // The item name is appended as is, and "|" ends the obj value before &lang and &region.
        StringBuilder builder = TextJoiner.join(recipeStoreAdapter.contentServer, recipeStoreAdapter.context.getString(R.string.content_server_protocol), "/commoncodes/recipefinderprocess.php?obj=", recipeStoreAdapter.items.get(this.position).name, "|&lang=");
        builder.append(recipeStoreAdapter.lang);
        builder.append("&region=");
        builder.append(recipeStoreAdapter.region);
        String sb = builder.toString();
        Activity activity = recipeStoreAdapter.activity;
        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("pageTitle", recipeStoreAdapter.context.getString(R.string.browsing_recipes));
        // "sortable" is passed as the string "no", not a boolean.
        intent.putExtra("sortable", "no");
        activity.startActivity(intent);
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
