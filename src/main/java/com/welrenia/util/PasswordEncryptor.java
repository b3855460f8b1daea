package com.welrenia.util;

/**
 * The form in which passwords go to the server: the MD5 hex that FileUtils.md5 gives, so that
 * LoginManager recognises the QQ login key encrypted here.
 */
public class PasswordEncryptor {

	public static String encrypt(String password) {
		return FileUtils.md5(password);
	}
}
