/*
 * A legacy preference-activity screen that, once created, reads the user's id, mobile number,
 * names and national code from the app's default shared preferences.
 */
package ir.bridelio.user.storage;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class MainPreference extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each getString call returns its second argument when the key is absent, and throws
        // ClassCastException if the key holds a value that is not a string.
        String userID = sharedPrefs.getString("id", "");
        String mobileNumber = sharedPrefs.getString("mobileNumber", "");
        String name = sharedPrefs.getString("name", "");
        String lastName = sharedPrefs.getString("lastName", "");
        String nationalCode = sharedPrefs.getString("nationalCode", "");

    }
}
