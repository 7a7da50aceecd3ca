/*
 * Compresses text to gzip bytes and back as UTF-8, reads the current time in whole seconds from
 * the network clock where the platform offers one, and draws any Drawable into a Bitmap. The
 * methods share no state and can be called in any order; decompress(compress(s)) gives back s.
 */
package com.talrira.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

	/**
	 * Closing the gzip stream before toByteArray writes the final block and the gzip trailer.
	 * Reading the bytes before close would give a cut-off stream that decompress cannot read.
	 */
	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bytes);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return bytes.toByteArray();
	}

	/**
	 * Reads 4096 chars at a time until read returns -1, so input of any length is joined in order.
	 * Input that is not gzip data throws IOException from the GZIPInputStream constructor.
	 */
	public static String decompress(byte[] gzipped) throws IOException {
		Reader reader = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(gzipped)), "UTF-8");
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			text.append(buffer, 0, read);
		}
		reader.close();
		return text.toString();
	}

	/**
	 * Seconds since 1970 from the network time clock, or from the device clock where the
	 * network clock has no fix.
	 */
	public static int getNetworkTime() {
		long millis;
		// currentNetworkTimeClock exists only from API 33, so older devices go straight to the
		// device clock.
		try {
			millis = Build.VERSION.SDK_INT >= 33 ? SystemClock.currentNetworkTimeClock().millis()
					: System.currentTimeMillis();
		} catch (Exception e) {
			// The network clock throws when it has no fix; this falls back to the device clock, so
			// the method always returns a value.
			millis = System.currentTimeMillis();
		}
		// Integer division drops the milliseconds, so 5,999 ms gives 5 seconds.
		return (int) (millis / 1000);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Hands back the drawable's own bitmap, so nothing is drawn for this case.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables with no natural size,
		// such as a plain colour. Math.max turns that into 1, so createBitmap gets a 1x1 size and
		// not a non-positive one, which it rejects.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Sets the bounds to the whole canvas so draw fills the bitmap. Without this the drawable
		// draws into whatever bounds it had before, which may be empty.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
