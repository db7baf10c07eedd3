/*
 * Robolectric tests that drive the profile list end to end: each launches SplashActivity, follows
 * the intent it starts to UsersHistoryActivity, then clicks real rows, buttons and dialogs and
 * checks the list, the user_history table and shared preferences. Rows are seeded through store,
 * which writes columns the way AddUserClickListener does. Login tests make AsyncTask work run
 * inline and idle the main looper so the profile switch has completed before anything is asserted.
 */
package com.synolix.platinumiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.iptv.core.database.FilterDbHelper;
import app.iptv.core.database.StreamDbHelper;
import app.iptv.core.database.UserHistoryDbHelper;
import app.iptv.core.util.CacheUtils;

import com.synolix.platinumiptv.encryption.Encrypt;
import com.synolix.platinumiptv.util.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsersHistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and read by the row helpers, so it always points at the most recently started
     * list.
     */
    private ListView listView;

    @Before
    public void setUp() {
        // Config fields are static and outlive each test, so a login or a hidden-buttons test
        // would otherwise leak its values into the next one.
        Config.currentProfile = "";
        Config.showPanelButtons = "yes";
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(Config.sharedPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * Writes a row directly, bypassing the dialog: the name is stored as given, marker included,
     * while username, password and server are encrypted as the add dialog stores them.
     */
    private void store(String name, String username) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", Encrypt.encrypt(username));
        values.put("password", Encrypt.encrypt("secret"));
        values.put("server", Encrypt.encrypt("http://example.test"));
        SQLiteDatabase db = new UserHistoryDbHelper(context).getWritableDatabase();
        db.insert("user_history", null, values);
        db.close();
    }

    /**
     * Closes the handle it counts, so callers can pass a freshly opened database inline.
     */
    private long count(SQLiteDatabase db, String table) {
        long rows = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return rows;
    }

    /** Starts the app from its launcher and follows it to the profile list. */
    private UsersHistoryActivity start(Intent launch) {
        // setup runs create, start and resume; the splash must have finished itself and its next
        // started intent must target the profile list.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UsersHistoryActivity.class.getName(), next.getComponent().getClassName());
        UsersHistoryActivity activity = Robolectric.buildActivity(UsersHistoryActivity.class, next).setup().get();
        // Idling runs work posted to the main thread, such as list layout, so rows exist as child
        // views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        listView = activity.listView;
        return activity;
    }

    /**
     * getChildAt counts laid-out children, which matches the adapter position only while the first
     * visible row is position 0, as it is for these short lists.
     */
    private View row(int position) {
        return listView.getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Passes the row view and its position as a real tap would; the dialog the activity opens is
     * then fetched as the latest one shown.
     */
    private AlertDialog clickRow(UsersHistoryActivity activity, int position) {
        listView.performItemClick(row(position), position, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The button picks which add dialog opens: btn_add, btn_m3u or btn_ezserver, each of which the
     * tests show leads to a different name marker.
     */
    private AlertDialog openAdd(UsersHistoryActivity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void fill(AlertDialog dialog, String name, String username, String password, String server) {
        ((EditText) dialog.findViewById(R.id.ed_name)).setText(name);
        // A null username skips both username and password, for the M3U dialog where those fields
        // are hidden.
        if (username != null) {
            ((EditText) dialog.findViewById(R.id.ed_username)).setText(username);
            ((EditText) dialog.findViewById(R.id.ed_password)).setText(password);
        }
        ((EditText) dialog.findViewById(R.id.ed_server)).setText(server);
        // Clicking btn_add runs AddUserClickListener; idling then lets the reloaded list lay out
        // its rows.
        dialog.findViewById(R.id.btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsStoredProfilesWithTheOneInUse() {
        store("Home (XC)", "alice");
        store("Work (M3U)", "bob");
        // A stored preference names the profile in use, so SplashActivity copies it into
        // Config.currentProfile before the list is built.
        prefs().edit().putString("xciptv_profile", "Home (XC)").commit();

        UsersHistoryActivity activity = start(new Intent(Intent.ACTION_MAIN));

        assertEquals("Home (XC)", Config.currentProfile);
        assertEquals(2, listView.getAdapter().getCount());
        TextView inUse = row(0).findViewById(R.id.txt_name);
        // The in-use row gets a suffix and green text; usernames are shown decrypted and
        // upper-cased, so alice appears as ALICE.
        assertEquals("Home (XC) (In Use)", inUse.getText().toString());
        assertEquals(Color.GREEN, inUse.getCurrentTextColor());
        assertEquals("Username: ALICE", rowText(0, R.id.txt_url));
        assertEquals("Work (M3U)", rowText(1, R.id.txt_name));
        assertEquals("Username: BOB", rowText(1, R.id.txt_url));
    }

    @Test
    public void emptyTableWithPanelButtonsHiddenShowsOnlyAddAndHidesSystemBars() {
        // Set before start so the list screen reads "no" while it builds its buttons.
        Config.showPanelButtons = "no";
        UsersHistoryActivity activity = start(null);

        assertEquals(0, listView.getAdapter().getCount());
        assertEquals("+ADD", activity.addButton.getText().toString());
        assertEquals(View.GONE, activity.m3uButton.getVisibility());
        assertEquals(View.GONE, activity.ezServerButton.getVisibility());
        // The bar flags are checked only after a focus gain, which the test triggers by hand; the
        // mask compares just those two flags and ignores any others set.
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }

    @Test
    public void addXtreamCodesProfileStoresItEncryptedAndListsIt() {
        UsersHistoryActivity activity = start(null);
        AlertDialog dialog = openAdd(activity, R.id.btn_add);
        fill(dialog, "Home", "carol", "pw", "http://tv.test");

        assertFalse(dialog.isShowing());
        assertEquals("Home (XC)", rowText(0, R.id.txt_name));
        assertEquals("Username: CAROL", rowText(0, R.id.txt_url));
        UsersHistoryActivity.UserAdapter adapter = (UsersHistoryActivity.UserAdapter) listView.getAdapter();
        // The adapter holds the raw stored value, so this shows the password is kept encrypted and
        // decrypts back to the typed text.
        String storedPassword = adapter.users.get(0).get("password");
        assertFalse("pw".equals(storedPassword));
        assertEquals("pw", Encrypt.decrypt(storedPassword));
        assertEquals("http://tv.test", Encrypt.decrypt(adapter.users.get(0).get("server")));
    }

    @Test
    public void addM3uProfileHidesUsernameAndPassword() {
        UsersHistoryActivity activity = start(null);
        AlertDialog dialog = openAdd(activity, R.id.btn_m3u);
        assertEquals(View.GONE, dialog.findViewById(R.id.ed_username).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ed_password).getVisibility());
        assertEquals("M3U URL", ((TextView) dialog.findViewById(R.id.txt_server_umd)).getText().toString());
        fill(dialog, "Tv", null, null, "http://list.test/get.m3u");

        assertFalse(dialog.isShowing());
        assertEquals("Tv (M3U)", rowText(0, R.id.txt_name));
    }

    @Test
    public void addEzServerProfileMarksItsName() {
        UsersHistoryActivity activity = start(null);
        AlertDialog dialog = openAdd(activity, R.id.btn_ezserver);
        // Unlike the M3U dialog, the EZ Server dialog keeps the username field visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ed_username).getVisibility());
        fill(dialog, "Ez", "dave", "pw", "http://ez.test");

        assertEquals("Ez (EZS)", rowText(0, R.id.txt_name));
    }

    @Test
    public void emptyFieldStoresNothingAndCancelCloses() {
        UsersHistoryActivity activity = start(null);
        AlertDialog dialog = openAdd(activity, R.id.btn_add);
        // The empty password trips the empty-field check: the toast shows, the dialog stays open,
        // and the table still has no row after Cancel.
        fill(dialog, "Home", "carol", "", "http://tv.test");

        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.xc_fill_all_fields), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, count(activity.dbHelper.getReadableDatabase(), "user_history"));
    }

    @Test
    public void inUseRowShowsNoticeThatOkCloses() {
        store("Home (XC)", "alice");
        // Setting Config directly stands in for the preference; SplashActivity leaves
        // currentProfile as it is when no preference is stored.
        Config.currentProfile = "Home (XC)";
        UsersHistoryActivity activity = start(null);
        AlertDialog notice = clickRow(activity, 0);

        assertEquals(context.getString(R.string.xc_profile_in_use),
                ((TextView) notice.findViewById(R.id.txt_title_xd)).getText().toString());
        notice.findViewById(R.id.button_yes).performClick();
        assertFalse(notice.isShowing());
        // The in-use notice is its own dialog, so the row dialog field is never assigned.
        assertEquals(null, activity.userRemoveDialog);
    }

    @Test
    public void otherRowDialogCancelKeepsAndRemoveDeletesOnlyThatRow() {
        store("Home (XC)", "alice");
        store("Work (M3U)", "bob");
        UsersHistoryActivity activity = start(null);

        AlertDialog dialog = clickRow(activity, 1);
        // Reference equality shows the dialog on screen is the one UserDialogCloseClickListener
        // later dismisses.
        assertTrue(dialog == activity.userRemoveDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, listView.getAdapter().getCount());

        dialog = clickRow(activity, 1);
        dialog.findViewById(R.id.btn_remove).performClick();
        // Remove deletes by name; idling lets the reloaded list lay out before the count and the
        // remaining row are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("Home (XC)", rowText(0, R.id.txt_name));
    }

    private UsersHistoryActivity login(int position) {
        // Runs AsyncTask background work on the calling thread, so it completes inside the click;
        // the idle that follows delivers the task's completion on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UsersHistoryActivity activity = start(null);
        clickRow(activity, position).findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loginClearsSessionStoresProfileAndRestartsOnIt() {
        store("Home (XC)", "alice");
        store("Work (M3U)", "bob");
        // These session keys, a stream row, a filter row and a cache entry are all expected to be
        // gone after the switch.
        prefs().edit().putString("xciptv_profile", "Home (XC)").putString("streamUrl", "u")
                .putString("epg_dl_time", "1").commit();
        SQLiteDatabase streams = new StreamDbHelper(context).getWritableDatabase();
        streams.execSQL("INSERT INTO liststreams (name) VALUES (?)", new Object[]{"news"});
        streams.close();
        SQLiteDatabase filters = new FilterDbHelper(context).getWritableDatabase();
        filters.execSQL("INSERT INTO category_filter (name) VALUES (?)", new Object[]{"kids"});
        filters.close();
        CacheUtils.cache.put("streams", "cached");

        // Position 1 is Work (M3U), so the switch should record that name and panel m3u.
        UsersHistoryActivity activity = login(1);
        AlertDialog dialog = activity.userRemoveDialog;

        assertFalse(prefs().contains("streamUrl"));
        assertFalse(prefs().contains("epg_dl_time"));
        assertEquals("Work (M3U)", prefs().getString("xciptv_profile", null));
        assertEquals("m3u", prefs().getString("whichPanel", null));
        assertEquals("Work (M3U)", Config.currentProfile);
        assertEquals(0, count(new StreamDbHelper(context).getReadableDatabase(), "liststreams"));
        assertEquals(0, count(new FilterDbHelper(context).getReadableDatabase(), "category_filter"));
        // The switch empties the session tables but keeps both stored profiles.
        assertEquals(2, count(activity.dbHelper.getReadableDatabase(), "user_history"));
        assertTrue(CacheUtils.cache.isEmpty());
        assertFalse(dialog.isShowing());
        // The switch sends a broadcast with this action, finishes the list and starts
        // SplashActivity again.
        assertEquals("finish_alert_login", shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        // Restarting through the splash reads the saved preference back, so the new list marks
        // Work as in use while Home keeps its plain name.
        UsersHistoryActivity restarted = start(restart);
        assertEquals("Home (XC)", rowText(0, R.id.txt_name));
        assertEquals("Work (M3U) (In Use)", rowText(1, R.id.txt_name));
    }

    @Test
    public void loginTakesPanelFromNameMarker() {
        store("A (EZS)", "a");
        // Unmarked B maps to xtreamcodes, showing the panel defaults there when neither (M3U) nor
        // (EZS) appears in the name.
        store("B", "b");
        store("C (M3U)", "c");
        String[] panels = {"ezserver", "xtreamcodes", "m3u"};
        // Each pass starts a fresh app and logs into position i, relying on rows listing in
        // insertion order so position i is the i-th stored profile.
        for (int i = 0; i < panels.length; i++) {
            login(i);
            assertEquals(panels[i], prefs().getString("whichPanel", null));
        }
    }
}
