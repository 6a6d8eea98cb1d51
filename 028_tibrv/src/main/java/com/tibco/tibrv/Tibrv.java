package com.tibco.tibrv;

import java.io.UnsupportedEncodingException;

/**
 * Initializes the Java API for TIB/RendezvousTM . 
 * Includes functions for opening and closing Java API, 
 * and configuring Java API.
 */
public class Tibrv
{
    private static int	VERSION_MAJOR	= TibrvId.version_major;
    private static int	VERSION_MINOR	= TibrvId.version_minor;
    private static int	VERSION_UPDATE	= TibrvId.version_update;
    private static String	VERSION_STRING = TibrvId.version;
    static final int	TIBRV_SEND_SUBJECT_USER_MAX = 194;
    static final int	TIBRV_REPLY_SUBJECT_USER_MAX = 199;
    static final int	MAX_FIELDNAME_LEN = 252;
    static final int	MAX_ID_VALUE = 65535;		

    static final String ERR_NULL_PARAM = "Null parameter";

    static final String ERR_DEPRECATED = "Deprecated feature";

    private static TibrvProcessTransport tibrvProcessTransport = null;

								// library isn't yet loaded
    private static boolean isLibraryLoaded = false;

								// single object for synchronization
    private static Object lock = new Object();

    /**
     *  	Implementation type for connecting to TIB/RV daemon
     *  	and work with the Rendezvous transport.
     */
    public static final int IMPL_SELECT = 0;

    /**
     *  	No support for Java implementation.
     *  	Will throw an exception if specified.
     */
    public static final int IMPL_JAVA = 1;

    /**
     *  	Implementation type for connecting to
     *  	local TIB/RV daemon using JNI.
     */
    public static final int IMPL_NATIVE = 2;

    private static final String NATIVE_LIBRARY_NAME = "tibrvnative";
    private static final String NATIVE_SD_LIBRARY_NAME = "tibrvnativesd";
    private static final String TIBRV_PACKAGE_NAME = "com.tibco.tibrv";
    private static final String SD_CONTEXT_CLASS_NAME = "TibrvSdContext";  

    private static final String ARCHITECTURE_MODEL_PROPERTY = "sun.arch.data.model";
    private static final String EXTENSION_64 = "64";

    static
    {
	// Runs once when the class is first used, so every static method can assume the native library
	// is bound; a load failure surfaces as an error from class initialization.
	loadNativeLibrary();
    }

    private Tibrv()
    {
    }

    /**
     * Returns the major version number.
     */
    public static int getMajorVersion()
    {
	return VERSION_MAJOR;
    }

    /**
     * Returns the minor version number.
     */
    public static int getMinorVersion()
    {
	return VERSION_MINOR;
    }

    /**
     * Returns the update version number.
     */
    public static int getUpdateVersion()
    {
	return VERSION_UPDATE;
    }

    /**
     * Returns full version string.
     */
    public static String getVersionString()
    {
	return Tibrv.getVersion();
    }

    /**
     * Returns full version string.
     */
    public static String getVersion()
    {
	return VERSION_STRING;
    }

    /**
     * Returns the CM library version, if present.
     */
    public static native String getCmVersion() throws TibrvException;

    /**
     * Returns the FT library version, if present.
     */
    public static native String getFtVersion() throws TibrvException;

    
    /**
     * Returns true.
     */
    public static boolean isNativeImpl()
    {
	return true;
    }
    
    /**
     *  True if Tibrv has been successfully opened and
     *  has not been subsequently closed.
     *  Low-level function used by other Tibrv classes
     *  to avoid exceptions and verify Tibrv
     *  state without synchronization.
     *
     *@return true if Tibrv is open.
     */
    public static boolean isValid()
    {
	// The loaded flag is checked first so the native open check is never called when the library
	// could not be bound.
	return isLibraryLoaded && 
	       tibrv_IsOpen();
    }


    public static void         setErrorCallback(TibrvErrorCallback cb)
    {
                                // writes are atomic so no synch needed
        errorCallback = cb;
    }

    public static TibrvErrorCallback  getErrorCallback()
    {
        return errorCallback;
    }

    public static TibrvQueue	defaultQueue()
    {
	if (isValid())
	    return TibrvQueue.getDefaultQueue();
	return null;
    }

    public static TibrvProcessTransport	processTransport()
    {
	if (isValid())
	    return TibrvProcessTransport.getProcessTransport();
	return null;
    }

    public static void		open() throws TibrvException
    {
	open(IMPL_NATIVE);
    }
	
    public static void		open(int implementation)
	throws TibrvException
    {
	switch (implementation)
	{
	case IMPL_SELECT:
	case IMPL_NATIVE:
	    break;
	case IMPL_JAVA:
    							// not supported
	    throw new TibrvException(TibrvStatus.NOT_SUPPORTED);
	default:
	    throw new IllegalArgumentException("Invalid implementation parameter");
	}

	int status = 0;
	// The encoding is chosen only after the native open succeeds, so a failed open leaves the
	// current encoding unchanged.
	if ((status = tibrv_Open()) != TibrvStatus.OK)
	    throw new TibrvException(status);

	determineAppropriateEncoding();
    }

