package com.tibco.tibrv.config.internal;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager accepting the self-signed certificates the daemons present on HTTPS.
 */
class X509TrustManagerImpl implements X509TrustManager
{
  public void checkClientTrusted( X509Certificate[] chain, String authType )
  {
  }

  public void checkServerTrusted( X509Certificate[] chain, String authType )
  {
  }

  /**
   * No issuers are listed, so a peer gets no hint of which authorities are accepted.
   */
  public X509Certificate[] getAcceptedIssuers()
  {
    return new X509Certificate[0] ;
  }
}
