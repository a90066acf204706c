/*
 * Stand-in for the VK SDK's VKShareDialog (see com.vk.sdk.VKSdk): shows the post's text, link and images.
 * VK's wall is not rebuilt, so Send posts nothing and reports post 0.
 */
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {
	public interface VKShareDialogListener {
		void onVkShareComplete(int postId);
		void onVkShareCancel();
	}
	private VKUploadImage[] images = new VKUploadImage[0];
	private CharSequence text = "";
	private String linkTitle = "";
	private String link = "";
	private VKShareDialogListener listener;

	public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
		this.images = images;
		return this;
	}

	public VKShareDialog setText(CharSequence text) {
		this.text = text;
		return this;
	}

	public VKShareDialog setAttachmentLink(String linkTitle, String link) {
		this.linkTitle = linkTitle;
		this.link = link;
		return this;
	}

	public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(getActivity());
		textView.setText(text + "\n" + linkTitle + "\n" + link);
		content.addView(textView);
		for (VKUploadImage image : images) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageBitmap(image.bitmap);
			content.addView(imageView);
		}
		return new AlertDialog.Builder(getActivity()).setView(content)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike the VK SDK, whose dialog uploads the attached images and posts to
						// the wall before reporting the new post's id, this stub sends no request
						// and reports 0 at once.
						if (listener != null) listener.onVkShareComplete(0);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) listener.onVkShareCancel();
					}
				}).create();
	}
}
