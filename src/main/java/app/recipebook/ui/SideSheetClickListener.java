/*
 * Forwards a view action to a SideSheetBehavior by calling its w method with the kind fixed at
 * construction, and always reports the action as handled.
 */
package app.recipebook.ui;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetClickListener
implements T.h_2 {
    public final int kind;
    public final Object target;

    public SideSheetClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean a(View view) {
        ((SideSheetBehavior)this.target).w(this.kind);
        return true;
    }
}
