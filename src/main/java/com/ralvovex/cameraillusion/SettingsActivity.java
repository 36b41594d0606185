/*
 * Builds the camera resolution settings from the sizes each camera reports, and keeps the chosen
 * indices in the EffectChain returned by CameraHelper.queryCameras. In each list, the entries are
 * the sizes shown as "W x H" and the values are their positions. The stored value selects the
 * index, and a change listener later writes each new choice straight into the matching
 * CameraConfig. The second camera's lists are filled only when more than one camera is reported,
 * and are removed from the screen otherwise. While resumed, the activity also keeps the
 * video-format summary and the chain's videoFormat in step, and it wires the feedback and version
 * entries.
 */
package com.ralvovex.cameraillusion;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener
{

    ListPreference resolutionPreference, resolutionHdPreference, resolution2Preference, resolutionHd2Preference;

    public ListPreference videoFormatPreference;

    /**
     * Camera data from queryCameras. The configs at positions 0 and 1 are the per-camera settings
     * that the change listeners update.
     */
    com.ralvovex.camera.EffectChain resolutionConfig;

    /**
     * Labels for each list, in the same order as the stored index values, so a listener can look
     * up a summary directly by index.
     */
    String[] resolutionEntries, resolution2Entries, resolutionHdEntries, resolutionHd2Entries;

    /**
     * Set from the package info. If the lookup fails it stays null, and the version summary then
     * shows "null" after the app name.
     */
    String versionName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addPreferencesFromResource(R.layout.settings);

        PackageManager m = getPackageManager();
        try
        {
            versionName = m.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
            Log.i("camera", "Version " + versionName);
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }

        resolutionPreference = (ListPreference) getPreferenceScreen().getPreferenceManager().findPreference("resolution");
        Bundle extras = getIntent().getExtras();
        // Without extras, both width and height are 0 when passed to queryCameras.
        int width = extras != null ? extras.getInt("width") : 0, height = extras != null ? extras.getInt("height") : 0;
        resolutionConfig = com.ralvovex.camera2.CameraHelper.queryCameras(this, width, height);

        com.ralvovex.camera.CameraConfig config = (com.ralvovex.camera.CameraConfig) resolutionConfig.configs.elementAt(0);

        // Entry values are list positions as strings, so a stored value is an index into
        // previewSizes. The defaultPreviewSizeIndex entry carries the default label.
        resolutionEntries = new String[config.previewSizes.size()];
        String[] resolutionEntryValues = new String[resolutionEntries.length];
        for (int i = 0; i < resolutionEntries.length; i++)
        {
            Point size = (Point) config.previewSizes.elementAt(i);
            resolutionEntries[i] = size.x + " x " + size.y;
            if (i == config.defaultPreviewSizeIndex)
                resolutionEntries[i] = resolutionEntries[i] + " " + getString(R.string.config_resolution_default);
            resolutionEntryValues[i] = "" + i;
        }
        resolutionPreference.setEntries(resolutionEntries);
        resolutionPreference.setEntryValues(resolutionEntryValues);
        // The stored value must parse as an integer. -1 means nothing chosen yet and falls back to
        // defaultPreviewSizeIndex.
        int val = Integer.valueOf(resolutionPreference.getValue());
        if (val != -1)
        {
            config.previewSizeIndex = val;
        }
        else
            config.previewSizeIndex = config.defaultPreviewSizeIndex;
        // setValueIndex saves the resolved index back, so on a first run the default position is
        // stored in place of -1.
        resolutionPreference.setValueIndex(config.previewSizeIndex);
        // The stored index must be below the list size, because it indexes resolutionEntries
        // directly.
        String summary = resolutionEntries[config.previewSizeIndex];
        resolutionPreference.setSummary(summary);
        resolutionPreference.setOnPreferenceChangeListener(new SettingsChangeListener(this));

        resolutionHdPreference = (ListPreference) getPreferenceScreen().getPreferenceManager().findPreference("resolutionhd");
        // For picture sizes, index 0 carries the default label.
        resolutionHdEntries = new String[config.pictureSizes.size()];
        String[] resolutionHdEntryValues = new String[resolutionHdEntries.length];
        for (int i = 0; i < resolutionHdEntries.length; i++)
        {
            Point size = (Point) config.pictureSizes.elementAt(i);
            resolutionHdEntries[i] = size.x + " x " + size.y;
            if (i == 0)
                resolutionHdEntries[i] = resolutionHdEntries[i] + " " + getString(R.string.config_resolution_default);
            resolutionHdEntryValues[i] = "" + i;
        }
        resolutionHdPreference.setEntries(resolutionHdEntries);
        resolutionHdPreference.setEntryValues(resolutionHdEntryValues);
        // Unlike the preview size, -1 here leaves pictureSizeIndex as the camera config already
        // holds it.
        val = Integer.valueOf(resolutionHdPreference.getValue());
        if (val != -1)
        {
            config.pictureSizeIndex = val;
        }
        // When -1 is stored, setValueIndex takes the config's existing pictureSizeIndex and saves
        // it.
        resolutionHdPreference.setValueIndex(config.pictureSizeIndex);
        summary = resolutionHdEntries[config.pictureSizeIndex];
        resolutionHdPreference.setSummary(summary);
        resolutionHdPreference.setOnPreferenceChangeListener(new HdResolutionChangeListener(this));

        // A camera count above 1 means a second camera config at position 1. Its two lists mirror
        // the first camera's, and the first pair is retitled as rear.
        if (resolutionConfig.cameraCount > 1)
        {
            resolution2Preference = (ListPreference) getPreferenceScreen().getPreferenceManager().findPreference("resolution2");
            com.ralvovex.camera.CameraConfig config2 = (com.ralvovex.camera.CameraConfig) resolutionConfig.configs.elementAt(1);
            resolution2Entries = new String[config2.previewSizes.size()];
            String[] resolutionEntryValues2 = new String[resolution2Entries.length];
            for (int i = 0; i < resolution2Entries.length; i++)
            {
                Point size = (Point) config2.previewSizes.elementAt(i);
                resolution2Entries[i] = size.x + " x " + size.y;
                if (i == config2.defaultPreviewSizeIndex)
                    resolution2Entries[i] = resolution2Entries[i] + " " + getString(R.string.config_resolution_default);
                resolutionEntryValues2[i] = "" + i;
            }
            resolution2Preference.setEntries(resolution2Entries);
            resolution2Preference.setEntryValues(resolutionEntryValues2);
            int val2 = Integer.valueOf(resolution2Preference.getValue());
            if (val2 != -1)
            {
                config2.previewSizeIndex = val2;
            }
            else
                config2.previewSizeIndex = config2.defaultPreviewSizeIndex;
            resolution2Preference.setValueIndex(config2.previewSizeIndex);
            String summary2 = resolution2Entries[config2.previewSizeIndex];
            resolution2Preference.setSummary(summary2);
            resolution2Preference.setOnPreferenceChangeListener(new Resolution2ChangeListener(this));

            resolutionHd2Preference = (ListPreference) getPreferenceScreen().getPreferenceManager().findPreference("resolutionhd2");
            resolutionHd2Entries = new String[config2.pictureSizes.size()];
            String[] resolutionEntryValues2Hd = new String[resolutionHd2Entries.length];
            for (int i = 0; i < resolutionHd2Entries.length; i++)
            {
                Point size = (Point) config2.pictureSizes.elementAt(i);
                resolutionHd2Entries[i] = size.x + " x " + size.y;
                if (i == 0)
                    resolutionHd2Entries[i] = resolutionHd2Entries[i] + " " + getString(R.string.config_resolution_default);
                resolutionEntryValues2Hd[i] = "" + i;
            }
            resolutionHd2Preference.setEntries(resolutionHd2Entries);
            resolutionHd2Preference.setEntryValues(resolutionEntryValues2Hd);
            val2 = Integer.valueOf(resolutionHd2Preference.getValue());
            if (val2 != -1)
            {
                config2.pictureSizeIndex = val2;
            }
            resolutionHd2Preference.setValueIndex(config2.pictureSizeIndex);
            summary2 = resolutionHd2Entries[config2.pictureSizeIndex];
            resolutionHd2Preference.setSummary(summary2);
            resolutionHd2Preference.setOnPreferenceChangeListener(new HdResolution2ChangeListener(this));

            resolutionPreference.setTitle(getString(R.string.config_preview_resolution_rear));
            resolutionHdPreference.setTitle(getString(R.string.config_hd_resolution_rear));

        }
        else
        {
            // With one camera, both second-camera entries are removed from the cam category.
            // resolution2Preference and resolutionHd2Preference then stay null, and their
            // listeners are never attached.
            PreferenceCategory cat = (PreferenceCategory) this.findPreference("cam");
            Preference pref2 = this.findPreference("resolution2");
            cat.removePreference(pref2);
            Preference pref2Hd = this.findPreference("resolutionhd2");
            cat.removePreference(pref2Hd);
        }

        videoFormatPreference = (ListPreference) getPreferenceScreen().getPreferenceManager().findPreference("videoformat");
        // getEntry returns the label of the stored value, so the summary shows the current format
        // as soon as the screen opens.
        videoFormatPreference.setSummary(videoFormatPreference.getEntry());

        getPreferenceScreen().getPreferenceManager().findPreference("feedback").setOnPreferenceClickListener(new FeedbackClickListener(this));

        getPreferenceScreen().getPreferenceManager().findPreference("version").setSummary(getString(R.string.app_name) + " " + versionName);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the registration in onResume, so onSharedPreferenceChanged runs only while
        // this screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the video format is handled here; the resolution lists report their changes through
        // their own change listeners. This callback fires after the value is saved, so getValue
        // already holds the new choice.
        if (key.equals("videoformat"))
        {
            videoFormatPreference.setSummary(videoFormatPreference.getEntry());
            // The video format value must be numeric. It becomes the chain's videoFormat.
            resolutionConfig.videoFormat = Integer.valueOf(videoFormatPreference.getValue().toString());
        }
    }
}