    public static void		close() throws TibrvException
    {
	int status = tibrv_Close();
	if (status != TibrvStatus.OK)
	    throw new TibrvException(status);
    }
	
    static void			determineAppropriateEncoding()
    {
	// Only the first open picks up the platform encoding; once a caller has set any other
	// encoding, a later open keeps it.
	if (! charsetName.equals(DEFAULT_ENCODING))
	    return;
	String default_encoding = DEFAULT_ENCODING;
	try
	{
            // If the property is unset this yields null, and setStringEncoding then fails with an
            // exception other than the one caught below.
            default_encoding = System.getProperty("file.encoding");
	}
        catch(SecurityException se) 
	{
            default_encoding = DEFAULT_ENCODING;
            System.err.println("\nTIB/Rendezvous: Browser's security settings preclude " +
                                "accessing Java System Property \"file.encoding\".");
            System.err.println("TIB/Rendezvous: Using default encoding " +
                                default_encoding + " instead.\n");
        }
	catch (Exception ex) 
	{
	    default_encoding = DEFAULT_ENCODING;
	}
	try
        {
            setStringEncoding (default_encoding);
        }
	catch (java.io.UnsupportedEncodingException e)
        {
            System.err.println ("Unable to find suitable default encoding.  Messages may be garbled.");
        }
    }

    static final String DEFAULT_ENCODING = "8859_1";

    static String	charsetName = DEFAULT_ENCODING;
    static boolean      charsetUTF8 = false;
    
    /** 
      * Sets the encoding used for strings in TIB/Rendezvous messages.  
      * By default, Tibrv will use the value of the java system property "file.encoding".
      *
      *@param encoding Encoding -- for example, "UTF-8".<br>
      *
      *@exception java.io.UnsupportedEncodingException -- the encoding specified was not available on this platform.
      */
    public static void			setStringEncoding(String encoding) throws java.io.UnsupportedEncodingException
    {
	// Shares the lock with library loading so the name and the UTF-8 flag are updated together.
	synchronized(lock)
        {
            // dummy statement to see if platform supports named encoding as valid parameter to getBytes(String)
            "abc".getBytes(encoding);  // will throw exception if not supported
            
            charsetName = encoding;
            // The flag needs the exact spelling "UTF-8"; an alias such as "utf8" is accepted as an
            // encoding but leaves the flag false.
            if (charsetName.equals("UTF-8")) 
                charsetUTF8 = true;
            else
                charsetUTF8 = false;
        }
    }

    static byte[] encodeString (String txt) 
    {
	if (txt == null)
	    return null;
	try
        {
            // Returns null rather than throwing if the stored encoding cannot be used, so callers
            // must treat null as a failed encode as well as a null input.
            return txt.getBytes(charsetName);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            return null;
        }
    }

    static String decodeString (byte[] bin) 
    {
	if (bin == null)
	    return null;
	try
        {
            return new String(bin, charsetName);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            return null;
        }
    }

    static String decodeString (byte[] bin, int len) 
    {
	if (bin == null)
	    return null;
	try
        {
            // Only the first len bytes are decoded, so a buffer may carry trailing bytes beyond
            // the text.
            return new String(bin, 0, len, charsetName);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            return null;
        }
    }

    static TibrvErrorCallback	errorCallback = null;

