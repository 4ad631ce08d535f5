/*
 * Click handler for the home screen that opens either the user profile (code 0) or search (any
 * other code). Unlike the restart handlers, it never finishes HomeActivity, so the home screen
 * stays beneath the new one.
 */
package app.recipebook.ui;

import android.content.Intent;
import android.view.View;

import com.dalnetra.library.HomeActivity;
import com.dalnetra.library.SearchActivity;
import com.dalnetra.library.UserProfileActivity;

public final class NavigationClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;

    public NavigationClickListener(HomeActivity homeActivity, int i) {
        this.action = i;
        this.activity = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        HomeActivity homeActivity = this.activity;
        switch (this.action) {
            case 0:
                homeActivity.startActivity(new Intent(homeActivity, UserProfileActivity.class));
                return;
            // Every non-zero code opens search, so an unexpected code still goes to the search
            // screen.
            default:
                homeActivity.startActivity(new Intent(homeActivity, SearchActivity.class));
                return;
        }
    }
}
