package com.synolix.platinumiptv.util;

public class Config {
    public static String sharedPrefsName = "settings";
    /**
     * "yes" shows the M3U and EZ Server add buttons beside the add button, "no" hides them.
     */
    public static String showPanelButtons = "yes";
    /**
     * The name of the profile in use. SplashActivity reads it from the "xciptv_profile"
     * preference and ProfileSwitchTask sets it.
     */
    public static String currentProfile = "";
}
