/*
 * Dialog button handler on the profile screen that hides the progress bar and then reloads the
 * profile.
 */
package app.recipebook.ui;

import android.content.DialogInterface;

import com.dalnetra.library.UserProfileActivity;
import android.view.View;

public final class ProfileHideListener implements DialogInterface.OnClickListener {
    public final UserProfileActivity activity;

    public ProfileHideListener(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        UserProfileActivity userProfileActivity = this.activity;
        // GONE also removes the bar from the layout, unlike INVISIBLE. The bar is hidden before
        // refreshProfile runs.
        userProfileActivity.getProgressBar().setVisibility(View.GONE);
        userProfileActivity.refreshProfile();
    }
}
