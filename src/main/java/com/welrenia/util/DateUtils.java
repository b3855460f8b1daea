package com.welrenia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd'T'HH:mm:ss") and as the screens show them.
 */
public class DateUtils {

	/** The server's timestamp pattern, as read by PatUtils.formatDate. */
	public static final String SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/** Display patterns by style: 1 date and time to the second, 2 to the minute, 3 date only. */
	private static final String[] STYLE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** 格式化为 yyyy-MM-dd */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * Reformats a server timestamp in the given style (1, 2 or 3, see STYLE_PATTERNS). Text that
	 * does not parse is returned unchanged.
	 */
	public static String formatTimestamp(int style, String timestamp) {
		Date date = parse(timestamp);
		if (date == null) {
			return timestamp;
		}
		int index = Math.max(1, Math.min(style, STYLE_PATTERNS.length)) - 1;
		return new SimpleDateFormat(STYLE_PATTERNS[index], Locale.CHINA).format(date);
	}

	/** "2015-08-12T14:30:00" gives "2015-08-12 14:30:00". Null stays null. */
	public static String replaceTimeSeparator(String timestamp) {
		return timestamp == null ? null : timestamp.replace('T', ' ');
	}

	/** Parses a server timestamp; null when it is null or does not parse. */
	static Date parse(String timestamp) {
		if (timestamp == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(timestamp);
		} catch (ParseException e) {
			return null;
		}
	}
}
