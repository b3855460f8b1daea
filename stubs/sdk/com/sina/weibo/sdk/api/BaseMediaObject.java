// Stand-in for the Sina Weibo SDK: the base of a shared media object (id, title, description, thumbnail, link).
package com.sina.weibo.sdk.api;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		if (bitmap == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
