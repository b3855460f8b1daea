package com.welrenia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间显示
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * The time from a server timestamp until now: "刚刚" under a minute, then "n分钟前", "n小时前",
	 * "n天前" up to a week, after that the date. Text that does not parse is returned unchanged.
	 */
	public static String formatPeriod(String timestamp) {
		Date date = DateUtils.parse(timestamp);
		if (date == null) {
			return timestamp;
		}
		long period = System.currentTimeMillis() - date.getTime();
		if (period < MINUTE) {
			return "刚刚";
		} else if (period < HOUR) {
			return period / MINUTE + "分钟前";
		} else if (period < DAY) {
			return period / HOUR + "小时前";
		} else if (period < 7 * DAY) {
			return period / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
