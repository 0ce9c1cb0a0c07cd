/*
 * Used as an uncaught exception handler, it ends the process with status 0 and drops the
 * throwable.
 */
package com.lorratix.app.utils;

public class  CrashUtils implements Thread.UncaughtExceptionHandler{

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		System.exit(0);
	}

}
