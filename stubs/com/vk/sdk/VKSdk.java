/*
 * Stand-in for the VK SDK's VKSdk: only com.vk:androidsdk 1.6.5 and later are served, with another API.
 * It keeps the session in the app's preferences. VK's login screen is not rebuilt: authorize() asks
 * the VK app for it by intent, and VKUIHelper.onActivityResult takes the reply.
 */
package com.vk.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

public class VKSdk {
	public static final String ACTION_LOGIN = "com.vkontakte.android.action.SDK_AUTH";
	public static final int REQUEST_LOGIN = 282;
	private static VKSdkListener listener;
	private static String appId;
	/** One login at a time: an expired session may be reported and asked for again in one go. */
	private static boolean loginPending;

	public static void initialize(VKSdkListener sdkListener, String vkAppId) {
		listener = sdkListener;
		appId = vkAppId;
		loginPending = false;
	}

	/** True when a stored session is there and has not expired; an expired one is reported. */
	public static boolean wakeUpSession() {
		SharedPreferences prefs = preferences();
		String token = prefs.getString("access_token", null);
		if (token == null) return false;
		VKAccessToken accessToken = new VKAccessToken(token, prefs.getInt("expires_in", 0), prefs.getLong("created", 0));
		if (accessToken.isExpired()) {
			listener.onTokenExpired(accessToken);
			return false;
		}
		return true;
	}

	/** Asks VK's login for a token with the given scope; the reply comes to VKUIHelper.onActivityResult. */
	public static void authorize(String... scope) {
		if (loginPending) return;
		loginPending = true;
		Intent intent = new Intent(ACTION_LOGIN).putExtra("client_id", appId).putExtra("scope", TextUtils.join(",", scope));
		try {
			VKUIHelper.getTopActivity().startActivityForResult(intent, REQUEST_LOGIN);
		} catch (ActivityNotFoundException e) {
			loginPending = false;
			listener.onAccessDenied(new VKError(VKError.VK_CANCELED));
		}
	}

	static void onLoginResult(boolean ok, Intent data) {
		loginPending = false;
		String token = data == null ? null : data.getStringExtra("access_token");
		if (!ok || token == null) {
			listener.onAccessDenied(new VKError(VKError.VK_CANCELED));
			return;
		}
		String expiresIn = data.getStringExtra("expires_in");
		VKAccessToken accessToken = new VKAccessToken(token, expiresIn == null ? 0 : Integer.parseInt(expiresIn), System.currentTimeMillis());
		preferences().edit().putString("access_token", token).putInt("expires_in", accessToken.expiresIn)
				.putLong("created", accessToken.created).commit();
		listener.onReceiveNewToken(accessToken);
	}

	private static SharedPreferences preferences() {
		return VKUIHelper.getTopActivity().getSharedPreferences("vk_sdk", Context.MODE_PRIVATE);
	}
}
