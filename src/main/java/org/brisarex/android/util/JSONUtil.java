/*
 * Converts between JSON text and plain Maps and Lists with Gson's tree parser. Every reader goes
 * through parse, which turns null, blank or malformed text into null. convert then walks the tree
 * recursively into LinkedHashMap, ArrayList, Boolean, Integer, Long, Double or String, keeping key
 * order. The writers share one Gson; json2map and map2json only forward to toMap and toJson.
 */
package org.brisarex.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map/List 之间的转换.
 * toMap/toList keep nested objects as Map and List; whole numbers come back as Integer or Long, so
 * toString() gives "1000", not "1000.0". toSimpleMap keeps one level: every value is its JSON text
 * (a string value without quotes). Text that is not JSON gives null.
 */
public class JSONUtil {

	/**
	 * serializeNulls writes null map values as null instead of dropping them, and
	 * disableHtmlEscaping keeps characters such as < and = as written.
	 */
	private static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public static Map toMap(String json) {
		JsonElement e = parse(json);
		// Valid JSON of the wrong shape, such as an array here, also gives null.
		return e != null && e.isJsonObject() ? (Map) convert(e) : null;
	}

	public static List toList(String json) {
		JsonElement e = parse(json);
		return e != null && e.isJsonArray() ? (List) convert(e) : null;
	}

	public static Map toSimpleMap(String json) {
		JsonElement e = parse(json);
		if (e == null || !e.isJsonObject()) {
			return null;
		}
		Map map = new LinkedHashMap();
		for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
			JsonElement v = entry.getValue();
			map.put(entry.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return map;
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	/**
	 * 一层的 JSON 对象, 值都写成字符串.
	 */
	public static String toSimpleJson(Map map) {
		Map simple = new LinkedHashMap();
		if (map != null) {
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				Object v = entry.getValue();
				// Keys and values go through String.valueOf, so {n=5, ok=true} becomes
				// {"n":"5","ok":"true"}, while a null value stays JSON null.
				simple.put(String.valueOf(entry.getKey()), v == null ? null : String.valueOf(v));
			}
		}
		return gson.toJson(simple);
	}

	public static Map json2map(String json) {
		return toMap(json);
	}

	public static String map2json(Map map) {
		return toJson(map);
	}

	private static JsonElement parse(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return new JsonParser().parse(json);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object convert(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonObject()) {
			Map map = new LinkedHashMap();
			for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
				map.put(entry.getKey(), convert(entry.getValue()));
			}
			return map;
		}
		if (e.isJsonArray()) {
			List list = new ArrayList();
			for (JsonElement item : (JsonArray) e) {
				list.add(convert(item));
			}
			return list;
		}
		JsonPrimitive p = (JsonPrimitive) e;
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			String text = p.getAsString();
			// Only integer text takes this path: 1000 becomes Integer 1000, 3000000000 does not
			// fit an int and becomes Long, and 1.5 or 1e3 go to getAsDouble instead.
			if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
				long l = p.getAsLong();
				return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
			}
			return p.getAsDouble();
		}
		// Any other primitive is a JSON string.
		return p.getAsString();
	}
}
