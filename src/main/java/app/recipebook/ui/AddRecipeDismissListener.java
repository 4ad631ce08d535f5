/*
 * Gathers the eight step inputs of the add-recipe screen when a dialog is dismissed and writes
 * them straight into the activity's nutritionFacts field as one string. Each empty input becomes a
 * single dash, and the pieces are joined with HTML line breaks. The result therefore always holds
 * eight slots separated by seven appended "<br>" tags.
 */
package app.recipebook.ui;

import android.content.DialogInterface;

import com.dalnetra.library.AddMyRecipeActivity;

/**
 * When the dialog closes, nutritionFacts is rebuilt from the eight step fields, first to eighth.
 */
public final class AddRecipeDismissListener implements DialogInterface.OnDismissListener {
    /**
     * The screen whose step inputs are read, and whose nutritionFacts is overwritten on every
     * dismissal.
     */
    public final AddMyRecipeActivity activity;

    public AddRecipeDismissListener(AddMyRecipeActivity addMyRecipeActivity) {
        this.activity = addMyRecipeActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        AddMyRecipeActivity addMyRecipeActivity = this.activity;
        // Only the length is tested, so whitespace-only text is kept as it is. Truly empty text
        // becomes "-", so no slot is blank. Each input's text is read twice.
        String obj = addMyRecipeActivity.step1Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step1Input().getText().toString();
        String obj2 = addMyRecipeActivity.step2Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step2Input().getText().toString();
        String obj3 = addMyRecipeActivity.step3Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step3Input().getText().toString();
        String obj4 = addMyRecipeActivity.step4Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step4Input().getText().toString();
        String obj5 = addMyRecipeActivity.step5Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step5Input().getText().toString();
        String obj6 = addMyRecipeActivity.step6Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step6Input().getText().toString();
        String obj7 = addMyRecipeActivity.step7Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step7Input().getText().toString();
        String obj8 = addMyRecipeActivity.step8Input().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.step8Input().getText().toString();
        // For inputs "a", "", "c" and five empty ones, the result is
        // a<br>-<br>c<br>-<br>-<br>-<br>-<br>-.
        StringBuilder builder = new StringBuilder(obj).append("<br>").append(obj2).append("<br>").append(obj3);
        builder.append("<br>").append(obj4).append("<br>").append(obj5);
        builder.append("<br>").append(obj6).append("<br>").append(obj7);
        // The previous value is replaced, not appended to, each time the dialog closes.
        addMyRecipeActivity.nutritionFacts = builder.append("<br>").append(obj8).toString();
    }
}
