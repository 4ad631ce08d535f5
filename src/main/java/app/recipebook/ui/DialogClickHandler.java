/*
 * Responds to a dialog button by deleting the named ingredient from the shopping list table and
 * restarting the shopping list screen so that it shows the change. Only mode 0 does anything, and
 * which button was pressed is ignored.
 */
package app.recipebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnetra.library.ShoppinglistActivity;

/**
 * Mode 0 expects owner to be the shopping list's CrossTextAdapter and ingredient a String.
 */
public final class DialogClickHandler
implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object ingredient;

    public DialogClickHandler(int mode, Object owner, Object ingredient) {
        this.mode = mode;
        this.owner = owner;
        this.ingredient = ingredient;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                // Removes the ingredient from the shopping list and reopens the list screen
                CrossTextAdapter adapter = (CrossTextAdapter)this.owner;
                SQLiteOpenHelper dbHelper = adapter.database;
                String name = (String)this.ingredient;
                // The helper's writable database is opened for this single delete and closed
                // straight after it.
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                String[] whereArgs = new String[]{name};
                // Deletes every row whose ingrediant column equals the name. If the name matches
                // no row, nothing is deleted and the screen still restarts.
                database.delete("shoppinglist", "ingrediant = ?", whereArgs);
                database.close();
                Activity activity = adapter.activity;
                // Finishing before starting a fresh instance replaces the list screen instead of
                // stacking a second copy on top of it.
                activity.finish();
                Intent intent = new Intent(activity, ShoppinglistActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
