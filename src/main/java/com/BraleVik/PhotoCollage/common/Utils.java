/*
 * Stateless static helpers for the editors: size formatting, free external storage, memory-bounded
 * bitmap decoding with optional rotation, drawing text to a bitmap, and turning a picked Uri into
 * a file path.
 */
package com.BraleVik.PhotoCollage.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

public class Utils {

	/**
	 * Unit by threshold: 1023 gives "1023 B", 1536 gives "1.5 KB", 3145728 gives "3.0 MB";
	 * String.format uses the default locale, so the decimal mark may be a comma.
	 */
	public static String formatSize(long size) {
		if (size < 1024)
			return size + " B";
		if (size < 1024 * 1024)
			return String.format("%.1f KB", size / 1024.0);
		return String.format("%.1f MB", size / (1024.0 * 1024.0));
	}

	/**
	 * Free bytes as available blocks times block size; the Long getters need API level 18 or
	 * later.
	 */
	public static long GetAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/**
	 * Whole megabytes as a plain integer string.
	 */
	public static String FormatSize2(long size) {
		// Integer division truncates: 1572864 bytes gives "1".
		return String.valueOf(size / (1024 * 1024));
	}

	/**
	 * Decodes the file sampled down so that its longer side is at most nMaxSide (0 keeps the full
	 * size). Returns null when the file can't be read or memory runs out.
	 */
	public static Bitmap getSafeDecodeBitmap(String strPath, int nMaxSide) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strPath, opt);
			// The first pass reads only the header; a non-positive size means the file could not
			// be decoded, so no second pass is made.
			int nLonger = Math.max(opt.outWidth, opt.outHeight);
			if (nLonger <= 0)
				return null;

			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			// Doubles the sample size while the sampled side is over the limit: a 4000 px side
			// with limit 800 goes 1, 2, 4, 8 and decodes near 500 px, which is then kept as it is.
			while (nMaxSide > 0 && nLonger / opt.inSampleSize > nMaxSide)
				opt.inSampleSize *= 2;
			Bitmap bmp = BitmapFactory.decodeFile(strPath, opt);
			if (bmp == null || nMaxSide <= 0)
				return bmp;

			// The loop's integer division can let the decoded side end a pixel over the limit
			// (1601 / 2 passes as 800), so a final scale trims it; fScale >= 1 keeps the bitmap as
			// decoded.
			float fScale = (float) nMaxSide / Math.max(bmp.getWidth(), bmp.getHeight());
			if (fScale >= 1)
				return bmp;
			// Math.max(1, ...) keeps each side at least 1 px, which createScaledBitmap needs.
			return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * fScale)),
					Math.max(1, (int) (bmp.getHeight() * fScale)), true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Decodes as getSafeDecodeBitmap does, then rotates by nDegrees; whole turns, including 0,
	 * return the decoded bitmap unrotated.
	 */
	public static Bitmap getSafeDecodeBitmapWithRotate(String strPath, int nMaxSide, int nDegrees) {
		Bitmap bmp = getSafeDecodeBitmap(strPath, nMaxSide);
		if (bmp == null || nDegrees % 360 == 0)
			return bmp;
		Matrix matrix = new Matrix();
		matrix.postRotate(nDegrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Draws the text in strFontFile from fontContext's assets (the default typeface when it is
	 * empty or won't load) on a clear bitmap just big enough for it.
	 */
	public static Bitmap getFontTextBitmap(Context context, String strText, String strFontFile,
			int nColor, Context fontContext) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(nColor);
		// 60 dp turned into pixels with the screen density, so the text has the same physical size
		// on every screen.
		paint.setTextSize(60 * context.getResources().getDisplayMetrics().density);
		if (strFontFile != null && strFontFile.length() > 0) {
			try {
				paint.setTypeface(Typeface.createFromAsset(fontContext.getAssets(), strFontFile));
			} catch (Exception e) {
				paint.setTypeface(Typeface.DEFAULT);
			}
		}

		// The bitmap is exactly the measured width by descent minus ascent; ascent is negative, so
		// drawing at y = -ascent puts the top of the tallest glyphs at row 0. Empty text still
		// gives a width of 1.
		Paint.FontMetrics fm = paint.getFontMetrics();
		int nWidth = Math.max(1, (int) Math.ceil(paint.measureText(strText)));
		int nHeight = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawText(strText, 0, -fm.ascent, paint);
		return bmp;
	}

	/**
	 * The file path of a picked picture: the media store's DATA column for a content Uri.
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if (!"content".equals(uri.getScheme()))
			return uri.getPath();

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			cursor.close();
		}
	}
}
