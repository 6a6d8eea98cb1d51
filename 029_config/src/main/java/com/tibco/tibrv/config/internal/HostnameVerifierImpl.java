/*
 * Hostname verifier whose verify method returns true for every hostname and session.
 */
package com.tibco.tibrv.config.internal;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class HostnameVerifierImpl implements HostnameVerifier
{
  public boolean verify( String urlHostname, SSLSession session )
  {
    return true ;
  }
}
