/*
 * Dismisses activity.userRemoveDialog, read when clicked rather than when built, so it closes
 * whichever row dialog the activity holds at that moment.
 */
package app.iptv.core;

import android.view.View;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Closes the activity's Remove, Cancel and Login dialog.
 */
public class UserDialogCloseClickListener implements View.OnClickListener {
    public UsersHistoryActivity activity;

    public UserDialogCloseClickListener(UsersHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.userRemoveDialog.dismiss();
    }
}
