/*
 * When the second camera's picture-size preference changes, parses the new value as an index,
 * stores it as pictureSizeIndex of the config at position 1, and shows the matching entry as the
 * summary.
 */
package com.ralvovex.cameraillusion;

import android.preference.Preference;

final class HdResolution2ChangeListener implements Preference.OnPreferenceChangeListener
{
    HdResolution2ChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    final SettingsActivity activity;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        int val = Integer.parseInt((String) newValue);
        ((com.ralvovex.camera.CameraConfig) activity.resolutionConfig.configs.elementAt(1)).pictureSizeIndex = val;
        String summary = activity.resolutionHd2Entries[val];
        activity.resolutionHd2Preference.setSummary(summary);
        return true;
    }
}
