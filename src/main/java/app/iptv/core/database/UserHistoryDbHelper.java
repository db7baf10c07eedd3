package app.iptv.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.iptv.core.model.UserHistory;

import java.util.ArrayList;

/**
 * Holds the stored profiles. loadUsers reads the columns of user_history by position.
 */
public class UserHistoryDbHelper extends SQLiteOpenHelper {
    public ArrayList<UserHistory> userList = new ArrayList<UserHistory>();

    public UserHistoryDbHelper(Context context) {
        super(context, "user_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_history (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " username TEXT, password TEXT, server TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops the profiles last loaded. The stored profiles stay, so they are listed after a switch.
     */
    public void reset() {
        userList.clear();
    }
}
