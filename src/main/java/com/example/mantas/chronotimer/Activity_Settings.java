/*
 * Shows a preference screen built from the preferences XML resource, and the framework stores each
 * change the user makes in the app's default shared preferences.
 */
package com.example.mantas.chronotimer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default preferences that Activity_ChronoTimer reads in chronoTimerConfigurationUpdate.
 */
public class Activity_Settings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
