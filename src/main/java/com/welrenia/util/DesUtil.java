/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding, taking the key as
 * a hex string. encrypt returns Base64 text and decrypt expects Base64 input. Both build the key
 * through createDesKey, which parses the hex with hexToBytes. Text is converted with the platform
 * default charset in both directions.
 */
package com.welrenia.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil
{
    public final static String DES	= "DES";
    public final static String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * Reads two characters per byte, high nibble first, so "1f" gives 0x1F; a trailing odd
	 * character is ignored because the length is halved by integer division.
	 */
	public static byte[] hexToBytes(String str) {
		byte[] buffer = new byte[str.length() / 2];
		int pos = 0;
		for (int i = 0; i < buffer.length; i++) {
			char high = str.charAt(pos++);
			char low = str.charAt(pos++);
			buffer[i] = (byte) (hexCharToValue(high) << 4 | hexCharToValue(low));
		}
		return buffer;
	}

	/**
	 * 加密
	 *
	 * @param data 需要加密的数据
	 * @param keySrc 密钥
	 *
	 * @return 加密后的base64字符串
	 */
    public static String encrypt(String data, String keySrc) throws Exception
    {
        SecretKey key = createDesKey(keySrc);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
        byte[] datas = cipher.doFinal(data.getBytes());
        
		for (int i = 0; i < datas.length; i++)
		{
			System.out.print(datas[i] + " ");
		}
		System.out.println();

        return Base64.encodeToString(datas, Base64.DEFAULT);
    }

    /**
	 * 解密
	 *
	 * @param data 需要解密的数据
	 * @param keySrc 密钥
	 *
	 * @return 解密后的字符串
	 */
    public static String decrypt(String data, String keySrc) throws Exception
    {
        SecretKey key = createDesKey(keySrc);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] datas = null;
		// Base64.DEFAULT decoding skips the line breaks that encrypt's DEFAULT encoding inserts.
		datas = Base64.decode(data, Base64.DEFAULT);
		byte[] derypteddata = cipher.doFinal(datas);

		return new String(derypteddata);
    }

    /**
	 * 创建DesKey
	 *
	 * @param keySrc 十六进制密钥字符串
	 *
	 * @return javax.crypto.SecretKey
	 */
    private static SecretKey createDesKey(String keySrc) throws Exception
    {
        SecretKey key = null;
        byte[] srcData = hexToBytes(keySrc);
        
		// DESKeySpec uses the first 8 bytes, so the hex key needs at least 16 characters or an
		// InvalidKeyException is thrown.
		DESKeySpec keySpec = new DESKeySpec(srcData);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		key = keyFactory.generateSecret(keySpec);

        return key;
    }

	private static int hexCharToValue(char ch)
	{
		int value = 0;

		// Letters count from 'a' or 'A' and other characters from '0'. The mask keeps the low four
		// bits, so 'f' gives 15 and '9' gives 9.
		value =
				(
						ch >= 'a' ? ( int ) ( ch - 'a' + 10 ) :
								ch >= 'A' ? ( int ) ( ch - 'A' + 10 ) :
										( int ) ( ch - '0' )
				) & 0x0f;
		return value;
	}
}
