/*
 * Opens the detail screen for a tapped search result. The card is disabled and the RecipeCard at
 * the stored position is read from the adapter. A recipedetails URL is built from the content
 * server, protocol string, id and language. DetailActivity is then launched from SearchActivity
 * with that URL, the id, the language and a formatted title. The steps match the grid branch of
 * RecipeClickListener.
 */
package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;
import com.dalnetra.library.SearchActivity;

import app.recipebook.text.TextFormatter;

import java.util.ArrayList;

public final class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultsAdapter.RecipeResultViewHolder holder;
    /**
     * The position is captured at bind time. If the list has shrunk since then, get(i) throws
     * IndexOutOfBoundsException.
     */
    public final int position;
    public final SearchResultsAdapter adapter;

    public SearchResultClickListener(SearchResultsAdapter.RecipeResultViewHolder recipeResultViewHolder, SearchResultsAdapter searchResultsAdapter, int i) {
        this.holder = recipeResultViewHolder;
        this.adapter = searchResultsAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchResultsAdapter.RecipeResultViewHolder recipeResultViewHolder = this.holder;
        recipeResultViewHolder.getCard().setClickable(false);
        SearchResultsAdapter searchResultsAdapter = this.adapter;
        ArrayList arrayList = searchResultsAdapter.getRecipes();
        int i = this.position;
        // String.valueOf turns a null title into "null" before formatting.
        String title = TextFormatter.format(String.valueOf(((RecipeCard) arrayList.get(i)).getTitle()));
        SearchActivity searchActivity = searchResultsAdapter.getActivity();
        String string = searchActivity.getString(R.string.content_server_protocol);
        String str = ((RecipeCard) searchResultsAdapter.getRecipes().get(i)).getId();
        StringBuilder sb = new StringBuilder();
        sb.append(searchResultsAdapter.getContentServer()).append(string).append("/commoncodes/recipedetails.php?id=").append(str);
        sb.append("&lang=");
        sb.append(searchResultsAdapter.getLanguage());
        String sb2 = sb.toString();
        Intent intent = new Intent(searchActivity, DetailActivity.class);
        intent.putExtra("url", sb2);
        intent.putExtra("id", ((RecipeCard) searchResultsAdapter.getRecipes().get(i)).getId());
        intent.putExtra("lang", searchResultsAdapter.getLanguage());
        intent.putExtra("pageTitle", title);
        searchActivity.startActivity(intent);
        // The card is enabled again right after startActivity returns, which happens before the
        // next screen shows.
        recipeResultViewHolder.getCard().setClickable(true);
    }
}
