package com.ralvovex.camera;

import android.graphics.Point;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Value holder for one camera setup; getters fall back rather than throw when the size lists or
 * indexes are unset.
 */
public final class CameraConfig {
	public int maxZoom;
	/** Index of the selected zoom label. */
	public int zoomIndex;
	/** Text values of the zoom levels. */
	public String[] zoomLabels;
	/** Whether zoomLabels is used for the zoom label. */
	public boolean hasZoomLabels;
	public boolean useFlash;
	public boolean torch;
	public boolean flashlight;
	public boolean flashAuto;
	public boolean flashOn;
	/** Preview camera, supported preview sizes as points. */
	public Vector previewSizes;
	/** Preview camera, current index of the used preview size. */
	public int previewSizeIndex;
	public int defaultPreviewSizeIndex;
	/** Picture camera, supported picture sizes as points. */
	public Vector pictureSizes;
	/** Picture camera, index of the used picture size in pictureSizes. */
	public int pictureSizeIndex;
	/** Whether a jpeg rotation of 90 or 270 degrees is swapped when saving. */
	public boolean mirrorRotation;
	public int flashMode;
	
	public CameraConfig(){
	}
	
	/**
	 * Returns (0,0) when previewSizes is null or previewSizeIndex is out of range, because any
	 * exception from the lookup is swallowed.
	 */
	public final Point getPreviewSize() {
		Point ret = new Point(0, 0);
		try {
			ret = (Point)previewSizes.elementAt(previewSizeIndex);
		} catch (Exception e) {}
		return ret;
	}
	
	/**
	 * Same fallback as getPreviewSize: (0,0) for a null pictureSizes or a bad pictureSizeIndex.
	 */
	public final Point getPictureSize() {
		Point ret = new Point(0, 0);
		try {
			ret = (Point)pictureSizes.elementAt(pictureSizeIndex);
		} catch (Exception e) {}
		return ret;
	}

	public final String getZoomLabel() {
		String ret;
		// Without labels the result is always "1x" and zoomIndex is not read; with labels,
		// zoomIndex must lie within zoomLabels.
		if (hasZoomLabels) {
			ret = zoomLabels[zoomIndex];
		} else {
			DecimalFormat formatter = new DecimalFormat("###.##");
			ret = formatter.format(1f)+"x";
		}
		return ret;
	}

}
