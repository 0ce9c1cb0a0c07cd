/*
 * Fixed identifiers shared across the app: a subject type, the free lesson id and an app id.
 */
package com.lorratix.app.utils;

public class Constant {
	/**科目类型（课程分类）*/
	public static final String SubjectType1 = "201607301639232601224301";

	public static final String FREE_LESSON_ID = "201703131201518576196927";

	/** 微信 app id */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
