/*
 * Gives random-access reads of a file through one of two back ends chosen once per class load:
 * native JNI calls on Windows, java.io.RandomAccessFile elsewhere. The constructor opens the file,
 * and every later method checks the same static flag to route to the matching back end. On Windows
 * the state is the int handle from jni_open; elsewhere it is the RandomAccessFile. Each call needs
 * a successfully constructed instance.
 */
package COM.TIBCO.hawk.agent.logfilema;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HawkRandomAccessFile
{
  private RandomAccessFile	mFile;
  /**
   * Native handle from jni_open, passed to each jni_ call; stays 0 when not on Windows.
   */
  private int mWindowsFile = 0;

  private static boolean mWindows = false;
      
  static
  {
    //
    // Is this Windows?  If so, then load the JNI DLL.
    //

    String osName = System.getProperty( "os.name" );
    if ( osName.startsWith( "Windows" ) )
    {
      mWindows = true;
      // Loading happens in the static initializer, so on Windows a library that cannot be loaded
      // makes the class itself fail to initialize.
      System.loadLibrary( "HawkRandomAccessFile" );
    }
  }

  public static boolean isWindows()
  {
    return mWindows;
  }

  public HawkRandomAccessFile( String inFileName, String inMode )
    throws IOException, IllegalArgumentException
  {
    mFile = null;
    mWindowsFile = 0;

    if ( isWindows() )
    {
      // An exception from either open propagates, so no instance exists with a half-opened file.
      mWindowsFile = jni_open( inFileName, inMode );
    } else
    {
      mFile = new RandomAccessFile( inFileName, inMode );
    }
  }

  public native int jni_open( String fileName, String mode )
    throws IOException;

  public void close()
    throws IOException
  {
    if ( isWindows() )
      jni_close( mWindowsFile );
    else
      mFile.close();
  }

  public native void jni_close( int aFile )
    throws IOException;
  
  public long length()
  throws IOException
  {
    long rc = 0;

    if ( isWindows() )
      rc = jni_length( mWindowsFile );
    else
      rc = mFile.length();

    return rc;
  }

  public native long jni_length( int file )
  throws IOException;

  public void readFully( byte[] inBuffer )
    throws IOException, EOFException
  {
    if ( isWindows() )
      jni_readFully( mWindowsFile, inBuffer, inBuffer.length );
    else
      mFile.readFully( inBuffer );
  }
    
  public native void jni_readFully( int file, byte[] fileBuffer, int bytes )
    throws IOException, EOFException;

  public long getFilePointer()
    throws IOException
  {
    long rc = 0;

    if ( isWindows() )
      rc = jni_getFilePointer( mWindowsFile );
    else
      rc = mFile.getFilePointer();

    return rc;
  }
    
  public native long jni_getFilePointer( int file )
    throws IOException;

  public void seek( long inPosition )
    throws IOException
  {
    if ( isWindows() )
      jni_seek( mWindowsFile, inPosition );
    else
      mFile.seek( inPosition );
  }
  
  public native void jni_seek( int file, long inPosition )
    throws IOException;
}
