package com.welrenia.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese names into lower-case pinyin for sorting and searching, e.g. "张三" gives
 * "zhangsan". Other characters are kept as they are. Full pinyin comes from the platform's ICU
 * transliterator (Android 10 and later); without it each Chinese character gives only its initial
 * letter, found from its GB2312 code, since level-1 GB2312 characters are ordered by pinyin.
 */
public class CharacterParser {

	private static CharacterParser instance = null;

	/** GB2312 zone-position codes where the initials a..z begin (i, u, v begin no syllable). */
	private static final int[] INITIAL_CODES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

	/** Han-Latin transliterator, or null where the platform has none. */
	private Object transliterator;

	private CharacterParser() {
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				transliterator = android.icu.text.Transliterator
						.getInstance("Han-Latin/Names; Latin-ASCII; Any-Lower");
			} catch (Throwable e) {
				LogUtil.warnThrowable("CharacterParser", e);
			}
		}
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** The pinyin of text without spaces, e.g. "李四abc" gives "lisiabc"; null stays null. */
	public String toPinyin(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder pinyin = new StringBuilder();
		if (transliterator != null) {
			// Each Chinese character becomes a separate syllable; the spaces between them are dropped.
			String latin = ((android.icu.text.Transliterator) transliterator).transliterate(text);
			for (int i = 0; i < latin.length(); i++) {
				if (!Character.isWhitespace(latin.charAt(i))) {
					pinyin.append(latin.charAt(i));
				}
			}
			return pinyin.toString();
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char initial = c < 128 ? 0 : initialOf(c);
			pinyin.append(initial != 0 ? initial : c);
		}
		return pinyin.toString();
	}

	/** Same as toPinyin. */
	public String getPinyin(String text) {
		return toPinyin(text);
	}

	/** Initial letter of a level-1 GB2312 character, else 0. */
	private static char initialOf(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < INITIALS.length(); i++) {
			if (code >= INITIAL_CODES[i] && code < INITIAL_CODES[i + 1]) {
				return INITIALS.charAt(i);
			}
		}
		return 0;
	}
}
