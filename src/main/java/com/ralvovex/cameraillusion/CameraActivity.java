package com.ralvovex.cameraillusion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.ralvovex.camera.CameraConfig;
import com.ralvovex.camera.CameraPreview;
import com.ralvovex.camera2.ActivityStyler;
import com.ralvovex.cameraui.CameraSettingsView;
import com.ralvovex.cameraui.ProcessingDialog;
import com.ralvovex.cameraui.RotatingAdLayout;
import com.ralvovex.cameraui.SelectionDialog;
import com.ralvovex.storage.StoragePaths;

import java.util.Random;

/**
 * The camera screen. CameraPreview turns each camera frame into the processed picture that its
 * overlay shows; the controls send their work to CameraHandler, which runs it on this thread.
 */
public class CameraActivity extends Activity
{
    CameraPreview cameraController;

    CameraHandler handler;

    /** The selection and settings layouts for the filter, effect and mask. */
    CameraSettingsView illusionView;

    SelectionDialog effectDialog;

    ProcessingDialog processingDialog;

    RotatingAdLayout adLayout;

    OrientationListener orientationListener;

    Toast toast;

    /** The overlay with the processed picture; hidden, the plain camera preview shows. */
    View maskView;

    Button hdButton, flashButton, zoomButton, zoomInButton, zoomOutButton;

    TextView zoomLabel;

    ImageButton thumbButton;

    /** The controls that turn with the device. */
    View[] rotatingViews;

    /** 0 preview only, 1 selection layout, 2 settings layout. */
    int mode;

    boolean hdEnabled, zoomShown, externalViewer, saveOriginal;

    int screenWidth, screenHeight, longSide;

    int rotation, lastRotation;

    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityStyler.apply(this);

        // The screen is landscape, so its width is the long side.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = Math.max(display.getWidth(), display.getHeight());
        screenHeight = Math.min(display.getWidth(), display.getHeight());
        longSide = screenWidth;

        handler = new CameraHandler(this);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        setContentView(R.layout.camera);

        // The camera, its processed picture, the ad and the illusion controls go under the
        // buttons, in that order.
        FrameLayout preview = (FrameLayout) findViewById(R.id.preview);
        cameraController = new CameraPreview(this, handler, screenWidth, screenHeight);
        maskView = cameraController.overlay;
        preview.addView(cameraController, 0);
        preview.addView(maskView, 1);

        adLayout = new RotatingAdLayout(this, screenWidth, screenHeight);
        if (!StoragePaths.enabled)
            adLayout.addAdView(new AdView(this));
        preview.addView(adLayout, 2);

        illusionView = new CameraSettingsView(this, handler, screenWidth, screenHeight);
        illusionView.setupViews((LinearLayout) View.inflate(this, R.layout.selection, null),
                (LinearLayout) View.inflate(this, R.layout.illusion_settings, null));
        preview.addView(illusionView, 3);

        effectDialog = new SelectionDialog(this, handler, screenWidth, screenHeight,
                cameraController.filters, cameraController.effects, cameraController.masks);
        effectDialog.setOnDismissListener(new PopupDismissListener(this));
        processingDialog = new ProcessingDialog(this, handler, screenWidth, screenHeight);

        findViewById(R.id.settings).setOnClickListener(new ShowMenuClickListener(this));
        findViewById(R.id.help).setOnClickListener(new HelpClickListener(this));
        findViewById(R.id.random).setOnClickListener(new RandomOffsetClickListener(this));
        findViewById(R.id.show).setOnClickListener(new EnableClickListener(this));
        findViewById(R.id.hide).setOnClickListener(new DisableClickListener(this));
        findViewById(R.id.pro).setOnClickListener(new MarketClickListener(this));
        findViewById(R.id.mode).setOnClickListener(new ModeClickListener(this));
        findViewById(R.id.shoot).setOnClickListener(new DoActionClickListener(this));

        View switchButton = findViewById(R.id.switchCamera);
        switchButton.setOnClickListener(new ZoomResetClickListener(this));
        // Switching needs a second camera.
        switchButton.setVisibility(cameraController.getProfileCount() > 1 ? View.VISIBLE : View.GONE);

        hdButton = (Button) findViewById(R.id.hd);
        hdButton.setOnClickListener(new ToggleClickListener(this));
        flashButton = (Button) findViewById(R.id.flash);
        flashButton.setOnClickListener(new PresetClickListener(this));
        zoomButton = (Button) findViewById(R.id.zoom);
        zoomButton.setOnClickListener(new ZoomToggleClickListener(this));
        zoomInButton = (Button) findViewById(R.id.zoomIn);
        zoomInButton.setOnClickListener(new NextSizeClickListener(this));
        zoomOutButton = (Button) findViewById(R.id.zoomOut);
        zoomOutButton.setOnClickListener(new PreviousSizeClickListener(this));
        zoomLabel = (TextView) findViewById(R.id.zoomLabel);
        thumbButton = (ImageButton) findViewById(R.id.thumb);
        thumbButton.setOnClickListener(new OpenImageClickListener(this));