    static void loadNativeLibrary()
    {
	int status = TibrvStatus.OK;
    
	// The flag is checked without the lock and never rechecked inside it, so two threads arriving
	// together can both run the load.
	if (!isLibraryLoaded) 
        {
	    synchronized (lock)
            {
		String applicationError = null;
                String libraryName = null;
		String defaultLibraryName = null;
		boolean is64Arch = false;

		try 
		{
		    // Check whether the SD context class is available
		    String contextClassName = TIBRV_PACKAGE_NAME + "." + SD_CONTEXT_CLASS_NAME;
		    // Only the presence of the class matters here; if it resolves, the SD variant of the
		    // native library is chosen.
		    Class.forName (contextClassName);
		    // The context is available: use the SD library name
		    defaultLibraryName = NATIVE_SD_LIBRARY_NAME;
		}
		catch (ClassNotFoundException cnfe) 
		{
		    // The context is not available: use the standard library name
		    defaultLibraryName = NATIVE_LIBRARY_NAME;
		}
		
		libraryName = defaultLibraryName;

		// check for 64 bit architecture
                if (EXTENSION_64.equals(System.getProperty(ARCHITECTURE_MODEL_PROPERTY)))
                {
		    // On a 64-bit JVM the suffixed name is tried first, for example "tibrvnative" becomes
		    // "tibrvnative64".
		    libraryName = defaultLibraryName + EXTENSION_64;
		    is64Arch = true;
                }
		
		applicationError = null;
		UnsatisfiedLinkError linkError = null;
                SecurityException securityException = null;
		try
                {
                    // try to load in the default library
		    System.loadLibrary(libraryName);
		    isLibraryLoaded = true;
                }
		catch(UnsatisfiedLinkError ule)
		{
                    // remember that link failure occurred but continue
		    linkError = ule;
		}
		catch(SecurityException se)
                {
                    // remember that security exception occurred but continue
		    securityException = se;
		}
		
		// Falls back to the unsuffixed name so a 64-bit JVM can still use a library installed
		// without the suffix.
		if ((isLibraryLoaded == false) && (is64Arch == true))
                {
                    // architecture is 64 bit, but the 64 bit native library couldn't be loaded
                    // try the library name without the 64 suffix instead
		    try
                    {
			libraryName = defaultLibraryName;
			System.loadLibrary(libraryName);
			isLibraryLoaded = true;
                    }
		    catch(UnsatisfiedLinkError ule)
                    {
                        linkError = ule;
		    }
		    catch(SecurityException se)
                    {
                        // A security failure on the fallback replaces any earlier link error, so
                        // the security exception is the one reported.
                        linkError = null;
                        securityException = se;
		    }
                }
		
		if(isLibraryLoaded == false)
                {
		    // A link error takes precedence over a security exception when building the error that
		    // is thrown.
		    if(linkError != null)
                    {
                        if (is64Arch) 
			{
			    applicationError = "Native library not found. Tried to load " +
					   defaultLibraryName + EXTENSION_64 +
					   " and " + defaultLibraryName;
                        } 
			else 
			{
			    applicationError = "Native library not found: " + defaultLibraryName;
                        }
		
			UnsatisfiedLinkError ule = new UnsatisfiedLinkError(applicationError);
			ule.initCause(linkError);
			
			throw ule;
		    }
		    else if (securityException != null)
                    {
                        applicationError = "SecurityException occurred while loading native library: " + libraryName;
			
		        SecurityException se = new SecurityException(applicationError);
			se.initCause(securityException);
	    
			throw se;
                    }
		}

		// Runs only after a library has loaded; if neither error was recorded and nothing loaded,
		// this call fails and is reported below.
		try
		{
		    if ((status = tibrv_InitializeNative()) != TibrvStatus.OK)
		    { 
                        throw new IllegalStateException(TibrvStatus.getText(status));
                    }
		}
		catch(Throwable t)
		{
		    // Any failure here, including the non-OK status thrown just above, is replaced by the
		    // text for status 1, so the original status is lost.
		    throw new IllegalStateException(TibrvStatus.getText(1));
		}
	    }
	}
    }

    public static void disableRVDMReadyCheck()
    {
    	tibrv_DisableRVDMReadyCheck();
    }


    public static void setRVParameters(String[] argv)
	throws TibrvException
    {
	int status;
	int argc;
	
	// A null array is passed with a count of -1 so the native side can tell it apart from an empty
	// array.
	if ((status = tibrv_SetRVParameters(argv, (argc = (argv == null) ? -1 : argv.length))) != TibrvStatus.OK)
        {
	    throw new TibrvException(status);
        }
    }

    
    /** 
     * Opens the API, checking all input parameters.
     *
     *@param service Session name.
     *
     *@exception TibrvException if the session name is null
     * or the API could not be opened
     */
    public static void            open(String service) throws TibrvException
    {
        int status = TibrvStatus.OK;
	if (service == null)
	{
	    // Status 3 is used here as the null-argument error code.
	    throw new TibrvException(TibrvStatus.INVALID_ARG);
	}
	
	// The encoding is settled before the service name is encoded, because encoding depends on the
	// current charset.
	determineAppropriateEncoding();
	
	byte service_b[] = encodeString(service);
	// A length of -1 marks a failed encode, following the same convention as listener subjects.
	int service_len = (service_b == null) ? -1 : service_b.length;
	if ((status = tibrv_OpenEx(service_b, service_len)) != TibrvStatus.OK)
        {
	    throw new TibrvException(status);
        }
    }

    public static boolean isIPM()
    {
	return tibrv_IsIPM();
    }
    

    // --------------------------------------------------------------
    // Native methods
    // --------------------------------------------------------------
        
        /**
	 * Returns true if Tibrv.open() has been successfully called.
	 */
	private static native boolean	tibrv_IsOpen();

	private static native int	tibrv_Open();

	private static native int	tibrv_Close();

	private static native int	tibrv_InitializeNative() throws Throwable;

	private static native void	tibrv_DisableRVDMReadyCheck();

	static native boolean		tibrv_IsValid( 
				int id, int typemask );

	private static native int	tibrv_SetRVParameters(
				String[] args, int argc) 
					throws TibrvException;

	private static native int	tibrv_OpenEx(
				byte[] service_b, int service_len) 
					throws TibrvException;

	private static native boolean	tibrv_IsIPM();

}
