/*
 * Shows the saved login profiles from the user_history table in a ListView and lets the user add a
 * profile, open a profile's options, or switch to another profile. loadUsers reads every row into
 * UserHistory objects and turns each into a string map for the inner UserAdapter, which draws the
 * rows and sets the list's item-click handler. Clicking any profile other than the one named in
 * Config.currentProfile copies its fields onto the activity and opens a dialog whose buttons are
 * handled by listener classes. ProfileSwitchTask clears the previous session's preferences, stream
 * tables and category filters, records the new profile and panel type, then restarts at
 * SplashActivity.
 */
package com.synolix.platinumiptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.iptv.core.AddUserCancelClickListener;
import app.iptv.core.AddUserClickListener;
import app.iptv.core.InfoDialogOkClickListener;
import app.iptv.core.UserDialogCancelClickListener;
import app.iptv.core.UserDialogCloseClickListener;
import app.iptv.core.UserLoginClickListener;
import app.iptv.core.UserRemoveClickListener;
import app.iptv.core.database.FilterDbHelper;
import app.iptv.core.database.ProfileDbHelper;
import app.iptv.core.database.StreamDbHelper;
import app.iptv.core.database.UserHistoryDbHelper;
import app.iptv.core.database.XtreamDbHelper;
import app.iptv.core.model.UserHistory;
import app.iptv.core.util.CacheUtils;

