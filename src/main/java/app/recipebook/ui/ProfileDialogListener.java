/*
 * Dialog button handler whose onClick does nothing, for buttons that need no work beyond the press
 * itself.
 */
package app.recipebook.ui;

import android.content.DialogInterface;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Intentionally does nothing.
    }
}
