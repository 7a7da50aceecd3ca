package com.talrira.fsadsdk.advertising.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Calls the url with a GET off the UI thread; the answer is read and dropped.
	 */
	public static void callUrl(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					InputStream in = connection.getInputStream();
					byte[] buffer = new byte[1024];
					while (in.read(buffer) != -1) {
					}
					in.close();
					connection.disconnect();
				} catch (Exception e) {
					AdUtils.log("Error calling " + url + ": " + e.getMessage());
				}
			}
		}.start();
	}
}
