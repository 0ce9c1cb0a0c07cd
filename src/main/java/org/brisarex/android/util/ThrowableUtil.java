/*
 * Follows a throwable's cause chain to its deepest cause and returns that cause's message, or its
 * toString when the message is null.
 */
package org.brisarex.android.util;

public class ThrowableUtil {

	/**
	 * 最底层原因的信息.
	 */
	public static String getCauseMessage(Throwable t) {
		Throwable cause = t;
		// Stopping when a cause is itself prevents looping forever on a self-referencing chain.
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}
}
