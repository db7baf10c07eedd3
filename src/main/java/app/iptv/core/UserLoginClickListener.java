package app.iptv.core;

import android.view.View;

import com.synolix.platinumiptv.UsersHistoryActivity;

/**
 * Switches to the profile picked in the activity's row dialog.
 */
public class UserLoginClickListener implements View.OnClickListener {
    public UsersHistoryActivity activity;

    public UserLoginClickListener(UsersHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.new ProfileSwitchTask().execute();
    }
}
