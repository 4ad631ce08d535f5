package app.recipebook.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalnetra.library.LanguageActivity;
import com.dalnetra.library.SettingsActivity;
import com.dalnetra.library.aiassistant.AssistantActivity;

import prefs.PrefsFlags;
import widgets.ActionPanel;

/**
 * The action picks the target type: 0 comments, 1 settings, 2 assistant, 3 panel, 4 K_2, other
 * rating dialog.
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
        switch (this.action) {
            case 0:
                PrefsFlags.launch(((CommentsAdapter) obj).activity);
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                Intent intent = new Intent(settingsActivity, LanguageActivity.class);
                intent.putExtra("enableBackpress", "yes");
                // Language confirmation is reset before the picker opens. The back extra is the
                // string "yes".
                PrefsFlags.setLanguageConfirmed(false);
                settingsActivity.startActivity(intent);
                return;
            case 2:
                // The scroll runs 200 ms later on the main thread, not inside the click.
                new Handler(Looper.getMainLooper()).postDelayed(new AssistantActivity.ScrollToBottomRunnable((AssistantActivity) obj), 200L);
                return;
            case 3:
                ((ActionPanel) obj).onActionClick();
                return;
            case 4:
                com.vungle.ads.K_2.e((com.vungle.ads.K_2) obj, view);
                return;
            default:
                // Logs "negative" first. dismissAllowingStateLoss avoids the exception thrown once
                // state is saved.
                com.zipoapps.premiumhelper.d_2.a_2.a().i_3.l("negative");
                androidx.fragment.app.DialogFragment dialogFragment = (com.zipoapps.premiumhelper.ui.rate.e_2) obj;
                dialogFragment.dismissAllowingStateLoss();
                return;
        }
    }
}
