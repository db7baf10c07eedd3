/*
 * Deletes every user_history row whose name equals the stored name, so two profiles sharing a name
 * both go, then closes the row dialog through the parent and reloads the list.
 */
package app.iptv.core;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Deletes the stored profiles of the given name and shows the list again.
 */
public class UserRemoveClickListener extends UserDialogCloseClickListener {
    public String name;

    public UserRemoveClickListener(UsersHistoryActivity activity, String name) {
        super(activity);
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        db.delete("user_history", "name = ?", new String[]{name});
        db.close();
        super.onClick(view);
        activity.loadUsers();
    }
}
