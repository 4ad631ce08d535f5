/*
 * View click handler that dispatches on an action code fixed at construction. Depending on the
 * code, it restarts through PrefsFlags, opens the language picker from settings, or schedules a
 * delayed scroll on the assistant screen.
 */
package app.recipebook.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalnetra.library.LanguageActivity;
import com.dalnetra.library.SettingsActivity;
import com.dalnetra.library.aiassistant.AssistantActivity;

import config.PrefsFlags;

/**
 * The action picks the target type: 0 comments, 1 settings, 2 assistant.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public MultiClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.target;
        // Codes other than 0, 1 and 2 match no case, and the click does nothing.
        switch (this.action) {
            case 0:
                PrefsFlags.restart(((CommentsAdapter) obj).activity);
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                Intent intent = new Intent(settingsActivity, LanguageActivity.class);
                // "enableBackpress" is sent as the string "yes". The language flag is cleared
                // before startActivity, so it is already false when the picker opens.
                intent.putExtra("enableBackpress", "yes");
                PrefsFlags.setLanguageConfirmed(false);
                settingsActivity.startActivity(intent);
                return;
            case 2:
                // The scroll is posted to the main looper with a 200 ms delay, so it runs after
                // the current click handling has returned rather than during it.
                new Handler(Looper.getMainLooper()).postDelayed(new AssistantActivity.ScrollToBottomRunnable((AssistantActivity) obj), 200L);
                return;
        }
    }
}
