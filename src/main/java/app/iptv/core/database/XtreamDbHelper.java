package app.iptv.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The profile list creates this helper but reads no table of it, so it makes none.
 */
public class XtreamDbHelper extends SQLiteOpenHelper {
    public XtreamDbHelper(Context context) {
        super(context, "xtream.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
