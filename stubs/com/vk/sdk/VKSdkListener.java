/* Stand-in for the VK SDK's VKSdkListener (see VKSdk): the calls VKSdk makes about the session. */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKSdkListener {
	void onCaptchaError(VKError captchaError);
	void onTokenExpired(VKAccessToken expiredToken);
	void onAccessDenied(VKError authorizationError);
	void onReceiveNewToken(VKAccessToken newToken);
	void onAcceptUserToken(VKAccessToken token);
}
