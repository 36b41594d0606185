/*
 * Probes camera abilities and drives the camera through reflection, so one code path runs whether
 * or not the platform has multi-camera, zoom, camera-info and hardware-service flashlight APIs. A
 * static block looks up each optional Method once and leaves its field null when it is absent, and
 * every helper checks that field and falls back to a fixed default. queryCameras opens each camera
 * in turn, fills a CameraConfig from its sizes, zoom ratios and flash modes, then releases it.
 * Later, openCamera opens the camera chosen by chain.selectedIndex, and setZoom and setFlash act
 * on that open camera using the config flags.
 */
package com.ralvovex.camera2;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvovex.camera.CameraConfig;
import com.ralvovex.camera.EffectChain;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public final class CameraHelper {
	/**
	 * Hardware-service proxy found in the static block, or null; setFlashlight does nothing while
	 * it is null.
	 */
	private static Object iHardwareService;
	private static Method iHardwareService_setFlashEnabledMethod;

	/**
	 * Each Method field below is resolved once at class load and stays null when the running
	 * platform lacks that method, which is how the helpers detect the feature.
	 */
	private static Method getNumberOfCameras;
	private static Method open;
	private static Method isZoomSupported;
	private static Method getMaxZoom;
	private static Method getZoomRatios;
	private static Method setZoom;
	private static Method getCameraInfo;

	static {
		Class cls;
		// Each lookup has its own try, so one missing method does not stop the later ones from
		// being resolved.
		try {
			getNumberOfCameras = Camera.class.getMethod("getNumberOfCameras");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			open = Camera.class.getMethod("open",
					new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException nsme) {
		}
		try {
			isZoomSupported = Camera.Parameters.class
					.getMethod("isZoomSupported");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			getMaxZoom = Camera.Parameters.class.getMethod("getMaxZoom");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			getZoomRatios = Camera.Parameters.class.getMethod("getZoomRatios");
		} catch (NoSuchMethodException nsme) {
		}
		try {
			setZoom = Camera.Parameters.class.getMethod("setZoom",
					new Class[] { Integer.TYPE });
		} catch (NoSuchMethodException nsme) {
		}
		try {
			// The second parameter type comes from loadClass, which returns null rather than
			// throwing when the class is absent.
			getCameraInfo = Camera.class.getMethod("getCameraInfo", new Class[] { Integer.TYPE, loadClass("android.hardware.Camera$CameraInfo") });
		} catch (NoSuchMethodException nsme) {
		}

		// Look up the hardware service's flashlight control through reflection.
		cls = loadClass("android.os.ServiceManager");
		// Each step of the chain getService("hardware"), then IHardwareService$Stub.asInterface,
		// must give a non-null result; a null anywhere along it leaves iHardwareService null.
		if (cls == null) {
			iHardwareService = null;
		} else {
			Method method = findMethod(cls, "getService",
					new Class[] { String.class });
			if (method == null) {
				iHardwareService = null;
			} else {
				Object hardwareBinder = invokeMethod(method, null,
						new Object[] { "hardware" });
				if (hardwareBinder == null) {
					iHardwareService = null;
				} else {
					cls = loadClass("android.os.IHardwareService$Stub");
					if (cls == null) {
						iHardwareService = null;
					} else {
						method = findMethod(cls, "asInterface",
								new Class[] { IBinder.class });
						if (method == null) {
							iHardwareService = null;
						} else {
							iHardwareService = invokeMethod(method, null,
									new Object[] { hardwareBinder });
						}
					}
				}
			}
		}
		// setFlashlightEnabled(boolean) is looked up on the proxy's concrete class, and only when
		// a proxy was found.
		iHardwareService_setFlashEnabledMethod = (iHardwareService == null) ? null
				: findMethod(iHardwareService.getClass(),
						"setFlashlightEnabled", new Class[] { Boolean.TYPE });

		// The log reports whether the service proxy was found, not whether its flashlight method
		// was.
		if (iHardwareService != null) {
			Log.i("camera", "iHardwareService_setFlashEnabledMethod TRUE");
		} else {
			Log.i("camera", "iHardwareService_setFlashEnabledMethod FALSE");
		}
	}

	/**
	 * Returns the platform camera count, or 1 when the counting method is missing or throws, so
	 * callers treat such platforms as having a single camera.
	 */
	private static int getNumberOfCameras() {
		int n;
		if (getNumberOfCameras != null) {
			try {
				n = (Integer) getNumberOfCameras.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
				n = 1;
			}
			Log.i("camera", "API 9+ -> number of cameras:" + n);
		} else {
			n = 1;
			Log.i("camera", "API <9 -> number of cameras:" + n);
		}
		return n;
	}

	/**
	 * Picks a preview size that fits within the limited width and the full screen height,
	 * preferring area and then closeness to the picture aspect ratio. sizes arrives from
	 * getPreviewSizes in descending area order, so the first size that fits has the largest
	 * fitting area, and later sizes can win only through the ratio rule. If nothing fits, index 0,
	 * the largest size, is returned.
	 */
	private static int findBestSizeIndex(Vector sizes, int screenWidth,
			int screenHeight, Point pictureSize) {
		int bestSizeIndex = 0;
		int bestSizeWithinScreen = 0;
		float pictureRatio = ((float) pictureSize.x)
				/ ((float) pictureSize.y);
		float bestRatio = 0f;
		// Example: width 800 gives 666; width 1280 gives 1066, which the cap lowers to 920.
		int modScreenWidth = screenWidth * 5 / 6;
		if (modScreenWidth > 920) {
			modScreenWidth = 920;
		}
		for (int i = 0; i < sizes.size(); i++) {
			Point size = (Point) sizes.elementAt(i);
			int sizeArea = size.x * size.y;
			float ratio = 0;
			try {
				ratio = ((float) size.x) / ((float) size.y);
			} catch (Exception e) {
			}
			if (size.x <= modScreenWidth && size.y <= screenHeight ) {
				// A larger area wins. A smaller size also wins when the current best ratio is more
				// than 0.05 off the picture ratio and this one is closer. bestRatio starts at 0,
				// so an early close ratio can displace a larger size.
				if ((sizeArea > bestSizeWithinScreen)
						|| ((Math.abs(pictureRatio - bestRatio) > 0.05f) && (Math
								.abs(pictureRatio - bestRatio) > Math
								.abs(pictureRatio - ratio)))) {
					// Example: picture ratio 1.333, width limit 800, height 540, sizes 1280x720,
					// 800x480, 640x480. 1280 is too wide; 800x480 wins on area with ratio 1.667;
					// 640x480 then wins because 0.333 is above 0.05 and larger than its own
					// difference of 0. The result is index 2.
					bestSizeWithinScreen = sizeArea;
					bestSizeIndex = i;
					bestRatio = ratio;
				}
			}
		}
		return bestSizeIndex;
	}

	/**
	 * Releases any camera passed in, then opens the one at chain.selectedIndex: a back-facing
	 * index 0 goes through Camera.open(), any other index through the reflective open(int). A
	 * throw from open(int) falls back to Camera.open(), and when open(int) does not exist the
	 * result is null. Callers must keep the returned camera, because the one passed in has been
	 * released.
	 */
	public static Camera openCamera(Camera camera, EffectChain chain) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			Log.i("camera", "openCamera:cameraStopped");
		}
		if (chain.selectedIndex == 0 && !isFrontFacing(chain.selectedIndex)) {
			camera = Camera.open();
		} else {
			try {
				if (open != null) {
					camera = (Camera) open.invoke(null,
							new Object[] { chain.selectedIndex });

				}
			} catch (Exception e) {
				camera = Camera.open();
			}
		}
		return camera;
	}

	/**
	 * Opens each camera in turn, records its abilities in a CameraConfig added to chain.configs,
	 * and releases it before the next. If the first camera cannot open, the method returns early
	 * with openFailed set and no configs.
	 */
	public static EffectChain queryCameras(Context context, int screenWidth,
			int screenHeight) {
		EffectChain chain = new EffectChain();
		chain.selectedIndex = 0;
		chain.openFailed = false;

		// cameraCount comes from getNumberOfCameras, so it is 1 on platforms without the counting
		// method.
		chain.cameraCount = getNumberOfCameras();

		for (int i = 0; i < chain.cameraCount; i++) {
			CameraConfig config = new CameraConfig();
			Camera camera;
			// A back-facing camera 0 uses the no-argument open and is not mirrored; any other
			// camera is opened by index and gets mirrorRotation = true only when open(int)
			// succeeds.
			if (i == 0 && !isFrontFacing(i)) {
				try {
					camera = Camera.open();
					config.mirrorRotation = false;
				} catch (Exception e) {
					chain.openFailed = true;
					return chain;
				}
			} else {
				try {
					if (open != null) {
						camera = (Camera) open.invoke(null, i);
						config.mirrorRotation = true;
					} else {
						camera = null;
					}
				} catch (Exception e) {
					camera = Camera.open();
				}
			}

			config.hasZoomLabels = isZoomSupported(camera);
			if (config.hasZoomLabels) {
				config.maxZoom = getMaxZoom(camera);
				List zoomRatios = getZoomRatios(camera);
				DecimalFormat format = new DecimalFormat("###.##");
				// There are maxZoom + 1 entries because zoom indexes run from 0 to maxZoom
				// inclusive.
				config.zoomLabels = new String[config.maxZoom + 1];

				for (int j = 0; j < config.maxZoom + 1; j++) {
					if (zoomRatios != null) {
						// Ratios are integer hundredths, formatted with at most two decimals: 100
						// gives 1x, 150 gives 1.5x, 233 gives 2.33x.
						config.zoomLabels[j] = format.format(((Integer) zoomRatios.get(j)) / 100.0) + "x";
					} else {
						// Without ratios the labels stay null and the flag is cleared, so
						// hasZoomLabels tells whether zoomLabels holds text.
						config.hasZoomLabels = false;
					}
				}
			}
			config.pictureSizes = getPictureSizes(camera);
			// Index 0 is the largest picture size, because getPictureSizes orders sizes by
			// descending area.
			config.pictureSizeIndex = 0;

			config.previewSizes = getPreviewSizes(camera);

			config.defaultPreviewSizeIndex = findBestSizeIndex(config.previewSizes,
					screenWidth, screenHeight, config.getPictureSize());
			// The chosen index is stored in both defaultPreviewSizeIndex and previewSizeIndex.
			config.previewSizeIndex = config.defaultPreviewSizeIndex;
			Camera.Parameters parameters;
			config.flashMode = 0;

			parameters = camera.getParameters();
			List flashModes = parameters.getSupportedFlashModes();

			Log.i("camera", "supported flash: " + flashModes);
			// When no flash modes are reported, flash is decided from the system feature flag or
			// the model name. Only camera 0 can use the hardware-service flashlight. That path
			// also sets flashlight, which setFlash reads to choose the service.
			if (flashModes == null) {
				Log.i("camera",
						"Feature " + context.getPackageManager().hasSystemFeature("android.hardware.camera.flash"));
				Log.i("camera", "Build " + Build.MODEL);

				boolean flashSupported = false;
				// Let's know really who has flash
				if (context.getPackageManager().hasSystemFeature(
						"android.hardware.camera.flash")) {
					flashSupported = true;
				} else if (Build.MODEL.contains("X10")) {
					flashSupported = true;
				} else {
					flashSupported = false;
				}
				

				if (flashSupported
						&& iHardwareService_setFlashEnabledMethod != null && i == 0) {
					config.useFlash = true;
					config.flashlight = true;
				} else {
					config.useFlash = false;
				}
				config.flashAuto = false;
				config.flashOn = false;
				config.torch = false;
			} else {
				config.flashOn = containsMode(Camera.Parameters.FLASH_MODE_ON,
						flashModes);
				config.flashAuto = containsMode(
						Camera.Parameters.FLASH_MODE_AUTO, flashModes);
				config.torch = containsMode(
						Camera.Parameters.FLASH_MODE_TORCH, flashModes);
				// On this path useFlash is true when on, auto or torch is reported, and flashlight
				// is not set here, so setFlash uses torch mode or changes nothing.
				if (config.flashOn | config.flashAuto | config.torch) {
					config.useFlash = true;
				} else {
					config.useFlash = false;
				}
			}
			chain.configs.add(config);
			// Each camera is released before the next one is opened, so only one is open at a time
			// during the query.
			camera.release();
		}

		return chain;
	}

	/**
	 * Returns null when the class is absent; other runtime errors are logged and also give null,
	 * which the static block relies on to skip later steps.
	 */
	private static Class loadClass(String className) {
		Class cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// ignore
		} catch (RuntimeException e) {
			Log.w("camera", "Unexpected error while finding class " + className, e);
		}
		return cls;
	}

	/**
	 * Returns null on any access, invocation or runtime failure and logs it; for
	 * InvocationTargetException the underlying cause is logged. A null result cannot be told apart
	 * from a method that returned null.
	 */
	private static Object invokeMethod(Method method, Object object,
			Object[] parameters) {
		Object result = null;
		try {
			result = method.invoke(object, parameters);
		} catch (IllegalAccessException e) {
			Log.w("camera", "Unexpected error while invoking " + method, e);
		} catch (InvocationTargetException e) {
			Log.w("camera", "Unexpected error while invoking " + method,
					e.getCause());
		} catch (RuntimeException e) {
			Log.w("camera", "Unexpected error while invoking " + method, e);
		}
		return result;
	}

	/**
	 * getMethod finds only public methods; the result is null when the method is absent.
	 */
	private static Method findMethod(Class cls, String methodName,
			Class[] parameterTypes) {
		Method method = null;
		try {
			method = cls.getMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
			// ignore
		} catch (RuntimeException e) {
			Log.w("camera", "Unexpected error while finding method " + methodName, e);
		}
		return method;
	}

	/**
	 * Orders sizes by descending area by repeatedly taking the largest remaining entry and
	 * removing it from the list that getSupportedPreviewSizes returned, which leaves that list
	 * empty. On a tie the earlier entry is kept, because only a strictly larger area replaces the
	 * best. Example: 640x480, 1280x720, 320x240 gives 1280x720, 640x480, 320x240.
	 */
	private static Vector getPreviewSizes(Camera camera) {
		Vector sizeList = new Vector();
		List cameraSizes = camera.getParameters().getSupportedPreviewSizes();

		while (!cameraSizes.isEmpty()) {
			int largestSize = 0;
			int largestSizeIndex = 0;
			for (int i = 0; i < cameraSizes.size(); i++) {
				Camera.Size size = (Camera.Size) cameraSizes.get(i);
				if (size.width * size.height > largestSize) {
					largestSize = size.width * size.height;
					largestSizeIndex = i;
				}
			}
			sizeList.add(new Point(
					((Camera.Size) cameraSizes.get(largestSizeIndex)).width,
					((Camera.Size) cameraSizes.get(largestSizeIndex)).height));
			cameraSizes.remove(largestSizeIndex);
		}

		return sizeList;
	}

	/**
	 * Sets a zoom index through the reflective setZoom and writes the parameters back; without the
	 * method nothing happens, and exceptions are swallowed.
	 */
	public static void setZoom(Camera camera, int zoom) {
		Camera.Parameters parameters;

		try {
			if (setZoom != null) {
				parameters = camera.getParameters();
				setZoom.invoke(parameters, zoom);
				camera.setParameters(parameters);
				Log.i("camera", "Set zoom: " + zoom);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses torch mode when torch is set. Otherwise, flashlight selects the hardware-service
	 * flashlight. The parameters are written back in every case.
	 */
	public static void setFlash(CameraConfig config, Camera camera, boolean flash) {
		Camera.Parameters parameters;
		parameters = camera.getParameters();
		if (config.torch) {
			if (flash)
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			else
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if (config.flashlight) {
			if (flash)
				setFlashlight(true);
			else
				setFlashlight(false);
		}
		camera.setParameters(parameters);
	}

	/**
	 * Calls setFlashlightEnabled on the hardware service; with no service it does nothing.
	 */
	private static void setFlashlight(boolean flash) {
		if (iHardwareService != null) {
			invokeMethod(iHardwareService_setFlashEnabledMethod,
					iHardwareService, new Object[] { flash });
		}
	}

	/**
	 * Returns true only when getCameraInfo reports the facing field as front. It returns false
	 * when the method is absent or any reflective step throws, so an unknown camera counts as
	 * back-facing.
	 */
	private static boolean isFrontFacing(int index) {
		boolean frontFacing = true;
		try {
			if (getCameraInfo != null) {
				Class cameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
				Object info;
				info = cameraInfo.newInstance();
				// real API: Camera.getCameraInfo(i, info);
				getCameraInfo.invoke(Camera.class, index, info);

				if (cameraInfo.getField("facing").getInt(info) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontFacing = true;
				} else
					frontFacing = false;
			} else {
				frontFacing = false;
			}
		} catch (Exception e) {

			frontFacing = false;
		}

		return frontFacing;
	}

	private static boolean containsMode(String mode, List modes) {
		return (modes == null) ? false : (modes.indexOf(mode) >= 0);
	}

	/**
	 * Same descending-area ordering as getPreviewSizes, applied to the supported picture sizes.
	 */
	private static Vector getPictureSizes(Camera camera) {
		Vector sizeList = new Vector();
		List cameraSizes = camera.getParameters().getSupportedPictureSizes();

		while (!cameraSizes.isEmpty()) {
			int largestSize = 0;
			int largestSizeIndex = 0;
			for (int i = 0; i < cameraSizes.size(); i++) {
				Camera.Size size = (Camera.Size) cameraSizes.get(i);
				if (size.width * size.height > largestSize) {
					largestSize = size.width * size.height;
					largestSizeIndex = i;
				}
			}
			sizeList.add(new Point(
					((Camera.Size) cameraSizes.get(largestSizeIndex)).width,
					((Camera.Size) cameraSizes.get(largestSizeIndex)).height));
			cameraSizes.remove(largestSizeIndex);
		}

		return sizeList;
	}

	/**
	 * Reports false when the method is absent or throws.
	 */
	private static boolean isZoomSupported(Camera camera) {
		boolean available = false;
		try {
			if (isZoomSupported != null) {
				available = (Boolean) isZoomSupported.invoke(camera
						.getParameters());
			} else {
				available = false;
			}
		} catch (Exception e) {
			available = false;
		}
		Log.i("camera", "zoom available: " + available);
		return available;
	}

	/**
	 * Returns 0 when the method is absent or fails, which queryCameras turns into a one-entry
	 * label array.
	 */
	private static int getMaxZoom(Camera camera) {
		try {
			if (getMaxZoom != null) {
				return (Integer) getMaxZoom.invoke(camera.getParameters());
			}
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * Returns null when the method is unavailable; queryCameras then clears hasZoomLabels.
	 */
	private static List getZoomRatios(Camera camera) {
		try {
			if (getZoomRatios != null) {
				return (List) getZoomRatios.invoke(camera.getParameters());
			}
		} catch (Exception e) {
		}

		return null;
	}

}
