package app.iptv.core;

import android.app.AlertDialog;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Closes the info dialog shown for the profile in use.
 */
public class InfoDialogOkClickListener extends AddUserCancelClickListener {
    public InfoDialogOkClickListener(UsersHistoryActivity activity, AlertDialog dialog) {
        super(activity, dialog);
    }
}
