/*
 * Handles a dialog button by an action code fixed at construction. Codes 0 and 1 restart a screen
 * by finishing it and launching a fresh instance of the same class. Other codes show the profile
 * screen's progress bar and run its pending action with code 1. Each branch casts the held
 * activity, so it must be of the type the code expects.
 */
package app.recipebook.ui;

import android.content.DialogInterface;
import android.content.Intent;

import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.MyRecipesGridActivity;
import com.dalnetra.library.UserProfileActivity;

public final class ActivityRestartListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public ActivityRestartListener(AppCompatActivity appCompatActivity, int i) {
        this.action = i;
        this.activity = appCompatActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        AppCompatActivity appCompatActivity = this.activity;
        // Only 0 and 1 restart. Every other value, not just 2, takes the profile branch, so a code
        // paired with the wrong activity fails with a ClassCastException.
        switch (this.action) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) appCompatActivity;
                // finish() only schedules the close, so calling startActivity on the same activity
                // afterwards still launches the new copy.
                homeActivity.finish();
                homeActivity.startActivity(new Intent(homeActivity, HomeActivity.class));
                return;
            case 1:
                MyRecipesGridActivity myRecipesGridActivity = (MyRecipesGridActivity) appCompatActivity;
                myRecipesGridActivity.finish();
                myRecipesGridActivity.startActivity(new Intent(myRecipesGridActivity, MyRecipesGridActivity.class));
                return;
            default:
                UserProfileActivity userProfileActivity = (UserProfileActivity) appCompatActivity;
                userProfileActivity.getProgressBar().setVisibility(View.VISIBLE);
                // pendingAction must be set before runPendingAction so that call reads 1.
                // DialogActionListener uses 0 on the same screen for the other action.
                userProfileActivity.pendingAction = 1;
                userProfileActivity.runPendingAction();
                return;
        }
    }
}
