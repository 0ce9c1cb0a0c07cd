/*
 * Returns a random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package org.brisarex.android.util;

import java.util.UUID;

public class UUIDUtils {

	/**
	 * 32 位, 不带横线.
	 */
	public static String createUUId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
