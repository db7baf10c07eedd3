package app.iptv.core.util;

import java.util.HashMap;

/**
 * The in-memory cache of the profile in use. ProfileSwitchTask clears it on a switch.
 */
public class CacheUtils {
    public static final HashMap<String, Object> cache = new HashMap<String, Object>();

    public static void clear() {
        cache.clear();
    }
}
