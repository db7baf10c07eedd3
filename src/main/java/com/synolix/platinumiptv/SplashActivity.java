package com.synolix.platinumiptv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.synolix.platinumiptv.util.Config;

/**
 * The app's start. It takes the stored profile as the one in use and opens the profile list.
 */
public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(Config.sharedPrefsName, Context.MODE_PRIVATE);
        if (prefs.contains("xciptv_profile")) {
            Config.currentProfile = prefs.getString("xciptv_profile", Config.currentProfile);
        }
        startActivity(new Intent(this, UsersHistoryActivity.class));
        finish();
    }
}
