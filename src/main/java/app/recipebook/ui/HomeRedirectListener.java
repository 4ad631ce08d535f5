/*
 * Dialog button handler that leaves the recipe store screen by finishing it and starting
 * HomeActivity from it, whichever button was pressed.
 */
package app.recipebook.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.RecipeStoreActivity;

public final class HomeRedirectListener implements DialogInterface.OnClickListener {
    public final RecipeStoreActivity activity;

    public HomeRedirectListener(RecipeStoreActivity recipeStoreActivity) {
        this.activity = recipeStoreActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        RecipeStoreActivity recipeStoreActivity = this.activity;
        // finish() comes first but only schedules the close, so starting the home screen
        // afterwards from the same activity still works.
        recipeStoreActivity.finish();
        recipeStoreActivity.startActivity(new Intent(recipeStoreActivity, HomeActivity.class));
    }
}
