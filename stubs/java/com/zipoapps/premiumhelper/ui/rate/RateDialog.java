// Stand-in for PremiumHelper's rate dialog (the SDK is not public): a plain dialog with a message
// and a close button; no store is opened.
package com.zipoapps.premiumhelper.ui.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class RateDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage("Enjoying the app? You can rate it in the app store.")
                .setPositiveButton("Close", null)
                .create();
    }
}
