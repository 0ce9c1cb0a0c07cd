/*
 * Builds a log tag from a fixed prefix plus a class's simple name, cut to its first 23 characters
 * when longer.
 */
package org.brisarex.android.util;

/**
 * 日志标签.
 */
public class LogUtil {

	private static final String LOG_PREFIX = "brisarex_";
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}
}
