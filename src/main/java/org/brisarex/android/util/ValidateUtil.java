/*
 * Checks an EditText's trimmed text against whole-string regular expressions.
 */
package org.brisarex.android.util;

import android.widget.EditText;

/**
 * 输入校验.
 */
public class ValidateUtil {

	/**
	 * 11 位, 以 1 开头的手机号.
	 */
	public static boolean isMobileNumber(EditText input) {
		// matches must cover the whole text: a 1 then exactly ten digits, so 13800000001 passes
		// and 1380000000 fails.
		return input.getText().toString().trim().matches("1\\d{10}");
	}

	/**
	 * 只含数字, 不带 +86 之类的符号.
	 */
	public static boolean isMobileUnsigned(EditText input) {
		return input.getText().toString().trim().matches("\\d+");
	}
}
