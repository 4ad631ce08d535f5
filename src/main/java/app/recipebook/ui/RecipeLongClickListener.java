/*
 * Long-press handler for the recipe store list that opens a grid of recipes found for the pressed
 * item. It passes GridActivity a recipefinderprocess URL, the browsing_recipes title and a "no"
 * sortable flag.
 */
package app.recipebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnetra.library.GridActivity;
import com.dalnetra.library.R;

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
        StringBuilder builder = new StringBuilder();
        // For server "s", protocol "p", id "x", lang "en" and region "r", this yields
        // sp/commoncodes/recipefinderprocess.php?obj=x|&lang=en&region=r.
        builder.append(recipeStoreAdapter.getContentServer()).append(recipeStoreAdapter.getContext().getString(R.string.content_server_protocol)).append("/commoncodes/recipefinderprocess.php?obj=").append(recipeStoreAdapter.getList().get(this.position).getId()).append("|&lang=");
        builder.append(recipeStoreAdapter.getCurrentLang());
        builder.append("&region=");
        builder.append(recipeStoreAdapter.getCurrentRegion());
        String sb = builder.toString();
        Activity activity = recipeStoreAdapter.getActivity();
        Intent intent = new Intent(activity, GridActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("pageTitle", recipeStoreAdapter.getContext().getString(R.string.browsing_recipes));
        // sortable is the string "no", not a boolean extra.
        intent.putExtra("sortable", "no");
        activity.startActivity(intent);
        // Returning true marks the long press as consumed, so no ordinary click is delivered for
        // the same touch.
        return true;
    }
}
