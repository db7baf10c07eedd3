package app.iptv.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the category filter of the profile in use. ProfileSwitchTask empties it.
 */
public class FilterDbHelper extends SQLiteOpenHelper {
    public FilterDbHelper(Context context) {
        super(context, "filter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_filter (id INTEGER PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
