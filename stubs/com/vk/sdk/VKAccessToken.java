/* Stand-in for the VK SDK's VKAccessToken (see VKSdk): a token with its lifetime. */
package com.vk.sdk;

public class VKAccessToken {
	public final String accessToken;
	/** Lifetime in seconds; 0 never expires. */
	public final int expiresIn;
	public final long created;

	public VKAccessToken(String accessToken, int expiresIn, long created) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.created = created;
	}

	public boolean isExpired() {
		return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
	}
}
