/*
 * Wrappers over String.split and String.replaceAll that rethrow a bad pattern's
 * PatternSyntaxException as a plain IllegalArgumentException.
 */
package com.tibco.tibrv.config.internal;

import java.util.regex.PatternSyntaxException;

public class RegexpWrapper
{
  public static String[] split( String content, String regexp )
  throws IllegalArgumentException
  {
    try
    {
      return content.split( regexp ) ;
    }
    catch( PatternSyntaxException e )
    {
      // Only the message is kept; the original exception is not attached as the cause.
      throw new IllegalArgumentException( e.getMessage() ) ;
    }
  }

  public static String replaceAll( String content, String regexp, String replacement )
  throws IllegalArgumentException
  {
    try
    {
      return content.replaceAll( regexp, replacement ) ;
    }
    catch( PatternSyntaxException e )
    {
      throw new IllegalArgumentException( e.getMessage() ) ;
    }
  }
}
