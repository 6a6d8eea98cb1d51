package com.tibco.tibrv.config.internal;

import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class SslInitializer
{
  /**
   * Changes JVM-wide HTTPS defaults, which apply to HttpsURLConnection instances created
   * afterwards. Call it before opening connections.
   */
  public static void init()
  {
    // Register the SSL provider from Sun
    Security.addProvider( new Provider() ) ;
    // Create an SSL context for our own trust manager which accepts
    // self-signed certificates
    try
    {
      // First we prepare the trust manager
      TrustManager[]    tmgr = new TrustManager[]
        {
          new X509TrustManagerImpl()
        } ;
      // Exceptions are ignored, so a failure at any step leaves in place whatever defaults were
      // set before it.
      SSLContext        context = SSLContext.getInstance( "TLS" ) ;
      context.init( null, tmgr, null ) ;
      // Now we install the socket factory
      HttpsURLConnection.setDefaultSSLSocketFactory( context.getSocketFactory() ) ;
      // Next we override the hostname verification
      HostnameVerifier  hmgr = new HostnameVerifierImpl() ;
      HttpsURLConnection.setDefaultHostnameVerifier( hmgr ) ;
    }
    catch( Exception ignore )
    {
    }
  }
}
