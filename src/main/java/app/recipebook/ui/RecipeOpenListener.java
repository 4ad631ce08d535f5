/*
 * Click handler for a home-screen recipe list that opens DetailActivity for the item at the stored
 * position. The recipedetails URL is built from the adapter's content server, protocol string,
 * item id and language.
 */
package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;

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
        // For server "s", protocol "p", id 9 and language "fr", the URL is
        // sp/commoncodes/recipedetails.php?id=9&lang=fr.
        StringBuilder builder = new StringBuilder().append(homeRecipeAdapter.getContentServer()).append(homeRecipeAdapter.getHost().getString(R.string.content_server_protocol)).append("/commoncodes/recipedetails.php?id=").append(homeRecipeAdapter.getItems().get(this.position).getId()).append("&lang=");
        builder.append(homeRecipeAdapter.getLanguage());
        String sb = builder.toString();
        Intent intent = new Intent(homeRecipeAdapter.getActivity(), DetailActivity.class);
        intent.putExtra("url", sb);
        intent.putExtra("id", homeRecipeAdapter.getItems().get(this.position).getId());
        intent.putExtra("lang", homeRecipeAdapter.getLanguage());
        // pageTitle is sent empty, unlike the list and search openers, which send a formatted
        // name.
        intent.putExtra("pageTitle", "");
        homeRecipeAdapter.getHost().startActivity(intent);
    }
}
