/*
 * Encodes a string's UTF-8 bytes as Base64 on a single line with no wraps. A null input or an
 * encoding failure both give an empty string.
 */
package com.pelranex.clan.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 编码工具
 * */
public class EncryptUtil {

	/**
	 * BASE64编码(UTF-8，不换行)
	 * @param str
	 * @return 编码后的字符串，str为null时返回""
	 */
	public static String encryptBASE64(String str) {
		if (str == null) {
			return "";
		}
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
}
