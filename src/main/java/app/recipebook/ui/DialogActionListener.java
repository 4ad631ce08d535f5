/*
 * Dialog button handler shared by several screens. The constructor pairs an untyped target with an
 * action code, and onClick casts the target to the type that code implies before acting. Codes 0,
 * 2 and 3 close the current screen and open the recipe grid or a fresh copy of the same screen.
 * Code 1 starts the profile screen's pending action, code 4 only closes the assistant, and code 5
 * passes a chat adapter's activity to PrefsFlags.restart.
 */
package app.recipebook.ui;

import android.content.DialogInterface;
import android.content.Intent;

import android.view.View;
import com.dalnetra.library.MyRecipeImagesActivity;
import com.dalnetra.library.MyRecipesGridActivity;
import com.dalnetra.library.UserProfileActivity;
import com.dalnetra.library.VideoGridActivity;
import com.dalnetra.library.VideosActivity;
import com.dalnetra.library.aiassistant.AssistantActivity;

import app.gemini.ChatAdapter;
import config.PrefsFlags;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int actionId;
    /**
     * Held as Object and cast in each branch, so the caller must pass the type that matches
     * actionId, or the click throws ClassCastException.
     */
    public final Object target;

    public DialogActionListener(Object obj, int i) {
        this.actionId = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.actionId;
        Object obj = this.target;
        // Codes outside 0 to 5 match no case, and the click does nothing.
        switch (action) {
            case 0:
                MyRecipeImagesActivity myRecipeImagesActivity = (MyRecipeImagesActivity) obj;
                myRecipeImagesActivity.finish();
                myRecipeImagesActivity.startActivity(new Intent(myRecipeImagesActivity, MyRecipesGridActivity.class));
                return;
            case 1:
                UserProfileActivity userProfileActivity = (UserProfileActivity) obj;
                userProfileActivity.getProgressBar().setVisibility(View.VISIBLE);
                // Here the code is 0, while ActivityRestartListener uses 1 on the same screen.
                // That value selects which pending action runPendingAction performs.
                userProfileActivity.pendingAction = 0;
                userProfileActivity.runPendingAction();
                return;
            case 2:
                VideoGridActivity videoGridActivity = (VideoGridActivity) obj;
                videoGridActivity.finish();
                videoGridActivity.startActivity(new Intent(videoGridActivity, VideoGridActivity.class));
                return;
            case 3:
                VideosActivity videosActivity = (VideosActivity) obj;
                videosActivity.finish();
                videosActivity.startActivity(new Intent(videosActivity, VideosActivity.class));
                return;
            case 4:
                ((AssistantActivity) obj).finish();
                return;
            case 5:
                PrefsFlags.restart(((ChatAdapter) obj).activity);
                return;
        }
    }
}
