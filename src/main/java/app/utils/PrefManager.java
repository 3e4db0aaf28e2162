package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's session in "dream_matka_prefs"; logout clears that file. */
public class PrefManager {
    public final SharedPreferences prefs;
    /** The same object as prefs. */
    public final SharedPreferences sharedPreferences;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences("dream_matka_prefs", Context.MODE_PRIVATE);
        sharedPreferences = prefs;
    }

    /** The stored mobile number, or null when nobody is signed in. */
    public String getMobile() {
        return prefs.getString("user_mobile", null);
    }

    public String getUserMobile() {
        return getMobile();
    }

    /** Requests identify the user by mobile, so this is the stored mobile too. */
    public String getToken() {
        return getMobile();
    }

    public String getSavedData() {
        return getMobile();
    }

    /** user_id is stored as an int; null when none is stored. */
    public String getUserId() {
        return prefs.contains("user_id") ? String.valueOf(prefs.getInt("user_id", 0)) : null;
    }

    public void saveUserSession(int userId, String name, String mobile, String balance) {
        prefs.edit()
                .putInt("user_id", userId)
                .putString("user_name", name)
                .putString("user_mobile", mobile)
                .putString("balance", balance)
                .putBoolean("is_logged_in", true)
                .apply();
    }

    public void saveUser(int userId, String name, String mobile, String balance) {
        saveUserSession(userId, name, mobile, balance);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
