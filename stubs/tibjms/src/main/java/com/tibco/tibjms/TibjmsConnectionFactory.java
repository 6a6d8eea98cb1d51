/* Stand-in for the JMS client library's connection factory: hands on to the ActiveMQ client. */
package com.tibco.tibjms;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jakarta.jms.JMSException;

import org.apache.activemq.ActiveMQSslConnectionFactory;

/**
 * Connections to the JMS server of one URL, tcp://host:port or ssl://host:port. For an ssl://
 * URL the SSL environment is read under the names util.SSLHelper stores: ssl_trusted (';'
 * separated certificate files, PEM or DER), ssl_identity (a PKCS12 or JKS key store) with
 * ssl_password, and ssl_verify_host / ssl_verify_hostname set to "disabled".
 */
public class TibjmsConnectionFactory extends ActiveMQSslConnectionFactory
{
    public TibjmsConnectionFactory(String serverUrl, String clientId, Map environment) throws JMSException
    {
	super(brokerUrl(serverUrl, environment));
	setWatchTopicAdvisories(false);
	if (clientId != null)
	    setClientID(clientId);
	if (environment == null || !serverUrl.toLowerCase().startsWith("ssl://"))
	    return;
	try
	{
	    setKeyAndTrustManagers(keyManagers(environment), trustManagers(environment), null);
	}
	catch (Exception e)
	{
	    JMSException je = new JMSException("Invalid SSL parameters: " + e.getMessage());
	    je.setLinkedException(e);
	    je.initCause(e);
	    throw je;
	}
    }

    private static String	brokerUrl(String serverUrl, Map environment)
    {
	if (environment != null && ("disabled".equals(environment.get("ssl_verify_host"))
				    || "disabled".equals(environment.get("ssl_verify_hostname"))))
	    return serverUrl + (serverUrl.indexOf('?') < 0 ? "?" : "&") + "socket.verifyHostName=false";
	return serverUrl;
    }

    private static KeyManager[]	keyManagers(Map environment) throws Exception
    {
	String identity = (String) environment.get("ssl_identity");
	if (identity == null)
	    return null;
	String password = (String) environment.get("ssl_password");
	char[] pw = (password == null) ? new char[0] : password.toCharArray();
	KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	kmf.init(KeyStore.getInstance(new File(identity), pw), pw);
	return kmf.getKeyManagers();
    }

    private static TrustManager[] trustManagers(Map environment) throws Exception
    {
	if ("disabled".equals(environment.get("ssl_verify_host")))
	    return new TrustManager[] { new X509TrustManager()
	    {
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		public X509Certificate[] getAcceptedIssuers()
		{
		    return new X509Certificate[0];
		}
	    } };
	String trusted = (String) environment.get("ssl_trusted");
	if (trusted == null)
	    return null;
	KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
	ks.load(null, null);
	CertificateFactory cf = CertificateFactory.getInstance("X.509");
	int n = 0;
	for (StringTokenizer st = new StringTokenizer(trusted, ";"); st.hasMoreTokens(); )
	{
	    try (InputStream in = new FileInputStream(st.nextToken().trim()))
	    {
		for (Certificate c : cf.generateCertificates(in))
		    ks.setCertificateEntry("trusted" + (n++), c);
	    }
	}
	TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	tmf.init(ks);
	return tmf.getTrustManagers();
    }
}