import com.synolix.platinumiptv.encryption.Encrypt;
import com.synolix.platinumiptv.util.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersHistoryActivity extends Activity {
    public Context context = this;
    public SharedPreferences prefs;
    public ProgressBar progressBar;
    /**
     * After the first loadUsers call this field points at dbHelper.userList itself rather than at
     * a copy, so clearing either list clears both.
     */
    public ArrayList<UserHistory> users = new ArrayList<UserHistory>();
    /**
     * One map per profile with the keys id, name, username, password and server; the adapter reads
     * rows from these maps, not from users.
     */
    public ArrayList<HashMap<String, String>> userMaps;
    public Button addButton, m3uButton, ezServerButton;
    public UserHistory currentUser;
    /**
     * The adapter, an inner class, sets the row click listener on it.
     */
    public ListView listView;
    public UserHistoryDbHelper dbHelper;
    public StreamDbHelper streamDbHelper;
    public ProfileDbHelper profileDbHelper;
    public XtreamDbHelper xtreamDbHelper;
    /**
     * Filled from the clicked row in the adapter's click handler. ProfileSwitchTask writes
     * profileName to preferences, so the task has to run only after a row has been clicked.
     */
    public String profileId, profileName, username, password, server;
    /**
     * Created again on each click of a profile that is not in use. ProfileSwitchTask.onPostExecute
     * dismisses it, so that task needs this dialog to have been created first.
     */
    public AlertDialog userRemoveDialog;
    /**
     * Read once by showAddUserDialog while it builds the dialog. Each add button sets it just
     * before the dialog opens, and "xtreamcodes" is used if nothing else has set it.
     */
    public String panelType = "xtreamcodes";

    /**
     * Rebuilds the whole list on each call. Columns 0 to 4 are read as id, name, username,
     * password and server, so the table's column order must match. If the query throws, the error
     * is swallowed and only the rows read up to that point are shown. It uses listView, so
     * listView must be assigned first.
     */
    public final void loadUsers(){
        // Both lists are emptied before reading, so calling loadUsers again does not show rows
        // twice.
        users.clear();
        dbHelper.userList.clear();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM user_history", null);
            if (cursor.moveToFirst()) {
                do {
                    UserHistory addItem = new UserHistory();
                    addItem.id = cursor.getString(0);
                    addItem.name = cursor.getString(1);
                    addItem.username = cursor.getString(2);
                    addItem.password = cursor.getString(3);
                    addItem.server = cursor.getString(4);
                    dbHelper.userList.add(addItem);
                } while (cursor.moveToNext());
            }
        }catch(Throwable t) {
        }
        db.close();
        cursor.close();
        // This is an alias, not a copy. users and dbHelper.userList now refer to the same list.
        users = dbHelper.userList;
        userMaps = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < users.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", users.get(i).id);
            map.put("name", users.get(i).name);
            map.put("username", users.get(i).username);
            map.put("password", users.get(i).password);
            map.put("server", users.get(i).server);
            userMaps.add(map);
            // Each field is passed through Encrypt.decrypt only for the log line; the map holds
            // the stored values unchanged.
            Log.d("XCIPTV_TAG", "ID       -"+Encrypt.decrypt(users.get(i).id));
            Log.d("XCIPTV_TAG", "name     -"+Encrypt.decrypt(users.get(i).name));
            Log.d("XCIPTV_TAG", "uname    -"+Encrypt.decrypt(users.get(i).username));
            Log.d("XCIPTV_TAG", "server   -"+Encrypt.decrypt(users.get(i).server));
        }
        // A new adapter on each reload replaces the old rows, and setSelection(0) moves the list
        // back to the first row.
        UserAdapter userAdapter = new UserAdapter(context,userMaps);
        listView.setAdapter(userAdapter);
        listView.setSelection(0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermanager);
        // On API 28 and above, the window is laid out into the short-edge display cutout and the
        // status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setAttributes(lp);
        }

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        prefs = context.getSharedPreferences(
                Config.sharedPrefsName, Context.MODE_PRIVATE);

        dbHelper = new UserHistoryDbHelper(this);
        streamDbHelper = new StreamDbHelper(context);
        profileDbHelper = new ProfileDbHelper(context);
        xtreamDbHelper = new XtreamDbHelper(context);
        listView = findViewById(R.id.listView);
        addButton = findViewById(R.id.btn_add);
        m3uButton = findViewById(R.id.btn_m3u);
        ezServerButton = findViewById(R.id.btn_ezserver);
        // Called after findViewById because loadUsers sets the adapter on listView.
        loadUsers();
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of the three buttons sets panelType right before opening the dialog,
                // because the dialog reads the value only while it is being built.
                panelType = "xtreamcodes";
                showAddUserDialog(UsersHistoryActivity.this);
            }
        });
        m3uButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panelType = "m3u";
                showAddUserDialog(UsersHistoryActivity.this);
            }
        });
        ezServerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                panelType = "ezserver";
                showAddUserDialog(UsersHistoryActivity.this);
            }
        });

        // When the panel buttons are hidden, only the first button is left. Every add then uses
        // panelType "xtreamcodes".
        if(Config.showPanelButtons.equals("no")){
            addButton.setText("+ADD");
            m3uButton.setVisibility(View.GONE);
            ezServerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Runs in three steps: onPreExecute clears the old profile's data on the main thread,
     * doInBackground records the new profile, and onPostExecute restarts the app. It reads the
     * activity's profileName and userRemoveDialog, which the click handler sets.
     */
    public class ProfileSwitchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clear the stored session data and cached streams of the previous profile
            SharedPreferences prf = context.getSharedPreferences(Config.sharedPrefsName, Context.MODE_PRIVATE);
            UserHistoryDbHelper userHistoryHelper = new UserHistoryDbHelper(context);
            StreamDbHelper streamHelper = new StreamDbHelper(context);
            ProfileDbHelper profileHelper = new ProfileDbHelper(context);
            FilterDbHelper filterHelper = new FilterDbHelper(context);
            SharedPreferences.Editor editor = prf.edit();
            // Each key is removed and committed at once. These keys hold the previous account's
            // stream settings, account status, app info and portal values.
            editor.remove("streamUrl").commit();
            editor.remove("streamFormat").commit();
            editor.remove("timezone").commit();
            editor.remove("message").commit();
            editor.remove("is_trial").commit();
            editor.remove("max_connections").commit();
            editor.remove("exp_date").commit();
            editor.remove("status_acc").commit();
            editor.remove("appname").commit();
            editor.remove("appkey").commit();
            editor.remove("customerid").commit();
            editor.remove("expire").commit();
            editor.remove("status_app").commit();
            editor.remove("support_email").commit();
            editor.remove("support_phone").commit();
            editor.remove("portal").commit();
            editor.remove("portal2").commit();
            editor.remove("portal3").commit();
            editor.remove("timeShiftHR").commit();
            editor.remove("timeShiftMin").commit();
            // The download-time and search keys are optional and are removed only when they are
            // present.
            if (prf.contains("tvvodseries_dl_time")) {
                editor.remove("tvvodseries_dl_time").commit();
            }
            if (prf.contains("epg_dl_time")) {
                editor.remove("epg_dl_time").commit();
            }
            if (prf.contains("epg_manual_download")) {
                editor.remove("epg_manual_download").commit();
            }
            if (prf.contains("epg_dl_to_db_time")) {
                editor.remove("epg_dl_to_db_time").commit();
            }
            if (prf.contains("cat_filter_dl_time")) {
                editor.remove("cat_filter_dl_time").commit();
            }
            if (prf.contains("tv_arraylist_search")) {
                editor.remove("tv_arraylist_search").commit();
            }
            if (prf.contains("tv_arraylist_search")) {
                editor.remove("tv_arraylist_search").commit();
            }
            if (prf.contains("tv_arraylist_search")) {
                editor.remove("tv_arraylist_search").commit();
            }
            editor.apply();
            // The history helper is reset before the stream database is emptied.
            userHistoryHelper.reset();
            // Empties every category, stream, VOD, series and EPG table, so no rows from the
            // previous profile are left for the next one.
            SQLiteDatabase streamDb = streamHelper.getWritableDatabase();
            streamDb.delete("tv_category", null, null);
            streamDb.delete("vod_category", null, null);
            streamDb.delete("series_category", null, null);
            streamDb.delete("liststreams", null, null);
            streamDb.delete("vods", null, null);
            streamDb.delete("series", null, null);
            streamDb.delete("epg_channel", null, null);
            streamDb.delete("epg_programme", null, null);
            streamDb.close();
            Log.d("XCIPTV_TAG", "----- Clear All DB streams");
            // The saved category filters are removed as well, so the old profile's filters do not
            // carry over.
            SQLiteDatabase filterDb = filterHelper.getWritableDatabase();
            filterDb.delete("category_filter", null, null);
            filterDb.close();
            CacheUtils.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            prefs = context.getSharedPreferences(
                    Config.sharedPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("xciptv_profile", profileName);
            // The checks run in order, so a name that contains both "(XC)" and "(M3U)" is treated
            // as "(XC)".
            if(profileName.contains("(XC)")) {
                editor.putString("whichPanel", "xtreamcodes");
                Config.currentProfile = "Default (XC)";
            }else if(profileName.contains("(M3U)")) {
                editor.putString("whichPanel", "m3u");
                Config.currentProfile = "Default (M3U)";
            }else if(profileName.contains("(EZS)")) {
                editor.putString("whichPanel", "ezserver");
                Config.currentProfile = "Default (EZS)";
            }else{
                editor.putString("whichPanel", "xtreamcodes");
                Config.currentProfile = "Default (XC)";
            }
            editor.apply();
            editor.commit();
            Config.currentProfile = profileName;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            userRemoveDialog.dismiss();
            Intent finishIntent = new Intent("finish_alert_login");
            sendBroadcast(finishIntent);
            Intent mainIntent = new Intent(UsersHistoryActivity.this, SplashActivity.class);
            startActivity(mainIntent);
            UsersHistoryActivity.this.finish();
        }
    }
    /**
     * Static, so the activity is passed in explicitly. For "m3u", the username and password fields
     * and their labels are hidden, the server field becomes the M3U URL, and both hidden fields
     * are filled with "(M3U)" so they are not left blank. The other panel types show every field.
     */
    public static void showAddUserDialog(UsersHistoryActivity usersHistoryActivity){
        View addDialogView = LayoutInflater.from(usersHistoryActivity.context).inflate(R.layout.xciptv_dialog_usermanagement, null);
        AlertDialog addUserDialog = new AlertDialog.Builder(usersHistoryActivity.context).create();
        addUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        addUserDialog.setView(addDialogView);
        EditText name = addDialogView.findViewById(R.id.ed_name);
        TextView usernameLabel = addDialogView.findViewById(R.id.txt_username_umd);
        TextView passwordLabel = addDialogView.findViewById(R.id.txt_password_umd);
        TextView serverLabel = addDialogView.findViewById(R.id.txt_server_umd);
        EditText username = addDialogView.findViewById(R.id.ed_username);
        EditText password = addDialogView.findViewById(R.id.ed_password);
        EditText server = addDialogView.findViewById(R.id.ed_server);
        if(usersHistoryActivity.panelType.equals("m3u")){
            username.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            usernameLabel.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.GONE);
            serverLabel.setText("M3U URL");
            server.setHint("Enter M3U URL");
            username.setText("(M3U)");
            password.setText("(M3U)");
        }
        Button addBtn = addDialogView.findViewById(R.id.btn_add);
        // Cancel and add are handled by listener classes that receive the activity and the dialog.
        // The add listener also gets the four input fields to read when it is clicked.
        addDialogView.findViewById(R.id.btn_cancel).setOnClickListener(new AddUserCancelClickListener(usersHistoryActivity, addUserDialog));
        addBtn.setOnClickListener(new AddUserClickListener(usersHistoryActivity, name, username, password, server, addUserDialog));
        addUserDialog.show();
    }

    /**
     * Builds the profile rows from the list of maps, finding each row by position.
     */
    public class UserAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<HashMap<String, String>> users;
        public LayoutInflater inflater;
        /**
         * Shared by getView and the click handler. Every drawn row and every click overwrites it,
         * so the click handler looks up the clicked position again before using it.
         */
        public HashMap<String, String> currentUser = new HashMap<String, String>();


        public UserAdapter(Context context,
                           ArrayList<HashMap<String, String>> users) {
            this.context = context;
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.activity_usermanager_item, parent, false);
            currentUser = users.get(position);
            TextView name = itemView.findViewById(R.id.txt_name);
            TextView url = itemView.findViewById(R.id.txt_url);
            // Capture position and set results to the TextViews
            if(Config.currentProfile.equals(currentUser.get("name"))){
                name.setText(currentUser.get("name")+" (In Use)");
                name.setTextColor(Color.GREEN);
            }else {
                name.setText(currentUser.get("name"));
            }
            // Only the username is shown on the second line: decrypted, then upper-cased. The name
            // is shown as stored.
            url.setText(context.getString(R.string.xc_username)+": "+Encrypt.decrypt(currentUser.get("username")).toUpperCase());
            // The listener is set on the whole ListView, so each getView call replaces it with an
            // identical one. Every copy looks up the clicked row by position in users.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // This position is the clicked row's position. It hides getView's parameter of
                    // the same name.
                    currentUser = users.get(position);
                    // Clicking the profile that is in use only shows an info dialog, so the active
                    // profile cannot be logged into again or removed from here.
                    if(Config.currentProfile.equals(currentUser.get("name"))) {
                        String inUseMessage = context.getString(R.string.xc_profile_in_use);
                        View infoDialogView = LayoutInflater.from(outerActivity().context).inflate(R.layout.xcip_dialog_single_btn, null);
                        AlertDialog infoDialog = new AlertDialog.Builder(outerActivity().context).create();
                        Window window = infoDialog.getWindow();
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
                        infoDialog.setView(infoDialogView);
                        TextView title = infoDialogView.findViewById(R.id.txt_title_xd);
                        title.setText(inUseMessage);
                        Button closebtn = infoDialogView.findViewById(R.id.button_yes);
                        closebtn.setText(outerActivity().context.getString(R.string.xc_ok));
                        closebtn.setOnClickListener(new InfoDialogOkClickListener(outerActivity(), infoDialog));
                        infoDialog.show();
                    }else {
                        // These activity fields are how the remove and login listeners and
                        // ProfileSwitchTask find out which profile was chosen.
                        outerActivity().profileId = currentUser.get("id");
                        outerActivity().profileName = currentUser.get("name");
                        outerActivity().username = currentUser.get("username");
                        outerActivity().password = currentUser.get("password");
                        outerActivity().server = currentUser.get("server");
                        View deleteDialogView = LayoutInflater.from(outerActivity().context).inflate(R.layout.xciptv_dialog_user_remove, null);
                        outerActivity().userRemoveDialog = new AlertDialog.Builder(outerActivity().context).create();
                        outerActivity().userRemoveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
                        outerActivity().userRemoveDialog.setView(deleteDialogView);
                        Button removeBtn = deleteDialogView.findViewById(R.id.btn_remove);
                        Button cancelBtn = deleteDialogView.findViewById(R.id.btn_cancel);
                        Button loginBtn = deleteDialogView.findViewById(R.id.btn_login);
                        cancelBtn.setOnClickListener(new UserDialogCancelClickListener(UsersHistoryActivity.this));
                        // The remove listener receives the profile's name as stored, which is the
                        // same value the in-use check compares.
                        removeBtn.setOnClickListener(new UserRemoveClickListener(outerActivity(), currentUser.get("name")));
                        cancelBtn.setOnClickListener(new UserDialogCloseClickListener(outerActivity()));
                        loginBtn.setOnClickListener(new UserLoginClickListener(outerActivity()));
                        outerActivity().userRemoveDialog.show();
                    }
                }
            });


            return itemView;
        }

        /**
         * Gives the anonymous click listener a clear handle on the activity, because inside that
         * listener "this" refers to the listener itself.
         */
        final UsersHistoryActivity outerActivity() {
            return UsersHistoryActivity.this;
        }
    }
}
