package com.talrira.fsadsdk.advertising.utils;

import android.content.Context;

/**
 * Finds resources by name, for code that cannot refer to the app's R class.
 */
public class ResourceUtils {
	public static int getResourceIdByName(Context context, String packageName, String type, String name) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * The view id of that name in the app's package, 0 when there is none.
	 */
	public static int getIdAssignedByR(Context context, String name) {
		return getResourceIdByName(context, context.getPackageName(), "id", name);
	}
}
