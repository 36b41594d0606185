package com.ralvovex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvovex.algorithm.Image;
import com.ralvovex.camera2.CameraHelper;
import com.ralvovex.camera2.FileStore;
import com.ralvovex.camera2.ShutterSound;
import com.ralvovex.cameraillusion.R;
import com.ralvovex.effects.Effect;
import com.ralvovex.effects.Mask;
import com.ralvovex.storage.StoragePaths;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

public final class CameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

	long startTime;
	int frameCount = 0;
	float fps;

	Context context;

	public ImageOverlayView overlay;

	SurfaceHolder surfaceHolder;
	public Camera camera;

	public EffectChain profiles;

	int previewWidth, previewHeight;

	public static Bitmap outputBitmap;

	public static Bitmap frameBitmap;

	public int orientation;

	/** scaled mask and points */
	public Bitmap scaledMask;

	public int[] pixels;

	float[] maskPoints;

	public boolean maskLoaded;

	/** the handler that receives the messages for the main thread */
	Handler messageHandler;

	/** indexes selected by the user for all camera features */
	public int filterIndex, effectIndex, maskIndex;

	/** Canvas to draw the composite image for the mask */
	Canvas canvas = new Canvas();

	/** Callback for the taken picture. */
	Camera.PictureCallback pictureCallback = new PictureTakenHandler(this);

	/** Callback for AutoFocus-event (used for Autofocus feature). */
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler(this);

	/** Access to configuration vectors: filters, effects and masks. */
	public Vector effects;
	public Vector masks;
	public Vector filters;

	public boolean capturing = false;

	public boolean autoFocusing = false;

	public boolean paused = false;

	public boolean cancelRequested = false;

	public boolean hdMode, tapToFocus, playSound, exportHtml, saveOriginal;

	public Uri savedUri;

	public String lastPath;

	/** Last status code reported to the main thread */
	public int statusCode;

	/** The rotation degrees of a captured picture */
	public int jpegRotation;

	public CameraPreview(Context context, Handler messageHandler, int targetW, int targetH) {
		super(context);

		this.profiles = CameraHelper.queryCameras(context, targetW, targetH);

		this.messageHandler = messageHandler;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are needed for camera preview on older platform levels.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.context = context;

		// create overlay buffer
		overlay = new ImageOverlayView(context, targetW,  targetH);

		startTime = System.currentTimeMillis();
		fps = 0;

		// create effect vectors (type 0: filters, type 1: effects)
		filters		= new Vector();
		// Each Effect takes a category number that onPreviewFrame switches on. Items guarded by
		// StoragePaths.enabled change the positions of the ones after them.
		filters.add(new Effect (0, 0, context.getString(R.string.filter_none), R.drawable.thumb_filter_none, null));
		if(StoragePaths.enabled)
			filters.add(new Effect (0, 1, context.getString(R.string.filter_customized), 
					R.drawable.thumb_filter_custom, new String[]{ context.getString(R.string.filter_config_contrast), context.getString(R.string.filter_config_saturation), context.getString(R.string.filter_config_brightness)}));
		filters.add(new Effect (0, 2, context.getString(R.string.filter_mono), R.drawable.thumb_filter_mono,  null));
		filters.add(new Effect (0, 20, context.getString(R.string.filter_color), R.drawable.thumb_filter_color,  new String[]{ context.getString(R.string.filter_config_hue), context.getString(R.string.filter_config_saturation)}));
		filters.add(new Effect (0, 3, context.getString(R.string.filter_negative), R.drawable.thumb_filter_negative, null));
		filters.add(new Effect (0, 4, context.getString(R.string.filter_sepia), R.drawable.thumb_filter_sepia, null));
		filters.add(new Effect (0, 5, context.getString(R.string.filter_aqua), R.drawable.thumb_filter_aqua, null));
		filters.add(new Effect (0, 6, context.getString(R.string.filter_old_photo), R.drawable.thumb_filter_old_photo, null));
		filters.add(new Effect (0, 7, context.getString(R.string.filter_pencil), R.drawable.thumb_filter_pencil, null));
		filters.add(new Effect (0, 8, context.getString(R.string.filter_chalk), R.drawable.thumb_filter_chalk, null));
		if(StoragePaths.enabled)
			filters.add(new Effect (0, 9, context.getString(R.string.filter_emboss), R.drawable.thumb_filter_emboss, null));
		filters.add(new Effect (0, 10, context.getString(R.string.filter_lomo), R.drawable.thumb_filter_lomo, null));
		filters.add(new Effect (0, 11, context.getString(R.string.filter_thermal), R.drawable.thumb_filter_thermal, null));
		filters.add(new Effect (0, 12, context.getString(R.string.filter_ascii_art), R.drawable.thumb_filter_ascii, null));
		filters.add(new Effect (0, 13, context.getString(R.string.filter_comic), R.drawable.thumb_filter_comic, null));
		filters.add(new Effect (0, 14, context.getString(R.string.filter_xray), R.drawable.thumb_filter_xray, null));
		filters.add(new Effect (0, 15, context.getString(R.string.filter_oil), R.drawable.thumb_filter_oil, null));
		filters.add(new Effect (0, 16, context.getString(R.string.filter_bw), R.drawable.thumb_filter_bw, new String[]{ context.getString(R.string.filter_config_threshold)}));
		filters.add(new Effect (0, 17, context.getString(R.string.filter_red_channel), R.drawable.thumb_filter_red_channel, null));
		filters.add(new Effect (0, 18, context.getString(R.string.filter_green_channel), R.drawable.thumb_filter_green_channel, null));
		filters.add(new Effect (0, 19, context.getString(R.string.filter_blue_channel), R.drawable.thumb_filter_blue_channel, null));		

		effects		= new Vector();
		effects.add(new Effect	(1, 0, context.getString(R.string.effect_none), R.drawable.thumb_filter_none, null));	
		effects.add(new Effect (1, 15, context.getString(R.string.effect_blur), R.drawable.thumb_effect_blur, new String[]{ context.getString(R.string.effect_config_amount)}));
		if(StoragePaths.enabled) {
			effects.add(new Effect (1, 16, context.getString(R.string.effect_sharp), R.drawable.thumb_effect_sharp, new String[]{ context.getString(R.string.effect_config_amount)}));
			effects.add(new Effect (1, 17, context.getString(R.string.effect_glow), R.drawable.thumb_effect_glow, new String[]{ context.getString(R.string.effect_config_amount)}));
		}
		effects.add(new Effect (1, 1, context.getString(R.string.effect_thin), R.drawable.thumb_effect_thin, new String[]{ context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 2, context.getString(R.string.effect_fat), R.drawable.thumb_effect_fat, new String[]{ context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 3, context.getString(R.string.effect_tall), R.drawable.thumb_effect_tall, new String[]{ context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 4, context.getString(R.string.effect_short), R.drawable.thumb_effect_short, new String[]{ context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 5, context.getString(R.string.effect_hor_mirror), R.drawable.thumb_effect_hor_mirror, null));
		effects.add(new Effect (1, 6, context.getString(R.string.effect_ver_mirror), R.drawable.thumb_effect_ver_mirror, null));
		effects.add(new Effect (1, 7, context.getString(R.string.effect_pixelation), R.drawable.thumb_effect_pixelation, null));
		effects.add(new Effect (1, 9, context.getString(R.string.effect_mosaic), R.drawable.thumb_effect_mosaic, null));
		effects.add(new Effect (1, 8, context.getString(R.string.effect_fisheye), R.drawable.thumb_effect_fisheye, new String[]{ context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 10, context.getString(R.string.effect_light_tunnel), R.drawable.thumb_effect_lighttunnel, new String[]{ context.getString(R.string.effect_config_radius)}));
		effects.add(new Effect (1, 11, context.getString(R.string.effect_pinch), R.drawable.thumb_effect_pinch, new String[]{ context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 12, context.getString(R.string.effect_twirl), R.drawable.thumb_effect_twirl, new String[]{ context.getString(R.string.effect_config_radius), context.getString(R.string.effect_config_amount)}));
		effects.add(new Effect (1, 13, context.getString(R.string.effect_rough_glass), R.drawable.thumb_effect_roughglass, null));
		if(StoragePaths.enabled)
			effects.add(new Effect (1, 14, context.getString(R.string.effect_waves), R.drawable.thumb_effect_waves, null));

		masks		= new Vector();
		// The eight floats are four x,y corners in the mask bitmap's pixels. The last argument is
		// the variant: 0 draws the picture over the mask, and 1 draws the mask over the picture.
		masks.add(new Mask(0, context.getString(R.string.mask_none), 0, R.drawable.thumb_mask_none, null, 0));
		masks.add(new Mask(1, context.getString(R.string.mask_frame), R.drawable.mask_frame, 
				R.drawable.thumb_mask_frame, new float[] { 110, 83, 530, 83, 530, 398, 110, 398 }, 0));
		masks.add(new Mask(8, context.getString(R.string.mask_blackboard), R.drawable.mask_blackboard, 
				R.drawable.thumb_mask_blackboard, new float[] { 124, 170, 426, 69, 514, 265, 177, 384, }, 1) );
		masks.add(new Mask(7, context.getString(R.string.mask_poster), R.drawable.mask_poster, R.drawable.thumb_mask_poster, 
				new float[] { 183, 122, 509, 122, 509, 367, 183, 367 }, 0));
		if(StoragePaths.enabled) {
			masks.add(new Mask(2, context.getString(R.string.mask_cork_board), R.drawable.mask_frame, 
					R.drawable.thumb_mask_corkboard, new float[] { 83, 170, 454, 30, 559, 309, 187, 449 }, 0));
			masks.add(new Mask(3, context.getString(R.string.mask_monitor), R.drawable.mask_frame, 
					R.drawable.thumb_mask_monitor, new float[] { 125, 36, 515, 36, 515, 331, 125, 331 }, 0));
		}
		masks.add(new Mask(4, context.getString(R.string.mask_bricks), R.drawable.mask_bricks_png, R.drawable.thumb_mask_bricks, 
				new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));
		if(StoragePaths.enabled) {
			masks.add(new Mask(9, context.getString(R.string.mask_card), R.drawable.mask_frame, 
					R.drawable.mask_frame, new float[] { 123, 80, 545, 80, 545, 395, 123, 395 }, 1));
			masks.add(new Mask(5, context.getString(R.string.mask_negative_film), R.drawable.mask_frame, 
					R.drawable.thumb_mask_negative, new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));
			masks.add(new Mask(11, context.getString(R.string.mask_black_border), R.drawable.mask_frame, 
					R.drawable.thumb_mask_black_border, new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));
		}
		masks.add(new Mask(10, context.getString(R.string.mask_white_border), R.drawable.mask_white_border, 
				R.drawable.thumb_mask_white_border, new float[] { 0, 0, 640, 0, 640, 480, 0, 480 }, 1));


		// search custom masks
		String masksDir = FileStore.getRootPath() + StoragePaths.masksDir;
		Vector filenames = FileStore.listFiles(masksDir);
		// Custom masks come after the built-ins, always with full-frame points and their file
		// path.
		for(int i = 0; i < filenames.size(); i++) {
			// strip the file extension
			String n = (String)filenames.elementAt(i);
			// The last four characters, such as ".png", are cut off. A file name shorter than four
			// characters throws here.
			masks.add( new Mask(
					n.substring(0, n.length() - 4),
					new float[] { 0, 0, 640, 0, 640, 480, 0, 480 },
					masksDir + filenames.elementAt(i) ));
		}

	}

	/** Compute the mode to be used based on the current settings. */
	public static int computeMode(int filtercat, int effectcat, int maskcat) {
		// A mask takes priority, then warp effects, then the ASCII filter. Only mode 0 may use the
		// full camera shot in onPreviewFrame.
		if(maskcat != 0)
			return 3;

		switch (effectcat) {
		case 10: case 11: case 12: case 13: case 14: case 8:
			return 2;
		}

		if(filtercat == 12)
			return 1;

		return 0; // default mode
	}

	/** Stores the status code and notifies the main thread. */
	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		Message m = new Message();
		m.setTarget(messageHandler);
		// Listeners read the value from statusCode; the message carries only what = 8.
		m.what = 8;
		m.sendToTarget();
	}

	Method addBufferMethod;

	Object[] callbackArgs;

	/** Add a buffer to the preview buffer queue. */
	private void queueBuffer(byte[] buffer) {
		// The reflected method is looked up once on first use and the one-element argument array
		// is reused for every frame.
		if(callbackArgs == null)
			initCallbackBuffer();
		callbackArgs[0] = buffer;
		try {
			addBufferMethod.invoke(camera, callbackArgs);
		} catch (Exception e) {
			Log.e("camera", "error addCallbackBuffer: " + e.toString());
		}		
	}

	/** Configure the camera with the new parameters. */
	private void configureCamera() {
		try {
			capturing = false;
			autoFocusing = false;
			// The Image scratch state is sized for the old preview and must be dropped before the
			// size changes. The blur, sharp and glow branches reallocate it lazily on the next
			// frame.
			Image.cache = null;
			Image.clearBuffer = true;
			Image.buffer = null;
			maskLoaded = false;
			scaledMask = null;
			overlay.dirty = false;

			CameraConfig e =  profiles.getSelectedConfig();
			// pixels, the bitmaps and the NV21 buffer are all sized from previewWidth x
			// previewHeight.
			Point p = e.getPreviewSize();
			previewWidth = p.x;
			previewHeight = p.y;

			Camera.Parameters params = camera.getParameters();
			params.setPictureFormat(PixelFormat.JPEG);

			//set format to NV21
			params.setPreviewFormat(ImageFormat.NV21);

			Point cc = e.getPictureSize();
			Log.i("camera", "camera hd res: " + cc.x + "x" + cc.y);
			params.setPreviewSize(previewWidth, previewHeight);

			// reconfigure HD size for captures
			params.setPictureSize(cc.x, cc.y);

			camera.setParameters(params);

			// Configure a single buffer.
			PixelFormat format = new PixelFormat();
			PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), format);
			// NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes.
			// The buffer must match the preview size set above, or the camera cannot fill it.
			int buffSize = previewWidth * previewHeight * format.bitsPerPixel / 8;
			initCallbackBuffer();
			byte[] buffer = new byte[buffSize];

			// cleanup old bitmaps
			if(outputBitmap != null) {
				outputBitmap.recycle();
				outputBitmap = null;
			}
			if(frameBitmap != null) {
				frameBitmap.recycle();
				frameBitmap = null;
			}
			pixels = null;
			// The old bitmaps are freed and collected before the new ones are allocated, so both
			// sets never need to fit in memory at once.
			System.gc();

			// create bitmaps
			outputBitmap = Bitmap.createBitmap(
					previewWidth, previewHeight, Bitmap.Config.RGB_565);
			frameBitmap = Bitmap.createBitmap(
					previewWidth, previewHeight, Bitmap.Config.RGB_565);
			pixels = new int[previewWidth * previewHeight];

			queueBuffer(buffer);
			enableBufferCallback();

			overlay.dirty = false;
			overlay.visible = e.mirrorRotation; // show overlay in front camera

			// Preview starts only after the buffer and callback are in place. Zoom and flash are
			// applied afterwards on the running camera.
			camera.startPreview();

			// send configured message to main thread
			Message m = new Message();
			m.setTarget(messageHandler);
			m.what = 12;
			m.sendToTarget();

			CameraHelper.setZoom(camera, e.zoomIndex);

			this.applyFlash();

		} catch(Exception e) {
			Log.i("camera", "Memory exception -> exit");
			// notify the failure to the main thread
			Message m = new Message();
			m.setTarget(messageHandler);
			m.what = 17;
			m.sendToTarget();			

		} catch(Error e) {
			// Catching Error also covers OutOfMemoryError from the bitmap and array allocations
			// above. Both paths send message 17.
			Log.i("camera", "Memory error -> exit");
			// notify the failure to the main thread
			Message m = new Message();
			m.setTarget(messageHandler);
			m.what = 17;
			m.sendToTarget();			
		}

	}

	/** Initialize the callback buffer. */
	private void initCallbackBuffer() {
		try {
			Class c = Class.forName("android.hardware.Camera");
			// The lookup is done by reflection. If it fails it is only logged and addBufferMethod
			// stays null.
			addBufferMethod = c.getMethod("addCallbackBuffer", new byte[1].getClass());
			callbackArgs = new Object[1];
		} catch (Exception e) {
			Log.e("camera", "Error addCallbackBuffer: " + e.toString());
		}
	}

	/** Enable the callback for use the preview buffer queue.
	 * The method is looked up by reflection.
	 * */
	private void enableBufferCallback() {
		try {
			Class c = Class.forName("android.hardware.Camera");

			// look-up setPreviewCallbackWithBuffer
			Method method = null;
			Method[] m = c.getMethods();          
			for(int i=0;i<m.length;i++)
				if(m[i].getName().compareTo("setPreviewCallbackWithBuffer") == 0) {
					method = m[i];
					break;
				}
			if(method != null) {
				Object[] p = new Object[1];
				// This instance is registered as the callback, so every queued buffer comes back
				// through onPreviewFrame.
				p[0] = this;
				method.invoke(camera, p);
			} else
				Log.i("camera", "setPreviewCallbackWithBuffer: not found");
		} catch (Exception e) {
			// catch everything
			Log.i("camera", e.toString());
		}
	}

	/** Configure the current flash mode. */
	private void applyFlash() {
		CameraConfig cfg = profiles.getSelectedConfig();

		if(cfg.useFlash) {

			// Mode 1 goes only through CameraHelper.setFlash. The other modes clear it there and
			// then set the camera's flash mode directly.
			if(cfg.flashMode == 1)
				CameraHelper.setFlash(cfg, camera, true);
			else {

				CameraHelper.setFlash(cfg, camera, false);

				Camera.Parameters p = camera.getParameters();

				switch(cfg.flashMode) {
				case 0: // off
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					break;

				case 1: case 2: // on
					p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					break;

				case 3: // auto
					p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					break;

				default:
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				break;
				}

				camera.setParameters(p);

			}
		}
	}

	/** Returns the orientation flag used on some operations. */
	private int getOrientationFlag() {
		// 0 and 180 degrees give 2. Any other value, including values not divisible by 90, gives
		// 1.
		return orientation == 0 || orientation == 180 ? 2 : 1;
	}

	/** Returns the selected option for the specified category (0 filter, 1 effect or 2 mask). */
	public final Effect getSelectedOption(int category) {
		// Indexes are positions in the vectors, not categories. They shift with
		// StoragePaths.enabled, and an out-of-range index throws.
		switch(category) {
		case 0:
			return (Effect) this.filters.elementAt( this.filterIndex );
		case 1:
			return (Effect) this.effects.elementAt( this.effectIndex );
		case 2:
			return (Effect) this.masks.elementAt( this.maskIndex );
		}
		return null;
	}

	/** Release the camera. */
	public final synchronized void releaseCamera() {

		// Preview is stopped before release. Being synchronized keeps two callers from releasing
		// the same camera.
		if (camera != null) {
			camera.stopPreview();	
			camera.release();
			camera = null;
		}

	}

	/** Switch the flash settings.
	 * @param all  If true all available flash settings are cycled otherwise only torch and off are selected alternatively. 
	 */
	public final void toggleFlash(boolean all) {
		CameraConfig cfg = profiles.getSelectedConfig();

		if(cfg.useFlash) {

			// Without all, only modes 0 and 1 alternate, whatever the device supports.
			if(!all) {

				if(cfg.flashMode == 1)
					cfg.flashMode = 0;
				else
					cfg.flashMode = 1; // torch

			} else {

				boolean supported = false;

				// Mode 0 is always supported, so the loop ends within four steps. For example,
				// from mode 1 with flash on and auto both unsupported, modes 2 and 3 are skipped
				// and the result is 0.
				while(!supported) {

					// find next
					cfg.flashMode = (cfg.flashMode + 1) % 4;

					switch(cfg.flashMode) {
					case 0: // always available
						supported = true;
						break;

					case 1: // torch or flashlight
						supported = cfg.torch || cfg.flashlight;
						break;

					case 2: // on
						supported = cfg.flashOn;
						break;

					case 3: // auto
						supported = cfg.flashAuto;
						break;

					default:
						supported = false;
					break;
					}

				}

			}

			applyFlash();

		}

	}

	/** Returns the number of camera profiles. */
	public final int getProfileCount() {
		return this.profiles.cameraCount;
	}

	public final void setOrientation(int newOrientation) {
		this.orientation = newOrientation;

		// check if specific options must be recalculated
		switch(this.getSelectedOption(1).category) {
		// The resize effects depend on the orientation flag, so their accumulated state must be
		// rebuilt.
		case 1: case 2: case 3: case 4:
			Image.clearBuffer = true;

		}
	}

	/** Increases the camera zoom level. */
	public final void zoomIn() {
		CameraConfig ce =  profiles.getSelectedConfig();

		// The zoom index is kept within 0..maxZoom and steps only when the profile has zoom
		// labels.
		if(ce.hasZoomLabels && ce.maxZoom > ce.zoomIndex) {
			ce.zoomIndex++;
			CameraHelper.setZoom(this.camera, ce.zoomIndex);
		}
	}

	/** Decreases the camera zoom level. */
	public final void zoomOut() {
		CameraConfig ce =  profiles.getSelectedConfig();

		if(ce.hasZoomLabels && ce.zoomIndex > 0) {
			ce.zoomIndex--;
			CameraHelper.setZoom(this.camera, ce.zoomIndex);
		}
	}

	/** Select the next profile. */
	public final void nextProfile() {

		// cleanup
		releaseCamera();

		// select next profile
		profiles.selectedIndex = (profiles.selectedIndex + 1) % profiles.cameraCount;

		// reopen camera with new settings
		camera = CameraHelper.openCamera(camera, profiles);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			camera.release();
			camera = null;
		}
		// If setPreviewDisplay failed, camera is null here. configureCamera then fails inside its
		// try and reports message 17.
		configureCamera();
	}

	/** Restarts the preview. */
	public final void restartPreview() {
		// notify the main thread
		Message m = new Message();
		m.setTarget(messageHandler);
		m.what = 7;
		m.sendToTarget();

		configureCamera();
	}

	/** Called every time a new frame is requested to be drawn.
	 * All effects are applied here */
	@Override
	public final void onPreviewFrame(byte[] data, Camera c) {

		if(data != null) {

			if(!this.paused) {

				// check if specific options must be recalculated
				Effect eff = this.getSelectedOption(0);

				try {

					// Every filter turns the NV21 frame into RGB ints in pixels. Category 12
					// (ASCII) falls to the default plain conversion and is converted later, after
					// the effect stage.
					switch (eff.category) {
					case 1: // CUSTOM
						Image.NDKFilterCustomYUV(pixels, data, previewWidth, previewHeight, eff.values[0], eff.values[1], eff.values[2]);
						break;
					case 2: // MONO
						Image.NDKFilterMonoYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 3: // negative
						Image.NDKFilterNegativeYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 4: // sepia
						tintU = -8;
						tintV = 21;
						Image.NDKFilterColorUVYUV(pixels, data, previewWidth, previewHeight, tintU, tintV, false);
						break;
					case 5: // aqua
						tintU = 19;
						tintV = -73;
						Image.NDKFilterColorUVYUV(pixels, data, previewWidth, previewHeight, tintU, tintV, false);
						break;
					case 6: // old photo
						Image.NDKFilterOldPhotoYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 7: // pencil sketch
						Image.NDKFilterPencilYUV(pixels, data, previewWidth, previewHeight, 1); 
						break;
					case 8: // chalk
						Image.NDKFilterPencilYUV(pixels, data, previewWidth, previewHeight, 2);                		
						break;
					case 9: // emboss
						Image.NDKFilterPencilYUV(pixels, data, previewWidth, previewHeight, 3);                		
						break;
					case 10: // lomo
						Image.NDKFilterLomoYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 11: // thermal
						Image.NDKFilterThermalYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 13: // comic
						Image.NDKFilterPencilYUV(pixels, data, previewWidth, previewHeight, 4);
						break;
					case 14: // xray
						Image.NDKFilterXrayYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 15: // oil
						Image.NDKFilterOilYUV(pixels, data, previewWidth, previewHeight);
						break;
					case 16: // BW
						Image.NDKFilterBWYUV(pixels, data, previewWidth, previewHeight, eff.values[0]);
						break;
					case 17: // RED
						Image.NDKFilterColorcropYUV(pixels, data, previewWidth, previewHeight, 0xff0000);
						break;
					case 18: // GREEN
						Image.NDKFilterColorcropYUV(pixels, data, previewWidth, previewHeight, 0x00ff00);
						break;
					case 19: // BLUE
						Image.NDKFilterColorcropYUV(pixels, data, previewWidth, previewHeight, 0x0000ff);
						break;
					case 20: // Color
						Image.NDKFilterColorUVYUV(pixels, data, previewWidth, previewHeight, eff.values[0], eff.values[1], true);
						break;
					default:
						Image.NDKFilterNoneYUV(pixels, data, previewWidth, previewHeight);
						break;
					}

					// set effect
					eff = this.getSelectedOption(1);

					// Effects work in place on the RGB pixels produced above, so they must run
					// after the filter stage.
					switch(eff.category) {
					case 1: // thin
						Image.effectResize(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 1, eff.values[0]);
						break;
					case 2: // fat
						Image.effectResize(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 2, eff.values[0]);
						break;
					case 3: // tall
						Image.effectResize(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 3, eff.values[0]);
						break;
					case 4: // short
						Image.effectResize(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 4, eff.values[0]);
						break;
					case 5: // horizontal mirror
						Image.NDKEffectMirrorRGB(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 1);
						break;
					case 6: // vertical mirror
						Image.NDKEffectMirrorRGB(pixels, previewWidth, previewHeight, this.getOrientationFlag(), 2);
						break;
					case 7: // pixelation
						Image.NDKEffectPixelationRGB(pixels, previewWidth, previewHeight);
						break;
					case 8: // fisheye
						Image.effectFisheye(pixels, previewWidth, previewHeight, eff.values[0], eff.values[1]);
						break;
					case 9: // mosaic
						Image.effectMosaic(pixels, previewWidth, previewHeight);
						break;
					case 10: // light tunnel
						Image.effectLightTunnel(pixels, previewWidth, previewHeight, eff.values[0]);
						break;
					case 11: // pinch
						Image.effectPinch(pixels, previewWidth, previewHeight, eff.values[0], eff.values[1]);
						break;
					case 12: // twirl
						Image.effectTwirl(pixels, previewWidth, previewHeight, eff.values[0], eff.values[1]);
						break;
					case 13: // rough glass
						Image.effectRoughGlass(pixels, previewWidth, previewHeight);
						break;
					case 14: // waves
						Image.effectWaves(pixels, previewWidth, previewHeight);
						break;
					case 15: // blur
						// Blur, sharp and glow share one Image.buffer of
						// previewWidth*previewHeight ints, carried over between frames.
						if(Image.buffer == null)
							Image.buffer = new int[previewWidth *previewHeight];

						// The buffer is zeroed only once after clearBuffer is set. This happens on
						// reconfigure and on orientation changes for resize effects. Later frames
						// build on its previous contents.
						if(Image.clearBuffer) {
							Arrays.fill(Image.buffer, 0);
							Image.clearBuffer = false;
						}

						Image.NDKEffectBoxblurRGB(pixels, Image.buffer, previewWidth, previewHeight, eff.values[0]);
						break;
					case 16: // sharp
						if(Image.buffer == null)
							Image.buffer = new int[previewWidth *previewHeight];

						if(Image.clearBuffer) {
							Arrays.fill(Image.buffer, 0);
							Image.clearBuffer = false;
						}

						Image.NDKEffectSharpRGB(pixels, Image.buffer, previewWidth, previewHeight, eff.values[0]);
						break;
					case 17: // GLOW
						if(Image.buffer == null)
							Image.buffer = new int[previewWidth *previewHeight];

						if(Image.clearBuffer) {
							Arrays.fill(Image.buffer, 0);
							Image.clearBuffer = false;
						}

						Image.NDKEffectGlowRGB(pixels, Image.buffer, previewWidth, previewHeight, eff.values[0]);
						break;
					}

					// mirror front camera
					CameraConfig cc = profiles.getSelectedConfig();
					// Mirroring is applied after filter and effect, so the orientation flag passed
					// to effects refers to the unmirrored frame.
					if(cc.mirrorRotation) 
						Image.NDKFrontCameraMirrorRGB(pixels, previewWidth, previewHeight);

					// convert to ascii if selected
					if(this.getSelectedOption(0).category == 12) {
						this.asciiArt = Image.toAsciiArt(this.context, pixels, previewWidth, previewHeight);
					}

					// draw new texture to output bitmap
					Mask selectedMask = (Mask) this.getSelectedOption(2);
					if(selectedMask.category == 0) {
						// set data to bitmap
						outputBitmap.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);

					} else {

						if(!this.maskLoaded) {
							// calculate and create mask bitmap for rendering
							Log.i("camera", "RECALCULATE MASK");

							float[] maskPts = new float[8];
							// copy points
							System.arraycopy(selectedMask.points, 0, maskPts, 0, 8);		
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Turning off density scaling keeps the decoded size equal to the
							// file's pixel size, which the mask points are measured in.
							options.inScaled = false;

							try {
								// decode mask
								Bitmap mask;
								if(selectedMask.maskDrawable != 0) {
									// resource
									mask = BitmapFactory.decodeResource(this.getResources(), selectedMask.maskDrawable, options);
								} else {
									// custom
									mask = BitmapFactory.decodeFile(selectedMask.customPath, options);
								}
								// Mask points are in the decoded bitmap's pixel units and are
								// rescaled to the preview. A 640x480 mask on a 320x240 preview
								// scales by 0.5, so (110, 83) becomes (55, 41.5). decodeFile
								// returns null for an unreadable file, so getWidth throws and the
								// catch below handles it.
								int maskW = mask.getWidth();
								int maskH = mask.getHeight();

								// scale (re-scale mask points)
								float scaleW = (float)previewWidth / maskW;
								float scaleH = (float)previewHeight / maskH;

								// adjust to window dimensions
								for(int i = 0; i < 8; i++)
									if(i % 2 == 0)
										maskPts[i] *= scaleW;
									else
										maskPts[i] *= scaleH;

								// scale mask to window dimensions
								this.scaledMask = Bitmap.createScaledBitmap(mask, previewWidth, previewHeight, true);
								// createScaledBitmap may return the same bitmap when the sizes
								// already match, so it is recycled only when a new one was made.
								if(this.scaledMask != mask)
									mask.recycle();

								this.maskPoints = maskPts;
								this.maskLoaded = true;

							} catch(Exception excep) {
								// error loading custom mask
								Message m = new Message();
								m.setTarget(this.messageHandler);
								m.what = 15;
								Bundle b = new Bundle();
								b.putString("msg", this.context.getString(R.string.error_loading_custom_mask));
								m.setData(b);
								m.sendToTarget();

								// select default mask (without custom)
								this.maskIndex = 0;
								// Mask 0 has category 0, so the check below writes the plain
								// frame. maskLoaded stays false, so a failing mask is not retried
								// unless selected again.
								selectedMask = (Mask) this.getSelectedOption(2);

								// notify that the mask was reset
								m = new Message();
								m.setTarget(this.messageHandler);
								m.what = 16;
								m.sendToTarget();

							}

						}

						if(selectedMask.category == 0) {
							// disable mask
							outputBitmap.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);

						} else {
							// mask applied

							// recalculate position
							float[] origin = new float[] { 0, 0, previewWidth, 0, previewWidth, previewHeight, 0, previewHeight };
							// frameBitmap is a staging copy. outputBitmap receives the composite
							// through the shared canvas.
							frameBitmap.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);		
							canvas.setBitmap(outputBitmap);

							Matrix m = new Matrix();
							// This maps the frame corners (top-left, top-right, bottom-right,
							// bottom-left) onto the four mask points, so mask point pairs must
							// follow the same corner order.
							m.setPolyToPoly(origin, 0, maskPoints, 0, 4);

							switch(selectedMask.variant) {
							case 0: // picture drawn over the mask
								canvas.drawBitmap(this.scaledMask, new Matrix(), null);
								canvas.drawBitmap(frameBitmap, m, null);						
								break;

							case 1: // mask drawn over the picture
								canvas.drawBitmap(frameBitmap, m, null);						
								canvas.drawBitmap(this.scaledMask, new Matrix(), null);
								break;

							}

						}

					}

					// hand the output bitmap to the overlay
					overlay.overlayBitmap = outputBitmap;
					if(!overlay.dirty) {

						// calculate matrix for rendering
						int w = (overlay.width * 5) / 6;
						// The layout matrix is computed only when overlay.dirty is false, which
						// configureCamera resets. Each video format lays the bitmap out in the
						// left five sixths of the overlay width.
						switch(overlay.videoFormat) {
						case 0:
							overlay.bitmapMatrix = new Matrix();
							// calculate bitmap scale
							float scaleW = (float)overlay.overlayBitmap.getWidth() / (float)w;
							float scaleH = (float)overlay.overlayBitmap.getHeight() / (float)overlay.height;
							float newW, newH;
							// Fit keeping aspect ratio. With an overlay of 1200x600, w is 1000. A
							// 640x480 bitmap gives scaleW 0.64 and scaleH 0.8, so it becomes
							// 800x600 at scale 1.25, shifted by 100 in x and 0 in y.
							if(scaleW > scaleH) {
								newW = w;
								newH = overlay.overlayBitmap.getHeight() / scaleW;
							} else {
								newW = overlay.overlayBitmap.getWidth() / scaleH;
								newH = overlay.height;
							}
							scaleW = newW / (float)overlay.overlayBitmap.getWidth();
							scaleH = newH / (float)overlay.overlayBitmap.getHeight();

							// scale pictures
							overlay.bitmapMatrix.preScale(scaleW, scaleH);	
							float trX = (float)(w - newW) / 2;
							float trY = (float)(overlay.height - newH) / 2;
							overlay.bitmapMatrix.postTranslate(trX, trY);
							break;

						case 1: // center picture
							overlay.bitmapMatrix = new Matrix();
							// The bitmap is centered at its native size. It is cropped if larger
							// than the area.
							int trxx = (w - overlay.overlayBitmap.getWidth()) / 2;
							int tryy = (overlay.height - overlay.overlayBitmap.getHeight()) / 2;
							overlay.bitmapMatrix.postTranslate(trxx, tryy);
							break;

						case 2: // calculate bitmap scale
							overlay.bitmapMatrix = new Matrix();
							// The bitmap is stretched to fill w x height. The aspect ratio is not
							// kept.
							float scaleW2 = (float)w / (float)overlay.overlayBitmap.getWidth();
							float scaleH2 = (float)overlay.height / 
							(float)overlay.overlayBitmap.getHeight();
							overlay.bitmapMatrix.preScale(scaleW2, scaleH2);
							break;

						}

						overlay.dirty = true; // mark as calculated (not recalculated every frame)
					}
					overlay.offsetX = (overlay.width - overlay.overlayBitmap.getWidth()) / 2;
					overlay.offsetY = (overlay.height - overlay.overlayBitmap.getHeight()) / 2;
					overlay.postInvalidate();

				} catch(Exception e) {
					Log.i("camera", "Memory exception -> exit");
					// notify out of memory on system
					Message m = new Message();
					m.setTarget(messageHandler);
					m.what = 17;
					m.sendToTarget();			
				} catch(Error e) {
					Log.i("camera", "Memory error -> exit");
					// notify out of memory on system
					Message m = new Message();
					m.setTarget(messageHandler);
					m.what = 17;
					m.sendToTarget();			
				}

				if(this.capturing) {
					// save bitmap to output
					FileStore.makeDirectory(FileStore.getRootPath() + StoragePaths.cacheDir);
					FileStore.makeDirectory(FileStore.getRootPath() + StoragePaths.masksDir);

					// Check if should take a photo or the screen
					int mode = computeMode(
							getSelectedOption( 0 ).category,
							getSelectedOption( 1 ).category,
							getSelectedOption( 2 ).category );

					// A full camera shot is taken only in mode 0 with hdMode on. Masks, warp
					// effects and ASCII art exist only in the rendered preview, so those modes
					// save outputBitmap instead.
					if(this.hdMode && mode == 0) {
						// mute sound 
						AudioManager aManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
						aManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

						StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
						stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());

						long freeSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
						Point p = this.profiles.getSelectedConfig().getPictureSize();
						// This is an estimate of nine bytes per pixel of the capture size. For
						// example 2048x1536 gives 28311552 bytes, reported as 28 MB. The product
						// is computed in int before it is widened to long.
						long expectedSize = p.x * p.y * 3 * 3;

						if(freeSpace < expectedSize) {
							aManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
							// notify on UI thread that an error occured
							Message m = new Message();
							m.setTarget(messageHandler);
							m.what = 15;
							// attach error string
							Bundle b = new Bundle();
							b.putString("msg", this.context.getString(R.string.error_SD_not_space) + ": " + (expectedSize / 1000000) + " MB " + this.context.getString(R.string.error_SD_required) );
							m.setData(b);
							m.sendToTarget();
						} else {
							this.cancelRequested = false;

							// take the picture with the camera
							Camera.Parameters params = camera.getParameters();
							params.setJpegQuality(90);

							// check flash
							if(this.profiles.getSelectedConfig().useFlash) {
								switch(this.profiles.getSelectedConfig().flashMode) {
								case 0: // always off
									params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
									break;

								case 1:
									if(this.profiles.getSelectedConfig().flashOn)
										params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
									break;

								case 2: // on
									params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
									break;

								case 3: // auto
									params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
									break;

								}
							}

							this.camera.setParameters(params);
							// Frames stop before takePicture, so onPreviewFrame does not run
							// during the shot. pictureCallback receives the JPEG.
							this.camera.setPreviewCallback(null);

							this.camera.takePicture(null, null, this.pictureCallback);		
						}
					} else {
						// save shot screen
						if(this.playSound)
							ShutterSound.play(this.context);

						Log.i("camera", "SAVE SCREEN IMAGE");

						String fileName = FileStore.createFileName();

						// Overwriting pixels here is harmless because outputBitmap already holds
						// the processed frame. The raw frame is re-decoded with no filter and
						// mirrored like the preview, so the "-ori" file matches what the camera
						// saw.
						if(this.saveOriginal) {
							// save copy
							Image.NDKFilterNoneYUV(pixels, data, previewWidth, previewHeight);
							// mirror
							CameraConfig cc = this.profiles.getSelectedConfig();
							if(cc.mirrorRotation) 
								Image.NDKFrontCameraMirrorRGB(pixels, previewWidth, previewHeight);
							this.frameBitmap.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
							FileStore.saveBitmap(this.context, frameBitmap, this.jpegRotation, fileName + "-ori.jpg");
						}

						this.savedUri = FileStore.saveBitmap(this.context, CameraPreview.outputBitmap, this.jpegRotation, fileName + ".jpg");

						if(this.getSelectedOption( 0 ).category == 12 && this.exportHtml)
							FileStore.saveHtml(FileStore.getRootPath() + StoragePaths.baseDir + fileName + ".html", this.asciiArt);

						// notify the main thread that the image was saved
						Message m = new Message();
						m.setTarget(this.messageHandler);
						m.what = 5;
						m.sendToTarget();
					}

					// capture completed
					this.capturing = false;				
				}

				// measure fps
				frameCount++;
				if(frameCount % 30 == 0) {
					long time = System.currentTimeMillis() - startTime;
					startTime = System.currentTimeMillis();
					// fps is averaged over 30 frames. For example, 30 frames in 1500 ms gives 20.
					fps = (float)1000 * (float)30 / (float)time;
				}

			}

			// After releaseCamera the buffer is not queued again, so no further frames arrive for
			// the released camera.
			if(this.camera != null)
				this.queueBuffer(data);

		}

	}

	char[][] asciiArt;

	/* TOUCH EVENT */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// use autofocus if selected
		if(this.tapToFocus && !this.autoFocusing && this.camera != null) {
			// autoFocusing blocks further focus requests until it is cleared. configureCamera also
			// clears it.
			this.autoFocusing = true; // lock
			this.camera.autoFocus(this.autoFocusCallback);
		}
		// Every touch is consumed, even when no focus starts.
		return true;
	}

	/* surfaceChanged.  Called when preview resize. */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The whole camera setup is redone on every surface change. The new w and h are not used;
		// the size comes from the selected profile.
		configureCamera();
	}

	/* surfaceCreated.  Called when created. */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

		try {

			camera = CameraHelper.openCamera(camera, profiles);

			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				camera.release();
				camera = null;
			}

		} catch(Exception e) {
			// A failure to open the camera is reported as message 9, separate from the
			// configuration failure 17.
			Log.i("camera", "Camera exception -> exit");
			// notify camera exception on system
			Message m = new Message();
			m.setTarget(messageHandler);
			m.what = 9;
			m.sendToTarget();			
		}
	}

	/* surfaceDestroyed.  Called when destroyed */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();

	}

	/* tint UV values for sepia and aqua effects */
	int tintU, tintV;

}
