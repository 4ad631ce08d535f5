/*
 * Opens a recipe's detail page from one of two lists, chosen by an action code: 0 for the recipe
 * grid and any other code for the user's own recipes. Each branch casts the holder and adapter to
 * its own types and reads the item at the stored position. It builds a detail URL from the
 * adapter's server address, the content_server_protocol string and a fixed path. It then starts
 * the next screen with that URL, the id and a formatted title.
 */
package app.recipebook.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.library.DetailActivity;
import com.dalnetra.library.GridActivity;
import com.dalnetra.library.MyRecipeDetailActivity;
import com.dalnetra.library.R;

import app.recipebook.text.TextFormatter;

import java.util.ArrayList;

public final class RecipeClickListener implements View.OnClickListener {
    public final int action;
    /**
     * The holder and adapter are stored as base types and cast in each branch. Passing a pair that
     * does not match the code throws ClassCastException.
     */
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int position;

    public RecipeClickListener(RecyclerView.ViewHolder viewHolder, RecyclerView.Adapter recyclerAdapter, int i, int actionId) {
        this.action = actionId;
        this.holder = viewHolder;
        this.adapter = recyclerAdapter;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                GridRecipeAdapter.GridViewHolder gridViewHolder = (GridRecipeAdapter.GridViewHolder) this.holder;
                // The card is disabled during the build and start, then enabled again at the end
                // of the branch.
                gridViewHolder.cardView.setClickable(false);
                GridRecipeAdapter gridRecipeAdapter = (GridRecipeAdapter) this.adapter;
                ArrayList arrayList = gridRecipeAdapter.items;
                int i = this.position;
                String title = TextFormatter.format(String.valueOf(((RecipeCard) arrayList.get(i)).getTitle()));
                GridActivity gridActivity = gridRecipeAdapter.activity;
                String string = gridActivity.getString(R.string.content_server_protocol);
                String str = ((RecipeCard) gridRecipeAdapter.items.get(i)).getId();
                StringBuilder sb = new StringBuilder();
                // With serverUrl "s", protocol string "p", id 42 and languageId 3, the URL is
                // sp/commoncodes/recipedetails.php?id=42&lang=3. Server and protocol string are
                // joined with no separator.
                sb.append(gridRecipeAdapter.serverUrl).append(string).append("/commoncodes/recipedetails.php?id=").append(str);
                sb.append("&lang=");
                sb.append(gridRecipeAdapter.languageId);
                String sb2 = sb.toString();
                Intent intent = new Intent(gridActivity, DetailActivity.class);
                intent.putExtra("url", sb2);
                intent.putExtra("id", ((RecipeCard) gridRecipeAdapter.items.get(i)).getId());
                intent.putExtra("lang", gridRecipeAdapter.languageId);
                intent.putExtra("pageTitle", title);
                gridActivity.startActivity(intent);
                gridViewHolder.cardView.setClickable(true);
                return;
            default:
                RecipeAdapter2.RecipeViewHolder recipeViewHolder = (RecipeAdapter2.RecipeViewHolder) this.holder;
                recipeViewHolder.card.setClickable(false);
                RecipeAdapter2 recipeAdapter2 = (RecipeAdapter2) this.adapter;
                ArrayList arrayList2 = recipeAdapter2.items;
                int index = this.position;
                String title2 = TextFormatter.format(String.valueOf(((ListItemData) arrayList2.get(index)).name));
                // This URL uses myrecipedetail.php and has no lang parameter, and the intent
                // carries no "lang" extra.
                String url = new StringBuilder().append(recipeAdapter2.contentServerUrl).append(recipeAdapter2.context.getString(R.string.content_server_protocol)).append("/commoncodes/myrecipedetail.php?id=").append(((ListItemData) recipeAdapter2.items.get(index)).id).toString();
                Activity activity = recipeAdapter2.activity;
                // The list activity is finished before the detail screen starts, so Back does not
                // return to it. The grid branch leaves its screen open.
                activity.finish();
                Intent intent2 = new Intent(activity, MyRecipeDetailActivity.class);
                intent2.putExtra("url", url);
                intent2.putExtra("id", ((ListItemData) recipeAdapter2.items.get(index)).id);
                intent2.putExtra("pageTitle", title2);
                activity.startActivity(intent2);
                recipeViewHolder.card.setClickable(true);
                return;
        }
    }
}
