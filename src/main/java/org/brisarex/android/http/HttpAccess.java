/*
 * Sends HTTP and HTTPS requests through HttpURLConnection, and SOAP calls through ksoap2, and
 * returns each response body as a string. All settings live in static fields that every call
 * reads, and the setters change them for all later calls. Each request method opens a connection,
 * through an HTTP proxy when USE_PROXY is set, and attaches the stored session id as a cookie. It
 * then writes its body as form fields, multipart parts or JSON, and reads the input stream or the
 * error stream line by line. A 200 reply with a Set-Cookie header updates the shared JSESSIONID
 * through parseSessionId, so later calls of any method reuse that session. HTTPS methods call
 * initSSL before connecting so the socket factory and hostname verifier are in place.
 */
package org.brisarex.android.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.Log;
import org.brisarex.android.util.LogUtil;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 该类基于HTTPURLConnection提供了网络业务请求的基本功能。
 * 访问方式包括http、https、webservice以及文件上传等多种组合访问方式，并均支持基于JSESSIONID的身份认证。
 * https证书校验请参考<code>initSSL()</code>初始化SSLContext。
 * 
 */
public class HttpAccess {

	private static final String TAG = LogUtil.makeLogTag(HttpAccess.class);

	/**
	 * Shared by every request method: set from the Set-Cookie header of a 200 reply and sent back
	 * as a Cookie header. It stays null until the first such reply and nothing here clears it.
	 */
	private static String JSESSIONID = null;// 身份认证唯一标志
	
	/**
	 * Milliseconds; setConnectPollTimeout caps it at 20000.
	 */
	private static int CONNECT_POLL_TIMEOUT = 5 * 1000;// 默认为5s，最大20s
	/**
	 * Connect timeout in milliseconds for every HttpURLConnection, and also the timeout given to
	 * the SOAP transport; setConnectionTimeout caps it at 60000.
	 */
	private static int CONNECTION_TIMEOUT = 10 * 1000;// 默认为10s
	
	/**
	 * Read timeout in milliseconds for each HTTP(S) connection; setSoTimeout caps it at 180000.
	 */
	private static int SO_TIMEOUT = 20 * 1000;// 默认为20S
												

	/** http */
	private static final String Content_Type_x_www_form_urlencoded = "application/x-www-form-urlencoded";
	private static final String Content_Type_application_json = "application/json";

	/** multipart */
	private static final String twoHyphens = "--";
	/**
	 * CRLF ends multipart header lines and is also appended after every response line read, before
	 * the final trim.
	 */
	private static final String lineEnd = "\r\n";
	/**
	 * Declared in the multipart Content-Type header. Each part starts with two hyphens plus this
	 * value, and the body ends with it wrapped in two hyphens on both sides.
	 */
	private static final String boundary = "----AndroidFormBoundary";
	private static final String Content_Type_multipart_form_data = "multipart/form-data";
	private static final String Content_Type_octet_stream = "application/octet-stream";
	/**
	 * Every uploaded file part is labelled with this type, whatever the file actually contains.
	 */
	private static final String Content_Type_image_png = "image/png";

	/** All */
	private static final String CHARSET = "UTF-8";

	private static String TRANSFORMAT = "json";// 返回json格式

	/** default server cert check */
	static boolean IF_VERIFY_CERT = true;

	/**
	 * When true, initSSL puts a certificate read from the app's assets into the key store handed
	 * to the trust manager; otherwise the key store is empty.
	 */
	private static boolean IF_VERIFY_ASSET_CERT = false; // 是否进行getAssets缓存的本地证书验证。
	/**
	 * When true, every HTTP(S) request goes through an HTTP proxy at
	 * PROXY_IP_ADDRESS:PROXY_IP_PORT; doWebService does not use it.
	 */
	private static boolean USE_PROXY = false;// 使用Fiddler抓包工具进行调试。
	private static String PROXY_IP_ADDRESS = "172.17.104.1";
	private static int PROXY_IP_PORT = 8888;

