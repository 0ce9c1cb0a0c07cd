/*
 * Returns the color value that a color resource id resolves to through the context's resources.
 */
package org.brisarex.android.util;

import android.content.Context;

public class ResourceUtils {

	/**
	 * 资源中定义的颜色值.
	 */
	public static int getColorDef(Context context, int resId) {
		return context.getResources().getColor(resId);
	}
}
