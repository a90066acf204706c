/* Stand-in for the VK SDK's VKImageParameters (see com.vk.sdk.VKSdk): the format of an upload. */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKImageParameters {
	public final Bitmap.CompressFormat format;

	private VKImageParameters(Bitmap.CompressFormat format) {
		this.format = format;
	}

	public static VKImageParameters pngImage() {
		return new VKImageParameters(Bitmap.CompressFormat.PNG);
	}
}
