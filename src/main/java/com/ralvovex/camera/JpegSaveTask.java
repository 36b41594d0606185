/*
 * Runs on its own thread and reaches the preview through owner.owner, reading its rotation,
 * selected config, filter and effect choices and cancel flag, and writing back tintU, tintV,
 * jpegRotation, lastPath and savedUri. Pixels pass between the native Image calls as files in the
 * cache directory, and each stage reads the current rawFile path and then points rawFile at its
 * own output.
 */
package com.ralvovex.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.ralvovex.algorithm.Image;
import com.ralvovex.camera2.FileStore;
import com.ralvovex.effects.Effect;
import com.ralvovex.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the jpeg, optionally keeps an unfiltered copy, runs the selected filter and then the
 * selected effect over raw files, re-encodes into the same output path and registers it. Whenever
 * the jpeg cannot be written, or cancelRequested is set at a checkpoint, it restarts the preview
 * and stops without sending message 5.
 */
final class JpegSaveTask implements Runnable {
	/**
	 * Owner of this task.
	 */
	final PictureTakenHandler owner;
	/**
	 * JPEG data.
	 */
	private final byte[] jpegData;
	/**
	 * Construct a new class.
	 * @param owner the owner
	 * @param bytes the jpeg data, may be null
	 */
	JpegSaveTask(PictureTakenHandler owner, final byte[] bytes) {
		this.owner = owner;
		jpegData = bytes;
	}
	/**
	 * Process taken picture.
	 */
	@Override
	public final void run() {
		// With null data nothing is written, but the preview is still restarted and message 5 is
		// still sent unless cancelRequested is set.
		if (jpegData != null) {
			// beginTime feeds the total-time log at the end; fileId names both the main output and
			// the optional "-ori" copy.
			long beginTime = System.currentTimeMillis();
			String fileId = FileStore.createFileName();
			String outputPath =FileStore.getRootPath()+StoragePaths.baseDir+fileId+".jpg";
			// The name is fixed, so each rotated save overwrites the temporary file of the
			// previous one.
			String rotateOutputPath =FileStore.getRootPath()+StoragePaths.cacheDir+"rotated.tmp";
			
			// A write error is printed and ends the save: the preview restarts without message 5.
			try {
				FileOutputStream fos = new FileOutputStream(outputPath);
				try {
					fos.write(jpegData);
				} finally {
					fos.close();
				}
				Log.d("camera", "onPictureTaken - wrote bytes: " + jpegData.length);
			} catch (IOException e) {
				e.printStackTrace();
				owner.owner.restartPreview();
				return;
			}
			Log.d("camera", "onPictureTaken - jpeg");

			// check dimension
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = false;
			options.inJustDecodeBounds = true;
			options.inSampleSize = 1; // control the scale of the bitmap
			// With inJustDecodeBounds only the header is read: outWidth and outHeight are filled
			// in and no bitmap is allocated.
			BitmapFactory.decodeFile(outputPath, options);
			int width = options.outWidth;
			int height = options.outHeight;
			
			if (owner.owner.jpegRotation != 0){
				Log.i("camera", "Rotate image first");
				boolean mirror = owner.owner.profiles.getSelectedConfig().mirrorRotation;
				// The swap is written back into the preview's jpegRotation, so every later
				// rotation test in this run, including the mirror effect flags, sees the swapped
				// value; for example 90 becomes 270, while 180 stays unchanged.
				if (mirror){
					if (owner.owner.jpegRotation == 90)
						owner.owner.jpegRotation = 270;
					else if (owner.owner.jpegRotation == 270)
						owner.owner.jpegRotation = 90;
				}
				Image.JpegToRotatedAngleJpeg(outputPath, rotateOutputPath, width, height, owner.owner.jpegRotation+"");

				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inDither = false;
				options.inJustDecodeBounds = true;
				options.inSampleSize = 1; // control the scale of the bitmap
				// Sizes are read again from the rotated file so that the raw stages use its
				// dimensions, which differ from the captured ones after a quarter turn.
				BitmapFactory.decodeFile(rotateOutputPath, options);

				width = options.outWidth;
				height = options.outHeight;
				
			}

			// These are fixed cache names reused by every save; filters write level2.raw and
			// effects write level3.raw, so each stage reads the output of the one before.
			String rawFile = FileStore.getRootPath()+StoragePaths.cacheDir+"level1.raw";
			String rawFile2 = FileStore.getRootPath()+StoragePaths.cacheDir+"level2.raw";
			String rawFile3 = FileStore.getRootPath()+StoragePaths.cacheDir+"level3.raw";
			String tempRawFile = FileStore.getRootPath()+StoragePaths.cacheDir+"level1Temp.raw";

			// The raw source follows the same rotation test as above: the first jpeg when no turn
			// was made, otherwise the rotated copy.
			if (owner.owner.jpegRotation == 0){
				Image.JpegToRawFile(outputPath, rawFile);
			}else{
				Image.JpegToRawFile(rotateOutputPath, rawFile);
			}
			Log.i("camera", "raw ready");
			
			// keep the unfiltered picture as a separate file
			if (owner.owner.saveOriginal){
				// This cancel check runs only when an original is kept; otherwise the next check
				// is the one after this block.
				if (owner.owner.cancelRequested) {
					owner.owner.restartPreview();
					return;
				}
				owner.owner.setStatusCode(15);

				String originalPath =FileStore.getRootPath()+StoragePaths.baseDir+fileId+"-ori.jpg";

				// Renaming moves the file away; outputPath is passed again to RawToJpegFile at the
				// end, so the main output comes back even when it was the file moved here.
				if (owner.owner.jpegRotation == 0)
					(new File(outputPath)).renameTo(new File(originalPath));
				else
					(new File(rotateOutputPath)).renameTo(new File(originalPath));
				FileStore.insertImage(owner.owner.context, originalPath, "", originalPath, System.currentTimeMillis());
			}
			

			if (owner.owner.cancelRequested) {
				owner.owner.restartPreview();
				return;
			}
			
			owner.owner.setStatusCode(25);

			// apply filter
			Effect option = owner.owner.getSelectedOption(0);
			// A category with no case here, such as 0 or 12, leaves rawFile on level1.raw, so the
			// unfiltered raw goes on to the effect stage.
			switch(option.category){
				case 1:
					Image.NDKFilterCustomRAW(rawFile, rawFile2, width, height, option.values[0], option.values[1], option.values[2]);
					rawFile = rawFile2;
					break;
				case 2:
					Image.NDKFilterMonoRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					break;
				case 3:
					Image.NDKFilterNegativeRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					break;
				case 4:
					// Categories 4 and 5 store fixed tint values in the preview before passing
					// them, so tintU and tintV keep the last tint used.
					owner.owner.tintU = -8;
					owner.owner.tintV = 21;
					Image.NDKFilterColorUVRAW(rawFile, rawFile2, width, height, owner.owner.tintU, owner.owner.tintV, false);
					rawFile = rawFile2;
					break;
				case 5:
					owner.owner.tintU = 19;
					owner.owner.tintV = -73;
					Image.NDKFilterColorUVRAW(rawFile, rawFile2, width, height, owner.owner.tintU, owner.owner.tintV, false);
					rawFile = rawFile2;
					break;
				case 6:
					 Image.NDKFilterOldPhotoRAW(rawFile, rawFile2, width, height);
					 rawFile = rawFile2;
					 break;
				case 7:
					Image.NDKFilterPencilRAW(rawFile, rawFile2, width, height, 1);
					rawFile = rawFile2;
					 break;
				case 8:
					Image.NDKFilterPencilRAW(rawFile, rawFile2, width, height, 2);
					rawFile = rawFile2;
					 break;
				case 9:
					Image.NDKFilterPencilRAW(rawFile, rawFile2, width, height, 3);
					rawFile = rawFile2;
					 break;
				case 10:
					Image.NDKFilterLomoRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					 break;
				case 11:
					Image.NDKFilterThermalRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					 break;
				case 13:
					Image.NDKFilterPencilRAW(rawFile, rawFile2, width, height, 4);
					rawFile = rawFile2;
					 break;
				case 14:
					Image.NDKFilterXrayRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					break;
				case 15:
					Image.NDKFilterOilRAW(rawFile, rawFile2, width, height);
					rawFile = rawFile2;
					break;
				case 16:
					Image.NDKFilterBWRAW(rawFile, rawFile2, width, height, option.values[0]);
					rawFile = rawFile2;
					break;
				case 17:
					Image.NDKFilterColorcropRAW(rawFile, rawFile2, width, height, 0xFF0000);
					rawFile = rawFile2;
					 break;
				case 18:
					Image.NDKFilterColorcropRAW(rawFile, rawFile2, width, height, 0x00FF00);
					rawFile = rawFile2;
					 break;
				case 19:
					Image.NDKFilterColorcropRAW(rawFile, rawFile2, width, height, 0x0000FF);
					rawFile = rawFile2;
					 break;
				case 20:
					// Unlike cases 4 and 5, this tint takes both values from the option and passes
					// true as the last argument.
					Image.NDKFilterColorUVRAW(rawFile, rawFile2, width, height, option.values[0], option.values[1], true);
					rawFile = rawFile2;
					break;
			}
			
			Log.i("camera", "filter raw ready");

			if (owner.owner.cancelRequested) {
				owner.owner.restartPreview();
				return;
			}
			
			owner.owner.setStatusCode(50);

			// apply effects
			option = owner.owner.getSelectedOption(1);
			// Effects read rawFile, which is level2.raw if a filter ran and level1.raw if not; an
			// unmatched category here also leaves rawFile as it is.
			switch(option.category){
			case 1:
				// The stretch effects get the capture-to-preview width ratio as a float, for
				// example 2048/640 = 3.2, and a mode number that differs for each case.
				Image.NDKEffectHorizontalStretchRAW(rawFile, rawFile3, width, height, (float)width/owner.owner.previewWidth, 1, option.values[0]);
				rawFile = rawFile3;
				break;
			case 2:
				Image.NDKEffectHorizontalStretchRAW(rawFile, rawFile3, width, height, (float)width/owner.owner.previewWidth, 2, option.values[0]);
				rawFile = rawFile3;
				break;
			case 3:
				Image.NDKEffectVerticalStretchRAW(rawFile, rawFile3, width, height, (float)width/owner.owner.previewWidth, 3, option.values[0]);
				rawFile = rawFile3;
				break;
			case 4:
				Image.NDKEffectVerticalStretchRAW(rawFile, rawFile3, width, height, (float)width/owner.owner.previewWidth, 4, option.values[0]);
				rawFile = rawFile3;
				break;
			case 5:
				// The flag is true for rotations of 90 or 180 here and of 180 or 270 in the next
				// case, tested on jpegRotation after any mirror swap above.
				Image.NDKEffectMirrorRAW(rawFile, rawFile3, width, height, (owner.owner.jpegRotation == 90 || owner.owner.jpegRotation == 180), 1);
				rawFile = rawFile3;
				break;
			case 6:
				Image.NDKEffectMirrorRAW(rawFile, rawFile3, width, height, (owner.owner.jpegRotation == 180 || owner.owner.jpegRotation == 270), 2);
				rawFile = rawFile3;
				break;
			case 7:
				// This is integer division, unlike the float ratios above: 2048*4/640 = 8192/640
				// truncates to 12.
				Image.NDKEffectPixelationRAW(rawFile, rawFile3, width, height, width*4/owner.owner.previewWidth);
				rawFile = rawFile3;
				break;
			case 9:
				Image.NDKEffectMosaicRAW(rawFile, rawFile3, width, height);
				rawFile = rawFile3;
				break;
			case 15:
				// tempRawFile is an extra working file used only by the blur, sharpen and glow
				// effects.
				Image.NDKEffectBoxblurRAW(rawFile, rawFile3, tempRawFile, width, height, option.values[0]);
				rawFile = rawFile3;
				break;
			case 16:
				Image.NDKEffectSharpRAW(rawFile, rawFile3, tempRawFile, width, height, option.values[0]);
				rawFile = rawFile3;
				break;
			case 17:
				Image.NDKEffectGlowRAW(rawFile, rawFile3, tempRawFile, width, height, option.values[0]);
				rawFile = rawFile3;
				break;
			}
			
			Log.i("camera", "effect raw ready");
			
			if (owner.owner.cancelRequested) {
				owner.owner.restartPreview();
				return;
			}
			
			owner.owner.setStatusCode(75);

			long encodeBeginTime = System.currentTimeMillis();
			// Writes the processed raw back to the same outputPath the capture was first written
			// to.
			Image.RawToJpegFile(rawFile, outputPath, width, height, 90);
			long encodeEndTime = System.currentTimeMillis();

			Log.i("camera", "encoding time ready "+(encodeEndTime - encodeBeginTime));
			Log.i("camera", "image ready "+(encodeEndTime - beginTime));

			// lastPath receives the raw path of the last stage that ran, not the jpeg path;
			// savedUri holds whatever insertImage returns.
			owner.owner.lastPath = rawFile;
			owner.owner.savedUri = FileStore.insertImage(owner.owner.context, outputPath, "", outputPath, System.currentTimeMillis());
		}
		
		// This is also reached with null data; a cancel here still skips status 100 and message 5,
		// while the preview is restarted either way.
		if (owner.owner.cancelRequested) {
			owner.owner.restartPreview();
		} else {
			owner.owner.setStatusCode(100);
			owner.owner.restartPreview();

			Message msg = new Message();
			msg.setTarget(owner.owner.messageHandler);
			msg.what = 5;
			msg.sendToTarget();
		}
	}
}
