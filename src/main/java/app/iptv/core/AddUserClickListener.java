/*
 * Reads the four add-dialog fields and, if none is empty, writes one user_history row: the typed
 * name with a panel marker appended, and the username, password and server each passed through
 * Encrypt.encrypt. Only after the insert does it dismiss the dialog through the parent class and
 * call activity.loadUsers, so the reloaded list already holds the new row.
 */
package app.iptv.core;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synolix.platinumiptv.R;
import com.synolix.platinumiptv.UsersHistoryActivity;
import com.synolix.platinumiptv.encryption.Encrypt;

/**
 * Stores the profile filled in the add dialog, its name marked with the activity's panelType, and
 * shows the list again. An empty field stores nothing and keeps the dialog open.
 */
public class AddUserClickListener extends AddUserCancelClickListener {
    public EditText name, username, password, server;

    public AddUserClickListener(UsersHistoryActivity activity, EditText name, EditText username,
                                EditText password, EditText server, AlertDialog dialog) {
        super(activity, dialog);
        this.name = name;
        this.username = username;
        this.password = password;
        this.server = server;
    }

    @Override
    public void onClick(View view) {
        String nameText = name.getText().toString();
        String usernameText = username.getText().toString();
        String passwordText = password.getText().toString();
        String serverText = server.getText().toString();
        // Fields are compared after toString with no trimming, so a field holding only spaces
        // passes; any empty one shows a toast and returns before anything is written.
        if (nameText.isEmpty() || usernameText.isEmpty() || passwordText.isEmpty() || serverText.isEmpty()) {
            Toast.makeText(activity, R.string.xc_fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // ProfileSwitchTask reads the panel back from this marker.
        String marker = "(XC)";
        // Any panelType other than "m3u" or "ezserver" keeps "(XC)"; for example name "Home" with
        // panelType "m3u" is stored as "Home (M3U)".
        if (activity.panelType.equals("m3u")) {
            marker = "(M3U)";
        } else if (activity.panelType.equals("ezserver")) {
            marker = "(EZS)";
        }
        ContentValues values = new ContentValues();
        values.put("name", nameText + " " + marker);
        values.put("username", Encrypt.encrypt(usernameText));
        values.put("password", Encrypt.encrypt(passwordText));
        values.put("server", Encrypt.encrypt(serverText));
        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        db.insert("user_history", null, values);
        db.close();
        super.onClick(view);
        activity.loadUsers();
    }
}
