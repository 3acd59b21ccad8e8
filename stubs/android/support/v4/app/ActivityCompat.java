/*
 * Stands in for android.support.v4.app.ActivityCompat of the support library. The support-v4 r7
 * jar (the only support-v4 jar Maven Central serves) has this class without the runtime-permission
 * methods, and no jar on Central has them. This copy is compiled into target/classes, which comes
 * before the r7 jar on the classpath, so it replaces r7's class: it keeps r7's two public methods
 * (r7's own TaskStackBuilder calls startActivities) and adds the permission methods the app
 * calls, each handing on to the framework's Activity method (API 23+).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

	/**
	 * As r7: Activity.invalidateOptionsMenu() from API 11 on; true if it was called.
	 */
	public static boolean invalidateOptionsMenu(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			activity.invalidateOptionsMenu();
			return true;
		}
		return false;
	}

	/**
	 * As r7: Activity.startActivities(Intent[]) from API 11 on; true if it was called.
	 */
	public static boolean startActivities(Activity activity, Intent[] intents) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			activity.startActivities(intents);
			return true;
		}
		return false;
	}

	/**
	 * Activity.requestPermissions(String[], int).
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Unlike the library, which has a fallback below API 23, this always calls the framework
		// method.
		activity.requestPermissions(permissions, requestCode);
	}

	/**
	 * Activity.shouldShowRequestPermissionRationale(String).
	 */
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
