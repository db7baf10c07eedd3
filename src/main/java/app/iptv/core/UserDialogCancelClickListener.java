package app.iptv.core;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Closes the activity's Remove, Cancel and Login dialog.
 */
public class UserDialogCancelClickListener extends UserDialogCloseClickListener {
    public UserDialogCancelClickListener(UsersHistoryActivity activity) {
        super(activity);
    }
}
