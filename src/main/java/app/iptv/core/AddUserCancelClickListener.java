/*
 * Dismisses the dialog it was built with when its view is clicked; subclasses use the stored
 * activity to write a profile and reload the list before closing.
 */
package app.iptv.core;

import android.app.AlertDialog;
import android.view.View;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Closes the given dialog.
 */
public class AddUserCancelClickListener implements View.OnClickListener {
    public UsersHistoryActivity activity;
    public AlertDialog dialog;

    public AddUserCancelClickListener(UsersHistoryActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
