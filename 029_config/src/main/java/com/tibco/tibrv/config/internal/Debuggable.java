/*
 * Base class giving each subclass its own debug switch: the constructor turns debugging on when
 * the com.tibco.tibrv.config.debug system property contains the subclass's simple name, and both
 * debug methods print to standard error with a bracketed class-name prefix only while it is on.
 */
package com.tibco.tibrv.config.internal;

public abstract class Debuggable
{
  private boolean       debug ;
  private boolean       canSendMail ;
  private String        className ;
  private String        prefix ;

  protected Debuggable()
  {
    String              tmpstr ;
    tmpstr = System.getProperty( "com.tibco.tibrv.config.debug" ) ;
    className = getClass().getName() ;
    // Keeps only the simple name, e.g. com.tibco.tibrv.config.internal.SaxWriter gives SaxWriter.
    className = className.substring( className.lastIndexOf( '.' ) + 1 ) ;
    prefix = "[" + className + "] " ;
    // If we enable debug on the command line with
    // -Dcom.tibco.tibrv.config.debug=AdminReportLogger
    // debug is "on"
    if( tmpstr != null && tmpstr.indexOf( className ) != -1 )
    {
      // The match is a substring test, so one property value naming several classes enables each
      // of them.
      debug = true ;
      debug( "Turning debugging on" ) ;
      // Now turn sendMail on if the right jars are present in the classpath
      try
      {
        // canSendMail is set only while debugging is on, and only when both classes load.
        Class.forName( "javax.mail.Session" ) ;
        Class.forName( "javax.activation.MimeType" ) ;
        canSendMail = true ;
      }
      catch( ClassNotFoundException e )
      {
        canSendMail = false ;
      }
    }
    else
    {
      debug = false ;
    }
  }

  public void debug( String s )
  {
    if( debug )
    {
      System.err.println( prefix + s ) ;
    }
  }

  public void debug( Throwable t )
  {
    if( debug )
    {
      StringBuffer          buf = new StringBuffer( prefix ) ;
      StackTraceElement[]   elts ;
      buf.append( t.toString() ).append( "\n" ) ;
      elts = t.getStackTrace() ;
      for( int i = 0 ; i < elts.length ; i ++ )
      {
        buf.append( elts[i].toString() ).append( "\n" ) ;
      }
      System.err.println( buf.toString() ) ;
    }
  }
}
