/*
 * Applies a newly chosen resolution entry. The string value is parsed as an index and stored as
 * previewSizeIndex of the first config, and its entry label becomes the summary.
 */
package com.ralvovex.cameraillusion;

import android.preference.Preference;

import com.ralvovex.camera.CameraConfig;

final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsActivity activity;

	SettingsChangeListener(final SettingsActivity settingsActivity) {
		activity = settingsActivity;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value must parse as an int that is a valid index into resolutionEntries. Returning
		// true lets the preference save it.
		int value = Integer.parseInt((String) newValue);
		((CameraConfig) activity.resolutionConfig.configs.elementAt(0)).previewSizeIndex = value;
		activity.resolutionPreference.setSummary(activity.resolutionEntries[value]);
		return true;
	}
}
