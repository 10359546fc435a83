/*
 * Cuts a square from a bitmap and rounds its corners.
 */
package com.welsanex.candylepu.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtilBase {

	/** The bitmap with its corners rounded by the radius in pixels (a large radius gives a circle). */
	public static Bitmap toRound(Bitmap bitmap, int pixels) {
		// Takes the top-left square; a 200 by 300 bitmap gives a 200 by 200 result.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, size, size);
		// The radius is capped at half the side: with side 200, pixels 150 gives radius 100, which
		// is a full circle.
		float radius = Math.min(pixels, size / 2f);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, making
		// the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, size, size), rect, paint);
		return output;
	}
}
