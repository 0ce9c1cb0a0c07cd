/*
 * Keys and request and result codes for passing a lesson payment outcome between activities.
 */
package com.lorratix.app.utils;

public class CommonConstants {
	public static final String PAY_LESSON_RESULT_KEY = "pay_lesson_result_key";

	/**
	 * The result codes follow the request code, with one each for success, failure and cancel.
	 */
	public static final int REQUEST_CODE_PAY_LESSON = 11000;
	public static final int RESULT_CODE_PAY_LESSON_SUC = 11001;
	public static final int RESULT_CODE_PAY_LESSON_FAILED = 11002;
	public static final int RESULT_CODE_PAY_LESSON_CANCEL = 11003;
}
