package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.R;
import com.dalnetra.library.SearchActivity;

import appender.HtmlAppender;
import format.TextFormatter;

import java.util.ArrayList;

public final class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultsAdapter.RecipeResultViewHolder holder;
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
        // The card is disabled while handling the click. An exception before the last line leaves
        // it disabled.
        recipeResultViewHolder.card.setClickable(false);
        SearchResultsAdapter searchResultsAdapter = this.adapter;
        ArrayList arrayList = searchResultsAdapter.recipes;
        // The position was fixed at bind time, so a changed recipes list can open another recipe
        // or throw.
        int i = this.position;
        String title = TextFormatter.formatTitle(String.valueOf(((GridRecipe) arrayList.get(i)).name));
        SearchActivity searchActivity = searchResultsAdapter.activity;
        String string = searchActivity.getString(R.string.content_server_protocol);
        String str = ((GridRecipe) searchResultsAdapter.recipes.get(i)).id;
        StringBuilder sb = new StringBuilder();
        // Pieces go in order: server, protocol string, path, id. Then "&lang=" and the language
        // are added. The same language goes into the "lang" extra.
        HtmlAppender.appendAll(sb, searchResultsAdapter.contentServer, string, "/commoncodes/recipedetails.php?id=", str);
        sb.append("&lang=");
        sb.append(searchResultsAdapter.language);
        String sb2 = sb.toString();
        Intent intent = new Intent(searchActivity, DetailActivity.class);
        intent.putExtra("url", sb2);
        intent.putExtra("id", ((GridRecipe) searchResultsAdapter.recipes.get(i)).id);
        intent.putExtra("lang", searchResultsAdapter.language);
        intent.putExtra("pageTitle", title);
        searchActivity.startActivity(intent);
        recipeResultViewHolder.card.setClickable(true);
    }
}
