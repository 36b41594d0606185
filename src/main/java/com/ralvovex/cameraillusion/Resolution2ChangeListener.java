package com.ralvovex.cameraillusion;

import android.preference.Preference;

/**
 * Stores the picked picture size for the second camera, config 1. It is attached only when a
 * second camera exists.
 */
final class Resolution2ChangeListener implements Preference.OnPreferenceChangeListener
{
    Resolution2ChangeListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    final SettingsActivity activity;

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        int val = Integer.parseInt((String) newValue);
        ((com.ralvovex.camera.CameraConfig) activity.resolutionConfig.configs.elementAt(1)).previewSizeIndex = val;
        String summary = activity.resolution2Entries[val];
        activity.resolution2Preference.setSummary(summary);
        return true;
    }
}
