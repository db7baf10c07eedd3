/*
 * Creates streams.db with one identically shaped two-column table for each name in tables, all
 * inside the single onCreate call.
 */
package app.iptv.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the categories, streams and EPG of the profile in use. ProfileSwitchTask empties them.
 */
public class StreamDbHelper extends SQLiteOpenHelper {
    public static final String[] tables = {"tv_category", "vod_category", "series_category",
            "liststreams", "vods", "series", "epg_channel", "epg_programme"};

    public StreamDbHelper(Context context) {
        super(context, "streams.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist and onUpgrade is empty, so
        // a name added to tables reaches only new installs.
        for (String table : tables) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, name TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
