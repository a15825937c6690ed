/*
 * Loads a picture file at a reduced size and clips it to rounded corners.
 */
package com.soltazo.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Picture helpers.
 */
public class ImageUtils {

	/** The most pixels a picture is loaded with (压缩, compression); larger ones are sampled down. */
	public static int yasuo = 480 * 480;

	/**
	 * The picture file, sampled down to at most yasuo pixels, with rounded corners (radius a tenth
	 * of its shorter side). Null when the file is no picture.
	 */
	public static Bitmap getRoundCornerBitMap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the picture's size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until the sampled picture fits, so 1920x1080 goes from 1 to 2 to
		// 4, giving 480x270 = 129,600 pixels, under 230,400. The long cast keeps the product from
		// overflowing.
		while ((long) (options.outWidth / sample) * (options.outHeight / sample) > yasuo) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawRoundRect(rect, radius, radius, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was drawn, which cuts off the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// Only the new rounded copy is returned, so the sampled source is recycled.
		bitmap.recycle();
		return output;
	}
}
