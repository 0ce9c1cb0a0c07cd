/*
 * Validates certificate chains with the platform's default X509 trust manager, loaded from the
 * system trust store, and reports any rejection as an unchecked IllegalArgumentException whose
 * cause is the original CertificateException.
 */
package org.brisarex.android.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的证书验证
 *
 */
public class TrustAllManager implements X509TrustManager
{
	/**
	 * Resolved once per instance; a lookup failure surfaces from the constructor as
	 * IllegalStateException.
	 */
	private final X509TrustManager mDefault = defaultTrustManager();

	private static X509TrustManager defaultTrustManager()
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system default trust store; the first
			// X509TrustManager it offers is used.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers())
			{
				if (tm instanceof X509TrustManager)
				{
					return (X509TrustManager) tm;
				}
			}
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	{
		try
		{
			mDefault.checkClientTrusted(chain, authType);
		}
		catch (CertificateException e)
		{
			throw new IllegalArgumentException("Untrusted Certificate!", e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
	{
		try
		{
			mDefault.checkServerTrusted(chain, authType);
		}
		catch (CertificateException e)
		{
			throw new IllegalArgumentException("Untrusted Certificate!", e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return mDefault.getAcceptedIssuers();
	}

}