        rotatingViews = new View[] { switchButton, hdButton, flashButton, zoomButton, zoomInButton, zoomOutButton, zoomLabel, thumbButton,
                findViewById(R.id.settings), findViewById(R.id.help), findViewById(R.id.random), findViewById(R.id.show),
                findViewById(R.id.hide), findViewById(R.id.pro), findViewById(R.id.mode), findViewById(R.id.shoot) };

        orientationListener = new OrientationListener(this, this);

        setHdMode(false);
        setMode(1);
        updateFilterLabels();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The settings screen's choices; the camera takes the sizes at its next configuration.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        for (int i = 0; i < cameraController.profiles.configs.size() && i < 2; i++)
        {
            CameraConfig config = (CameraConfig) cameraController.profiles.configs.elementAt(i);
            String camera = i == 0 ? "" : "2";
            // "-1" is the default: the size CameraHelper found best for the screen.
            int preview = Integer.parseInt(settings.getString("resolution" + camera, "-1"));
            config.previewSizeIndex = preview != -1 ? preview : config.defaultPreviewSizeIndex;
            int hd = Integer.parseInt(settings.getString("resolutionhd" + camera, "-1"));
            if (hd != -1)
                config.pictureSizeIndex = hd;
        }
        cameraController.overlay.setVideoFormat(Integer.parseInt(settings.getString("videoformat", "0")));
        cameraController.tapToFocus = settings.getBoolean("taptofocus", true);
        cameraController.playSound = settings.getBoolean("sound", true);
        cameraController.exportHtml = settings.getBoolean("exporthtml", false);
        saveOriginal = settings.getBoolean("saveoriginal", false);
        externalViewer = settings.getBoolean("externalviewer", false);

        orientationListener.enable();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        orientationListener.disable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer reports a deleted photo, whose thumbnail goes too.
        if (requestCode == 1 && data != null && data.getBooleanExtra("delete", false))
            thumbButton.setVisibility(View.INVISIBLE);
    }

    final void setMode(int newMode)
    {
        mode = newMode;
        switch (newMode)
        {
        case 0:
            illusionView.setVisibility(View.INVISIBLE);
            break;
        case 1:
            illusionView.showConfigView();
            illusionView.setVisibility(View.VISIBLE);
            break;
        case 2:
            illusionView.showSettingsView();
            illusionView.setVisibility(View.VISIBLE);
            break;
        }
    }

    /** The selection buttons show the names of the selected filter, effect and mask. */
    final void updateFilterLabels()
    {
        illusionView.selectFilterButton.setText(cameraController.getSelectedOption(0).name);
        illusionView.selectEffectButton.setText(cameraController.getSelectedOption(1).name);
        illusionView.selectMaskButton.setText(cameraController.getSelectedOption(2).name);
    }

    /**
     * An HD photo focuses first and the autofocus callback starts the capture; a screen shot saves
     * the next frame at once.
     */
    final void takePicture()
    {
        CameraAutoFocusCallback callback = new CameraAutoFocusCallback(this);
        if (hdEnabled)
        {
            cameraController.autoFocusing = true;
            cameraController.camera.autoFocus(callback);
        }
        else
            callback.onAutoFocus(true, cameraController.camera);
    }

    final void setHdMode(boolean enabled)
    {
        hdEnabled = enabled;
        hdButton.setText(enabled ? R.string.camera_hd_on : R.string.camera_hd_off);
    }

    /** Shows the word for a flash mode: 0 off, 1 torch, 2 on, 3 auto. */
    final void setFlashMode(int flashMode)
    {
        flashButton.setText(getResources().getStringArray(R.array.flash_modes)[flashMode]);
    }

    /** What an HD shot saves in the mode that CameraPreview.computeMode gives. */
    final String getHdMessage(int captureMode)
    {
        return getResources().getStringArray(R.array.hd_messages)[captureMode];
    }

    final void showToast(String text)
    {
        toast.setText(text);
        toast.show();
    }

    final void openSettings()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("width", screenWidth);
        intent.putExtra("height", screenHeight);
        startActivity(intent);
    }

    /**
     * Turns the visible controls, the illusion layouts, the dialogs and the ad from the old rotation
     * to the new one, and tells the camera, whose resize effects depend on it.
     */
    final void onRotationChanged(int oldRotation, int newRotation)
    {
        for (int i = 0; i < rotatingViews.length; i++)
        {
            if (rotatingViews[i].getVisibility() == View.VISIBLE)
            {
                RotateAnimation animation = new RotateAnimation(-oldRotation, -newRotation,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                rotatingViews[i].startAnimation(animation);
            }
        }
        illusionView.applyRotation(newRotation);
        effectDialog.contentView.setRotation(newRotation);
        processingDialog.processingView.applyRotation(newRotation);
        adLayout.applyRotation(newRotation, true);
        cameraController.setOrientation(newRotation);
    }
}
