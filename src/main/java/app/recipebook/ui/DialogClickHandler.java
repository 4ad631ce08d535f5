package app.recipebook.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnetra.library.ShoppinglistActivity;

/**
 * Mode 0 expects owner to be a ShoppingListAdapter and ingredient a String. Every other mode
 * expects the c7 types, so a mismatch throws on the cast.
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
            default: {
                G8.g_2.c(G8.i0_2.b, null, null, new c7.p_2((c7.s_2)this.owner, (c7.E_2.a_2)this.ingredient, null), 3);
                break;
            }
            case 0: {
                // Removes the ingredient from the shopping list and reopens the list screen
                ShoppingListAdapter adapter = (ShoppingListAdapter)this.owner;
                SQLiteOpenHelper dbHelper = adapter.dbHelper;
                String name = (String)this.ingredient;
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                String[] whereArgs = new String[]{P.b_2.d("'", "compile(...)", name, "''", "replaceAll(...)")};
                // The name is bound through "?" as a parameter rather than placed into the SQL
                // text.
                database.delete("shoppinglist", "ingrediant = ?", whereArgs);
                // The connection is closed before the screen is restarted, so the delete is
                // finished before the list is read again.
                database.close();
                Activity activity = adapter.activity;
                // Finishing and then starting a fresh ShoppinglistActivity rebuilds the list
                // without the deleted row.
                activity.finish();
                Intent intent = new Intent(activity, ShoppinglistActivity.class);
                activity.startActivity(intent);
            }
        }
    }
}
