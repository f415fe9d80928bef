/*
 * Joins the strings with the separator through TextUtils.join; an empty list gives "".
 */
package com.obrifen.atm.util;

import android.text.TextUtils;

import java.util.List;

public class StringUtil {

	public static String join(List<String> strings, String separator) {
		return TextUtils.join(separator, strings);
	}
}
