/*
 * Drives the settings, help and Pro screens from buttons on the camera screen and checks what each
 * one changes. Each intent the camera starts is read back from its shadow and passed to
 * Robolectric.buildActivity, so every screen runs with the extras the camera gave it. openSettings
 * and choose imitate the user's taps. The resolution test then pauses and resumes the camera and
 * repeats the surface calls, so the stored choices reach the camera parameters and the overlay.
 */
package com.ralvovex.cameraillusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.ralvovex.cameraui.SizedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, help, the Pro notice and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens the settings screen from the camera screen's button. */
	static SettingsActivity openSettings(CameraActivity camera) {
		camera.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(camera).getNextStartedActivity();
		// The settings screen receives the camera screen's width as an extra.
		assertEquals(camera.screenWidth, intent.getIntExtra("width", 0));
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Picks an entry as the list's dialog does: the listener first, then the stored value. */
	static void choose(Preference preference, String value) {
		// A listener may veto a choice; a veto fails the test, and a preference without a listener
		// counts as accepted.
		assertTrue(preference.getOnPreferenceChangeListener() == null
				|| preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		// Only a ListPreference stores the value here; other preference types get just the
		// listener call, so the sound checkbox is set directly below.
		if (preference instanceof ListPreference)
			((ListPreference) preference).setValue(value);
	}

	@Test
	public void chosenResolutionIsThePreviewSizeTheCameraTakes() {
		Device.setUp(1);
		// The controller is kept so the camera can be paused and resumed after the settings
		// change.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		CameraActivity camera = controller.get();
		Device.surface(camera);
		assertEquals(640, camera.cameraController.camera.getParameters().getPreviewSize().width);

		SettingsActivity settings = openSettings(camera);
		ListPreference resolution = (ListPreference) settings.findPreference("resolution");
		// The first entry is the camera's 640x480 size with the default label appended.
		assertEquals("640 x 480 " + settings.getString(R.string.config_resolution_default), resolution.getEntries()[0].toString());
		// With a single camera no preference for a second camera's resolution is created.
		assertNull("one camera: no second pair", settings.findPreference("resolution2"));
		// Value "1" is the second entry, expected to be 320x240 by the summary check below.
		choose(resolution, "1");
		assertEquals("320 x 240", resolution.getSummary().toString());
		choose(settings.findPreference("videoformat"), "2");
		((android.preference.CheckBoxPreference) settings.findPreference("sound")).setChecked(false);

		// Pause and resume make the camera read the preferences again; the surface calls are
		// repeated, as after the first start, so the camera is configured with them.
		controller.pause().resume();
		Device.surface(camera);
		Camera.Size size = camera.cameraController.camera.getParameters().getPreviewSize();
		assertEquals(320, size.width);
		assertEquals(240, size.height);
		// Video format value "2" chosen above shows up in the overlay.
		assertEquals("stretch", 2, camera.cameraController.overlay.videoFormat);
		assertFalse(camera.cameraController.playSound);
	}

	@Test
	public void feedbackWritesAnEmailAndVersionIsShown() {
		Device.setUp(1);
		SettingsActivity settings = openSettings(Device.startCamera());
		// The version line is the app name followed by the versionName field.
		String name = settings.getString(R.string.app_name) + " " + settings.versionName;
		assertEquals(name, settings.findPreference("version").getSummary().toString());

		Preference feedback = settings.findPreference("feedback");
		// The click listener is called directly, the same way a tap on the preference would.
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent under EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The address comes from the string config_feedback_summary.
		assertEquals(settings.getString(R.string.config_feedback_summary), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(name, email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void helpShowsTheHelpText() {
		Device.setUp(1);
		CameraActivity camera = Device.startCamera();
		camera.findViewById(R.id.help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		// The help text is the first child of the first child of the content view, so a layout
		// change breaks this lookup.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());
	}

	@Test
	public void proNoticeAcceptOpensTheStoreAndCancelCloses() {
		Device.setUp(1);
		CameraActivity camera = Device.startCamera();
		String store = "market://details?id=com.ralvovex.cameraillusionpro";

		camera.hdButton.performClick();
		SizedDialog notice = (SizedDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(camera.getString(R.string.pro_title), notice.layout.titleView.getText().toString());
		// Cancel must close the notice and start nothing.
		notice.layout.cancelButton.performClick();
		assertFalse(notice.isShowing());
		assertNull("cancel opens nothing", shadowOf(camera).getNextStartedActivity());

		camera.hdButton.performClick();
		notice = (SizedDialog) ShadowDialog.getLatestDialog();
		// Accept opens the store page as a VIEW intent and closes the notice.
		notice.layout.acceptButton.performClick();
		Intent page = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(store), page.getData());
		assertFalse(notice.isShowing());

		// The separate pro button leads to the same store page.
		camera.findViewById(R.id.pro).performClick();
		assertEquals(Uri.parse(store), shadowOf(camera).getNextStartedActivity().getData());
	}

	@Test
	public void bannerTurnsWithTheScreen() {
		Device.setUp(1);
		CameraActivity camera = Device.startCamera();
		AdView ad = (AdView) camera.adLayout.getChildAt(0);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ad.getGravity());
		// After turning to 270 the banner's gravity flips from top to bottom and it stays visible.
		camera.onRotationChanged(0, 270);
		assertEquals("at 270 the banner goes to the other edge", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ad.getGravity());
		assertEquals(View.VISIBLE, camera.adLayout.getVisibility());
	}
}
