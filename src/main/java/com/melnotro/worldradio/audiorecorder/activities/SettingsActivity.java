/*
 * Shows the recording preferences screen under the light or dark theme that
 * MainApplication.pickThemeValue selects.
 */
package com.melnotro.worldradio.audiorecorder.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melnotro.worldradio.MainApplication;
import com.melnotro.worldradio.R;

/**
 * Shows xml/rec_pref_general: theme, storage folder and recording format. A changed theme is
 * picked up by MainActivity.onResume, which restarts it.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate, so the preference views are built with the chosen
        // theme.
        setTheme(MainApplication.pickThemeValue(this, R.style.AppThemeLight, R.style.AppThemeDark));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.rec_pref_general);
    }
}
