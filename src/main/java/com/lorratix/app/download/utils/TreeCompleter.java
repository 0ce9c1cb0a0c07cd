/*
 * Orders DownloadKey objects by createTime ascending, using Long.compare so large time differences
 * cannot overflow an int.
 */
package com.lorratix.app.download.utils;

import com.lorratix.app.download.utils.dbcontrol.bean.DownloadKey;

import java.util.Comparator;

public class TreeCompleter implements Comparator<DownloadKey> {

	@Override
	public int compare(DownloadKey lhs, DownloadKey rhs) {
		return Long.compare(lhs.createTime, rhs.createTime);
	}

}
