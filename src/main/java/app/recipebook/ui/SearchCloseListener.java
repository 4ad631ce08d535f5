/*
 * Ends the search screen when the user closes its SearchView.
 */
package app.recipebook.ui;

import android.widget.SearchView;

import com.dalnetra.library.SearchActivity;

public final class SearchCloseListener
implements SearchView.OnCloseListener {
    public final SearchActivity activity;

    public SearchCloseListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final boolean onClose() {
        SearchActivity searchActivity = this.activity;
        searchActivity.finish();
        // Returning false leaves the SearchView's own close handling in place as well.
        return false;
    }
}
