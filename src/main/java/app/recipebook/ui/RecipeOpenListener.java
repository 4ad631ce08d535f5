package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;

import joiner.TextJoiner;

public final class RecipeOpenListener implements View.OnClickListener {
    public final HomeRecipeAdapter adapter;
    public final int position;

    public RecipeOpenListener(HomeRecipeAdapter homeRecipeAdapter, int i) {
        this.adapter = homeRecipeAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeRecipeAdapter homeRecipeAdapter = this.adapter;
        // Builds server, protocol, path, recipe id, then "&lang=" and the adapter language.
        StringBuilder builder = TextJoiner.join(homeRecipeAdapter.contentServer, homeRecipeAdapter.host.getString(R.string.content_server_protocol), "/commoncodes/recipedetails.php?id=", homeRecipeAdapter.items.get(this.position).recipeId, "&lang=");
        builder.append(homeRecipeAdapter.language);
        String sb = builder.toString();
        // The intent is built on adapter.activity but started from host. These are two separate
        // references on the adapter.
        Intent intent = new Intent(homeRecipeAdapter.activity, DetailActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("id", homeRecipeAdapter.items.get(this.position).recipeId);
        intent.putExtra("lang", homeRecipeAdapter.language);
        // The page title is always empty.
        intent.putExtra("pageTitle", "");
        homeRecipeAdapter.host.startActivity(intent);
    }
}
