/*
 * Decides whether an HTTPS host name is accepted, using HttpAccess's static settings. When
 * verification is off it delegates to the platform default verifier; otherwise it accepts a host
 * only if some entry in mHostNameList contains it as a substring.
 */
package org.brisarex.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 服务器域名认证。
 * <p>
 * Notice:mHostNameList设置地址中不基于https的ip地址，基于https的访问格式是：ip:port,e.g
 * 10.10.12.123:20001/eas
 * 
 */
public class MyHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {

		if (!HttpAccess.IF_VERIFY_CERT)
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);// 使用系统默认校验

		boolean flag = false;
		for (int i = 0; i < HttpAccess.mHostNameList.size(); i++) {
			if (((String) HttpAccess.mHostNameList.get(i)).contains(hostname)) {
				flag = true;
				break;
			}
		}

		return flag;
	}
}
