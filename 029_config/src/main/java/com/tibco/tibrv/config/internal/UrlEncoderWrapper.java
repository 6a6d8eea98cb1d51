/*
 * Percent-encodes a string in form-URL style using UTF-8, e.g. "a b&c" becomes "a+b%26c".
 */
package com.tibco.tibrv.config.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoderWrapper
{
  public static String encode( String in )
  throws UnsupportedEncodingException
  {
    return URLEncoder.encode( in, "UTF-8" ) ;
  }
}
