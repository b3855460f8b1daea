package com.welrenia.util;

import com.welrenia.web.network.ServerConfig;

import java.io.File;

/**
 * App-wide paths and URLs (the permission names are in activity.AppConstants).
 */
public final class AppConstants {

	/** 默认用户头像 */
	public static final String DEFAULT_USER_PIC_URL = "http://" + ServerConfig.host()
			+ "/patonline/file/jpg/usericon_noimage.png";

	/** 应用在外部存储上的数据目录，以"/"结尾 */
	public static final String EXTERNAL_DATA_DIR = Constants.SRCFILEPATH;

	static {
		// Callers create files straight in this directory, so it must exist.
		new File(EXTERNAL_DATA_DIR).mkdirs();
	}

	private AppConstants() {
	}
}
