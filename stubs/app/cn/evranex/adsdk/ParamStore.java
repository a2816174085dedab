package cn.evranex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the evranex SDK's local store of online parameters, kept in shared preferences.
 */
class ParamStore {
    private final SharedPreferences prefs;

    private ParamStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    static ParamStore get(Context context) {
        return new ParamStore(context.getSharedPreferences("adco_params", 0));
    }

    String get(String setId, String key) {
        return prefs.getString(setId + "." + key, null);
    }

    void put(String setId, String key, String value) {
        prefs.edit().putString(setId + "." + key, value).commit();
    }
}
