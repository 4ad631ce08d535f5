/*
 * Dialog button handler whose action code chooses between ignoring the click (0) and dismissing
 * the dialog (any other code).
 */
package app.recipebook.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public DismissDialogListener(int i) {
        this.action = i;
    }

    private final void ignoreClick(DialogInterface dialogInterface, int i) {}

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only 0 does nothing. Every other value, including negative ones, dismisses the dialog.
        switch (this.action) {
            case 0:
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
