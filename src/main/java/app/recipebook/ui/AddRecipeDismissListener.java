package app.recipebook.ui;

import android.content.DialogInterface;

import com.dalnetra.library.AddMyRecipeActivity;

import appender.HtmlAppender;
import joiner.TextJoiner;

/**
 * When the dialog closes, detailsHtml is rebuilt from the eight detail fields, first to eighth.
 */
public final class AddRecipeDismissListener implements DialogInterface.OnDismissListener {
    public final AddMyRecipeActivity activity;

    public AddRecipeDismissListener(AddMyRecipeActivity addMyRecipeActivity) {
        this.activity = addMyRecipeActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        AddMyRecipeActivity addMyRecipeActivity = this.activity;
        // An empty field becomes "-" so every slot shows and there are always seven "<br>". Fields
        // "2", "", ... give "2<br>-<br>...". Text is not trimmed.
        String obj = addMyRecipeActivity.getFirstDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getFirstDetailField().getText().toString();
        String obj2 = addMyRecipeActivity.getSecondDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getSecondDetailField().getText().toString();
        String obj3 = addMyRecipeActivity.getThirdDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getThirdDetailField().getText().toString();
        String obj4 = addMyRecipeActivity.getFourthDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getFourthDetailField().getText().toString();
        String obj5 = addMyRecipeActivity.getFifthDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getFifthDetailField().getText().toString();
        String obj6 = addMyRecipeActivity.getSixthDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getSixthDetailField().getText().toString();
        String obj7 = addMyRecipeActivity.getSeventhDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getSeventhDetailField().getText().toString();
        String obj8 = addMyRecipeActivity.getEighthDetailField().getText().toString().length() == 0 ? "-" : addMyRecipeActivity.getEighthDetailField().getText().toString();
        StringBuilder builder = TextJoiner.join(obj, "<br>", obj2, "<br>", obj3);
        HtmlAppender.appendAll(builder, "<br>", obj4, "<br>", obj5);
        HtmlAppender.appendAll(builder, "<br>", obj6, "<br>", obj7);
        addMyRecipeActivity.detailsHtml = UtilityFunctions.appendToString(builder, "<br>", obj8);
    }
}
