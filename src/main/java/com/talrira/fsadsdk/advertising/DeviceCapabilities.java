package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * What the device can do, read once by detectCapabilities and sent along with server requests.
 */
public class DeviceCapabilities {
	private static boolean sDetected = false;
	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;
	private static float sDensity = 0;
	private static String sCpuAbi = "";
	// major version in the upper 16 bits, minor in the lower, e.g. 0x20000 for 2.0
	private static int sGlEsVersion = 0;

	public static void detectCapabilities(Activity activity) {
		if (sDetected) {
			return;
		}
		try {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			sScreenWidth = metrics.widthPixels;
			sScreenHeight = metrics.heightPixels;
			sDensity = metrics.density;
			sCpuAbi = Build.CPU_ABI;
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			sGlEsVersion = am.getDeviceConfigurationInfo().reqGlEsVersion;
			sDetected = true;
		} catch (Exception e) {
			AdUtils.log("Error detecting device capabilities: " + e.getMessage());
		}
	}

	public static String getDeviceCapabilitiesAsRequestParams() {
		return "screen_width=" + sScreenWidth + "&screen_height=" + sScreenHeight + "&density=" + sDensity
				+ "&cpu_abi=" + sCpuAbi + "&gles_version=" + (sGlEsVersion >> 16) + "." + (sGlEsVersion & 0xffff);
	}

	/**
	 * Unity needs an ARMv7 or x86 CPU and OpenGL ES 2.0 or later.
	 */
	public static boolean isUnitySupported() {
		boolean cpu = sCpuAbi.equals("armeabi-v7a") || sCpuAbi.startsWith("x86");
		return cpu && sGlEsVersion >= 0x20000;
	}

	/**
	 * Returns the literals "tablet" (smallest width of 600 dp or more) or "phone", which callers
	 * compare with ==.
	 */
	public static String getDeviceType(Context context) {
		if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
			return "tablet";
		}
		return "phone";
	}
}
