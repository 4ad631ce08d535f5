/*
 * Dialog button handler that only calls refreshProfile on the profile screen. Unlike
 * ProfileHideListener, it leaves the progress bar untouched.
 */
package app.recipebook.ui;

import android.content.DialogInterface;

import com.dalnetra.library.UserProfileActivity;

public final class ProfileRefreshListener2 implements DialogInterface.OnClickListener {
    public final UserProfileActivity activity;

    public ProfileRefreshListener2(UserProfileActivity userProfileActivity) {
        this.activity = userProfileActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.refreshProfile();
    }
}
