package blink.games.fingerdance;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Frame rate and frame skips, stored as strings under fpsPref and frameSkipsPref in the default
 * SharedPreferences, where MainThread reads them.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
