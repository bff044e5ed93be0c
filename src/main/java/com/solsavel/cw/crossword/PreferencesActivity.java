package com.solsavel.cw.crossword;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.uk.best.cross.word.game.R;

/**
 * The settings the side menu opens: those the game reads that no other screen sets. They are stored
 * in the default SharedPreferences under AppPreferences' keys.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
