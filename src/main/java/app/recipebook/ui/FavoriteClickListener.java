/*
 * Opens the detail screen for one saved favorite when its card is tapped. It reads the
 * FavoriteRecipe at the bound position from the adapter's favorites list and copies every field of
 * it into Intent extras. The recipe name is formatted through TextFormatter for the page title.
 * FavoriteDetailActivity is then launched from the adapter's activity.
 */
package app.recipebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalnetra.library.FavoriteDetailActivity;
import app.recipebook.text.TextFormatter;

import java.util.ArrayList;

public final class FavoriteClickListener implements View.OnClickListener {
    public final FavoritesAdapter.FavoriteViewHolder holder;
    /**
     * The position is captured when the listener is created. If the list changes afterwards,
     * get(i) may return another recipe or throw IndexOutOfBoundsException.
     */
    public final int position;
    public final FavoritesAdapter adapter;

    public FavoriteClickListener(FavoritesAdapter.FavoriteViewHolder favoriteViewHolder, FavoritesAdapter favoritesAdapter, int i) {
        this.holder = favoriteViewHolder;
        this.adapter = favoritesAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FavoritesAdapter.FavoriteViewHolder favoriteViewHolder = this.holder;
        // The card is disabled while the intent is built and started, then enabled again at the
        // end. startActivity returns before the next screen appears, so the card becomes clickable
        // again right away.
        favoriteViewHolder.card.setClickable(false);
        FavoritesAdapter favoritesAdapter = this.adapter;
        ArrayList arrayList = favoritesAdapter.favorites;
        int i = this.position;
        // String.valueOf turns a null name into the text "null", so TextFormatter never receives
        // null here.
        String title = TextFormatter.format(String.valueOf(((FavoriteRecipe) arrayList.get(i)).recipeName));
        Activity activity = favoritesAdapter.activity;
        Intent intent = new Intent(activity, FavoriteDetailActivity.class);
        // The extra keys are plain strings, and any reader must use them exactly as spelled here,
        // including "calory" and "nutfacts".
        intent.putExtra("id", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).id);
        intent.putExtra("recipename", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).recipeName);
        intent.putExtra("imageurl", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).imageUrl);
        intent.putExtra("duration", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).duration);
        intent.putExtra("ingredients", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).ingredients);
        intent.putExtra("directions", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).directions);
        intent.putExtra("servings", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).servings);
        intent.putExtra("calory", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).calories);
        intent.putExtra("nutfacts", ((FavoriteRecipe) favoritesAdapter.favorites.get(i)).nutritionFacts);
        // pageTitle carries the formatted name, while "recipename" carries the raw one.
        intent.putExtra("pageTitle", title);
        activity.startActivity(intent);
        favoriteViewHolder.card.setClickable(true);
    }
}
