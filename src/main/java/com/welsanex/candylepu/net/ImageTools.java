/*
 * Scales bitmaps, and saves or deletes picture files in a directory.
 */
package com.welsanex.candylepu.net;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// filter true smooths the result; the aspect ratio is not kept, so the caller picks both
		// sizes.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Saves the bitmap as path/photoName.png. */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		// Creates any missing folders; the outcome is not checked, and a failure shows up as an
		// IOException when the file is opened.
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, photoName + ".png"));
			// PNG is lossless, so the quality value 100 does not change the output.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deletePhotoAtPathAndName(String path, String fileName) {
		// fileName must include its extension, because savePhotoToSDCard appends .png itself.
		new File(path, fileName).delete();
	}
}
