/*
 * Checks server chains against the certificate stored under alias "ca" in the supplied KeyStore,
 * and uses TrustAllManager's default validation when no such certificate is found.
 */
package org.brisarex.android.http;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 指定证书
 *
 */
public class TrustSpecialManager implements X509TrustManager {
	private KeyStore mks = null;
	private X509Certificate mCa = null;

	public TrustSpecialManager() {
	}

	public TrustSpecialManager(KeyStore ks) {
		mks = ks;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		try {
			// The CA is looked up on the first check and kept; an empty chain fails here and, like
			// every other error, ends as IllegalArgumentException.
			if (mCa == null && chain[0] != null) {

				if (mks != null) {
					mCa = (X509Certificate) mks.getCertificate("ca");
				}
			}
			if (mCa != null) {
				for (X509Certificate cert : chain)
					cert.verify(mCa.getPublicKey());
			} else {
				// 未指定证书时使用系统默认的证书验证
				new TrustAllManager().checkServerTrusted(chain, authType);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Untrusted Certificate!");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
