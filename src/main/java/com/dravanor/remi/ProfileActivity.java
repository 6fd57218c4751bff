package com.dravanor.remi;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * ProfileActivity class: the player's name, level, game points, sound and animation speed, kept in
 * the profile preference file that the game reads
 */
public class ProfileActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(getString(R.string.preference_file));
		addPreferencesFromResource(R.xml.profile);
	}
}
