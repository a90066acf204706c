/* Stand-in for the VK SDK's VKUIHelper (see VKSdk): keeps the current activity and takes the login's reply. */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
	private static Activity topActivity;

	public static void onCreate(Activity activity) {
		topActivity = activity;
	}

	public static void onResume(Activity activity) {
		topActivity = activity;
	}

	public static void onDestroy(Activity activity) {
		if (topActivity == activity) topActivity = null;
	}

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VKSdk.REQUEST_LOGIN) VKSdk.onLoginResult(resultCode == Activity.RESULT_OK, data);
	}
}
