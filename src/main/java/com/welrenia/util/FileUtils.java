/*
 * Hashes strings with MD5, turns booleans into the server's "1"/"0" flags, and resolves the Uri of
 * a picked image to a file path. getPath chooses a case by the Uri's scheme and authority, and for
 * content Uris it reads the path from the provider's DATA column through queryDataColumn, which
 * gives null on any failure.
 */
package com.welrenia.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件与字符串工具
 */
public class FileUtils {

	/** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first; the mask drops the sign the
				// shift keeps, so 0xAB (byte -85) gives 'a' then 'b'.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so both exceptions are wrapped
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** true gives "1", false gives "0", as the server's flag parameters expect. */
	public static String toFlagOneOrZero(boolean flag) {
		return flag ? "1" : "0";
	}

	/**
	 * The file-system path of an image picked from the gallery: file:// URIs, the media store's
	 * content:// URIs and, from KitKat on, the documents provider's URIs. Null when none is found.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// "image:173" splits into {"image", "173"}: the type, then the id.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// e.g. "primary:DCIM/a.jpg"
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				if (docId.startsWith("raw:")) {
					// Drops the four-character "raw:" prefix; the path follows it directly.
					return docId.substring(4);
				}
				Uri contentUri;
				try {
					// A numeric id is appended to the public downloads Uri; an id that is not a
					// number gives null.
					contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				} catch (NumberFormatException e) {
					return null;
				}
				return queryDataColumn(context, contentUri, null, null);
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// e.g. "image:173"
				Uri contentUri;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					// Any type other than video or audio, such as "image", is looked up among
					// images.
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				// A provider without a DATA column throws IllegalArgumentException here, which the
				// catch below turns into null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (RuntimeException e) {
			LogUtil.warnThrowable("FileUtils", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
