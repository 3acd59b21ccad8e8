/*
 * Stands in for android.support.v4.content.PermissionChecker of the support library, which the
 * support-v4 r7 jar (the only support-v4 jar Maven Central serves) lacks, and which no jar on
 * Central provides. Only the method the app calls, handing on to the framework's
 * Context.checkSelfPermission(String) (API 23+).
 */
package android.support.v4.content;

import android.content.Context;

public final class PermissionChecker {

	private PermissionChecker() {
	}

	/**
	 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app's process.
	 */
	public static int checkSelfPermission(Context context, String permission) {
		// Skips the library's app-op check.
		return context.checkSelfPermission(permission);
	}
}
