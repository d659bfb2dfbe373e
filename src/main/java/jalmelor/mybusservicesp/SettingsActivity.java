package jalmelor.mybusservicesp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default SharedPreferences that the maps read: example_switch (automatic bus updates)
 * and MyDistance (how far around the user buses and stops are shown).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
