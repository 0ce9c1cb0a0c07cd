/*
 * Packs one remote call into a map of string entries: method, wsid, the method parameters as
 * simple JSON under "param", and, when given, the data list under "datas" and the image list under
 * "images", both as JSON. The wsid and param strings are written to the log.
 */
package org.brisarex.android.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.Log;

public class HttpParameterBuilder {

	/**
	 * 构造post一般参数
	 * @param method 具体方法名称
	 * @param wsid 服务ID
	 * @param methodParam 参数map
	 * @param data 数据集
	 * @param imagesList 图像文件数组
	 * @return 参数map
	 * 
	 */
	public static Map buildParamPairs(String method,String wsid,Map methodParam,
			List data,List imagesList) {		if(method==null||method.equals("")||wsid==null||wsid.equals("")
				||methodParam==null){
			// Thrown when method or wsid is null or empty, or methodParam is null; data and
			// imagesList may be null.
			throw new java.lang.IllegalArgumentException("the [method,wsid,params] is null.");
		}
	
	Map pairs=new HashMap();
	pairs.put("method", method);
	pairs.put("wsid", wsid);
	String param= JSONUtil.toSimpleJson(methodParam);
	pairs.put("param", param);
	Log.i("wsid: "+wsid);
	Log.i("param: "+param);
	// The "datas" and "images" keys are left out entirely when their lists are null.
	if(data!=null){
		String strData= JSONUtil.toJson(data);
		pairs.put("datas", strData);
	}
	if(imagesList!=null){
		pairs.put("images", JSONUtil.toJson(imagesList));
	}
	return pairs;
	
}

}
