package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiAlertType;
import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiEnabledInterface;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiGetVersionMethod;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiTrace;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.ami.ComponentVersion;
import COM.TIBCO.hawk.utilities.misc.ObjChecker;
import COM.TIBCO.hawk.utilities.misc.StringTool;
import COM.TIBCO.hawk.utilities.misc.Strtok;
import COM.TIBCO.hawk.utilities.misc.TimeTool;
import COM.TIBCO.hawk.utilities.release.Component;
import COM.TIBCO.hawk.utilities.trace.Trace;
import COM.TIBCO.hawk.utilities.trace.TraceException;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* This class provides interfaces to load an XML configuration file, 
* parse the file into in-memory data structures and make the microagents
* described in the configuration file available to Hawk.
* <p>
* See the documentation for each constructor of this class that has a
* parameter named 'typeArray'. This is an array of data type 
* definition information.
* <p>
* Below, NativeClass represents the Java type exposed to the application
* layer and ObjectClass represents the corresponding Java Object type used
* for externalization.
* <p>
* The supported Java NativeTypes and their corresponding waldo representation
* (ObjectClass) are specified as follows:<br><br>
*
*	Native Type                Waldo Type<br>
*	-----------                -------------------<br>
*	boolean			java.lang.Boolean<br>
*	byte			java.lang.Integer<br>
*	char			java.lang.Integer<br>
*	short			java.lang.Integer<br>
*	int			java.lang.Integer<br>
*	long			java.lang.Long<br>
*	float			java.lang.Double<br>
*	double			java.lang.Double<br>
*	String			java.lang.String<br>
*	Boolean			java.lang.Boolean<br>
*	Byte			java.lang.Integer<br>
*	Character		java.lang.Integer<br>
*	Short			java.lang.Integer<br>
*	Integer			java.lang.Integer<br>
*	Long			java.lang.Long<br>
*	Float			java.lang.Double<br>
*	Double			java.lang.Double<br>
*	BigInteger		java.math.BigInteger<br>
*<br>
* <strong>This class is not thread-safe.</strong> For example one should not
* call AmiLoader.terminate() while any of the microagents is executing.
*/

public class AmiLoader extends DefaultHandler {
//----------------------------------------------------------------------
//		Class Variables
//----------------------------------------------------------------------
    public static final int AMI_LOADER_INVALID_XML		 	= 6001;
    public static final int AMI_LOADER_INVALID_FILE_NAME 	     	= 6002;
    public static final int AMI_LOADER_XML_PARSE_ERROR 	     	        = 6003;
    public static final int AMI_LOADER_XML_CONSISTENCY_ERROR		= 6004;
    public static final int AMI_LOADER_TYPE_CONVERSION_ERROR		= 6005;
    public static final int AMI_LOADER_BAD_RETURN_ERROR                 = 6005;
    public static final int AMI_LOADER_APP_METHOD_ERROR                 = 6006;
    public static final int AMI_LOADER_SEND_ERROR                       = 6007;

    public static final String INFO_METHOD_TYPE 	= "INFO";
    public static final String ACTION_METHOD_TYPE 	= "ACTION";
    public static final String ACTION_INFO_METHOD_TYPE 	= "ACTION_INFO";

    public static final String AE_LOG_FORMAT        = "ae4";

//----------------------------------------------------------------------
//		External context
//----------------------------------------------------------------------
    static final int PARAM_AUX_INDEX_pattern	 = 2;

    static final int AMI_CONTEXT 		 = 0;
    static final int MICROAGENT_CONTEXT          = 1;
    static final int METHOD_CONTEXT              = 2;
    static final int INPUT_PARAMETER_CONTEXT     = 3;
    static final int CONSTANT_PARAMETER_CONTEXT  = 4;
    static final int OUTPUT_PARAMETER_CONTEXT    = 5;
    static final int SAMPLE_VALUE_CONTEXT	 = 6;
    static final int VALUE_CHOICES_CONTEXT       = 7;
    static final int LEGAL_VALUE_CHOICES_CONTEXT = 8;
    static final int SIMPLE_VALUE_CONTEXT        = 9;
    static final int COMPLEX_VALUE_CONTEXT       = 10;

    static String tagList[] = {
	"TIBHAWK_AMI",			
	"microagent",			
	"method",			
	"inputParameter",		
	"constantParameter",		
	"outputParameter",		
	"sampleValue",			
	"valueChoices",			
	"legalValueChoices",		
	"simpleValue",			
	"complexValue",			
    };

    // Base of the AMI RV ticket.
    private static  String RV_TICKET_BASE = 
			    "RV_TICKET_PLACEHOLDER";

//----------------------------------------------------------------------
//		Instance Variables
//----------------------------------------------------------------------
    private static SAXParserFactory spf = null;

    /**
     * The default timeout, in number of seconds, of an AMI call.
     */
    static final int defaultTimeout = 10;

    /**
    * Member variable to store the logger instance used in the
    * application.
    */
    AmiTraceInterface logger = null;

    // Input (XML) file name. 
    private String fn;

    // True for self initialized RV transport and queue
    private boolean rv_opened = false;
    private TibrvRvdTransport rvTransport = null;
    private boolean transport_created = false;

    private TibrvQueue 	    rvQueue = null;
    private TibrvDispatcher rvDispatcher = null;
    private boolean queue_created = false;


    /**
    * Member variable to store configuration data.
    */
    private Vector maVector;

    // context stack
    private int stack[];
    private int sp;
    private AmiDescriptor amidesc;
    private AmiMicroagentDescriptor madesc;
    private AmiMethodDescriptor mdesc;
    private AmiParameterDescriptor pdesc;

    // for temporary storage
    private Object sampleValue;
    private Vector valueChoices;
    private Vector legalValueChoices;

    private Vector argClassVec;
    private Class nativeValueTypeClass;
    private Constructor cons;
    private boolean valueAlreadySet;
    private boolean ignoreTraceInConfig;

    protected AmiLoaderException lastException = null;
    protected static int loaderTraceLevel = 0;

    private static Hashtable sExternalClassTable = null;

//----------------------------------------------------------------------
//		initialize type map
//----------------------------------------------------------------------

    public static final int TYPE_String   = 0;
    public static final int TYPE_Boolean  = 1;
    public static final int TYPE_Byte     = 2;
    public static final int TYPE_Character  = 3;
    public static final int TYPE_Short    = 4;
    public static final int TYPE_Integer  = 5;
    public static final int TYPE_Long     = 6;
    public static final int TYPE_Float    = 7;
    public static final int TYPE_Double   = 8;
    public static final int TYPE_BigInteger = 9;

    public static final int TYPE_boolean  = 11;
    public static final int TYPE_byte     = 12;
    public static final int TYPE_char     = 13;
    public static final int TYPE_short    = 14;
    public static final int TYPE_int      = 15;
    public static final int TYPE_long     = 16;
    public static final int TYPE_float    = 17;
    public static final int TYPE_double   = 18;

    protected static final int TYPE_NAME         = 0;
    protected static final int TYPE_NATIVE_CLASS = 1;
    protected static final int TYPE_OBJECT_CLASS = 2;
    protected static final int TYPE_SAMPLE_VALUE = 3;
    protected static final int TYPE_CONSTRUCTOR  = 4;
    protected static final int TYPE_INDEX        = 5;

    private static String aString_ = new String("");
    private static Class  StringClass_ = aString_.getClass();

    private static Byte aByte_ = new Byte((byte) 0);
    private static Class  ByteClass_ = aByte_.getClass();

    private static Short aShort_ = new Short((short) 0);
    private static Class  ShortClass_ = aShort_.getClass();

    private static Integer aInteger_ = new Integer(0);
    private static Class  IntegerClass_ = aInteger_.getClass();

    private static Long aLong_ = new Long(0L);
    private static Class  LongClass_ = aLong_.getClass();

    private static Float aFloat_ = new Float(0.0f);
    private static Class  FloatClass_ = aFloat_.getClass();

    private static Double aDouble_ = new Double(0.0);
    private static Class  DoubleClass_ = aDouble_.getClass();

    private static Character aCharacter_ = new Character('\0');
    private static Class  CharacterClass_ = aCharacter_.getClass();

    private static Boolean aBoolean_ = new Boolean(false);
    private static Class  BooleanClass_ = aBoolean_.getClass();

    private static BigInteger aBigInteger_ = new BigInteger("0");
    private static Class  BigIntegerClass_ = aBigInteger_.getClass();

    // name, native class, object class, sample value, constructor (filled in below), type index
    private static Object[][] defaultTypeArray = {
	{"String",	StringClass_,	StringClass_,	new String(""),		null,	new Integer(TYPE_String)	},
	{"boolean",	boolean.class,	BooleanClass_,	new Boolean(false),	null,	new Integer(TYPE_boolean)	},
	{"byte",	byte.class,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_byte)		},
	{"char",	char.class,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_char)		},
	{"short",	short.class,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_short)		},
	{"int",		int.class,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_int)		},
	{"long",	long.class,	LongClass_,	new Long(0),		null,	new Integer(TYPE_long)		},
	{"float",	float.class,	DoubleClass_,	new Double(0.0),	null,	new Integer(TYPE_float)		},
	{"double",	double.class,	DoubleClass_,	new Double(0.0),	null,	new Integer(TYPE_double)	},
	{"Boolean",	BooleanClass_,	BooleanClass_,	new Boolean(false),	null,	new Integer(TYPE_Boolean)	},
	{"Byte",	ByteClass_,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_Byte)		},
	{"Character",	CharacterClass_,IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_Character)	},
	{"Short",	ShortClass_,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_Short)		},
	{"Integer",	IntegerClass_,	IntegerClass_,	new Integer(0),		null,	new Integer(TYPE_Integer)	},
	{"Long",	LongClass_,	LongClass_,	new Long(0),		null,	new Integer(TYPE_Long)		},
	{"Float",	FloatClass_,	DoubleClass_,	new Double(0.0),	null,	new Integer(TYPE_Float)		},
	{"Double",	DoubleClass_,	DoubleClass_,	new Double(0.0),	null,	new Integer(TYPE_Double)	},
	{"BigInteger",	BigIntegerClass_, BigIntegerClass_,new BigInteger("0"),	null,	new Integer(TYPE_BigInteger)	},
    };

    // defaultTypeHashtable is the stuff to be exported.
    private static Hashtable defaultTypeHashtable;
    static {
	defaultTypeHashtable = new Hashtable(defaultTypeArray.length);
	Class c;
	for (int i=0; i<defaultTypeArray.length ; i++) {
	   // The constructor is looked up on the object class, not the native class. For example,
	   // "byte" values are built with Integer(String).
	   c = (Class) defaultTypeArray[i][TYPE_OBJECT_CLASS];
	   try {
		// String is skipped because its row sits at index 0, which is TYPE_String. Its constructor
		// stays null, so values are stored as raw strings. This test compares a row position with
		// a type index, so String must stay in the first row.
		if ( i != TYPE_String )
		    defaultTypeArray[i][TYPE_CONSTRUCTOR] = c.getConstructor(
		            new Class[] {StringClass_});
		defaultTypeHashtable.put(defaultTypeArray[i][TYPE_NAME],
					 defaultTypeArray[i]);
	   } catch (NoSuchMethodException e) {
	        System.err.println("No constructor with signature (String) for type " + defaultTypeArray[i][TYPE_NAME]);
	   }
	}
    }

    private Object[][] typeArray;

