/* Stand-in for the VK SDK's VKUploadImage (see com.vk.sdk.VKSdk): an image to attach to a post. */
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
	public final Bitmap bitmap;
	public final VKImageParameters parameters;

	public VKUploadImage(Bitmap bitmap, VKImageParameters parameters) {
		this.bitmap = bitmap;
		this.parameters = parameters;
	}
}
