/*
 * When the first camera's picture-size preference changes, parses the new value as an index,
 * stores it as pictureSizeIndex of the config at position 0, and shows the matching entry as the
 * summary.
 */
package com.ralvovex.cameraillusion;

import android.preference.Preference;

final class HdResolutionChangeListener implements Preference.OnPreferenceChangeListener
{
    HdResolutionChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    final SettingsActivity activity;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        int val = Integer.parseInt((String) newValue);
        ((com.ralvovex.camera.CameraConfig) activity.resolutionConfig.configs.elementAt(0)).pictureSizeIndex = val;
        String summary = activity.resolutionHdEntries[val];
        activity.resolutionHdPreference.setSummary(summary);
        return true;
    }
}
