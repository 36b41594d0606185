/*
 * Opens a chooser for a mail ACTION_SEND intent when the feedback preference is clicked. The
 * recipient is the config_feedback_summary string, and the subject is the app name followed by the
 * settings activity's versionName.
 */
package com.ralvovex.cameraillusion;

import android.content.Intent;
import android.preference.Preference;

final class FeedbackClickListener implements Preference.OnPreferenceClickListener
{
    FeedbackClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    final SettingsActivity activity;

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.config_feedback_summary)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.versionName);
        // The message/rfc822 type limits the chooser to apps that handle mail messages.
        emailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.config_feedback_choose_email)));
        // Returning true reports the click as handled.
        return true;
    }
}
