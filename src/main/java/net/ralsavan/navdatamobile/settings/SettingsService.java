/*
 * Reads and writes string values in one private SharedPreferences file, with typed helpers for the
 * map type, keep-screen-on and ads-removed flags. getSetting and saveSetting are the general pair;
 * the helpers turn stored strings into an int or boolean and treat a missing key as the default.
 * Every call fetches the preferences from the held Activity, and writes use commit, so they are
 * stored before the method returns.
 */
package net.ralsavan.navdatamobile.settings;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

public class SettingsService {

    private Activity mainActivity;
    public static final String MAP_TYPE = "map_type";
    public static final String ADS_REMOVED = "ads";
    public static final String KEEP_SCREEN_ON = "keep_screen_on";

    public SettingsService(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public String getSetting(String key) {
        SharedPreferences settings = mainActivity.getSharedPreferences("net.ralsavan.navdatamobile.settings", Activity.MODE_PRIVATE);
        // Returns null when the key was never saved, which the typed getters treat as their
        // default.
        return settings.getString(key, null);
    }


    public void saveSetting(String key, String value) {
        SharedPreferences settings = mainActivity.getSharedPreferences("net.ralsavan.navdatamobile.settings", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();


    }

    public int getMapType() {
        String type = getSetting(MAP_TYPE);

        // Falls back to the normal map type when none was ever saved.
        if (type == null) {
            return GoogleMap.MAP_TYPE_NORMAL;
        }
        else {
            // The map type must have been saved as a decimal integer string such as "2"; anything
            // else makes parseInt throw NumberFormatException.
            return Integer.parseInt(type);
        }

    }

    public boolean isKeepScreenOn() {
        String keepScreenOn = getSetting(KEEP_SCREEN_ON);

        if (keepScreenOn == null) {
            return false;
        }

        // Only the exact string "true" counts; "TRUE" or "yes" give false.
        return keepScreenOn.equals("true");
    }

    public boolean areAdsRemoved() {
        // Mode 0 equals Activity.MODE_PRIVATE, so this opens the same file as getSetting.
        SharedPreferences settings = mainActivity.getSharedPreferences("net.ralsavan.navdatamobile.settings", 0);
        String adsRemoved = settings.getString(ADS_REMOVED, null);

        if (adsRemoved == null) {
            return false;
        }

        return adsRemoved.equals("true");
    }

    public void setAdsRemoved() {
        SharedPreferences settings = mainActivity.getSharedPreferences("net.ralsavan.navdatamobile.settings", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Writes the exact string "true" that areAdsRemoved checks for.
        editor.putString(ADS_REMOVED, "true");
        editor.commit();
    }
}