//----------------------------------------------------------------------
//		constructors
//----------------------------------------------------------------------

    /**
    * 'xmlString' is the XML configuration content (as opposed to file name).
    * When xmlString is specified, filename is ignored.
    *
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    *
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *                        will be used by all microagents. This RV 
    *                        transport is shared by all microagents.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    * by all  microagents.
    * @param xmlString - A string specifying the XML configuration file 
    * content. 
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (TibrvRvdTransport inRvTransport, TibrvQueue inRvQueue,
		      String xmlString) throws AmiLoaderException {
	AmiLoader("", xmlString, inRvTransport, inRvQueue, null, null, false);
    }

    /**
    * 'xmlString' is the XML configuration content (as opposed to file name).
    * When xmlString is specified, filename is ignored.
    *
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    *
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *                        will be used by all microagents. This RV 
    *                        transport is shared by all microagents.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    * by all  microagents.
    * @param xmlString - A string specifying the XML configuration file 
    * content. 
    * @param trace - A Trace instance to be used to initialize each micoragent
    *        instance. 
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      String xmlString,
		      Trace trace) throws AmiLoaderException {
	AmiLoader("", xmlString, inRvTransport, inRvQueue, null, trace, false);
    }

    /**
    * 'xmlString' is the XML configuration content (as opposed to file name).
    * When xmlString is specified, filename is ignored.
    *
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    *
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *                        will be used by all microagents. This RV 
    *                        transport is shared by all microagents.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    * by all  microagents.
    * @param xmlString - A string specifying the XML configuration file 
    * content. 
    * @param trace - A Trace instance to be used to initialize each micoragent
    *        instance. 
    * @param ignoreTraceInConfig - Boolean flag to ignore any microagent/AMI logging
    *        settings in the config file.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      String xmlString,
		      Trace trace,
                      boolean ignoreTraceInConfig) throws AmiLoaderException {
	AmiLoader("", xmlString, inRvTransport, inRvQueue, null, trace, ignoreTraceInConfig);
    }

    /**
    * 'xmlString' is the XML configuration content (as opposed to file name).
    * When xmlString is specified, filename is ignored.
    *
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    *
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *                        will be used by all microagents. This RV 
    *                        transport is shared by all microagents.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    * by all  microagents.
    * @param xmlString - A string specifying the XML configuration file 
    * content. 
    * @param typeArray - array of data type definitions.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      String xmlString,
		      Object[][] typeArray) throws AmiLoaderException {
	AmiLoader("", xmlString, inRvTransport, inRvQueue, typeArray, null, false);
    }

    /**
    * 'xmlString' is the XML configuration content (as opposed to file name).
    * When xmlString is specified, filename is ignored.
    *
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    *
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *                        will be used by all microagents. This RV 
    *                        transport is shared by all microagents.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    * by all  microagents.
    * @param xmlString - A string specifying the XML configuration file 
    * content. 
    * @param typeArray - array of data type definitions.
    * @param trace - A Trace instance to be used to initialize each micoragent
    *        instance. 
    * @param ignoreTraceInConfig - Boolean flag to ignore any microagent/AMI logging
    *        settings in the config file.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      String xmlString,
		      Object[][] typeArray,
		      Trace trace,
                      boolean ignoreTraceInConfig) throws AmiLoaderException {

	AmiLoader("", xmlString, inRvTransport, inRvQueue, typeArray, trace, ignoreTraceInConfig);
    }

    /**
    * This constructor allows a user to specify the XML configuration file
    * name 'filename', with an existing TibrvRvdTransport and an existing
    * TibrvQueue object.  'inRvQueue' can be 'null', in which case
    * AmiLoader creates its own queue on announce().
    * This constructor also allows the user to specify arbitrary application
    * data type definitions in 'typeArray' to be used for parameter value
    * conversions.
    *
    * @param filename - a string specifying the name of the XML
    *			 configuration file. It should be an absolute path
    *			 or a relative path with respect to the current
    *			 working directory of the Java VM. 
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *			 will be used by all microagents.  The value 'null'
    *			 should be passed if the application does not have
    *			 a predetermined RV TibrvRvdTransport parameter. 
    *			 In this case, AmiLoader creates a
    *			 TibrvRvdTransport object on announce() from the RV
    *			 parameters in the configuration, or from the
    *			 default AMI RV parameters.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    *                    by all  microagents. Null is a valid input.
    * @param typeArray - array of data type definitions.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (String filename, 
		      TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      Object[][] typeArray) throws AmiLoaderException {
	AmiLoader(filename, null, inRvTransport, inRvQueue, typeArray, null, false);
    }

    /**
    * This constructor allows a user to specify the XML configuration file
    * name 'filename', with an existing TibrvRvdTransport and an existing
    * TibrvQueue object.  'inRvQueue' can be 'null', in which case
    * AmiLoader creates its own queue on announce().
    * <p>
    * This constructor also allows the user to specify arbitrary application
    * data type definitions in 'typeArray' to be used for parameter value
    * conversions.
    *
    * @param filename - a string specifying the name of the XML
    *			 configuration file. It should be an absolute path
    *			 or a relative path with respect to the current
    *			 working directory of the Java VM. 
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *			 will be used by all microagents.  The value 'null'
    *			 should be passed if the application does not have
    *			 a predetermined RV TibrvRvdTransport parameter. 
    *			 In this case, AmiLoader creates a
    *			 TibrvRvdTransport object on announce() from the RV
    *			 parameters in the configuration, or from the
    *			 default AMI RV parameters.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    *                    by all  microagents. Null is a valid input.
    * @param typeArray - array of data type definitions.
    * @param trace - A Trace instance to be used to initialize each microagent
    *        instance. 
    * @param ignoreTraceInConfig - Boolean flag to ignore any microagent/AMI logging
    *        settings in the config file.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader (String filename, 
		      TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
	  	      Object[][] typeArray,
		      Trace trace,
                      boolean ignoreTraceInConfig) throws AmiLoaderException {
	AmiLoader(filename, null, inRvTransport, inRvQueue, typeArray, trace, ignoreTraceInConfig);
    }

    /**
    * This constructor allows a user to specify the XML configuration file
    * name 'filename', with an existing TibrvRvdTransport and an existing
    * TibrvQueue object.  'inRvQueue' can be 'null', in which case
    * AmiLoader creates its own queue on announce().
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    * <p>
    *
    * @param filename - A string specifying the name of the XML
    *			 configuration file. It should be an absolute path
    *			 or a relative path with respect to the current
    *			 working directory of the Java VM. 
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *			 will be used by all microagents.  The value 'null'
    *			 should be passed if the application does not have
    *			 a predetermined RV TibrvRvdTransport parameter. 
    *			 In this case, AmiLoader creates a
    *			 TibrvRvdTransport object on announce() from the RV
    *			 parameters in the configuration, or from the
    *			 default AMI RV parameters.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    *                    by all  microagents. Null is a valid input.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader(String filename, 
		      TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue) throws AmiLoaderException {
	AmiLoader(filename, null, inRvTransport, inRvQueue, null, null, false);
    }

    /**
    * This constructor allows a user to specify the XML configuration file
    * name 'filename', with an existing TibrvRvdTransport and an existing
    * TibrvQueue object.  'inRvQueue' can be 'null', in which case
    * AmiLoader creates its own queue on announce().
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    * <p>
    *
    * @param filename - A string specifying the name of the XML
    *			 configuration file. It should be an absolute path
    *			 or a relative path with respect to the current
    *			 working directory of the Java VM. 
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *			 will be used by all microagents.  The value 'null'
    *			 should be passed if the application does not have
    *			 a predetermined RV TibrvRvdTransport parameter. 
    *			 In this case, AmiLoader creates a
    *			 TibrvRvdTransport object on announce() from the RV
    *			 parameters in the configuration, or from the
    *			 default AMI RV parameters.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    *                    by all  microagents. Null is a valid input.
    * @param trace - A Trace instance to be used to initialize each microagent
    *        instance. 
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader(String filename, 
		      TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      Trace trace) throws AmiLoaderException {
	AmiLoader(filename, null, inRvTransport, inRvQueue, null, trace, false);
    }

    /**
    * This constructor allows a user to specify the XML configuration file
    * name 'filename', with an existing TibrvRvdTransport and an existing
    * TibrvQueue object.  'inRvQueue' can be 'null', in which case
    * AmiLoader creates its own queue on announce().
    * See comments before the constructor that has parameters
    * (filename,inRvTransport,inRvQueue,typeArray) for more details.
    * <p>
    *
    * @param filename - A string specifying the name of the XML
    *			 configuration file. It should be an absolute path
    *			 or a relative path with respect to the current
    *			 working directory of the Java VM. 
    * @param inRvTransport - A <code>TibrvRvdTransport</code> object that
    *			 will be used by all microagents.  The value 'null'
    *			 should be passed if the application does not have
    *			 a predetermined RV TibrvRvdTransport parameter. 
    *			 In this case, AmiLoader creates a
    *			 TibrvRvdTransport object on announce() from the RV
    *			 parameters in the configuration, or from the
    *			 default AMI RV parameters.
    * @param inRvQueue - A<code>TibrvQueue</code> object that will be used
    *                    by all  microagents. Null is a valid input.
    * @param trace - A Trace instance to be used to initialize each microagent
    *        instance. 
    * @param ignoreTraceInConfig - Boolean flag to ignore any microagent/AMI logging
    *        settings in the config file.
    *
    * @exception AmiLoaderException - This exception is thrown when there is an 
    *            unrecoverable error during parsing of the configuration data.
    */
    public AmiLoader(String filename, 
		      TibrvRvdTransport inRvTransport, 
		      TibrvQueue inRvQueue,
		      Trace trace,
                      boolean ignoreTraceInConfig) throws AmiLoaderException {
	AmiLoader(filename, null, inRvTransport, inRvQueue, null, trace, ignoreTraceInConfig);
    }

    /**
    * This is the internal method of all AmiLoader constructors.
    * Examine the parameters and set up a new instance of AmiLoader.
    * 'xmlString' is XML content and filename is the XML file name.
    * When xmlString is specified, filename is ignored.
    * <p>
    */
    private void AmiLoader (String filename, 
			    String xmlString, 
			    TibrvRvdTransport inRvTransport, 
			    TibrvQueue inRvQueue,
	  		    Object[][] typeArray,
		  	    Trace trace,
		  	    boolean ignoreTraceInConfig
                           ) throws AmiLoaderException {
	if (trace == null)
	    logger = new AmiTrace();
	else {
	    // A Trace that already implements AmiTraceInterface is used directly. Any other Trace is
	    // wrapped.
	    if (trace instanceof AmiTraceInterface)
		logger = (AmiTraceInterface) trace;
	    else
		logger = new AmiTrace(trace);
	}

	this.ignoreTraceInConfig = ignoreTraceInConfig;
	
	// The trace level is static, so a value from this property applies to every loader in the JVM.
	// A value that is not a number is logged and the previous level is kept.
	String traceLevelProp = System.getProperty("AmiLoader.traceLevel");
	if(traceLevelProp != null) {
            try {
		loaderTraceLevel = Integer.parseInt(traceLevelProp);
            } catch (Exception he) {
		logger.log(AmiTraceInterface.AMI_WARNING, "Invalid AmiLoader.traceLevel.", he);
            }
	}

	fn = filename;
	rvTransport = inRvTransport;
	rvQueue = inRvQueue;

	// The factory is static and shared by all loaders, so setParserValidation affects every loader
	// created afterward.
	if (spf == null)
	    spf = SAXParserFactory.newInstance();

	// Allocate initial context stack
	stack = new int[64];
	sp = -1;


	// Allocate initial data structures
	amidesc 		  = new AmiDescriptor();

	CharArrayReader	 c_input = null;
	FileInputStream  f_input = null;
	InputSource      source;

        if (xmlString != null) {
	    c_input = new CharArrayReader(xmlString.toCharArray());
	    if (c_input == null)
		throw new AmiLoaderException(AMI_LOADER_INVALID_XML, "Invalid XML string.");

	    source = new InputSource(c_input);
	} else {
	    try {
		f_input  = new FileInputStream(fn);
	    } catch (FileNotFoundException e) {
		throw new AmiLoaderException(AMI_LOADER_INVALID_FILE_NAME, "File '" + fn + "' not found.");
	    } 

	    source = new InputSource(f_input);
	}

	// Rows of a custom type table are keyed by their first column, the type name. A later
	// duplicate name replaces an earlier one in the lookup, but the array keeps both rows.
	if (typeArray != null) {
	    Hashtable tbl = new Hashtable(typeArray.length);
	    for (int i=0; i<typeArray.length; i++)
		tbl.put(typeArray[i][0], typeArray[i]);
	    amidesc.typeHashtable = tbl;
	    this.typeArray = typeArray;
	} else {
	    this.typeArray = defaultTypeArray;
	    amidesc.typeHashtable = defaultTypeHashtable;
	}

	// Parse failures are recorded, not thrown, so the input is still closed below before the error
	// is reported.
	try {
	    parse(source);
        } catch (Exception e) {
	    lastException = new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Parse failed because of " + e);
	}

	try {
	    if (f_input != null) {
		f_input.close();
	        // The file name is recorded only for file input. announce uses it to decide whether to
	        // add a configuration version entry.
	        amidesc.xml_file_name = fn;
	    } else {
	        c_input.close();
	    }
	} catch (Exception e) {
	    lastException = new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Unable to close input source because of " + e);
	}

	// The exception is copied before cleanup, because cleanup clears lastException. Both the
	// failure path and the success path release parse state.
	if (lastException != null) {
	    AmiLoaderException e = lastException;
	    cleanup();
	    throw e;
	}

	cleanup();

    }

    /**
     * Setting validation for the parser to the parameter value.
     */
    public static void  setParserValidation(boolean on) {
	if (spf == null)
	    spf = SAXParserFactory.newInstance();
	spf.setValidating(on);
    }

    private void push(int ctx) {
	stack[++sp] = ctx;
    }

    private int pop() {
	return stack[sp--];
    }

    private void cleanup() {

	// Parse state is dropped once the load is finished. The loader cannot parse again after this.
	stack = null;

	madesc = null;
	mdesc = null;
	pdesc = null;
	sampleValue = null;
	valueChoices = null;
	legalValueChoices = null;
	argClassVec = null;
	nativeValueTypeClass = null;
	cons = null;

	lastException = null;
    }

    private void parse(InputSource source) throws Exception {
       SAXParser saxParser = spf.newSAXParser();
       XMLReader xmlReader = saxParser.getXMLReader();

       // Do not resolve external entities.
       try {
	   // Turning off external entities keeps the parser from reading files or URLs named in the
	   // document. A parser that does not support these features is used as it is.
	   xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	   xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       } catch (SAXException e) {
	   // the parser does not support these features
       }
	    
       xmlReader.setContentHandler(this);
       xmlReader.setErrorHandler(new MyErrorHandler());

       maVector = new Vector();
       
       xmlReader.parse(source);
       if (loaderTraceLevel > 1)
       	   System.out.println("maVector: " + StringTool.fold(ObjChecker.toString(maVector)," ",78));
    }

    /**
     * Returns the AmiDescriptor data structure object.
     *
     */
    public AmiDescriptor getAmiDescriptor() {
	return amidesc;
    }

    /**
     * Returns the Vector object containing descriptors for all
     * microagents defined in the XML configuration file. Each
     * element in the Vector object is of type AmiMicroagentDescriptor.
     *
     */
    public Vector getAllMicroagents() {
	return maVector;
    }

    /**
     * Returns the AmiMicroagentDescriptor data structure object with name
     * equal to the 'microagentName' parameter if such an object exists;
     * otherwise throws an AmiLoaderException indicating an invalid
     * microagent name is specified.
     *
     * @param microagentName -  The desired AmiMicroagentDescriptor object name.
     * @exception AmiLoaderException - if the microagent doesn't exist.
     */
    public AmiMicroagentDescriptor getMicroagentDescriptor(String microagentName) throws AmiLoaderException {
	for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	    AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();
	    if (madesc.name.equals(microagentName))
	      return madesc;
	}
	throw new AmiLoaderException(4, "Microagent '" + microagentName + "' is not recognized.");
    }

    /**
     * Returns the AmiMethodDescriptor data structure object with name
     * equal to the 'methodName' parameter if such an object exists;
     * otherwise throws an AmiLoaderException indicating an invalid
     * microagent name or method name is specified.
     *
     * @param microagentName -  The desired AmiMicroagentDescriptor object name.
     * @param methodName -  The desired AmiMethodDescriptor object name.
     * @exception AmiLoaderException - if the method doesn't exist.
     */
    public AmiMethodDescriptor getMethodDescriptor(String microagentName, String methodName) throws AmiLoaderException {
	AmiMethodDescriptor mdesc;
	for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	    AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();
	    if (!madesc.name.equals(microagentName))
	      continue;

            // Only the first microagent with a matching name is searched, and methods are compared
            // by exact name.
            for (Enumeration m = madesc.methods.elements(); m.hasMoreElements();) {
	         mdesc = (AmiMethodDescriptor) m.nextElement();
	         if (mdesc.name.equals(methodName))
	             return mdesc;
            }
	}
	throw new AmiLoaderException(4, "Microagent '" + microagentName + "' method '" + methodName + "' is not recognized.");
    }

    /**
     * Sets the handler object for the method with 
     * name equal to the 'methodName' in the microagent named
     * 'microagentName' if such an object exists;
     * <p>
     * This implementation has wildcard matching semantics in that two 'null'
     * values for either parameter 'microagentName' or 'methodName' or both 
     * both results in matching of all microagents and methods, respectively.
     * If either of these parameters is 'null' and an exception is thrown, then 
     * the exception will only report one of those 'null' values.
     *
     * @param microagentName -  The desired microagent name. This parameter can be 'null'.
     * @param methodName -  The desired name of the method. This parameter can be 'null'.
     * @param handler -  The handler object to be set.
     * @exception AmiLoaderException - if there's no such a method in the microagent.
     */
    public void setHandler(String microagentName, String methodName, Object handler) throws AmiLoaderException {
	boolean found = false;
	AmiMethodDescriptor mdesc;
	for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	    AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();
	    if (microagentName != null)
	        if (!madesc.name.equals(microagentName))
	          continue;

            for (Enumeration m = madesc.methods.elements(); m.hasMoreElements();) {
	      Object	obj = m.nextElement();
	      if (!(obj instanceof AmiMethodDescriptor))
	          continue;
	      mdesc = (AmiMethodDescriptor) obj;

	      if (methodName != null)
	          if (!mdesc.name.equals(methodName))
	              continue;
	      found = true;
	      mdesc.invokeObject = handler;
	      // With both names given, only the first matching method in each matching microagent is
	      // updated. Any null name updates every match.
	      if ((microagentName != null) && (methodName != null))
		  break;
            }
	}

	if (!found) {
	  if (methodName != null)
	      throw new AmiLoaderException(4, "Microagent '" + microagentName + "' method '" + methodName + "' is not recognized.");
	   else
	      throw new AmiLoaderException(4, "Microagent '" + microagentName + "' is not recognized.");
	}
    }

    /**
     * Sets the handler object for the methods with 
     * name contained in 'methodNames' in the microagent named
     * 'microagentName' if such an object exists;
     * <p>
     * This implementation has wildcard matching semantics in that two 'null'
     * values for 'microagentName' results in matching of all microagents.
     *
     * @param microagentName -  The desired microagent name. This parameter can be 'null'.
     * @param methodNames -  The desired methods' names. This parameter can be 'null'.
     * @param handler -  The handler object to be set.
     * @exception AmiLoaderException - if there's no matching method in the microagent.
     */
    public void setHandler(String microagentName, String[] methodNames, Object handler) throws AmiLoaderException {
	// A null list does nothing and does not throw.
	if (methodNames == null)
	  return;
	for (int i=0 ; i<methodNames.length ; i++)
	  setHandler(microagentName, methodNames[i], handler);
    }

    /**
     * Sets the handler object for the methods with handler 
     * type contained in 'handlerType' in the microagent named
     * 'microagentName' if such an object exists;
     * <p>
     * This implementation has wildcard matching semantics in that a 'null' value for
     * 'microagentName' results in matching methods in all microagents.
     *
     * @param microagentName -  The desired microagent name. This parameter can be 'null'.
     * @param handlerType -  The desired handler type.
     * @param handler -  The handler object to be set.
     * @exception AmiLoaderException - if the 'handlerType' is 'null' or there's no matching method in the microagent.
     */
    public void setHandlerByType(String microagentName, String handlerType, Object handler) throws AmiLoaderException {
	if (handlerType == null)
	     throw new AmiLoaderException(4, "The 'handlerType' must be specified.");

	boolean found = false;
	AmiMethodDescriptor mdesc;
	for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	    AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();
	    if (microagentName != null)
	        if (!madesc.name.equals(microagentName))
	          continue;

            for (Enumeration m = madesc.methods.elements(); m.hasMoreElements();) {
	      Object	obj = m.nextElement();
	      if (!(obj instanceof AmiMethodDescriptor))
	          continue;
	      mdesc = (AmiMethodDescriptor) obj;

	      // handlerType defaults to "", so passing "" matches every method that declares no
	      // handlerType.
	      if (mdesc.handlerType.equals(handlerType)) {
	        found = true;
	        mdesc.invokeObject = handler;
	      }
            }
	}

	if (!found) {
	      if (microagentName != null)
	           throw new AmiLoaderException(4, "There's no method in microagent '" + microagentName + "' with handlerType '" + handlerType + "'.");
	      else
		   throw new AmiLoaderException(4, "There's no method with handlerType '" + handlerType + "'.");
	}
    }


    private void setImplementationMethod(AmiMethodDescriptor mdesc) {
       // Each early return leaves mdesc.method unset and records no error. An already resolved
       // method is never looked up a second time.
       if (mdesc.method != null)
          return;
       if (mdesc.invokeClass == null)
          return;
       if (mdesc.invokeMethod == null)
          return;

       try {
	  // A registered external class takes precedence over Class.forName. This allows a class that
	  // the loader's class loader cannot see.
	  Class cls = sExternalClassTable == null ? null : (Class) sExternalClassTable.get(mdesc.invokeClass);
	  if (cls == null)
	      cls = Class.forName(mdesc.invokeClass);
	  // Lookup uses the exact argument classes built in endElement, so primitive and boxed types
	  // must match the handler signature. For example, int and Integer are different signatures.
	  mdesc.method = cls.getMethod(mdesc.invokeMethod, mdesc.argClassArray);
	  // argClassArray is cleared only after a successful lookup. A method that is still unresolved
	  // keeps its array, so a later setInvokeClassAndMethodByHandlerType can retry the lookup.
	  mdesc.argClassArray = null;
       } catch (Exception ex) {
	   if (ex instanceof NoSuchMethodException) {
		lastException = new AmiLoaderException(AMI_LOADER_XML_CONSISTENCY_ERROR, "The invoke method '" + mdesc.invokeMethod + "' for class '" + mdesc.invokeClass + "' with the specified parameters " + mdesc.argClassArray + " does not exist.");
	   } else {
		lastException = new AmiLoaderException(AMI_LOADER_XML_CONSISTENCY_ERROR, "Failed to locate invoke method '" + mdesc.invokeMethod + "' for class '" + mdesc.invokeClass + "' with the specified parameters because of " + ex);
	   }
       }
    }


    /**
     * Sets the  class for the microagent named 'microagentName' and method with handler
     * type contained in 'hanlderType' to implement the method represented by the XML configuration data.
     * <p>
     * The AmiLoader will attempts to locate 'invokeMethod' in 'invokeClass' at this
     * time to reduce potential runtime failures.
     * If the 'invokeMethod' and 'invokeClass' parameter used in this call has a 'null' value,
     * then the 'invokeMethod' and 'invokeClass' specified in the XML configuration
     * file, if any, will be used instead.
     * A non-null 'invokeMethod' replaces the one from the XML configuration; a non-null
     * 'invokeClass' is used only if the XML configuration specifies none.
     * <p>
     * This implementation has wildcard matching semantics in that a 'null' value for
     * 'microagentName' results in matching methods in all microagents.
     *
     * @param microagentName -  The desired microagent name. This parameter can be 'null'.
     * @param handlerType -  The desired handler type
     * @param invokeMethod -  The name of the invocation method.
     * @param invokeClass -  The name of the class where invokeMethod is implemented.
     * @exception AmiLoaderException - if the 'handlerType' is 'null' or there's no matching method in the microagent.
     */
    public void setInvokeClassAndMethodByHandlerType(String microagentName, String handlerType, String invokeClass, String invokeMethod) throws AmiLoaderException {
	if (handlerType == null)
	     throw new AmiLoaderException(4, "The 'handlerType' must be specified.");

	boolean found = false;
	AmiMethodDescriptor mdesc;
	for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	    AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();
	    if (microagentName != null)
	        if (!madesc.name.equals(microagentName))
	          continue;

            for (Enumeration m = madesc.methods.elements(); m.hasMoreElements();) {
	      Object	obj = m.nextElement();
	      if (!(obj instanceof AmiMethodDescriptor))
	          continue;
	      mdesc = (AmiMethodDescriptor) obj;

	      if (mdesc.handlerType.equals(handlerType)) {
	        found = true;
		// A caller's invokeClass fills in the class only when the XML named none. A caller's
		// invokeMethod always replaces the XML name, which defaults to the method name.
		if (invokeClass != null)
		    if (mdesc.invokeClass == null)
	                mdesc.invokeClass = invokeClass;
		if (invokeMethod != null)
	            mdesc.invokeMethod = invokeMethod;
		setImplementationMethod(mdesc);
		// lastException is shared with parsing. An error here is thrown at once, and any methods
		// matched before it have already been changed.
		if (lastException != null)
		    throw lastException;
	      }
            }
	}

	if (!found) {
	      if (microagentName != null)
	           throw new AmiLoaderException(4, "There's no method in microagent '" + microagentName + "' with handlerType '" + handlerType + "'.");
	      else
		   throw new AmiLoaderException(4, "There's no method with handlerType '" + handlerType + "'.");
	}
    }


    /**
     * After the constructor that reads the configuration file
     * has completed presumably the application may have reset some
     * microagent handlers. This method will take the final list
     * of microagents and make them available to Hawk.
     */
    public void announce() throws AmiException, AmiLoaderException, TibrvException, TraceException {
	try {
	    if(!Tibrv.isValid()) {
		try {
		    Tibrv.open(2);
		    rv_opened = true;
		} catch (TibrvException e) {
		    System.err.println("Failed to open RV:");
		    e.printStackTrace();
		    // A failure to open RV, create the transport or create the queue ends the whole JVM
		    // instead of throwing to the caller.
		    System.exit(1);
		}
	    }

	    // A transport is built only when none was passed in. If none of the three RV attributes
	    // were given, fixed default values are used. If only some were given, the missing ones
	    // stay null.
	    if (rvTransport == null) {
		// check to see whether the 3 parameters are set in the config file
		if (amidesc.ami_rvd_service == null &&
		    amidesc.ami_rvd_network == null &&
		    amidesc.ami_rvd_daemon == null) {
		    logger.log(AmiTraceInterface.AMI_INFO, "Using TIBCO Hawk default AMI RV parameters.");
		    amidesc.ami_rvd_service = "7474";
		    amidesc.ami_rvd_network = "";
		    amidesc.ami_rvd_daemon = "tcp:7474";
		}
		try {
		    rvTransport = new TibrvRvdTransport(
		      amidesc.ami_rvd_service,
		      amidesc.ami_rvd_network,
		      amidesc.ami_rvd_daemon,
		      RV_TICKET_BASE+"-v3c-"+"A5Kj"
		    );
		    logger.log(AmiTraceInterface.AMI_INFO, "Using RVD parameters: "
		      +amidesc.ami_rvd_service+","
		      +amidesc.ami_rvd_network+","
		      +amidesc.ami_rvd_daemon
		    );
		    // These flags record what this loader created, so terminate destroys only its own
		    // transport and queue and never the caller's.
		    transport_created = true;

		} catch (TibrvException e) {
		    System.err.println("Failed to create TibrvRvdTransport:");
		    e.printStackTrace();
		    System.exit(1);
		}
	    }

	    // A queue the loader creates gets its own dispatcher thread, so callbacks run without the
	    // application dispatching the queue.
	    if (rvQueue == null) {
		try {
		    rvQueue = new TibrvQueue();
		    rvDispatcher = new TibrvDispatcher(rvQueue);
		    queue_created = true;
		} catch (TibrvException e) {
		    System.err.println("Failed to create TibrvQueue:");
		    e.printStackTrace();
		    System.exit(1);
		}
	    }
	    File xfile = null;
	    long modTime = 0;
	    int major = 0, minor = 0, update = 0;
	    String token;
	    Strtok e;
	    boolean hasXmlVersion = false;
	    // Only file-based loading sets xml_file_name. A configuration from a string therefore has
	    // modification time 0 and an empty timestamp.
	    if (amidesc.xml_file_name != null) {
	        xfile = new File(amidesc.xml_file_name);
	        modTime = xfile.lastModified();
	    }
	    if( amidesc.xml_file_version != null) {
		try {
	    	    hasXmlVersion = true;
		    e = new Strtok(amidesc.xml_file_version);
         	    // The version is read as major.minor.update, and missing parts stay 0. For
         	    // example, "2.1" gives 2, 1, 0. A part that is not numeric stops parsing, and the
         	    // parts read before it are kept.
         	    if ((token = e.strtok(".")) != null)
             		major = Integer.parseInt(token);
         	    if ((token = e.strtok(".")) != null)
             		minor = Integer.parseInt(token);
         	    if ((token = e.strtok(".")) != null)
             		update = Integer.parseInt(token);
		} catch (Exception he) {
		}
	    }
		
	    for (Enumeration e2 = maVector.elements(); e2.hasMoreElements();) {
		AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e2.nextElement();

		AmiSession ami = new AmiSession(rvTransport, rvQueue, madesc.name, madesc.displayName, madesc.help, madesc.logger);
                if (madesc.maxThreads > 1)
                    ami.setMaxThreads(madesc.maxThreads);

		for (Enumeration m = madesc.methods.elements(); m.hasMoreElements();) {
		    Object	obj = m.nextElement();
		    
		    if (obj instanceof AmiMethodDescriptor) {
			AmiMethodDescriptor mdesc = (AmiMethodDescriptor) obj;
			// Async methods get a different generic handler. Their signature starts with a context
			// parameter, as built in endElement.
			if (mdesc.async) {
			    ami.addMethod(new GenericAmiAsyncMethodHandler(madesc, mdesc));
			} else {
			    ami.addMethod(new GenericAmiMethodHandler(madesc, mdesc));
			}
		    } else if (obj instanceof AmiMethod) {
		        ami.addMethod((AmiMethod)obj);
		    } else {
			throw new AmiLoaderException(4, "Invalid object in method Vector of microagent '" + madesc.name + "'.");
		    }
		}

		AmiGetVersionMethod theAmiGetVersionMethod=new AmiGetVersionMethod();
                     
		// The version entry is added when the configuration came from a file or declares
		// xml_file_version. An XML string with no version gets no configuration entry.
		if (amidesc.xml_file_name != null || hasXmlVersion) {
		    theAmiGetVersionMethod.addComponentVersion(
			new ComponentVersion((amidesc.xml_file_name == null) ? "XML Configuration" : amidesc.xml_file_name, 
					     (amidesc.xml_file_version == null) ? "" : amidesc.xml_file_version,
					     major, minor, update,
					     (xfile == null) ? "" : TimeTool.localtime(modTime, "EEE MMM d HH:mm:ss zzz yyyy")
		    ));
		}
		if (madesc.components != null) {
		    for (Enumeration ev = madesc.components.elements(); ev.hasMoreElements(); ) {
			theAmiGetVersionMethod.addComponentVersion((Component) ev.nextElement());
		    }
		}

		ami.addMethod(theAmiGetVersionMethod);
		// AMI methods from a microagent's own logger are added only when it differs from the
		// loader's logger. This keeps one logger's methods from being offered twice.
		if (madesc.logger != logger) {
		    if (madesc.logger instanceof AmiEnabledInterface)
		        ami.addMethods((AmiEnabledInterface) madesc.logger);
		} else if (logger instanceof AmiEnabledInterface)
		        ami.addMethods((AmiEnabledInterface) logger);
		// The session exposes its own AMI methods only when the microagent runs more than one
		// thread, which is the case where setMaxThreads was called.
		if (madesc.maxThreads > 1)
		    ami.addMethods(ami); // AMI session itself is an AMI enabled interface.

		ami.announce();

		// The session is stored only after a successful announce. sendUnsolicitedMessage on a
		// microagent that was never announced gets a null session.
		madesc.amiSession = ami;
	    }
	} catch (AmiException ae) {
	    logger.log(AmiTraceInterface.AMI_ERROR, "AmiException: " + ae.getMessage());
	    throw ae;
	}
    }

    /**
     * An empty search string matches nothing and returns value unchanged. This guard keeps the
     * loop from never ending.
     */
    private String substitute(String value, String sub1, String sub2, boolean firstOccurrenceOnly) {
	if (value == null)
	    return null;
	
	String s = value;
	int index;
	int l1 = sub1.length();
	
	StringBuffer result = new StringBuffer();
	
	if (l1 > 0) {
	    while ((index = s.indexOf(sub1)) >= 0) {
		result.append(s.substring(0, index));
		result.append(sub2);
		s = s.substring (index+l1);
		if (firstOccurrenceOnly)
		    break;
	    }
	}
	result.append(s);

	return result.toString();
    }

    //// SAX methods

    public void startElement (String namespaceURI, String localName, String name, Attributes attributes) {
	// After the first error, every later callback returns at once, so only the first error is
	// reported.
	if( lastException  != null )
	    return;

	String s;
	// This text is used only for trace output, and is empty when the element has no name
	// attribute.
	String name_attr = (s = attributes.getValue("name")) == null ? "" : ", name = "+s;

	if (loaderTraceLevel > 0) 
	    System.out.println( "startElement: " + name + " " + name_attr);

	if (name.equals(tagList[AMI_CONTEXT])) {
	   // get the set of system properties
	   s = attributes.getValue("sys_properties");
	   if (s == null)
	       s = null;
	   else
	       s = s.trim();

	   // sys_properties is a comma-separated list of key=value pairs, for example "a=1, b=2".
	   // Entries with no '=', or with an empty key, are skipped. The properties are set while
	   // parsing, so ${...} in later traceFile attributes can use them.
	   if (s != null) {
	       Properties sysPr = System.getProperties();
	       int idx;
	       Strtok e = new Strtok(s);
	       String token;
	       while ((token = e.strtok(",")) != null) {
		   if ((idx = token.indexOf('=')) <= 0)
		       continue;
		   String pr = token.substring(0, idx).trim();
		   if (pr.length() > 0) {
		       String val = token.substring(idx + 1).trim();
		       sysPr.put(pr, val);
		   }
	       }
	       System.setProperties(sysPr);
	   }

	   amidesc.dtd_type 	= (s = attributes.getValue("dtd_type")) == null ? null : s.trim();
	   amidesc.dtd_version 	= (s = attributes.getValue("dtd_version")) == null ? null : s.trim();
	   amidesc.xml_file_version 	= (s = attributes.getValue("xml_file_version")) == null ? null : s.trim();
	   amidesc.ami_version 	= (s = attributes.getValue("ami_version")) == null ? null : s.trim();
	   amidesc.implementation 	= (s = attributes.getValue("implementation")) == null ? null : s.trim();

	   // Get values of optional TIBHAWK_AMI attributes.

	   // RV parameters.
	   amidesc.ami_rvd_service = (s = attributes.getValue("ami_rvd_service")) == null ? null : s.trim();
	   amidesc.ami_rvd_network = (s = attributes.getValue("ami_rvd_network")) == null ? null : s.trim();
	   amidesc.ami_rvd_daemon = (s = attributes.getValue("ami_rvd_daemon")) == null ? null : s.trim();

	   try {
	       // ${name} in traceFile is replaced with system properties. A property that is not
	       // defined aborts the load.
	       amidesc.traceFile = (s = parseStrWithSysProperty(attributes.getValue("traceFile"))) == null ? null : s.trim();
	   } catch (Exception e) {
	       lastException =  new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, e.getMessage());
	   }
	   if (lastException  != null)
	       return;
	   // On Windows, forward slashes are turned into backslashes so one configuration works on
	   // both platforms.
	   if ((amidesc.traceFile != null) && (File.separator.equals("\\")))
		    amidesc.traceFile = amidesc.traceFile.replace('/', File.separatorChar);
	   // These integer attributes use Integer.parseInt without a catch, so text that is not
	   // numeric throws out of the SAX callback and fails the parse.
	   amidesc.traceFileMaxSize = (s = attributes.getValue("traceFileMaxSize")) == null ? 0 : Integer.parseInt(s.trim());
	   amidesc.traceFileMaxNumber = (s = attributes.getValue("traceFileMaxNumber")) == null ? 0 : Integer.parseInt(s.trim());
	   amidesc.traceLevel = (s = attributes.getValue("traceLevel")) == null  ? 0 : Integer.parseInt(s.trim());
	   amidesc.logFormat = attributes.getValue("log_format");
	   // When app_id is missing, the four-letter string "null" is stored, not a null reference.
	   amidesc.appID = (s = attributes.getValue("app_id")) == null ? "null" : s;
	   amidesc.productID = attributes.getValue("product_id");

	   // The root pushes its context before the subclass hook runs, so hooks see the new context
	   // on the stack.
	   push(AMI_CONTEXT);
           auxAmiAttrHandler(attributes, amidesc);

	} else if (name.equals(tagList[MICROAGENT_CONTEXT]))  {
	    madesc = new AmiMicroagentDescriptor();

	    madesc.name 		= (s = attributes.getValue("name")) == null ? null : s.trim();
	    if (madesc.name == null) {
		lastException =  new AmiLoaderException(4, "Microagent name must be specified.");
		return;
	    }
	    madesc.displayName 	= (s = attributes.getValue("displayName")) == null ? null : s.trim();
	    // help defaults to the microagent name.
	    madesc.help 	= (s = attributes.getValue("help")) == null ? madesc.name : s.trim();

	    // Allocate initial method Vector.
	    madesc.methods = new Vector();

	    try {
		madesc.traceFile = (s = parseStrWithSysProperty(attributes.getValue("traceFile"))) == null ? null : s.trim();
	    } catch (Exception e) {
		lastException =  new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, e.getMessage());
	    }
	    if (lastException  != null)
		return;
	    if ((madesc.traceFile != null) && (File.separator.equals("\\")))
		    madesc.traceFile = madesc.traceFile.replace('/', File.separatorChar);
	    madesc.traceFileMaxSize = (s = attributes.getValue("traceFileMaxSize")) == null ? 0 : Integer.parseInt(s.trim());
	    madesc.traceFileMaxNumber = (s = attributes.getValue("traceFileMaxNumber")) == null ? 0 : Integer.parseInt(s.trim());
	    madesc.traceLevel = (s = attributes.getValue("traceLevel")) == null  ? 0 : Integer.parseInt(s.trim());
	    // maxThreads defaults to 1, and values below 1 are raised to 1.
	    madesc.maxThreads = (s = attributes.getValue("maxThreads")) == null  ? 1 : Integer.parseInt(s.trim());
	    if (madesc.maxThreads < 1)
                madesc.maxThreads = 1;

	    push(MICROAGENT_CONTEXT);
            auxMicroagentAttrHandler(attributes, madesc);

	} else if (name.equals(tagList[METHOD_CONTEXT])) {
	    mdesc = new AmiMethodDescriptor();
            mdesc.setAmiImpl(amidesc);
            mdesc.setAmiMicroagentDescriptor(madesc);
    
	    mdesc.arguments       = new Vector();
	    mdesc.returns  	  = new Vector();

	    // A new argument class list starts for each method. Input and constant parameters add to
	    // it in document order, and output parameters do not.
	    argClassVec   = new Vector();
	    set_method_attr(mdesc, attributes);

	    if (lastException  != null)
		return;

	    push(METHOD_CONTEXT);
            auxMethodAttrHandler(attributes, mdesc);

	} else if (name.equals(tagList[INPUT_PARAMETER_CONTEXT]))  {
	    pdesc = new AmiParameterDescriptor();
	    set_param_attr(pdesc, attributes);

	    if (lastException  != null)
		return;

	    // The parameter's native class, chosen in set_param_attr, is added in document order and
	    // fixes this argument's position in the handler signature.
	    argClassVec.addElement(nativeValueTypeClass);

	    push(INPUT_PARAMETER_CONTEXT);
	    auxParameterAttrHandler(attributes, pdesc);

	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[CONSTANT_PARAMETER_CONTEXT]))  {

	    pdesc = new AmiParameterDescriptor();
	    set_param_attr(pdesc, attributes);
	    if (lastException  != null)
		return;

	    // Constant parameters take their value from the required value attribute and keep it as
	    // their sample value.
	    pdesc.constant = true;

	    argClassVec.addElement(nativeValueTypeClass);

	    String val = attributes.getValue("value");
	    if (val == null) {
		lastException = new AmiLoaderException(AMI_LOADER_XML_CONSISTENCY_ERROR, "The constantParameter tag 'value' attribute must be specified.");
		return;
	    }

	    push(CONSTANT_PARAMETER_CONTEXT);
	    process_value(pdesc, val);
	    pdesc.sampleValue = sampleValue;

	    auxParameterAttrHandler(attributes, pdesc);

	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[OUTPUT_PARAMETER_CONTEXT]))  {
	    pdesc = new AmiParameterDescriptor();
	    set_param_attr(pdesc, attributes);

	    if (lastException  != null)
		return;

	    push(OUTPUT_PARAMETER_CONTEXT);
	    auxParameterAttrHandler(attributes, pdesc);

	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[SAMPLE_VALUE_CONTEXT]))  {
	    push(SAMPLE_VALUE_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[VALUE_CHOICES_CONTEXT]))  {
	    // A new vector is created for each valueChoices element, so the choices of different
	    // parameters never mix.
	    valueChoices = new Vector();
	    push(VALUE_CHOICES_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[LEGAL_VALUE_CHOICES_CONTEXT]))  {
	    legalValueChoices = new Vector();
	    push(LEGAL_VALUE_CHOICES_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException  != null)
		return;

	} else if (name.equals(tagList[SIMPLE_VALUE_CONTEXT]))  {
	    // simpleValue tags are read only when the enclosing value-set tag had no value attribute.
	    // The value is converted with the constructor chosen for the current parameter's type.
	    if (! valueAlreadySet) {
		String val = (s = attributes.getValue("value")) == null ? null : s.trim();
		process_value(pdesc, val);
		if (lastException  != null)
		    return;
	    }
	    push(SIMPLE_VALUE_CONTEXT);

	} else {
	    // Unknown tags are rejected, not ignored.
	    lastException =  new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "tag '" + name +  "' not recognized.");
	    return;
	}

    }

    protected void auxAmiAttrHandler(Attributes attributes, AmiDescriptor ami) {}

    protected void auxMicroagentAttrHandler(Attributes attributes, AmiMicroagentDescriptor madesc) {}

    protected void auxMethodAttrHandler(Attributes attributes, AmiMethodDescriptor mdesc) {}

    protected void auxParameterAttrHandler(Attributes attributes, AmiParameterDescriptor pdesc) {}


    private void set_method_attr(AmiMethodDescriptor mdesc, Attributes attrs) {
	String s;

	mdesc.name          	= (s = attrs.getValue("name")) == null ? null : s.trim();
	mdesc.help          	= (s = attrs.getValue("help")) == null ? mdesc.name : s.trim();

	mdesc.type          	= (s = attrs.getValue("type")) == null ? INFO_METHOD_TYPE : s.trim();

	if (! mdesc.type.equals(INFO_METHOD_TYPE) && 
            ! mdesc.type.equals(ACTION_METHOD_TYPE) && 
            ! mdesc.type.equals(ACTION_INFO_METHOD_TYPE)) {
	    lastException =  new AmiLoaderException(4, "Method type '" + mdesc.type + "' is invalid.");
	    return;
	}

	mdesc.handlerType       = (s = attrs.getValue("handlerType")) == null ? "" : s.trim();
	// An empty index attribute is treated as absent, so it does not conflict with
	// useRowNumberAsIndex.
	mdesc.index		= (s = attrs.getValue("index")) == null ? null : s.trim();
	if ((mdesc.index != null) && (mdesc.index.length() == 0))
	    mdesc.index = null;
        try {
	    // An invalid timeout rejects the method, despite the wording of the message. A positive
	    // timeout below the 10-second default is raised to 10. Zero or a negative value is left
	    // unchanged.
	    mdesc.timeout = (s = attrs.getValue("timeout")) == null ? defaultTimeout : Integer.parseInt(s.trim());
	} catch (Exception e) {
	    lastException =  new AmiLoaderException(4, "Method '" + mdesc.name + "' has invalid timeout value '" + attrs.getValue("timeout") + "', default timeout is used.");
	    return;
	}
	if (mdesc.timeout > 0 && mdesc.timeout < defaultTimeout )
	    mdesc.timeout = defaultTimeout;

	if (mdesc.name == null) {
	    lastException =  new AmiLoaderException(4, "Method name must be specified.");
	    return;
	}

	mdesc.invokeClass          = (s = attrs.getValue("invokeClass")) == null ? null : s.trim();
	mdesc.invokeMethod          = (s = attrs.getValue("invokeMethod")) == null ? null : s.trim();
	// The invoke method defaults to the method's own name.
	if( mdesc.invokeMethod == null)
	    mdesc.invokeMethod = mdesc.name;

	// These flags are true only for the exact text "true" after trimming, so "TRUE" counts as
	// false.
	String useVarargs	=(s	= attrs.getValue("useVarargs")) == null ? "":s.trim();
	if( useVarargs.equals("true"))
		mdesc.useVarargs = true;
	else
		mdesc.useVarargs = false;

	String passDescriptor	=(s	= attrs.getValue("passDescriptor")) == null ? "":s.trim();
	if( passDescriptor.equals("true"))
		mdesc.passDescriptor = true;
	else
		mdesc.passDescriptor = false;

	String useRowNumberAsIndex	=(s	= attrs.getValue("useRowNumberAsIndex")) == null ? "":s.trim();
	if( useRowNumberAsIndex.equals("true"))
		mdesc.useRowNumberAsIndex = true;
	else
		mdesc.useRowNumberAsIndex = false;

	// Row numbers and an explicit index column cannot both be used.
	if( mdesc.useRowNumberAsIndex &&
		mdesc.index != null) {
	    		lastException =  new AmiLoaderException(4, 
		    		"The attribute 'useRowNumberAsIndex' can not be true if the 'index' attribute is already set.");
	    		return;
	}

	String async			= (s = attrs.getValue("async")) == null ? "":s.trim();
	if( async.equals("true"))
	    mdesc.async = true;
	else
	    mdesc.async = false;
    }


    private void set_param_attr(AmiParameterDescriptor pdesc, Attributes attrs) {
	String s;

	pdesc.name    = (s = attrs.getValue("name")) == null ? null : s.trim();
	pdesc.help    = (s = attrs.getValue("help")) == null ? pdesc.name : s.trim();
	// When no type is given, the first row of the active type table is used. In the default table
	// that row is String.
	String valType 	= (s = attrs.getValue("type")) == null ? (String) typeArray[0][TYPE_NAME] : s.trim();
	pdesc.type	= valType;

	Object typeInfo[];
	if ((typeInfo = (Object[]) amidesc.typeHashtable.get(valType)) != null) {
	    nativeValueTypeClass = (Class) typeInfo[TYPE_NATIVE_CLASS];
	    pdesc.sampleValue = typeInfo[TYPE_SAMPLE_VALUE];
	    pdesc.typeIndex = (Integer)typeInfo[TYPE_INDEX];
	    // map primitive type indexes onto their object type indexes
	    if( pdesc.typeIndex > 10)
		pdesc.typeIndex -= 10;

	    pdesc.appUsageType = pdesc.typeIndex;
	    pdesc.hawkReturnType = pdesc.typeIndex;

	    // Hawk carries Byte, Character and Short as Integer, and Float as Double, matching the
	    // Waldo type table in the class comment. appUsageType keeps the narrower type for
	    // converting values passed to the application.
	    switch( pdesc.appUsageType ) {
	    case TYPE_Byte:
	    case TYPE_Character:
	    case TYPE_Short:
		pdesc.hawkReturnType = TYPE_Integer;
	    break;
	    case TYPE_Float:
		pdesc.hawkReturnType = TYPE_Double;
	    break;
	    default:
	    break;
	    }
	    // The constructor takes one String and builds the object-class value. It stays null for
	    // String, and process_value then stores the raw text unchanged.
	    cons = (Constructor) typeInfo[TYPE_CONSTRUCTOR];
      	} else {
	    lastException =  new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Invalid parameter value type : " + valType);
	    return;
        }
    }


    // Stores the converted value according to the current context.
    private void process_value(AmiParameterDescriptor pdesc, String val) {
	// A null value, such as a simpleValue with no value attribute, is skipped without error.
	if (val == null)
	    return;

	Object valObj = null;
	if (cons == null) {
	    valObj = val;
	} else {
	    try {
		// The value is trimmed before conversion, so " 5 " converts to 5. A String value stored
		// without a constructor keeps its spaces.
		valObj = cons.newInstance(new Object[] {val.trim()});
	    } catch (Exception e) {
	        lastException = new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Parameter '" + pdesc.name + "' having invalid value:" + val);
		return;
            }
	}

	// The destination of a converted value depends on the innermost open context. A sample value
	// or constant parameter keeps a single value, so a later one replaces an earlier one. Value
	// choices and legal value choices append to their own vectors.
	switch (stack[sp]) {
	case SAMPLE_VALUE_CONTEXT:
	case CONSTANT_PARAMETER_CONTEXT: 
	    sampleValue = valObj;
	    break;
	case VALUE_CHOICES_CONTEXT:
	    valueChoices.addElement(valObj);
	    break;
	case LEGAL_VALUE_CHOICES_CONTEXT:
	    legalValueChoices.addElement(valObj);
	    break;
	default: // Internal error in context
	    lastException = new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Internal error: invlid context in process_value.");
	    return;
	}
    }

    /**
     * The flag is cleared first, so a value-set element with no value attribute lets its
     * simpleValue children supply the values.
     */
    private void process_value_set(AmiParameterDescriptor pdesc, Attributes attrs) {
	valueAlreadySet = false;
	String val = attrs.getValue("value");
	if (val == null)
	    return;
	
	// A sampleValue tag, or a value that is blank once trimmed, is converted as one single value.
	// Any other value is split on commas, so "a,b,c" yields three choices.
	if ((stack[sp] == SAMPLE_VALUE_CONTEXT) || (val.trim().equals(""))) { // val is treated as a single value
	    process_value(pdesc, val);
	} else {		//  multiple values, comma delimited
	    boolean hasComma = false;
	    String x = val;
	    String token;
	    // An escaped comma "\," is swapped for a placeholder before the value is split, then
	    // restored in each token. This lets "x\,y,z" give the two choices "x,y" and "z".
	    if (val.indexOf("\\,") >= 0) {
		x = substitute(val, "\\,", "_COMMA_", false);
		hasComma = true;
	    }

	    Strtok e = new Strtok(x);
	    while ((token = e.strtok(",")) != null) {
		if (hasComma) {
		    process_value(pdesc, substitute(token, "_COMMA_", ",", false));
		} else
		    process_value(pdesc, token);
	    }
	}
	// This flag is set only after a value attribute was processed. It tells nested simpleValue
	// tags to skip their own value, so an inline value list and child simpleValue tags are never
	// both added.
	valueAlreadySet = true;
    }

    public void endElement  (String namespaceURI, String localName, String name) {
	if (lastException  != null)
	    return;

	if (loaderTraceLevel > 0) 
	    System.out.println( "endElement: " + name);

	// Every start tag that passes validation pushes exactly one context, so the popped value must
	// name the tag now closing. A mismatch means the stack and the document have diverged, and
	// parsing stops by recording lastException.
	int ctx = pop();
	if (!name.equals(tagList[ctx])) {
	    lastException =  new AmiLoaderException(AMI_LOADER_XML_PARSE_ERROR, "Found end tag '" + name +  "' mismatches the start tag.");
	    return;
	}

	switch (ctx) {
	case MICROAGENT_CONTEXT:
	    maVector.addElement(madesc);
	    // A microagent with no traceFile, or any microagent when ignoreTraceInConfig is set,
	    // shares the loader's logger. announce relies on that identity when it decides which
	    // logger's AMI methods to add.
	    if (madesc.traceFile != null && !ignoreTraceInConfig) {
		try {
		    madesc.logger = new AmiTrace(madesc.traceLevel, madesc.traceFile, madesc.traceFileMaxSize, madesc.traceFileMaxNumber); 
		} catch (Exception e) {
		    madesc.logger = logger; // Use the top-level logger
		    logger.log(AmiTraceInterface.AMI_WARNING, "Failed to create AmiTrace because of ", e);
		}
	    } else
		madesc.logger = logger; // Use the top-level logger

	    break;
	case METHOD_CONTEXT:
	    Class[] argClassArray;
	    // With useVarargs, the handler receives every argument in one Vector, so the declared
	    // parameters do not shape the signature. Only async and passDescriptor add the leading
	    // context and descriptor parameters.
	    if (mdesc.useVarargs) {
		if (!mdesc.async) {
		    if (mdesc.passDescriptor)
		    	argClassArray = new Class[]{AmiMethodDescriptor.class, Vector.class};
		    else
		    	argClassArray = new Class[]{Vector.class};
		} else {
		    if (mdesc.passDescriptor)
		    	argClassArray = new Class[]{AmiLoaderAsyncContext.class, AmiMethodDescriptor.class, Vector.class};
		    else
		    	argClassArray = new Class[]{Object.class, Vector.class};
		}
	    } else {
		// The positional signature is built in this order: the async context (Object), then the
		// AmiMethodDescriptor, then one class per input or constant parameter in document order.
		// For example, async plus passDescriptor with two int inputs gives (Object,
		// AmiMethodDescriptor, int, int).
		int i=0;
		int extra_arg_cnt = 0;

		if (mdesc.passDescriptor)
		    extra_arg_cnt ++;
		if (mdesc.async)
		    extra_arg_cnt ++;
		argClassArray = new Class[mdesc.arguments.size() + extra_arg_cnt];
		if (mdesc.async)
		    argClassArray[i++] = Object.class;
		if (mdesc.passDescriptor)
		    argClassArray[i++] = AmiMethodDescriptor.class;

		if( argClassVec != null) {
		    for (Enumeration e = argClassVec.elements(); e.hasMoreElements(); ) {
			argClassArray[i] = (Class) e.nextElement();
			i++;
		    }
		}
	    }
	    mdesc.argClassArray = argClassArray;
	    // The implementation is resolved while the configuration is read, so a missing class or
	    // method fails the load instead of failing a later call. A method with no invokeClass is
	    // kept unresolved until a handler is set.
	    setImplementationMethod(mdesc);
	    if (lastException != null)
		return;
	    // A method is added to its microagent only after its implementation has been resolved, or
	    // left unresolved without error.
	    madesc.methods.addElement(mdesc);
	    break;

	case INPUT_PARAMETER_CONTEXT:
	case CONSTANT_PARAMETER_CONTEXT:
	    mdesc.arguments.addElement(pdesc);
	    break;

	case OUTPUT_PARAMETER_CONTEXT:
	    mdesc.returns.addElement(pdesc);
	    break;

	case SAMPLE_VALUE_CONTEXT:
	    // The value is copied to the parameter when the element closes. A sampleValue with no
	    // value leaves the previous sample in place.
	    pdesc.sampleValue = sampleValue;
	    break;
	case VALUE_CHOICES_CONTEXT:
	    pdesc.valueChoices = valueChoices;
	    break;
	case LEGAL_VALUE_CHOICES_CONTEXT:
	    pdesc.legalValueChoices = legalValueChoices;
	    break;
	case AMI_CONTEXT: 
	    AmiTraceInterface init_logger = logger;

	    // The top-level trace is built only when the root element closes, after every microagent
	    // element has closed. Microagents that took the initial logger are therefore moved to the
	    // new one, and microagents with their own traceFile keep theirs.
	    if (amidesc.traceFile != null && !ignoreTraceInConfig) {
		try {
		    // The ae4 log format switches Trace to the standard rollover before the AmiTrace is
		    // constructed. It then sets app and product IDs on the new logger, and that cast needs
		    // AmiTrace to be a Trace.
		    if (amidesc.logFormat != null && amidesc.logFormat.equals(AE_LOG_FORMAT))
			Trace.useStdRollover();

		    logger = new AmiTrace(amidesc.traceLevel, amidesc.traceFile, amidesc.traceFileMaxSize, amidesc.traceFileMaxNumber); 

		    if (amidesc.logFormat != null && amidesc.logFormat.equals(AE_LOG_FORMAT))
			((Trace)logger).setTraceStandardDefaults(amidesc.appID, "", amidesc.productID);

		    for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
			AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();	
			if (madesc.logger == init_logger)
			    madesc.logger = logger; 
		    }
		} catch (Exception e) {
		    logger = init_logger;
		    logger.log(AmiTraceInterface.AMI_WARNING, "Failed to create AmiTrace because of ", e);
		}
	    }

	    break;
	}
    }

    /**
     * Returns the Hawk AmiTrace object used by the AmiLoader.
     * 
     */
    public AmiTraceInterface getLogger() {
	return logger;
    }

    /**
     * Returns the RV TibrvRvdTransport object to be used by microagents
     * if 'ticket' matches the AMI ticket; otherwise returns null.
     *
     */
    public TibrvRvdTransport getRvTransport(String ticket) {
	// The transport is returned only when the caller supplies the same ticket that the transport
	// was built with.
	String t=RV_TICKET_BASE+"-v3c-"+"A5Kj";
	if(t.equals(ticket))
	   return rvTransport;
	else
	   return null;
    }

    /**
     * Stops all microagents (so that they are no longer in <tt>LISTENING</tt> state) 
     * using the AmiSession.stop() method.  If the
     * AmiLoader created stand-alone RV queue and transport objects,
     * these objects are destroyed.
     */
    public void terminate() {
	try {
	    for (Enumeration e = maVector.elements(); e.hasMoreElements();) {
	        AmiMicroagentDescriptor madesc = (AmiMicroagentDescriptor) e.nextElement();	
	        AmiSession sess = madesc.getAmiSession();
		if (sess != null)
		    sess.stop();
	    }
	    // stop() is given a fixed two seconds to let microagent threads finish before the
	    // dispatcher and queue they use are destroyed.
	    Thread.sleep(2000); // Wait for all microagent threads 
	    
	    // The dispatcher is destroyed before its queue. Tibrv.close runs last, and only if this
	    // loader opened RV.
	    if(queue_created) {
		rvDispatcher.destroy();
		rvQueue.destroy();
	    }
	    if(transport_created)
		rvTransport.destroy();
	    if(rv_opened)
		Tibrv.close();

	} catch (Exception e) {
	    logger.log(AmiTraceInterface.AMI_DEBUG, "AmiLoader.terminate() failed because of: " + e);
	}
    }

    /**
     * Sends an AMI unsolicited message to announced AMI clients.  If the method
     * is called before the method AmiLoader.announce() is called, an exception
     * will be thrown.
     * <p>
     * The 'sess' parameter should be the AmiSession object belonging to the 
     * microagent that is supposed to have generated this unsolicited message.
     * 
     * @param sess - AMI session object representing an announced microagent
     * @param type - The type of the ALERT message as defined in 
     *		 COM.TIBCO.hawk.ami.AmiAlertType. Acceptable values are:<br>
     *
     *<ul>
     *<li>ERROR <br>
     *<li>WARNING <br>
     *<li>INFO <br>
     *</ul>
     *
     * @param id - The integer ID of the unsolicited ALERT message.
     *
     * @param text - A string that represents the value for the ALERT.
     */
    public void sendUnsolicitedMessage(AmiSession sess, String type, int id, String text) throws AmiLoaderException {
	AmiAlertType t = null;

	// type must not be null, and the names match exactly and are case-sensitive.
	if (type.equals("ERROR"))
	    t = AmiConstants.ALERT_TYPE_ERROR;
	else if (type.equals("WARNING"))
	    t = AmiConstants.ALERT_TYPE_WARNING;
	else if (type.equals("INFO"))
	    t = AmiConstants.ALERT_TYPE_INFO;
	else
	    throw new AmiLoaderException(4, "Unsupported unsolicited message type. The acceptable types are 'ERROR', 'WARNING', and 'INFO'.");

	try {
	    sess.sendUnsolicitedMsg(t, text, new Integer(id));
	} catch (AmiException e) {
	    throw new AmiLoaderException(AMI_LOADER_SEND_ERROR, "The method sendUnsolicitedMessage failed because of " + e);
	}
    }

    /**
     * Sends an AMI unsoliciated message the announced AMI clients.  If AMI clients
     * have acquired the microagent, they will receive this unsolicited
     * message.  If the method is called before the method AmiLoader.announce()
     * is called, an exception will be thrown.  Otherwise the parameters of
     * this method determine the values for the identification and the content
     * in the unsolicited AMI message.
     *
     * @param madesc - An AmiMicroagentDescriptor object representing the microagent
     *                 that is supposed to have generated this unsolicited message.        
     * @param type - The type of the ALERT message as defined in 
     *		 COM.TIBCO.hawk.ami.AmiAlertType. Acceptable values are:<br>
     *
     *<ul>
     *<li>ERROR <br>
     *<li>WARNING <br>
     *<li>INFO <br>
     *</ul>
     *
     * @param id - The integer ID of the unsolicited ALERT message.
     *
     * @param text - A string that represents the value for the ALERT.
     */
    public void sendUnsolicitedMessage(AmiMicroagentDescriptor madesc, String type, int id, String text) throws AmiLoaderException {
        AmiSession sess = madesc.getAmiSession();
        sendUnsolicitedMessage(sess, type, id, text);
    }

    /**
     * Sends an AMI unsoliciated message the announced AMI clients.  If AMI clients
     * have acquired the microagent, they will receive this unsolicited
     * message.  If the method is called before the method AmiLoader.announce()
     * is called, an exception will be thrown.  Otherwise the parameters of
     * this method determine the values for the identification and the content
     * in the unsolicited AMI message.
     *
     * @param microagentName - The name of the microagent that is supposed to 
     * 		have generated this unsolicited message.        
     * @param type - The type of the ALERT message as defined in 
     *		 COM.TIBCO.hawk.ami.AmiAlertType. Acceptable values are:<br>
     *
     *<ul>
     *<li>ERROR <br>
     *<li>WARNING <br>
     *<li>INFO <br>
     *</ul>
     *
     * @param id - The integer ID of the unsolicited ALERT message.
     *
     * @param text - A string that represents the value for the ALERT.
     */
    public void sendUnsolicitedMessage(String microagentName, String type, int id, String text) throws AmiLoaderException {
        // An unknown microagent name throws before any message is sent.
        AmiMicroagentDescriptor madesc = getMicroagentDescriptor(microagentName);
        sendUnsolicitedMessage(madesc, type, id, text);
    }

    /**
     * Does the system property string substitution. e.g. substitute "abcd${myProp}efg"
     * with the System.getProperty("myProp")
     * @param s the string with or without the substitution pattern
     * @return the resultant string
     */
    public static String parseStrWithSysProperty(String s) throws Exception {
		if (s==null) return s;
		String result = "";
		String remaining = s;
		int pos;
		boolean inBracket = false;
		// ${name} is replaced with System.getProperty(name). For example, "a${x}b" with x=1 gives
		// "a1b". An unclosed "${" is kept as literal text. An undefined property throws.
		while (remaining.length() > 0) {
		    if (!inBracket) { 
			pos = remaining.indexOf("${");
			if (pos >= 0) {
			    inBracket=true;
			    result = result.concat(remaining.substring(0, pos));
			    remaining = remaining.substring(pos + 2);
			    continue;
		        }
		        result = result.concat(remaining);
			break;
		    }
		    // handle bracket
		    pos = remaining.indexOf("}");
		    if (pos >= 0) {
			String p = remaining.substring(0, pos);
			String pVal = System.getProperty(p);
			if (pVal == null) {
			    throw new Exception("System property '" + p + "' not defined.");
			}
			result = result.concat(pVal);
			remaining = remaining.substring(pos + 1);
			inBracket = false;
			continue;
		    }
		    result = result.concat("${" + remaining);
		    break;
		}
		return result;
    }

    /**
     * This method will convert the output parameter value type to
     * support arbitrary AMI data type. If type is String, out.toString() 
     * will be returned; otherwise the value is converted to the
     * object type of the given Hawk return type.
     * @param out the output data
     * @param type the data type to be converted to
     * @return the converted out object
     */
    public static Object convertOutputParam(Object out, int type) throws Exception {
	if (type == TYPE_String) {
	    if (out instanceof String)
		return out;
	    // Non-String outputs are converted with toString. A null output throws here.
	    return out.toString();
        }
	if (type == TYPE_Boolean) {
	    if (out instanceof Boolean)
		return out;
	    // Boolean(String) is true only for "true", ignoring case. Any other string gives false,
	    // not an error.
	    if (out instanceof String)
		return new Boolean((String) out);
	    throw new Exception("Invalid Boolean value: " + out);
	}
	if (type == TYPE_BigInteger) {
	    if (out instanceof BigInteger)
		return out;
	    if (out instanceof String)
		return new BigInteger((String) out);
	    return new BigInteger(out.toString());
	}

	Number n = null;
	if (out instanceof Number)
	    n = (Number) out;
	else if (out instanceof String) {
	    try {
		// Numeric strings are parsed as Double and then narrowed. For example, "3.9" gives Integer
		// 3, and a long value above 2^53 may lose precision.
		n = new Double(((String) out).trim());
	    } catch (Exception e) {
	    }
	}
	if (n == null)
	    throw new Exception("The value is not a number: " + out);

	switch (type) {
	    case TYPE_Integer:
		if (n instanceof Integer)
		    return n;
		return new Integer(n.intValue());
	    case TYPE_Long:
		if (n instanceof Long)
		    return n;
		return new Long(n.longValue());
	    case TYPE_Double:
		if (n instanceof Double)
		    return n;
		return new Double(n.doubleValue());
	    // Output conversion covers only the Hawk return types. Byte, Character, Short and Float
	    // must be mapped beforehand, as set_param_attr does.
	    default:
		throw new Exception("convertOutputParam is unable to handle type " + type);
	}
    }

    /**
     * This method will apply the pattern on the output object and get
     * the first result. It will then call convertOutputParam to
     * convert the result to the right data type. 
     * @param out the output data
     * @param type the data type to be converted to
     * @param pattern the pattern to be applied on out
     * @return the converted out object
     */
    public static Object convertOutputParamWithPattern(Object out, int type, String pattern) throws Exception {
	if (pattern == null)
	    return convertOutputParam(out, type);

	if (!(out instanceof String))
	    throw new Exception("Unable to apply pattern with non-String output object:" + out);

	MessageFormat mf = new MessageFormat(pattern);
	// Only the first field of the parsed pattern is converted. For example, pattern "{0} ms" on
	// "42 ms" gives 42.
	Object[] pResult = mf.parse((String) out);
	if (pResult != null && pResult.length > 0)
	    return convertOutputParam(pResult[0], type);
	throw new Exception("No result returned from parsing data '" + out + "' with pattern '" + pattern + "'.");
    }

    /**
     * This method will convert all the parameter value types in row to
     * support arbitrary AMI data type.
     * @param row the row (array of output parameter Objects) to be converted
     * @param ret the output parameters' descriptors
     */
    private static void convertRow(Object[] row, Vector ret, AmiTraceInterface logger) throws Exception {
        int i = 0;
        // Row cells are matched to output descriptors by position, so each row needs at least as
        // many cells as there are output descriptors. Rows are converted in place.
        for (Enumeration e = ret.elements(); e.hasMoreElements();) {
            AmiParameterDescriptor pdesc = (AmiParameterDescriptor) e.nextElement();
            Object[] pauxdata = (Object[]) pdesc.getAuxData();
            // A pattern is used only when the aux data has an entry at index 2. This assumes every
            // output parameter has non-null aux data.
            if (pauxdata.length > PARAM_AUX_INDEX_pattern) {
                row[i] = convertOutputParamWithPattern(row[i], pdesc.hawkReturnType, (String) pauxdata[PARAM_AUX_INDEX_pattern]);
	    } else {
                row[i] = convertOutputParam(row[i], pdesc.hawkReturnType);
	    }
            i++;
	}
    }

    /**
     * This method will convert each row in result to support arbitrary AMI
     * data type.
     * @param result the result (array of rows) list to be converted 
     * @param ret the output parameters' descriptors
     * @return result that has been converted
     */
    public static Vector convertResult(Vector result, Vector ret, AmiTraceInterface logger) throws Exception {
	if (result == null)
	    return null;
	Enumeration r = result.elements();
	while (r.hasMoreElements()) {
	    Object[] row = (Object[]) r.nextElement();
	    convertRow(row, ret, logger);
	}
	return result;
    }
    /**
     * This method will convert each row in result to support arbitrary AMI
     * data type.
     * @param result the result (2-D array) to be converted 
     * @param ret the output parameters' descriptors
     * @return result that has been converted
     */
    public static Object[][] convertResult(Object[][] result, Vector ret, AmiTraceInterface logger) throws Exception {
	if (result == null)
	    return null;
	for (int i=0; i<result.length; i++) {
	    convertRow(result[i], ret, logger);
	}
	return result;
    }
    /**
     * This method will convert the input parameter value type to
     * support arbitrary AMI data type.
     * @param input an input data
     * @param type the data type to be converted to
     * @return the converted input object
     */
    public static Object convertInputParam(Object input, int type) throws Exception {
	if (type == TYPE_String) {
	    if (input instanceof String)
		return input;
	    return input.toString();
        }
	if (type == TYPE_Boolean) {
	    if (input instanceof Boolean)
		return input;
	    if (input instanceof String)
		return new Boolean((String) input);
	    throw new Exception("Invalid Boolean value: " + input);
	}
	// A Character input is returned as it is, before numeric conversion. A number becomes the char
	// with that code, for example 65 gives 'A'.
	if ((type == TYPE_Character) && (input instanceof Character))
		return input;
	if (type == TYPE_BigInteger) {
	    if (input instanceof BigInteger)
		return input;
	    if (input instanceof String)
		return new BigInteger((String) input);
	    return new BigInteger(input.toString());
	}

	Number n = null;
	if (input instanceof Number)
		n = (Number) input;
	else if (input instanceof String) {
	    try {
		n = new Double(((String) input).trim());
	    } catch (Exception e) {
	    }
	}
	if (n == null)
	    throw new Exception("The value is not a number: " + input);

	switch (type) {
	case TYPE_Byte:
		if (n instanceof Byte)
		    return n;
		// Narrowing keeps only the low bits. For example, 300 becomes byte 44.
		return new Byte(n.byteValue());
	case TYPE_Character:
		return new Character((char)n.intValue());
	case TYPE_Short:
		if (n instanceof Short)
		    return n;
		return new Short(n.shortValue());
	case TYPE_Integer:
		if (n instanceof Integer)
		    return n;
		return new Integer(n.intValue());
	case TYPE_Long:
		if (n instanceof Long)
		    return n;
		return new Long(n.longValue());
	case TYPE_Float:
		if (n instanceof Float)
		    return n;
		return new Float(n.floatValue());
	case TYPE_Double:
		if (n instanceof Double)
		    return n;
		return new Double(n.doubleValue());
	default:
	    throw new Exception("convertInputParam is unable to handle type " + type);
	}
    }

    /**
     * This method will apply the pattern on the input object and get
     * the result objects. It will then call convertInputParam on the
     * first result object and convert it to the given data type.
     * @param input an input data
     * @param type the data type to be converted to
     * @param pattern the pattern to be applied on input
     * @return the result Object array
     */
    public static Object[] convertInputParamWithPattern(Object input, int type, String pattern) throws Exception {
	Object[] pResult = new Object[1];
	if (pattern == null) {
	    pResult[0] = convertInputParam(input, type);
	    return pResult;
	}

	if (!(input instanceof String))
	    throw new Exception("Unable to apply pattern with non-String input object:" + input);

	MessageFormat mf = new MessageFormat(pattern);
	// The other fields of the parsed pattern are returned next to the converted first one. With no
	// pattern, the result always has exactly one element.
	pResult = mf.parse((String) input);
	if( pResult != null && pResult.length > 0) {
	    pResult[0] = convertInputParam(pResult[0], type);
	    return pResult;
	}
	throw new Exception("No result returned from parsing data '"+input+"' with pattern '"+pattern+"'.");
    }

    private class MyErrorHandler implements ErrorHandler
    {
	/**
	 * The location is attached so that an error names its URI and line.
	 */
	private String getParseExceptionInfo(SAXParseException spe) {
	    String systemId = spe.getSystemId();
	    if (systemId == null)
		systemId = "null";

	    return "URI=" + systemId +
		" Line=" + spe.getLineNumber() +
		": " + spe.getMessage();
	}


	public void warning(SAXParseException spe) throws SAXException {
	    logger.log(AmiTraceInterface.AMI_WARNING, "Warning: " + getParseExceptionInfo(spe));
	}

	/**
	 * Recoverable and fatal parse errors both throw, so any schema or well-formedness error fails
	 * the load. Warnings are only logged.
	 */
	public void error(SAXParseException spe) throws SAXException {
	    String message = "Error: " + getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}

	public void fatalError(SAXParseException spe) throws SAXException {
	    String message = "Fatal Error: " + getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}
    }

    /**
     * Register an external class to use for method implementation.
     * A registered class is looked up by 'name' before Class.forName is tried.
     */
    public static void registerExternalClass(String name, Class cls) {
	// The table is static and shared by every loader. It is created when the first class is
	// registered.
	if (sExternalClassTable == null)
	    sExternalClassTable = new Hashtable(5);
	sExternalClassTable.put(name, cls);
    }
}
