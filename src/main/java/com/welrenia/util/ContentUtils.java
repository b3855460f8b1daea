package com.welrenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picking an image from the gallery.
 */
public class ContentUtils {

	/** Request code under which openImagePicker's result comes back to the activity. */
	public static final int REQUEST_PICK_IMAGE = 4;

	/** Opens the gallery; the picked image's Uri returns in onActivityResult with REQUEST_PICK_IMAGE. */
	public static void openImagePicker(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/** The file path of a picked image's Uri, see FileUtils.getPath. */
	public static String getPath(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}
}