	// http post时上传文件的表单字段名
	private static String UPLOAD_FORM_NAME = "upload_file";

	/** SSL */
	static List mHostNameList = new ArrayList();

	/** WebService */
	private static String NAME_SPACE = "name_space";
	/**
	 * URL given to HttpTransportSE in doWebService; set through setWebserviceWSDL.
	 */
	private static String WEBSERVICE_WSDL = "webservice_wsdl";

	/**
	 * 该方法提供http get请求接口访问，以form格式提交参数，需要请求接口返回json格式。
	 */
	public static String doGet(Context context, String url, Map params) {

		// out is never assigned in this method, so the finally block only closes the reader.
		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;
		HttpURLConnection conn = null;

		try {
			ByteArrayOutputStream query = new ByteArrayOutputStream();
			addFormField(params, new DataOutputStream(query));
			if (query.size() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query.toString();
			}
			URL httpUrl = new URL(url);

			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				conn = (HttpURLConnection) httpUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) httpUrl.openConnection();
			}

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				// Only the stored id is sent; other cookies the server sets are not kept.
				conn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);

			// Redirects are not followed, so a 3xx reply is handled like any other non-200 code.
			conn.setInstanceFollowRedirects(false);

			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "keep-alive");
			// The GET carries no body; this header only labels the request.
			conn.setRequestProperty("Content-Type",
					Content_Type_x_www_form_urlencoded + ";charset="
							+ CHARSET.toUpperCase());
			conn.connect();

			// Any status but 200, including 201 or 204, reads the error stream. When
			// getErrorStream returns null, the reader construction throws, and that ends in the
			// error string.
			if (conn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						conn.getErrorStream(), CHARSET));
			else {
				// The session is refreshed only on a 200 reply; a Set-Cookie header without
				// JSESSIONID leaves the stored id unchanged.
				String cookieVal = conn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			// readLine drops line ends, so each line gets CRLF again; the final trim removes the
			// trailing one.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			// Failures while connecting or reading come back as this fixed string instead of an
			// exception, and any partial body is dropped.
			result = "{result_code:11}";
		} catch (Exception e) {
			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				// A failure while closing a stream escapes as an unchecked exception instead of a
				// result.
				throw new RuntimeException(ex);
			}

			if (conn != null) {
				conn.disconnect();
			}

		}

		// result is set either by the read or by a catch, so trim only strips the trailing CRLF
		// and surrounding whitespace.
		return result.trim();
	}

	/**
	 * 该方法提供http post请求方式进行request json数据格式，需要请求返回json数据格式。
	 */
	public static String doHttpPostByJson(Context context, String url,
			Map params) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpURLConnection conn = null;
		try {
			URL httpUrl = new URL(url);

			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				conn = (HttpURLConnection) httpUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) httpUrl.openConnection();
			}

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);

			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type",
					Content_Type_application_json + ";charset="
							+ CHARSET.toUpperCase());
			conn.connect();

			// The JSON body is streamed after connect has opened the connection.
			out = new DataOutputStream(conn.getOutputStream());

			// 将Map数据结构转为json数据格式
			String jsonParams = null;

			// Rewrites the caller's map in place. String forms of JSON objects or arrays are
			// parsed into Map or List so they serialize nested, and every other value is replaced
			// by its String.valueOf text. E.g. "[1,2]" becomes a list, 5 becomes "5", and null
			// becomes "null".
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String value = String.valueOf(entry.getValue());
				if (value.startsWith("{") && value.endsWith("}")) {
					Map m = JSONUtil.toMap(value);
					params.put((String) entry.getKey(), m);
					continue;
				}
				if (value.startsWith("[") && value.endsWith("]")) {
					List l = JSONUtil.toList(value);
					params.put((String) entry.getKey(), l);
					continue;
				}
				params.put((String) entry.getKey(), value);
			}

			jsonParams = JSONUtil.toJson(params);

			// getBytes uses the platform default charset, which on Android is UTF-8, matching the
			// declared charset.
			byte[] jsonBytes = jsonParams.getBytes();
			out.write(jsonBytes, 0, jsonBytes.length);
			out.flush();

			if (conn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						conn.getErrorStream(), CHARSET));
			else {

				String cookieVal = conn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			// Unlike doGet and doPost, this method prints the stack trace before returning the
			// error string.
			e.printStackTrace();

			result = "{result_code:11}";
		} catch (Exception e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * 该方法提供https post方式进行身份认证以及pure-form访问访问，需要请求接口返回json格式。
	 */
	public static String doHttpsPost(Context context, String url, Map params) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpsURLConnection httpsConn = null;
		try {
			URL httpUrl = new URL(url);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				// The cast requires an https URL; an http URL throws ClassCastException, which
				// ends in the error string.
				httpsConn = (HttpsURLConnection) httpUrl.openConnection(proxy);
			} else {
				httpsConn = (HttpsURLConnection) httpUrl.openConnection();
			}

			/** SSL */
			initSSL(context, httpsConn);

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				httpsConn
						.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			// initSSL has just run, because the socket factory and hostname verifier only take
			// effect if set before connect.
			httpsConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpsConn.setReadTimeout(SO_TIMEOUT);

			httpsConn.setInstanceFollowRedirects(false);

			httpsConn.setDoInput(true);
			httpsConn.setDoOutput(true);
			httpsConn.setUseCaches(false);
			httpsConn.setRequestMethod("POST");
			httpsConn.setRequestProperty("Connection", "keep-alive");
			httpsConn.setRequestProperty("Accept", "application/json");
			httpsConn.setRequestProperty("Content-Type",
					Content_Type_x_www_form_urlencoded + ";charset="
							+ CHARSET.toUpperCase()); // 设置为UTF-8
			httpsConn.connect();

			out = new DataOutputStream(httpsConn.getOutputStream());

			// handle string data
			addFormField(params, out);
			out.flush(); // 需要进行刷新

			if (httpsConn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getErrorStream(), CHARSET));
			else {
				String cookieVal = httpsConn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} catch (Exception e) {
			e.printStackTrace();

			result = "{result_code:11}";

		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (httpsConn != null) {
				httpsConn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * 该方法提供https post方式进行身份认证以及multipart文件上传，需要请求接口返回json格式。
	 */
	public static String doHttpsPost(Context context, String url, Map params,
			File[] file) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpsURLConnection httpsConn = null;
		try {
			URL httpUrl = new URL(url);

			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpsConn = (HttpsURLConnection) httpUrl.openConnection(proxy);
			} else {
				httpsConn = (HttpsURLConnection) httpUrl.openConnection();
			}
			/** SSL */
			initSSL(context, httpsConn);

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				httpsConn
						.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			httpsConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpsConn.setReadTimeout(SO_TIMEOUT);

			httpsConn.setInstanceFollowRedirects(false);

			httpsConn.setDoInput(true);
			httpsConn.setDoOutput(true);

			httpsConn.setRequestMethod("POST");
			httpsConn.setRequestProperty("Connection", "keep-alive");
			httpsConn.setRequestProperty("Accept", "*/*");
			httpsConn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			// The boundary here must match the one written before every part and in the closing
			// line.
			httpsConn.setRequestProperty("Content-Type",
					Content_Type_multipart_form_data + "; boundary="
							+ boundary);

			httpsConn.connect();

			out = new DataOutputStream(httpsConn.getOutputStream());

			// Upload multimedia files
			addImageContent(file, UPLOAD_FORM_NAME, out);

			addFormFieldByMultipart(params, out);

			// end of upload data
			out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// flush pushes the closing boundary line out before the status is read.
			out.flush();

			if (httpsConn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getErrorStream(), CHARSET));
			else {

				String cookieVal = httpsConn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} catch (Exception e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (httpsConn != null) {
				httpsConn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * 该方法提供https post请求方式进行request json数据格式，需要请求返回json数据格式。
	 */
	public static String doHttpsPostByJson(Context context, String url,
			Map params) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpsURLConnection httpsConn = null;
		try {
			URL httpUrl = new URL(url);

			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				httpsConn = (HttpsURLConnection) httpUrl.openConnection(proxy);
			} else {
				httpsConn = (HttpsURLConnection) httpUrl.openConnection();
			}
			/** SSL */
			initSSL(context, httpsConn);

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				httpsConn
						.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			httpsConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpsConn.setReadTimeout(SO_TIMEOUT);

			httpsConn.setInstanceFollowRedirects(false);

			httpsConn.setDoInput(true);
			httpsConn.setDoOutput(true);
			httpsConn.setUseCaches(false);
			httpsConn.setRequestMethod("POST");
			httpsConn.setRequestProperty("Connection", "keep-alive");
			httpsConn.setRequestProperty("Accept", "application/json");
			httpsConn.setRequestProperty("Content-Type",
					Content_Type_application_json + ";charset="
							+ CHARSET.toUpperCase());
			httpsConn.connect();

			out = new DataOutputStream(httpsConn.getOutputStream());

			// 将Map数据结构转为json数据格式
			String jsonParams = null;

			// Same in-place rewriting of the caller's map as in doHttpPostByJson.
			Iterator iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String value = String.valueOf(entry.getValue());
				if (value.startsWith("{") && value.endsWith("}")) {
					Map m = JSONUtil.toMap(value);
					params.put((String) entry.getKey(), m);
					continue;
				}
				if (value.startsWith("[") && value.endsWith("]")) {
					List l = JSONUtil.toList(value);
					params.put((String) entry.getKey(), l);
					continue;
				}
				params.put((String) entry.getKey(), value);
			}

			jsonParams = JSONUtil.toJson(params);

			byte[] jsonBytes = jsonParams.getBytes();
			out.write(jsonBytes, 0, jsonBytes.length);
			out.flush();

			// Same status handling as the other methods: only 200 reads the body and refreshes the
			// session cookie.
			if (httpsConn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getErrorStream(), CHARSET));
			else {

				String cookieVal = httpsConn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						httpsConn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} catch (Exception e) {
			e.printStackTrace();

			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (httpsConn != null) {
				httpsConn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * 该方法提供http post方式进行pure-form访问访问，需要请求接口返回json格式。
	 */
	public static String doPost(Context context, String serverUrl, Map params) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpURLConnection conn = null;
		try {
			URL httpUrl = new URL(serverUrl);

			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				conn = (HttpURLConnection) httpUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) httpUrl.openConnection();
			}

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);

			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type",
					Content_Type_x_www_form_urlencoded + ";charset="
							+ CHARSET.toUpperCase());
			conn.connect();

			out = new DataOutputStream(conn.getOutputStream());

			// Writes params as an x-www-form-urlencoded body; an empty map sends an empty body.
			addFormField(params, out);
			out.flush();

			if (conn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						conn.getErrorStream(), CHARSET));
			else {

				String cookieVal = conn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			result = "{result_code:11}";
		} catch (Exception e) {
			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * 该方法提供http post方式进行multipart表单及文件上传，需要请求接口返回json格式。
	 */
	public static String doPost(Context context, String url, Map params,
			File[] file) {

		DataOutputStream out = null;
		BufferedReader reader = null;
		String result = null;

		HttpURLConnection conn = null;
		try {
			URL httpUrl = new URL(url);
			if (USE_PROXY) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(PROXY_IP_ADDRESS, PROXY_IP_PORT));
				conn = (HttpURLConnection) httpUrl.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) httpUrl.openConnection();
			}

			// 标志第二次访问，需要进行身份重用。
			if (JSESSIONID != null) {
				conn.setRequestProperty("Cookie", "JSESSIONID=" + JSESSIONID);
			}
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SO_TIMEOUT);

			conn.setInstanceFollowRedirects(false);

			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			conn.setRequestProperty("Content-Type",
					Content_Type_multipart_form_data + "; boundary=" + boundary);
			conn.connect();

			out = new DataOutputStream(conn.getOutputStream());

			// Form fields come first, then one part per file, then the closing boundary. A null
			// file array throws inside addImageContent and yields the error string.
			addFormFieldByMultipart(params, out);

			// Upload multimedia files
			addImageContent(file, UPLOAD_FORM_NAME, out);

			// end of upload data
			out.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			out.flush();

			if (conn.getResponseCode() != 200)
				reader = new BufferedReader(new InputStreamReader(
						conn.getErrorStream(), CHARSET));
			else {

				String cookieVal = conn.getHeaderField("Set-Cookie");
				if (cookieVal != null) {
					JSESSIONID = parseSessionId(cookieVal);
				}

				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), CHARSET));
			}

			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append(lineEnd);
			}

			result = sb.toString();

		} catch (IOException e) {
			result = "{result_code:11}";
		} catch (Exception e) {
			result = "{result_code:11}";
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return result.trim();
	}

	/**
	 * WebService 访问协议
	 * 
	 * @param methodName
	 * @param params
	 * @return
	 */
	public static String doWebService(Context context, String methodName,
			Map params) {

		// Builds a SOAP request for methodName in NAME_SPACE, with each remaining parameter added
		// as a string property.
		SoapObject rpc = new SoapObject(NAME_SPACE, methodName);

		// method and wsid entries are removed from the caller's map, as the form helpers also do.
		params.remove("method");
		params.remove("wsid");

		for (Iterator iterator = params.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry element = (Map.Entry) iterator.next();
			rpc.addProperty((String) element.getKey(),
					String.valueOf(element.getValue()));
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.bodyOut = rpc;
		// 设置是否调用的是.NET开发的WebService
		envelope.dotNet = false;
		envelope.setOutputSoapObject(rpc);

		// Timeout is CONNECTION_TIMEOUT; neither the proxy setting nor the session cookie applies
		// to SOAP calls.
		HttpTransportSE transport = new HttpTransportSE(WEBSERVICE_WSDL,
				CONNECTION_TIMEOUT);

		// A null SOAP action is passed to call; any transport or parsing failure returns the fixed
		// error string.
		try {
			// 调用WebService
			transport.call(null, envelope);
		} catch (Exception e) {
			e.printStackTrace();
			return "{result_code:11}";
		}

		// 获取返回的数据（WebService）
		Object object = "";
		// A SOAP fault is only printed; object stays "" so the method returns an empty string.
		try {
			object = envelope.getResponse();
		} catch (SoapFault e) {
			e.printStackTrace();
		}

		String result = object.toString();

		// Every returned SOAP result is logged at error level.
		Log.e("result2" + result);

		// Unlike the HTTP methods, this result is not trimmed.
		return result;

	}

	/**
	 * Splits a Set-Cookie value on ';' and returns the trimmed value of the first JSESSIONID pair;
	 * e.g. "JSESSIONID=ab12; Path=/; HttpOnly" yields "ab12". If no pair is found it returns the
	 * stored id, so callers keep the old session. getHeaderField hands over only one Set-Cookie
	 * value.
	 */
	private static String parseSessionId(String cookieVal) {
		for (String part : cookieVal.split(";")) {
			// Limit 2 keeps any '=' inside the value, e.g. "a=b=c" gives key a and value b=c.
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && "JSESSIONID".equals(kv[0].trim())) {
				return kv[1].trim();
			}
		}
		return JSESSIONID;
	}

	/**
	 * 将参数以x-www-form-urlencoded格式写入输出流
	 * 
	 * @param params
	 * @param out
	 */
	private static void addFormField(Map params, DataOutputStream out) {

		// Removes method and wsid from the caller's map, so they are never sent and are also gone
		// for the caller afterwards.
		params.remove("method");
		params.remove("wsid");

		StringBuilder builder = new StringBuilder();
		try {
			// Each pair becomes key=value joined by '&', with only the value URL-encoded, in the
			// map's iteration order; e.g. {a:"1", b:"x&y"} gives a=1&b=x%26y. An empty map writes
			// nothing.
			if (params != null && params.size() != 0) {

				for (Iterator iterator = params.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry element = (Map.Entry) iterator.next();
					builder.append((String) element.getKey())
							.append("=")
							.append(URLEncoder.encode(
									String.valueOf(element.getValue()), CHARSET));
					builder.append("&");
				}

				// 删除末尾&字符
				builder.deleteCharAt(builder.length() - 1);
			}

			byte[] bytes = builder.toString().getBytes();

			out.write(bytes, 0, bytes.length);

		} catch (IOException e) {
			// Write failures surface as RuntimeException, which the calling request method catches
			// as a generic Exception.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Writes each parameter as a text part: boundary line, Content-Disposition naming the key,
	 * blank line, value, CRLF. E.g. {name:"a"} gives the boundary, the header, an empty line, then
	 * a. No closing boundary is written; the caller adds it after all parts.
	 */
	private static void addFormFieldByMultipart(Map params,
			DataOutputStream out) {

		params.remove("method");
		params.remove("wsid");

		StringBuilder builder = new StringBuilder();
		try {

			if (params != null && params.size() != 0) {

				for (Iterator iterator = params.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry element = (Map.Entry) iterator.next();
					builder.append(twoHyphens).append(boundary).append(lineEnd);
					builder.append(
							"Content-Disposition: form-data; name=\""
									+ (String) element.getKey() + "\""
									+ lineEnd).append(lineEnd);
					builder.append(String.valueOf(element.getValue()))
							.append(lineEnd);
				}
			}

			byte[] bytes = builder.toString().getBytes();
			out.write(bytes, 0, bytes.length);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Writes one part per file under the form name pathName: boundary, Content-Disposition with
	 * the file name, the fixed PNG Content-Type, blank line, raw bytes, then CRLF. An empty array
	 * writes nothing.
	 */
	private static void addImageContent(File[] file, String pathName,
			DataOutputStream outStream) {

		for (File multimedia : file) {
			StringBuilder builder = new StringBuilder();
			builder.append(twoHyphens).append(boundary).append(lineEnd);
			builder.append(
					"Content-Disposition: form-data; name=\"" + pathName
							+ "\"; filename=\"" + multimedia.getName() + "\""
							+ lineEnd).append("Content-Type: " + Content_Type_image_png + lineEnd)
					.append(lineEnd);
			try {
				// writeBytes keeps only the low byte of each char, so header text such as a
				// non-ASCII file name is not sent as UTF-8.
				outStream.writeBytes(builder.toString());

				InputStream imgIn = new FileInputStream(multimedia);
				try {
					// Copies the file in 1024-byte chunks; read returns -1 at end of file, and the
					// last chunk can be shorter.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = imgIn.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					// The file stream is closed even when copying fails.
					imgIn.close();
				}

				// 每一段结束以后需要添加lineEnd
				outStream.writeBytes(lineEnd);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

		}

	}

	/**
	 * SSL证书初始化
	 * 
	 * @param context
	 *            用于读取assets中缓存的本地证书
	 * @param httpsConn
	 * @throws IOException
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	public static void initSSL(Context context, HttpsURLConnection httpsConn)
			throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {

		// The key store for the trust manager holds either the one asset certificate under alias
		// "ca" or nothing.
		KeyStore ks = null;
		if (IF_VERIFY_ASSET_CERT) {

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open("FiddlerRoot.cer");
			Certificate caCert = null;

			try {
				caCert = cf.generateCertificate(caInput);
			} finally {
				caInput.close();
			}

			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initializes an empty key store, which must happen before entries
			// are added or the store is used.
			ks.load(null, null);
			ks.setCertificateEntry("ca", caCert);

		} else {

			ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
		}

		SSLContext sslContext = SSLContext.getInstance("TLS");

		// With verification off, tms stays null and SSLContext.init uses the platform default
		// trust managers; with it on, trust decisions go to TrustSpecialManager built from ks.
		TrustManager[] tms = null;
		if (IF_VERIFY_CERT)
			tms = new TrustManager[] { new TrustSpecialManager(ks) };

		// The verifier is installed in both cases; it defers to the default hostname check only
		// when verification is off.
		MyHostnameVerifier hvn = new MyHostnameVerifier();

		// Null key managers means no client certificate is offered; a null SecureRandom uses the
		// default source.
		sslContext.init(null, tms, null);
		// 设置默认sslFactory
		httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
		httpsConn.setHostnameVerifier(hvn);
	}

	/**
	 * Values above 20000 ms are clamped to 20000; smaller values, including zero or negative ones,
	 * are stored unchanged.
	 */
	public static void setConnectPollTimeout(int timeout) {
		HttpAccess.CONNECT_POLL_TIMEOUT = timeout;

		if (CONNECT_POLL_TIMEOUT > 20 * 1000) {
			CONNECT_POLL_TIMEOUT = 20 * 1000;
		}
	}

	/**
	 * Clamps to 60000 ms; e.g. 90000 is stored as 60000.
	 */
	public static void setConnectionTimeout(int timeout) {
		HttpAccess.CONNECTION_TIMEOUT = timeout;

		if (CONNECTION_TIMEOUT > (60 * 1000)) {
			CONNECTION_TIMEOUT = 60 * 1000;
		}
	}

	/**
	 * Notice:设置地址中不包含https，基于https的访问格式是：server_ip_address:port ,e.g
	 * 10.10.12.123:20001/eas
	 * 
	 * @param mHostNameList
	 */
	public static void setHostNameList(List mHostNameList) {
		// Stores the caller's list itself; MyHostnameVerifier reads it on each check, so later
		// changes to that list take effect.
		HttpAccess.mHostNameList = mHostNameList;
	}

	public static void setNameSpace(String nAME_SPACE) {
		NAME_SPACE = nAME_SPACE;
	}

	public static void setProxyIPAddress(String PROXY_IP_ADDRESS) {
		HttpAccess.PROXY_IP_ADDRESS = PROXY_IP_ADDRESS;
	}

	public static void setProxyIPPort(int PROXY_IP_PORT) {
		HttpAccess.PROXY_IP_PORT = PROXY_IP_PORT;
	}

	/**
	 * Clamps to 180000 ms; smaller values are stored unchanged.
	 */
	public static void setSoTimeout(int timeout) {
		HttpAccess.SO_TIMEOUT = timeout;

		if (SO_TIMEOUT > (180 * 1000)) {
			SO_TIMEOUT = 180 * 1000;
		}
	}

	public static void setUploadFileName(String FORM_NAME) {
		UPLOAD_FORM_NAME = FORM_NAME;
	}

	public static void setUseProxy(boolean PROXY_USED) {
		USE_PROXY = PROXY_USED;
	}

	public static void setVerifyAssetCert(boolean verify) {
		IF_VERIFY_ASSET_CERT = verify;
	}

	/**
	 * Read by initSSL and MyHostnameVerifier on every HTTPS request made afterwards.
	 */
	public static void setVerifyCert(boolean verify) {
		IF_VERIFY_CERT = verify;
	}

	public static void setWebserviceWSDL(String wEBSERVICE_WSDL) {
		WEBSERVICE_WSDL = wEBSERVICE_WSDL;
	}
}
