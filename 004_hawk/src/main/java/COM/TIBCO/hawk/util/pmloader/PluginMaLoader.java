/*
 * Builds microagent definitions from an XML configuration and serves them at run time. Each
 * constructor funnels into loadPluginMa, which opens the file or string, picks the parameter type
 * table and drives a SAX parse. During that parse, startElement and endElement share a stack of
 * context codes and the "current" loader, microagent, method and parameter fields; they build
 * descriptors and resolve each method's reflective target. Callbacks record the first problem in
 * lastException instead of throwing, later callbacks then do nothing, and loadPluginMa throws it
 * after closing the input. getMicroAgentDescriptor turns the first microagent into talon
 * descriptors and fills the name-to-handler map that invokeMethod and the subscription methods
 * read, so it must run before them. Static helpers convert values between configured types and
 * Java objects, and format messages from the resource bundle.
 */
package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.ami.AmiTrace;
import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * The <code>PluginMaLoader</code> is a Hawk Microagent loader utility that loads one or more
 * Hawk Microagents specified in an XML configuration file and makes them available
 * for inclusion and use in a Hawk Agent server.
 *
 */
public class PluginMaLoader extends DefaultHandler {
    /**
     * Configuration file name after ${name} substitution in loadPluginMa. Constructors that take
     * an XML string pass "", so it resolves to "". Returned as is by getConfigFileName.
     */
    private String fileName;

    // Application ID for PluginMaLoader
    public static final String APP_ID = "PMLOADER";

    // The following list of messages use the APP_ID as application ID.
    public static final int PLUGIN_MA_LOADER_INVALID_XML = 6001;
    public static final int PLUGIN_MA_LOADER_INVALID_FILE_NAME = 6002;
    public static final int PLUGIN_MA_LOADER_XML_PARSE_ERROR = 6003;
    public static final int PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR = 6004;
    public static final int PLUGIN_MA_LOADER_TYPE_CONVERSION_ERROR = 6005;
    public static final int PLUGIN_MA_LOADER_BAD_RETURN_ERROR = 6005;  // same as PLUGIN_MA_LOADER_TYPE_CONVERSION_ERROR
    public static final int PLUGIN_MA_LOADER_APP_METHOD_ERROR = 6006;
    public static final int PLUGIN_MA_LOADER_SEND_ERROR = 6007;

    /**
     * Message codes are offsets from 6001, so MSG_INVALID_TRACE_LEVEL is 6101. getFormattedString
     * joins a code with APP_ID into a bundle key such as "PMLOADER-6101.message".
     */
    public static final int MSG_INVALID_TRACE_LEVEL = PLUGIN_MA_LOADER_INVALID_XML + 100;
    public static final int MSG_FAILED_TO_CREATE_LOGGER = PLUGIN_MA_LOADER_INVALID_XML + 101;
    public static final int MSG_NO_TRACELEVEL_AT_MA_TAG = PLUGIN_MA_LOADER_INVALID_XML + 102;

    /**
     * Codes 6201 to 6207, used for subscription start and stop failures and for the conversion and
     * property helpers further down.
     */
    public static final int MSG_ONSTART_FAILED = PLUGIN_MA_LOADER_INVALID_XML + 200;
    public static final int MSG_ONSTOP_FAILED = PLUGIN_MA_LOADER_INVALID_XML + 201;
    public static final int MSG_SYS_PROP_NOT_DEFINED = PLUGIN_MA_LOADER_INVALID_XML + 202;
    public static final int MSG_INVALID_VALUE = PLUGIN_MA_LOADER_INVALID_XML + 203;
    public static final int MSG_ERR_PARSING_PATTERN = PLUGIN_MA_LOADER_INVALID_XML + 204;
    public static final int MSG_OUT_RANGE_VALUE = PLUGIN_MA_LOADER_INVALID_XML + 205;
    public static final int MSG_FAILED_TO_DESCRIBE_MA = PLUGIN_MA_LOADER_INVALID_XML + 206;

    /**
     * The only values set_method_attr accepts for a method's type attribute. A missing attribute
     * means INFO, and any other value records an error.
     */
    public static final String INFO_METHOD_TYPE = "INFO";
    public static final String ACTION_METHOD_TYPE = "ACTION";
    public static final String ACTION_INFO_METHOD_TYPE = "ACTION_INFO";

    public static final int METHOD_TIMEOUT = 10000;
    /**
     * A log_format value on the root tag that makes endElement switch to standard rollover and
     * apply the standard trace defaults to the new logger.
     */
    public static final String AE_LOG_FORMAT = "ae4";

    /**
     * Name of the extra Long column that getReturns appends when a method sets
     * useRowNumberAsIndex.
     */
    static final String ROW_NUMBER_FIELD_NAME = "_ROW_INDEX_";
    static final int PARAM_AUX_INDEX_pattern = 2;

    /**
     * Each context code equals the index of its tag name in tagList. endElement relies on this to
     * compare a closing tag with tagList[ctx] for the context it pops.
     */
    static final int LOADER_CONTEXT     = 0;
    static final int MICROAGENT_CONTEXT = 1;
    static final int METHOD_CONTEXT     = 2;
    static final int INPUT_PARAMETER_CONTEXT = 3;
    static final int CONSTANT_PARAMETER_CONTEXT = 4;
    static final int OUTPUT_PARAMETER_CONTEXT = 5;
    static final int SAMPLE_VALUE_CONTEXT = 6;
    static final int VALUE_CHOICES_CONTEXT = 7;
    static final int LEGAL_VALUE_CHOICES_CONTEXT = 8;
    static final int SIMPLE_VALUE_CONTEXT = 9;
    static final int COMPLEX_VALUE_CONTEXT = 10;

    /**
     * The order must match the context constants above: entry 2 is "method" because METHOD_CONTEXT
     * is 2.
     */
    private static final String[] tagList =
        {"TIBHAWK_AMI", "microagent", "method", "inputParameter",         // 0 - 3
         "constantParameter", "outputParameter", "sampleValue",           // 4 - 6
         "valueChoices", "legalValueChoices", "simpleValue",              // 7 - 9
         "complexValue" };                                                // 10

    /**
     * Created anew for each load and kept after cleanup. It holds the type hashtable, the root
     * element's attributes and, for file input, the file name.
     */
    private PluginMaLoaderDescriptor loaderDesc;
    /**
     * madesc, mdesc and pdesc are the elements currently being built. startElement creates them,
     * endElement attaches each to its parent, and cleanup drops them after the parse.
     */
    private PluginMicroagentDescriptor madesc;
    private PluginMaMethodDescriptor mdesc;
    private MethodParameterDescriptor pdesc;
    /**
     * Values that process_value collects while a sampleValue, valueChoices, legalValueChoices or
     * constantParameter element is open. endElement copies them into pdesc when the element
     * closes.
     */
    private Object sampleValue;
    private Vector valueChoices;
    private Vector legalValueChoices;

    /**
     * Set by process_value_set once a value-set tag has handled its own value attribute. While it
     * is true, nested simpleValue tags are ignored, so an attribute list and child values are not
     * both collected.
     */
    private boolean valueAlreadySet;
    /**
     * When true, the traceFile settings in the XML never replace the logger passed to the
     * constructor.
     */
    private boolean ignoreTraceInConfig;
    /**
     * Native classes of the current method's input and constant parameters, in document order.
     * Reset at each method tag and turned into the lookup signature at the method's end tag.
     */
    private Vector argClassVec;
    /**
     * Both set by set_param_attr from the type row of the current parameter. process_value uses
     * the constructor, and the input and constant branches of startElement use the class.
     */
    private Class nativeValueTypeClass;
    private Constructor paramConstructor;

    /**
     * First error seen during parsing. startElement and endElement return at once while it is set.
     * setInvokeClassAndMethodByHandlerType also clears and reads it around each lookup.
     */
    protected PluginMaLoaderException lastException = null;
    /**
     * Defaults to 0 and is overridden by the PluginMaLoader.traceLevel system property. Above 0,
     * element names are printed; above 1, the whole microagent vector is printed after the parse.
     */
    protected int loaderTraceLevel = 0;

    /**
     * Microagent descriptors in document order. parse replaces it with an empty Vector, and each
     * microagent is appended at its end tag, so it is complete only after the microagent closes.
     */
    private Vector maVector;

    /**
     * Shared by every loader in the JVM, so setParserValidation affects every parser created
     * afterwards.
     */
    private static SAXParserFactory spf = null;

    /**
     * Created lazily by registerExternalClass and read by setImplementationMethod before it falls
     * back to Class.forName.
     */
    private Hashtable mExternalClassTable = null;
    /**
     * Method name to handler, filled by getMicroAgentDescriptor. A second method with the same
     * name replaces the first entry.
     */
    private HashMap m_methodMap = new HashMap();
    /**
     * Stack of open element contexts with sp at the top; -1 means empty. loadPluginMa allocates it
     * with room for 64 nested elements, and cleanup drops it after the load.
     */
    private int stack[];
    private int sp;

    // Default method timeout.
    static final int defaultTimeout = 10;

    /**
     * Loaded on the first load and then shared. The static conversion helpers read it too, and
     * before any load getFormattedString falls back to its "Failed to format" text.
     */
    private static ResourceBundle sBundle;

    /**
     * Starts as the constructor's trace (or a default AmiTrace) and may be replaced when the root
     * element closes, if the configuration names a traceFile.
     */
    AmiTraceInterface logger = null;

    /**
     * Wrapper codes run 0 to 9, and each primitive code is its wrapper code plus 10 (boolean 11 =
     * Boolean 1 + 10). set_param_attr subtracts 10 so both spellings behave alike.
     */
    public static final int TYPE_String = 0;
    public static final int TYPE_Boolean = 1;
    public static final int TYPE_Byte = 2;
    public static final int TYPE_Character = 3;
    public static final int TYPE_Short = 4;
    public static final int TYPE_Integer = 5;
    public static final int TYPE_Long = 6;
    public static final int TYPE_Float = 7;
    public static final int TYPE_Double = 8;
    public static final int TYPE_BigInteger = 9;
    public static final int TYPE_boolean = 11;
    public static final int TYPE_byte = 12;
    public static final int TYPE_char = 13;
    public static final int TYPE_short = 14;
    public static final int TYPE_int = 15;
    public static final int TYPE_long = 16;
    public static final int TYPE_float = 17;
    public static final int TYPE_double = 18;

    // Column indexes of a type array entry.
    public static final int TYPE_NAME = 0;
    /**
     * Column positions within a type row; a caller-supplied type array must use the same layout,
     * with an Integer in the TYPE_INDEX column.
     */
    public static final int TYPE_NATIVE_CLASS = 1;
    public static final int TYPE_SAMPLE_OBJECT_CLASS = 2;
    public static final int TYPE_SAMPLE_VALUE = 3;
    public static final int TYPE_CONSTRUCTOR = 4;
    public static final int TYPE_INDEX = 5;

    // Each entry: name, native class, sample object class, sample value, (String) constructor, type index
    private static final Object[][] defaultTypeArray = {
        {"String", String.class, String.class, new String(""), null, new Integer(TYPE_String)},
        {"boolean", boolean.class, Boolean.class, new Boolean(false), null, new Integer(TYPE_boolean)},
        {"byte", byte.class, Integer.class, new Integer(0), null, new Integer(TYPE_byte)},
        {"char", char.class, Integer.class, new Integer(0), null, new Integer(TYPE_char)},
        {"short", short.class, Integer.class, new Integer(0), null, new Integer(TYPE_short)},
        {"int", int.class, Integer.class, new Integer(0), null, new Integer(TYPE_int)},
        {"long", long.class, Long.class, new Long(0L), null, new Integer(TYPE_long)},
        {"float", float.class, Double.class, new Double(0.0), null, new Integer(TYPE_float)},
        {"double", double.class, Double.class, new Double(0.0), null, new Integer(TYPE_double)},
        {"Boolean", Boolean.class, Boolean.class, new Boolean(false), null, new Integer(TYPE_Boolean)},
        {"Byte", Byte.class, Integer.class, new Integer(0), null, new Integer(TYPE_Byte)},
        {"Character", Character.class, Integer.class, new Integer(0), null, new Integer(TYPE_Character)},
        {"Short", Short.class, Integer.class, new Integer(0), null, new Integer(TYPE_Short)},
        {"Integer", Integer.class, Integer.class, new Integer(0), null, new Integer(TYPE_Integer)},
        {"Long", Long.class, Long.class, new Long(0L), null, new Integer(TYPE_Long)},
        {"Float", Float.class, Double.class, new Double(0.0), null, new Integer(TYPE_Float)},
        {"Double", Double.class, Double.class, new Double(0.0), null, new Integer(TYPE_Double)},
        {"BigInteger", BigInteger.class, BigInteger.class, new BigInteger("0"), null, new Integer(TYPE_BigInteger)}};

    /**
     * Type name to its row of defaultTypeArray. The static block below fills it and leaves out any
     * row whose constructor lookup fails.
     */
    private static Hashtable defaultTypeHashtable = new Hashtable(defaultTypeArray.length);

    /**
     * Either the caller's table or defaultTypeArray. The name in row 0 is the type given to
     * parameters that have no type attribute ("String" in the default table).
     */
    private Object[][] typeArray;

    static {
        // For each row, finds the (String) constructor of the sample object class. The "int" row
        // gets Integer(String), so a value "42" later becomes Integer 42, and "float" gets
        // Double(String).
        for (int i = 0; i < defaultTypeArray.length; i++) {
            Class cls = (Class)defaultTypeArray[i][TYPE_SAMPLE_OBJECT_CLASS];
            try {
                // String values are used as they are, so the first entry needs no constructor
                if (i != 0)
                    defaultTypeArray[i][TYPE_CONSTRUCTOR] = cls.getConstructor(new Class[] {String.class});
                // A row is registered only after its constructor lookup succeeds. Without an
                // entry, set_param_attr rejects that type name as invalid.
                defaultTypeHashtable.put(defaultTypeArray[i][TYPE_NAME], defaultTypeArray[i]);
            } catch (NoSuchMethodException e) {
                System.err.println("No constructor with signature (String) for type " + defaultTypeArray[i][TYPE_NAME]);
            }
        }
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML file contains the list of the Hawk Microagents.
     * <p>
     * @param    filename                A XML file name.
     * @param    trace                   The COM.TIBCO.hawk.utilities.trace.Trace object that will
     *                                   be used for tracing.  This can be null.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(String filename, Trace trace) throws PluginMaLoaderException {
	this.loadPluginMa(filename, null, (Object[][])null, trace, false);
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML string contains the list of the Hawk Microagents.
     * <p>
     * @param    xmlString               A string of XML.
     * @param    trace                   The COM.TIBCO.hawk.utilities.trace.Trace object that will
     *                                   be used for tracing.  This can be null.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(Trace trace, String xmlString) throws PluginMaLoaderException {
	// The empty file name resolves to "", and the non-null xmlString selects the string input
	// branch in loadPluginMa.
	this.loadPluginMa("", xmlString, (Object[][])null, trace, false);
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML file contains the list of the Hawk Microagents.
     * <p>
     * @param    filename                A XML file name.
     * @param    trace                   The COM.TIBCO.hawk.utilities.trace.Trace object that will
     *                                   be used for tracing.  This can be null.
     * @param    ignoreTraceInConfig     If true, ignore any tracing specification
     *                                   (e.g. traceFile,  traceFileMaxSize, traceFileMaxNumber,
     *                                   traceLevel) defined in the XML in the favor of the tracing
     *                                   specified in the constructor.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(String filename, Trace trace, boolean ignoreTraceInConfig) throws PluginMaLoaderException {
	this.loadPluginMa(filename, null, (Object[][])null, trace, ignoreTraceInConfig);
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML string contains the list of the Hawk Microagents.
     * <p>
     * @param    xmlString               A string of XML.
     * @param    trace                   The COM.TIBCO.hawk.utilities.trace.Trace object that will
     *                                   be used for tracing.  This can be null.
     * @param    ignoreTraceInConfig     If true, ignore any tracing specification
     *                                   (e.g. traceFile,  traceFileMaxSize, traceFileMaxNumber,
     *                                   traceLevel) defined in the XML in the favor of the tracing
     *                                   specified in the constructor.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(Trace trace, String xmlString, boolean ignoreTraceInConfig) throws PluginMaLoaderException {
	this.loadPluginMa("", xmlString, (Object[][])null, trace, ignoreTraceInConfig);
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML string contains the list of the Hawk Microagents.
     * <p>
     * @param    xmlString               A string of XML.
     * @param    typeArray               The list of parameter types used by this configuration.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(String xmlString, Object[][] typeArray) throws PluginMaLoaderException {
	// A null trace makes loadPluginMa create a default AmiTrace as the logger.
	this.loadPluginMa("", xmlString, typeArray, null, false);
    }

    /**
     * Another way to construct a PluginMaLoader for loading the Hawk Microagents.
     * In this case, the specified XML string contains the list of the Hawk Microagents.
     * <p>
     * @param    xmlString               A string of XML.
     * @param    trace                   The COM.TIBCO.hawk.utilities.trace.Trace object that will
     *                                   be used for tracing.  This can be null.
     * @param    ignoreTraceInConfig     If true, ignore any tracing specification
     *                                   (e.g. traceFile,  traceFileMaxSize, traceFileMaxNumber,
     *                                   traceLevel) defined in the XML in the favor of the tracing
     *                                   specified in the constructor.
     * @param    typeArray               The list of parameter types used by this configuration.
     * @exception throw PluginMaLoaderException if a loading error occurs.
     */
    public PluginMaLoader(String xmlString, Trace trace, boolean ignoreTraceInConfig, Object[][] typeArray)
    throws PluginMaLoaderException {
	this.loadPluginMa("", xmlString, typeArray, trace, ignoreTraceInConfig);
    }

    public PluginMaLoader(Object[][] typeArray, String filename) throws PluginMaLoaderException {
        this.loadPluginMa(filename, null, typeArray, null, false);
    }

    public PluginMaLoader(String filename, Object[][] typeArray, Trace trace, boolean ignoreTraceInConfig)
    throws PluginMaLoaderException {
        this.loadPluginMa(filename, null, typeArray, trace, ignoreTraceInConfig);
    }
    
    /**
     * Runs the whole load in a fixed order: bundle, logger, trace level, file name, parser
     * factory, stack, input source, type table, parse, close, cleanup. Parse and close failures
     * are only recorded, so the input is always closed before the first recorded error is thrown.
     */
    private void loadPluginMa(
            String filename,
            String xmlString,
            Object[][] typeArray,
            Trace trace,
            boolean ignoreTraceInConfig) throws PluginMaLoaderException
    {
	// Looked up in the default locale the first time any loader runs. Later loaders reuse it,
	// whatever the locale is by then.
	if (sBundle == null) {
            sBundle = ResourceBundle.getBundle("COM.TIBCO.hawk.util.pmloader.PluginMaLoaderResources", Locale.getDefault());
	}

	// Wrap the given trace in an AmiTrace unless it already is one.
	if (trace == null) {
	  // A null trace gets a default AmiTrace, a trace that already implements AmiTraceInterface is
	  // used directly, and any other Trace is wrapped.
	  logger = new AmiTrace();
	} else if (trace instanceof AmiTraceInterface) {
	  logger = (AmiTraceInterface)trace;
	} else {
	  logger = new AmiTrace(trace);
	}

	this.ignoreTraceInConfig = ignoreTraceInConfig;

        // Override loaderTraceLevel's default if PluginMaLoader.traceLevel is defined.
	String traceLevelProp = System.getProperty("PluginMaLoader.traceLevel");
	// A property value that is not an integer, such as "high", logs a warning and keeps the level
	// at 0.
	if (traceLevelProp != null)
	{
	    try
	    {
	      loaderTraceLevel = Integer.parseInt(traceLevelProp);
	    }
	    catch (Exception he)
	    {
	      logger.log(sBundle, APP_ID, MSG_INVALID_TRACE_LEVEL, false,
			 AmiTraceInterface.AMI_WARNING, null, he);
	    }
	}

        try {
            // Expands ${name} references from system properties: "${cfg.dir}/ma.xml" with cfg.dir
            // set to /opt/x gives /opt/x/ma.xml. An exception from the expansion is swallowed
            // here.
            fileName = parseStrWithSysProperty(filename);
        } catch (Exception ignore) {}

	if (spf == null) {
	  spf = javax.xml.parsers.SAXParserFactory.newInstance();
	}
	// A new stack for each load, since cleanup sets the field to null after the previous one.
	stack = new int[64];
	sp = -1;

        loaderDesc = new PluginMaLoaderDescriptor();

	CharArrayReader c_input = null;
	FileInputStream f_input = null;
	InputSource source;
	// A non-null XML string takes precedence, and the file name is then not opened.
	if (xmlString != null) {
	    c_input = new CharArrayReader(xmlString.toCharArray());
	    if (c_input == null) {
		throw new PluginMaLoaderException(
                    PluginMaLoader.PLUGIN_MA_LOADER_INVALID_XML,
                    getFormattedString(PLUGIN_MA_LOADER_INVALID_XML));
	    }
            source = new InputSource(c_input);
	}
	else {
            try {
                f_input = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                // A missing file is thrown at once with its resolved name, before any parsing
                // starts.
                throw new PluginMaLoaderException(
                    PluginMaLoader.PLUGIN_MA_LOADER_INVALID_FILE_NAME,
                    getFormattedString(PLUGIN_MA_LOADER_INVALID_FILE_NAME, new Object[] {fileName}),
                    e);
            }
            source = new InputSource(f_input);
	}

        // A caller's table is indexed by each row's TYPE_NAME, so if two rows share a name the
        // later row is the one set_param_attr finds.
        if (typeArray != null) {
            int i;
            Hashtable tbl = new Hashtable(typeArray.length);
            for (i = 0; i < typeArray.length; i++) {
		tbl.put(typeArray[i][TYPE_NAME], typeArray[i]);
	    }
            loaderDesc.setTypeHashtable(tbl);
            this.typeArray = typeArray;
        } else {
	    this.typeArray = defaultTypeArray;
	    loaderDesc.setTypeHashtable(defaultTypeHashtable);
	}
	try {
	    this.parse(source);
	}
	catch (Exception e) {
	    // Replaces any error a callback recorded, because an exception escaping the parse, such as
	    // one from MyErrorHandler, is the more direct cause.
	    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
							"Parse failed because of " + e,
							e);
	}

	try {
	    // The file name is stored in the loader descriptor only for file input.
	    if (f_input != null) {
		f_input.close();
                loaderDesc.setXmlFileName(fileName);
	    }
	    else {
		c_input.close();
	    }
	}
	catch (Exception e) {
	    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
							"Unable to close input source because of " + e, e);
	}

	if (lastException != null) {
	    // Held in a local because cleanup sets lastException to null before the throw.
	    PluginMaLoaderException e = lastException;
	    cleanup();
	    throw e;
	}
	// On success, cleanup drops only the parse state; maVector, loaderDesc, logger and typeArray
	// stay for the accessor methods.
	cleanup();
    }

    /**
     * set_method_attr accepts only the three type strings, so any type other than INFO or
     * ACTION_INFO here is ACTION.
     */
    private int getMethodType(PluginMaMethodDescriptor mdesc)
    {
	if (mdesc.getType().equals(INFO_METHOD_TYPE))
	{
	    return MethodDescriptor.IMPACT_INFO;
	}
	else if (mdesc.getType().equals(ACTION_INFO_METHOD_TYPE))
	{
	    return MethodDescriptor.IMPACT_ACTION_INFO;
	}
	else
	{
	    return MethodDescriptor.IMPACT_ACTION;
	}
    }

    /**
     * Copies the vector into an array in the same order; a null vector gives null, so a parameter
     * with no choices passes null to DataDescriptor.
     */
    private Object[] getChoices(Vector v) {
	Object[] choices = null;

	if (v != null)
        {
	    choices = new Object[v.size()];
	    int i = 0;
	    Enumeration elem = v.elements();
	    while (elem.hasMoreElements()) {
	      choices[i] = elem.nextElement();
	      i++;
	    }
	}
	return choices;
    }

    /**
     * Makes two passes over the argument list. The first counts the parameters that are not
     * constant, and the second fills an array of that size. With three arguments of which one is
     * constant, the array has two descriptors. Each descriptor's class is that of the sample
     * value, so an "int" parameter is described as Integer and a "float" one as Double.
     */
    private DataDescriptor[] getArguments(PluginMaMethodDescriptor mdesc) throws IOException {
        DataDescriptor[] elementDescriptors = null;
	Vector args = mdesc.getArguments();
	if (args != null) {
	    int n = args.size();
	    Enumeration e = args.elements();
	    while (e.hasMoreElements()) {
	        MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();
		if (pdesc.isConstant())
		    n--;
	    }
	    int i = 0;
    	    elementDescriptors = new DataDescriptor[n];
	    Enumeration e1 = args.elements();
	    while (e1.hasMoreElements()) {
	        MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e1.nextElement();
		if (pdesc.isConstant())
		    continue;
		elementDescriptors[i++] = new DataDescriptor(
		    pdesc.getName(),
		    pdesc.getSampleValue().getClass(),
                    pdesc.getHelp(),
		    pdesc.getSampleValue(),
		    getChoices(pdesc.getLegalValueChoices()),
		    getChoices(pdesc.getValueChoices()));
	    }
	}
        return elementDescriptors;
    }

    /**
     * ACTION methods return nothing, so they get no descriptor at all.
     */
    private DataDescriptor getReturns(PluginMaMethodDescriptor mdesc) {

	if (mdesc.getType().equals(ACTION_METHOD_TYPE))
	    return null;

        DataDescriptor[] elementDescriptors = null;
	Vector r = mdesc.getReturns();
	if (r != null) {
	    // Two output parameters with useRowNumberAsIndex give three descriptors; the extra
	    // _ROW_INDEX_ column goes last, at position i after the loop.
	    int n = r.size();
	    if (mdesc.useRowNumberAsIndex())
	        n += 1;
	    int i = 0;
	    elementDescriptors = new DataDescriptor[n];
	    Enumeration e = r.elements();
	    while (e.hasMoreElements()) {
	        MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();
		elementDescriptors[i] = new DataDescriptor(
		    pdesc.getName(),
		    pdesc.getSampleValue().getClass(),
                    pdesc.getHelp());
		i++;
	    }
	    if (mdesc.useRowNumberAsIndex())
		elementDescriptors[i] = new DataDescriptor(ROW_NUMBER_FIELD_NAME, Long.class, "Accumulated row number");
	}
	// A non-ACTION method with no output parameters is printed to standard output and returns
	// null, so its MethodDescriptor has no return type.
	if (elementDescriptors == null || elementDescriptors.length == 0)
	{
	    System.out.println("Bad Method:" + mdesc.getName() + " type " +
			       mdesc.getType() + " elementDescriptors = " + elementDescriptors);
	    return null;
	}
	// With index names the return is tabular and keyed by those columns; otherwise it is a single
	// composite record.
	String[] indexNames = mdesc.getIndexNames();
	if (indexNames == null)
	    return new CompositeDataDescriptor("return", "", elementDescriptors);
	else 
	    return new TabularDataDescriptor("return", "", elementDescriptors, indexNames);
    }

    /**
     * The argument and return vectors are created at every method tag, so both are non-null for
     * any parsed method.
     */
    private MethodDescriptor getMethodDescriptor(PluginMaMethodDescriptor mdesc) throws IOException {
        DataDescriptor[] arguments = null;
	if (mdesc.getArguments() != null)
	    arguments = getArguments(mdesc);
        DataDescriptor returns = null;
	if (mdesc.getReturns() != null)
	    returns = getReturns(mdesc);
	return new MethodDescriptor(mdesc.getName(), mdesc.getHelp(), returns, arguments,
				    mdesc.isAsync(), getMethodType(mdesc), mdesc.getTimeout());
    }

    /**
     * Returns the microagent name.
     */
    public String getMicroAgentName() {
        // Only the first microagent is reported, even when the XML defines several.
        if (maVector == null || maVector.size() == 0)
            return null;
	PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)maVector.firstElement();
	if (madesc == null)
	    return null;
	return madesc.getName();
    }

    /**
     * Returns the microagent descriptor for the microagent configured
     * with this PluginMaLoader.
     */
    public MicroAgentDescriptor getMicroAgentDescriptor() throws IOException {
	// Describes only the first microagent and expects at least one to have been loaded. For each
	// method it also stores a handler in m_methodMap: the async handler when the method has async
	// set, the plain one otherwise. invokeMethod and the subscription calls find nothing until
	// this has run.
	PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)maVector.firstElement();
	if (madesc == null)
	    return null;
	MethodDescriptor[] methods = new MethodDescriptor[madesc.getAllMethods().size()];
	int i = 0;
	Enumeration m = madesc.getAllMethods().elements();
	while (m.hasMoreElements()) {
            PluginMaMethodDescriptor mdesc = (PluginMaMethodDescriptor)m.nextElement();
	    methods[i] = getMethodDescriptor(mdesc);

	    if (mdesc.isAsync())
		m_methodMap.put(mdesc.getName(), new GenericPluginMaAsyncMethodHandler(madesc, mdesc));
	    else
		m_methodMap.put(mdesc.getName(), new GenericPluginMaMethodHandler(madesc, mdesc));
	    i++;
	}
	return new MicroAgentDescriptor(
	    madesc.getName(),
	    madesc.getDisplayName(),
	    madesc.getHelp(),
	    methods);
    }

    /**
     * Routes a subscription start to the named method's async handler. An unknown method name or a
     * handler with no method descriptor returns without error. A non-async handler is only logged.
     * A failure in onStart is logged at debug level and rethrown as a MicroAgentException carrying
     * the MSG_ONSTART_FAILED text.
     */
    public void startAsyncMethodSubscription(MethodSubscription msub, AsyncDataHandler h) throws MicroAgentException {
	String meth = msub.getMethodName();
	
	DataElement[] args = msub.getArguments();

	GenericPluginMaMethodHandler methodHandler =
	    (GenericPluginMaMethodHandler)m_methodMap.get(meth);

	PluginMaMethodDescriptor mdesc =
	    methodHandler == null ? null : methodHandler.getMethodDescriptor();

	if (mdesc != null) {
	    if (methodHandler instanceof GenericPluginMaAsyncMethodHandler) {
		try {
		    ((GenericPluginMaAsyncMethodHandler)methodHandler).onStart(msub, h, args);
		}
		catch (Exception ex) {
                    String msg = getFormattedString(MSG_ONSTART_FAILED, new Object[]{ex.toString()});
		    logger.log(AmiTraceInterface.AMI_DEBUG, msg, ex);
		    throw new MicroAgentException(msg);
		}
	    }
	    else {
		logger.log(AmiTraceInterface.AMI_DEBUG,
		    "methodHandler=" + methodHandler + " not instanceof GenericPluginMaAsyncMethodHandler");
	    }
	}
    }

    /**
     * Mirrors startAsyncMethodSubscription for onStop: unknown methods are ignored, non-async
     * handlers are only logged, and failures are rethrown with the MSG_ONSTOP_FAILED text.
     */
    public void stopAsyncMethodSubscription(MethodSubscription msub) throws MicroAgentException {
	String meth = msub.getMethodName();
	
	DataElement[] args = msub.getArguments();

	GenericPluginMaMethodHandler methodHandler =
	    (GenericPluginMaMethodHandler)m_methodMap.get(meth);

	PluginMaMethodDescriptor mdesc =
	    methodHandler == null ? null : methodHandler.getMethodDescriptor();

	if (mdesc != null) {
	    if (methodHandler instanceof GenericPluginMaAsyncMethodHandler) {
		try {
		    ((GenericPluginMaAsyncMethodHandler)methodHandler).onStop(msub, args);
		}
		catch (Exception ex) {
                    String msg = getFormattedString(MSG_ONSTOP_FAILED, new Object[]{ex.toString()});
		    logger.log(AmiTraceInterface.AMI_DEBUG, msg, ex);
		    throw new MicroAgentException(msg);
		}
	    }
	    else {
		logger.log(AmiTraceInterface.AMI_DEBUG,
		    "methodHandler=" + methodHandler + " not instanceof GenericPluginMaAsyncMethodHandler");
	    }
	}
    }

    /**
      * The method response mechanism routes method invocations to the proper
      * handler to invoke the corresponding external function to return data of the
      * requested method.
      * @param mi the method invocation descriptor
      * @exception MicroAgentException thrown when the microagent fails to respond
      * properly
      */
    public Object invokeMethod(MethodInvocation mi) throws MicroAgentException {
	String meth = mi.getMethodName();

	DataElement[] args = mi.getArguments();

	GenericPluginMaMethodHandler methodHandler =
	  (GenericPluginMaMethodHandler)m_methodMap.get(meth);

	// An unknown method name returns null instead of failing. Any handler exception is wrapped
	// with its toString text as the message.
	if (methodHandler != null) {
   	    try {
		return methodHandler.onInvoke(args);
	    }
	    catch (Exception ex) {
		throw new MicroAgentException(""+ex);
	    }
	}
	return null;
    }

    /**
     * Static, so it affects parsers created afterwards by every loader, including the next
     * constructor call.
     */
    public static void setParserValidation(boolean on) {
        if (spf == null)
            spf = javax.xml.parsers.SAXParserFactory.newInstance();
        spf.setValidating(on);
    }

    /**
     * Pre-increments so sp always indexes the top entry; process_value and process_value_set read
     * stack[sp] without popping.
     */
    private void push(int ctx)
    {
	stack[++sp] = ctx;
    }

    private int pop()
    {
	return stack[sp--];
    }

    /**
     * Drops only per-parse state. Setting lastException to null matters because later calls such
     * as setInvokeClassAndMethodByHandlerType test it.
     */
    private void cleanup()
    {
        stack = null;
	madesc = null;
	mdesc = null;
	pdesc = null;
	sampleValue = null;
	valueChoices = null;
	legalValueChoices = null;
	argClassVec = null;
	nativeValueTypeClass = null;
	paramConstructor = null;
	lastException = null;
    }

    /**
     * Makes a new SAXParser for each load from the shared factory and installs this object as the
     * content handler. MyErrorHandler turns every parse error into an exception that ends the
     * parse.
     */
    private void parse(InputSource source) throws Exception
    {
	SAXParser saxParser = spf.newSAXParser();
	org.xml.sax.XMLReader xmlReader = saxParser.getXMLReader();
	// external general entities are not resolved
	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	xmlReader.setContentHandler(this);
	xmlReader.setErrorHandler(new MyErrorHandler());
	// Reset before parsing, so a loader's microagents come only from its own configuration.
	maVector = new Vector();
	xmlReader.parse(source);
	if (loaderTraceLevel > 1)
	{
	    System.out.println("maVector: " +
			       COM.TIBCO.hawk.utilities.misc.StringTool.
			       fold(COM.TIBCO.hawk.utilities.misc.ObjChecker.toString(maVector), " ", 78));
	}
    }

    public PluginMaLoaderDescriptor getPluginMaLoaderDescriptor() {
        return loaderDesc;
    }

    public Vector getAllMicroagents()
    {
	// Returns the loader's own vector, not a copy; changes to it are seen by the lookup and
	// setHandler methods.
	return maVector;
    }

    public PluginMicroagentDescriptor getMicroagentDescriptor(String microagentName) throws PluginMaLoaderException
    {
	// Returns the first microagent whose name matches exactly; no match throws with code 4.
	Enumeration e = maVector.elements();
	while (e.hasMoreElements())
	{
	    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(e.nextElement());
	    if (madesc.getName().equals(microagentName))
		return madesc;
 	}
	throw new PluginMaLoaderException(4,
					  "Microagent '" + microagentName +
					  "' is not recognized.");
    }

    public PluginMaMethodDescriptor getMethodDescriptor(String microagentName,
							String methodName)
    throws PluginMaLoaderException
    {
	// Several microagents may share a name; the search goes on through later ones until one of
	// them has the method.
	Enumeration e = maVector.elements();
	while (e.hasMoreElements())
	{
	    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(e.nextElement());
	    if (!madesc.getName().equals(microagentName))
		continue;
	    Enumeration m = madesc.getAllMethods().elements();
	    while (m.hasMoreElements())
	    {
		PluginMaMethodDescriptor mdesc = (PluginMaMethodDescriptor)(m.nextElement());
		if (mdesc.getName().equals(methodName))
		    return mdesc;
	    }
 	}
	throw new PluginMaLoaderException(4,
					  "Microagent '" + microagentName +
					  "' method '" + methodName +
					  "' is not recognized.");
    }

    /**
     * A null microagentName matches every microagent, and a null methodName matches every method.
     * Only when both are given does the inner loop stop after the first match, and even then later
     * microagents with the same name are still searched. Passing ("ma", null, h), for example,
     * installs h on every method of microagent "ma".
     */
    public void setHandler(String microagentName,
			   String methodName,
			   Object handler)
    throws PluginMaLoaderException
    {
	boolean found = false;
	Enumeration e = maVector.elements();
	while (e.hasMoreElements())
	{
	    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(e.nextElement());
	    if (microagentName != null && !madesc.getName().equals(microagentName))
		continue;
	    Enumeration m = madesc.getAllMethods().elements();
	    while (m.hasMoreElements())
	    {
		Object obj = m.nextElement();
		if (!(obj instanceof PluginMaMethodDescriptor))
		    continue;
		PluginMaMethodDescriptor mdesc =
		    (PluginMaMethodDescriptor)obj;
		if (methodName != null &&
		    !mdesc.getName().equals(methodName))
		    continue;
		found = true;
		mdesc.setHandler(handler);
		if (microagentName != null && methodName != null)
		    break;
	    }
 	}
	if (!found) {
	    if (methodName != null)
		throw new PluginMaLoaderException(4,
						  "Microagent '" + microagentName +
						  "' method '" + methodName +
						  "' is not recognized.");
	    else
		throw new PluginMaLoaderException(4,
						  "Microagent '" + microagentName +
						  "' is not recognized.");
	}
    }

    /**
     * A null array does nothing. Names are applied in order, so when one is unknown the exception
     * comes after the earlier names have already been given the handler.
     */
    public void setHandler(String microagentName, String[] methodNames, Object handler)
    throws PluginMaLoaderException
    {
	if (methodNames == null) return;
	for (int i = 0; i < methodNames.length; i++) {
	    setHandler(microagentName, methodNames[i], handler);
	}
    }

    /**
     * Installs the handler on every method whose handlerType matches exactly. set_method_attr
     * stores "" when the attribute is absent, so handlerType "" reaches those methods.
     */
    public void setHandlerByType(String microagentName,
			   String handlerType,
			   Object handler)
    throws PluginMaLoaderException
    {
	if (handlerType == null)
	    throw new PluginMaLoaderException(4,
					      "The 'handlerType' must be specified.");
	boolean found = false;
	Enumeration e = maVector.elements();
	while (e.hasMoreElements())
	{
	    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(e.nextElement());
	    if (microagentName != null && !madesc.getName().equals(microagentName))
		continue;
	    Enumeration m = madesc.getAllMethods().elements();
	    while (m.hasMoreElements())
	    {
		Object obj = m.nextElement();
		if (!(obj instanceof PluginMaMethodDescriptor))
		    continue;
		PluginMaMethodDescriptor mdesc =
		    (PluginMaMethodDescriptor)obj;
		if (!mdesc.getHandlerType().equals(handlerType))
		    continue;
		found = true;
		mdesc.setHandler(handler);
	    }
 	}
	if (!found) {
	    if (microagentName != null)
		throw new PluginMaLoaderException(4,
						  "There's no method in microagent '" + microagentName +
						  "' with handlerType '" + handlerType + "'.");
	    else
		throw new PluginMaLoaderException(4,
						  "There's no method with handlerType '" + handlerType + "'.");
	}
    }

    /**
     * Resolves the reflective target only once: it does nothing when a method is already set or a
     * class or method name is missing. The class comes from the external table first, then
     * Class.forName. getMethod needs a public method whose parameter classes match the signature
     * built at the method's end tag exactly.
     */
    private void setImplementationMethod(PluginMaMethodDescriptor mdesc)
    {
	if (mdesc.getMethod() == null &&
	    mdesc.getInvokeClass() != null &&
	    mdesc.getInvokeMethod() != null)
	{
	    try
	    {
                // try to find the class in mExternalClassTable maintained
                // through registerExternalClass. If not found, use standard
                // call to find it.
                Class cls = (mExternalClassTable == null)? null
                                                         : (Class)mExternalClassTable.get(mdesc.getInvokeClass());
                if (cls == null)
		    cls = Class.forName(mdesc.getInvokeClass());
		mdesc.setMethod(cls.getMethod(mdesc.getInvokeMethod(), mdesc.getArgClassArray()));
		// The signature is no longer needed once the method is resolved.
		mdesc.setArgClassArray(null);
	    }
	    catch (Exception ex)
	    {
		if (ex instanceof NoSuchMethodException)
		    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
							"The invoke method '" +
							mdesc.getInvokeMethod() +
							"' for class '" +
							mdesc.getInvokeClass() +
							"' with the specified parameters " +
							mdesc.getArgClassArray() +
							" does not exist.", ex);
		else
		    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
							"Failed to locate invoke method '" +
							mdesc.getInvokeMethod() +
							"' for class '" +
							mdesc.getInvokeClass() +
							"' with the specified parameters because of " + ex, ex);
		// Failure is recorded rather than thrown, so that endElement, or
		// setInvokeClassAndMethodByHandlerType, decides what happens next.
		return;
	    }
	}
    }

    /**
     * For every method with the given handlerType, a supplied invokeClass fills in only where none
     * was configured, while a supplied invokeMethod always replaces the configured one. The method
     * is then resolved, and the first lookup failure is thrown at once.
     */
    public void setInvokeClassAndMethodByHandlerType(String microagentName,
						     String handlerType,
						     String invokeClass,
						     String invokeMethod)
    throws PluginMaLoaderException
    {
	if (handlerType == null)
	    throw new PluginMaLoaderException(4,
					      "The 'handlerType' must be specified.");
	boolean found = false;
	Enumeration e = maVector.elements();
	while (e.hasMoreElements())
	{
	    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(e.nextElement());
	    if (microagentName != null && !madesc.getName().equals(microagentName))
		continue;
	    Enumeration m = madesc.getAllMethods().elements();
	    while (m.hasMoreElements())
	    {
		Object obj = m.nextElement();
		if (!(obj instanceof PluginMaMethodDescriptor))
		    continue;
		PluginMaMethodDescriptor mdesc =
		    (PluginMaMethodDescriptor)obj;
		if (!mdesc.getHandlerType().equals(handlerType))
		    continue;
		found = true;
		if (invokeClass != null && mdesc.getInvokeClass() == null)
		    mdesc.setInvokeClass(invokeClass);
		if (invokeMethod != null)
		    mdesc.setInvokeMethod(invokeMethod);
		// Cleared before each lookup so that only an error from this method's resolution is
		// thrown.
		lastException = null;
		setImplementationMethod(mdesc);
		if (lastException != null)
		    throw lastException;
	    }
 	}
	if (!found) {
	    if (microagentName != null)
		throw new PluginMaLoaderException(4,
						  "There's no method in microagent '" + microagentName +
						  "' with handlerType '" + handlerType + "'.");
	    else
		throw new PluginMaLoaderException(4,
						  "There's no method with handlerType '" + handlerType + "'.");
	}
    }

    /**
     * The <code>startElement</code> method is invoked at the onset of the start element tag.
     * @param namespaceURI
     * @param localName
     * @param name the name of the tag
     * @param attributes all of the attribute-value pairs of the current tag
     */
    public void startElement (
	String namespaceURI,
	String localName,
	String name,
	org.xml.sax.Attributes attributes)
    {
	if (lastException != null)
	    return;

        String name_attr,s;
	// name_attr only decorates the trace output below.
	if ((s = attributes.getValue("name")) == null)
	    name_attr = "";
	else
	    name_attr = ", name = " + s;

	if (loaderTraceLevel > 0)
	    System.out.println("startElement: " + name + " " + name_attr);

	// Root element: reads loader-wide settings before anything else is built.
	if (name.equals(PluginMaLoader.tagList[LOADER_CONTEXT]))
        {
            // Comma-separated name=value pairs become system properties: "a=1, b = 2" sets a to
            // "1" and b to "2". Tokens with no '=' after the first character are skipped. This
            // runs before traceFile is read, so the root's own traceFile can use these properties
            // in ${} references.
            s = attributes.getValue("sys_properties");
            if (s == null) {
                s = null;
            } else {
                s = s.trim();
            }
            if (s != null) {
                Properties sysPr = System.getProperties();
                COM.TIBCO.hawk.utilities.misc.Strtok e = new COM.TIBCO.hawk.utilities.misc.Strtok(s);
                String token,pr,val;
                int idx;
		while ((token = e.strtok(","))!=null) {
                    if ((idx = token.indexOf('='))>0) {
                        pr = token.substring(0,idx).trim();
                        if (pr.length()>0) {
                            val = token.substring(idx+1).trim();
                            sysPr.put(pr,val);
                        }
                    }
                }
                System.setProperties(sysPr);
            }

      	    loaderDesc.setDtdType((s = attributes.getValue("dtd_type")) == null ? null : s.trim());
      	    loaderDesc.setDtdVersion((s = attributes.getValue("dtd_version")) == null ? null : s.trim());
      	    loaderDesc.setXmlFileVersion((s = attributes.getValue("xml_file_version")) == null ? null : s.trim());
      	    loaderDesc.setImplementation((s = attributes.getValue("implementation")) == null ? null : s.trim());
            try {
                // Any ${name} in traceFile must name a defined property; an undefined one records
                // a parse error and stops processing of this tag.
                loaderDesc.setTraceFile((s = parseStrWithSysProperty(attributes.getValue("traceFile"))) == null ? null : s.trim());
            } catch (Exception e) {
                lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,e.getMessage(),e);
            }
            if (lastException!=null) return;
            // On Windows, backslashes become forward slashes, because endElement checks for '/' to
            // decide whether the path has a directory.
            if (loaderDesc.getTraceFile()!=null && File.separator.equals("\\")) {
                loaderDesc.setTraceFile(loaderDesc.getTraceFile().replace(File.separatorChar,'/'));
            }
      	    // These numeric attributes use Integer.parseInt without a local catch, so a non-number
      	    // ends the whole parse; loadPluginMa then reports it as a parse error.
      	    loaderDesc.setTraceFileMaxSize((s = attributes.getValue("traceFileMaxSize")) == null ? 0 : Integer.parseInt(s.trim()));
      	    loaderDesc.setTraceFileMaxNumber((s = attributes.getValue("traceFileMaxNumber")) == null ? 0 : Integer.parseInt(s.trim()));
      	    loaderDesc.setTraceLevel((s = attributes.getValue("traceLevel")) == null ? 0 : Integer.parseInt(s.trim()));
            loaderDesc.setLogFormat(attributes.getValue("log_format"));
            // A missing app_id becomes the four-letter string "null", not a null reference.
            loaderDesc.setAppID((s = attributes.getValue("app_id")) == null ? "null" : s);
            loaderDesc.setProductID(attributes.getValue("product_id"));
	    // Pushed only after every check that can return early. An early return sets lastException,
	    // so the unbalanced end tag is never popped.
	    PluginMaLoader.this.push(LOADER_CONTEXT);

	    // No-op hook for subclasses to read extra root attributes; it runs after the push.
	    auxAmiAttrHandler(attributes, loaderDesc);
        }
	else if (name.equals(PluginMaLoader.tagList[MICROAGENT_CONTEXT]))
        {
  	    madesc = new PluginMicroagentDescriptor();
      	    madesc.setName((s = attributes.getValue("name")) == null ? null : s.trim());
	    // The name is required, since lookups and getMicroAgentName compare against it.
	    if (madesc.getName() == null) {
		lastException = new PluginMaLoaderException(4,
						  "Microagent name must be specified.");
		return;
	    }
      	    madesc.setDisplayName((s = attributes.getValue("displayName")) == null ? null : s.trim());
      	    madesc.setHelp((s = attributes.getValue("help")) == null ? madesc.getName() : s.trim());
	    madesc.setAllMethods(new Vector());
            try {
                madesc.setTraceFile((s = parseStrWithSysProperty(attributes.getValue("traceFile"))) == null ? null : s.trim());
            } catch (Exception e) {
                lastException = new PluginMaLoaderException(PluginMaLoader.PLUGIN_MA_LOADER_XML_PARSE_ERROR,e.getMessage(),e);
            }
            if (lastException!=null) return;
            if (madesc.getTraceFile()!=null && File.separator.equals("\\")) {
                madesc.setTraceFile(madesc.getTraceFile().replace(File.separatorChar,'/'));
            }
      	    madesc.setTraceFileMaxSize((s = attributes.getValue("traceFileMaxSize")) == null ? 0 : Integer.parseInt(s.trim()));
      	    madesc.setTraceFileMaxNumber((s = attributes.getValue("traceFileMaxNumber")) == null ? 0 : Integer.parseInt(s.trim()));
      	    madesc.setTraceLevel((s = attributes.getValue("traceLevel")) == null ? 0 : Integer.parseInt(s.trim()));
            // maxThreads defaults to 1, and any value below 1, such as 0 or -3, is raised to 1.
            madesc.setMaxThreads((s = attributes.getValue("maxThreads")) == null ? 1 : Integer.parseInt(s.trim()));
            if (madesc.getMaxThreads()<1) {
                madesc.setMaxThreads(1);
            }
            PluginMaLoader.this.push(MICROAGENT_CONTEXT);

	    auxMicroagentAttrHandler(attributes, madesc);
        }
	else if (name.equals(PluginMaLoader.tagList[METHOD_CONTEXT]))
        {
  	    // Each method is linked to the loader descriptor and its enclosing microagent, and gets
  	    // empty argument, return and signature vectors.
  	    mdesc = new PluginMaMethodDescriptor();
	    mdesc.setAmiImpl(loaderDesc);
	    mdesc.setAmiMicroagentDescriptor(madesc);
	    mdesc.setArguments(new Vector());
            mdesc.setReturns(new Vector());
            argClassVec = new Vector();

	    set_method_attr(mdesc, attributes);
	    if (lastException != null)
		return;
	    PluginMaLoader.this.push(METHOD_CONTEXT);

	    auxMethodAttrHandler(attributes, mdesc);
        }
	else if (name.equals(PluginMaLoader.tagList[INPUT_PARAMETER_CONTEXT]))
        {
  	    // Input parameters add their native class to argClassVec in document order, which gives
  	    // the positional parameter types used in the reflective lookup.
  	    pdesc = new MethodParameterDescriptor();

	    set_param_attr(pdesc, attributes);
	    if (lastException != null)
		return;

    	    argClassVec.addElement(nativeValueTypeClass);
    	    PluginMaLoader.this.push(INPUT_PARAMETER_CONTEXT);

	    auxParameterAttrHandler(attributes, pdesc);
	    if (lastException != null)
		return;
        }
	else if (name.equals(PluginMaLoader.tagList[CONSTANT_PARAMETER_CONTEXT]))
        {
  	    // Constant parameters also contribute to the signature, but a value attribute is required
  	    // and is converted at once. The context is pushed before process_value, which picks its
  	    // target from the stack top and, for a constant, stores the converted value in
  	    // sampleValue.
  	    pdesc = new MethodParameterDescriptor();

	    set_param_attr(pdesc, attributes);
	    if (lastException != null)
		return;

	    String val;

	    pdesc.setConstant(true);

    	    argClassVec.addElement(nativeValueTypeClass);

      	    val = attributes.getValue("value");
	    if (val == null) {
		lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
						  "The constantParameter tag 'value' attribute must be specified.");
		return;
	    }

    	    PluginMaLoader.this.push(CONSTANT_PARAMETER_CONTEXT);
	    process_value(pdesc, val);
	    pdesc.setSampleValue(sampleValue);

	    auxParameterAttrHandler(attributes, pdesc);
	    if (lastException != null)
		return;
        }
	else if (name.equals(PluginMaLoader.tagList[OUTPUT_PARAMETER_CONTEXT]))
        {
  	    // Output parameters are not arguments, so they add nothing to argClassVec.
  	    pdesc = new MethodParameterDescriptor();

	    set_param_attr(pdesc, attributes);
	    if (lastException != null)
		return;

    	    PluginMaLoader.this.push(OUTPUT_PARAMETER_CONTEXT);

	    auxParameterAttrHandler(attributes, pdesc);
	    if (lastException != null)
		return;
        }
	else if (name.equals(PluginMaLoader.tagList[SAMPLE_VALUE_CONTEXT]))
	{
    	    // The push comes first so that process_value_set and process_value see
    	    // SAMPLE_VALUE_CONTEXT on top.
    	    PluginMaLoader.this.push(SAMPLE_VALUE_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException != null)
		return;
	}
	else if (name.equals(PluginMaLoader.tagList[VALUE_CHOICES_CONTEXT]))
	{
	    // A new vector for each valueChoices tag; endElement stores it in the current parameter.
	    valueChoices = new Vector();
	    PluginMaLoader.this.push(VALUE_CHOICES_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException != null)
		return;
	}
	else if (name.equals(PluginMaLoader.tagList[LEGAL_VALUE_CHOICES_CONTEXT]))
	{
	    legalValueChoices = new Vector();
            PluginMaLoader.this.push(LEGAL_VALUE_CHOICES_CONTEXT);
	    process_value_set(pdesc, attributes);
	    if (lastException != null)
		return;
	}
	else if (name.equals(PluginMaLoader.tagList[SIMPLE_VALUE_CONTEXT]))
	{
	    // simpleValue is read only when the enclosing tag had no value attribute. It is processed
	    // before its own push, so process_value still sees the parent context on top and adds the
	    // value there.
	    if (!valueAlreadySet) {
		s = attributes.getValue("value");
                s = (s == null)? null : s.trim();
		process_value(pdesc, s);
		if (lastException != null)
		    return;
	    }
    	    PluginMaLoader.this.push(SIMPLE_VALUE_CONTEXT);
	}
	else {
	    // Any other tag name, including complexValue, records a parse error and halts the
	    // remaining callbacks.
	    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
						  "tag '" + name + "' not recognized.");
	}
    }

    /**
     * Empty hooks that subclasses can override to read extra attributes. Each runs after its
     * element's push and built-in attribute handling.
     */
    protected void auxAmiAttrHandler(org.xml.sax.Attributes attributes,
                                     PluginMaLoaderDescriptor pluginMaLoader) {
        return;
    }

    protected void auxMicroagentAttrHandler(org.xml.sax.Attributes attributes,
                                            PluginMicroagentDescriptor madesc) {
        return;
    }

    protected void auxMethodAttrHandler(org.xml.sax.Attributes attributes,
                                        PluginMaMethodDescriptor mdesc) {
        return;
    }

    protected void auxParameterAttrHandler(org.xml.sax.Attributes attributes,
                                           MethodParameterDescriptor pdesc) {
        return;
    }

    private void set_method_attr(PluginMaMethodDescriptor mdesc,
				 org.xml.sax.Attributes attrs)
    {
      	// Name and help are trimmed; help defaults to the name, and the type defaults to INFO.
      	mdesc.setName(attrs.getValue("name") == null ? null : attrs.getValue("name").trim());
      	mdesc.setHelp(attrs.getValue("help") == null ? mdesc.getName() : attrs.getValue("help").trim());
      	mdesc.setType(attrs.getValue("type") == null ? INFO_METHOD_TYPE : attrs.getValue("type").trim());
	if (!mdesc.getType().equals(INFO_METHOD_TYPE) &&
	    !mdesc.getType().equals(ACTION_METHOD_TYPE) &&
	    !mdesc.getType().equals(ACTION_INFO_METHOD_TYPE))
	{
	    lastException = new PluginMaLoaderException(4,
						  "Method type '" + mdesc.getType() + "' is invalid.");
	    return;
	}
      	// A missing handlerType is stored as "", which setHandlerByType can match.
      	mdesc.setHandlerType(attrs.getValue("handlerType") == null ? "" : attrs.getValue("handlerType").trim());
      	mdesc.setIndex(attrs.getValue("index") == null ? null : attrs.getValue("index").trim());
	// An empty index attribute counts as no index.
	if (mdesc.getIndex() != null && mdesc.getIndex().length() == 0)
	  mdesc.setIndex(null);
	try {
          // A non-numeric timeout records an error and ends attribute processing for this method.
          mdesc.setTimeout(attrs.getValue("timeout") == null ? defaultTimeout : Integer.parseInt(attrs.getValue("timeout").trim()));
	}
	catch (Exception e) {
	    lastException = new PluginMaLoaderException(4,
						  "Method '" + mdesc.getName() +
						  "' has invalid timeout value '" +
						  attrs.getValue("timeout") +
						  "', default timeout is used.");
	    return;
	}
	// A timeout of 5 becomes 10, 0 stays 0, and a negative value is also left unchanged.
	if (mdesc.getTimeout() > 0 && mdesc.getTimeout() < defaultTimeout)  // a timeout of 0 is left as is
          mdesc.setTimeout(defaultTimeout);
	if (mdesc.getName() == null) {
	    lastException = new PluginMaLoaderException(4,
						  "Method name must be specified.");
	    return;
	}
      	mdesc.setInvokeClass(attrs.getValue("invokeClass") == null ? null : attrs.getValue("invokeClass").trim());
      	mdesc.setInvokeMethod(attrs.getValue("invokeMethod") == null ? null : attrs.getValue("invokeMethod").trim());
	// Without invokeMethod, the reflective lookup uses the method's own name.
	if (mdesc.getInvokeMethod() == null)
	  mdesc.setInvokeMethod(mdesc.getName());

	String useVarargs = attrs.getValue("useVarargs") == null ? "" : attrs.getValue("useVarargs").trim();
	// These flags are true only for the exact text "true" after trimming; "TRUE" or "yes" give
	// false.
	if (useVarargs.equals("true"))
	  mdesc.setUseVarargs(true);
	else
	  mdesc.setUseVarargs(false);

	String passDescriptor = attrs.getValue("passDescriptor") == null ? "" : attrs.getValue("passDescriptor").trim();
	if (passDescriptor.equals("true"))
	  mdesc.setPassDescriptor(true);
	else
	  mdesc.setPassDescriptor(false);

	String useRowNumberAsIndex = attrs.getValue("useRowNumberAsIndex") == null ? "" : attrs.getValue("useRowNumberAsIndex").trim();
	if (useRowNumberAsIndex.equals("true"))
	  mdesc.setUseRowNumberAsIndex(true);
	else
	  mdesc.setUseRowNumberAsIndex(false);
	// A method cannot use both row numbers and a named index as its key.
	if (mdesc.useRowNumberAsIndex() && mdesc.getIndex() != null) {
	    lastException = new PluginMaLoaderException(4,
						  "The attribute 'useRowNumberAsIndex' can not be true if the 'index' attribute is already set.");
	    return;
	}

	String async = attrs.getValue("async") == null ? "" : attrs.getValue("async").trim();
	if (async.equals("true"))
	  mdesc.setAsync(true);
	else
	  mdesc.setAsync(false);
    }

    private void set_param_attr(MethodParameterDescriptor pdesc,
				org.xml.sax.Attributes attrs)
    {
      	pdesc.setName(attrs.getValue("name") == null ? null : attrs.getValue("name").trim());
      	pdesc.setHelp(attrs.getValue("help") == null ? pdesc.getName() : attrs.getValue("help").trim());
        // With no type attribute, the parameter takes the name in row 0 of the active type table.
        String valType = attrs.getValue("type") == null ?
                         (String)(typeArray[0][TYPE_NAME]) :
                         attrs.getValue("type").trim();
      	pdesc.setType(valType);
        Object[] typeInfo;
	// Looks the type up in the active table and copies its native class, sample value, type index
	// and String constructor. An unknown name records an error.
	if((typeInfo=(Object[])(loaderDesc.getTypeHashtable().get(valType)))!=null) {
            nativeValueTypeClass = (Class)typeInfo[TYPE_NATIVE_CLASS];
            pdesc.setSampleValue(typeInfo[TYPE_SAMPLE_VALUE]);
            pdesc.setTypeIndex(((Integer)typeInfo[TYPE_INDEX]).intValue());
            // primitive type indexes map onto their wrapper type indexes
            if (pdesc.getTypeIndex() > 10) {
                // For example, "int" has index 15 and becomes 5, the code for Integer.
                pdesc.setTypeIndex(pdesc.getTypeIndex() - 10);
            }
            pdesc.setAppUsageType(pdesc.getTypeIndex());
            pdesc.setHawkReturnType(pdesc.getTypeIndex());
            // The agent-facing type follows the sample object classes in the default table: Byte,
            // Character and Short are returned as Integer, and Float as Double.
            switch (pdesc.getAppUsageType()) {
                case TYPE_Byte:
                case TYPE_Character:
                case TYPE_Short:
                    pdesc.setHawkReturnType(TYPE_Integer); // returned to Hawk as Integer
                    break;
                case TYPE_Float:
                    pdesc.setHawkReturnType(TYPE_Double); // returned to Hawk as Double
                    break;
                default:
                    break;
            }
            paramConstructor = (Constructor)typeInfo[TYPE_CONSTRUCTOR];
	} else {
	    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
                    "Invalid parameter value type : " + valType);
	}
    }

    /**
     * Converts one textual value with the current type's String constructor and stores it
     * according to the element on top of the stack. A null value is ignored. With the "int" type,
     * " 42 " becomes Integer 42, while "abc" records an error that names the parameter.
     */
    private void process_value(MethodParameterDescriptor pdesc, String val)
    {
        if (val == null) {
            return;
        }
	Object valObj = null;

	// A null constructor (the String row) keeps the text exactly as given, untrimmed.
	if (paramConstructor == null) {
	    valObj = (Object)val;
	} else {
	    try {
		valObj = paramConstructor.newInstance(new Object[] {val.trim()});
	    } catch (Exception e) {
		lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
                      "Parameter '" + pdesc.getName() + "' having invalid value:" + val);
		return;
	    }
	}

	// The top context selects the target: constants and samples overwrite sampleValue, and choice
	// lists add one element per value.
	switch (stack[sp]) {
	  case CONSTANT_PARAMETER_CONTEXT:
	  case SAMPLE_VALUE_CONTEXT:
	      sampleValue = valObj;
	      break;
	  case VALUE_CHOICES_CONTEXT:
	      valueChoices.addElement(valObj);
              break;
	  case LEGAL_VALUE_CHOICES_CONTEXT:
	      legalValueChoices.addElement(valObj);
	      break;
	  default:
	    lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
					      "Internal error: invlid context in process_value.");
	    return;
	}
    }

    /**
     * Replaces sub1 with sub2, scanning left to right. Replacing "\\," with "_COMMA_" in "a\\,b"
     * gives "a_COMMA_b". An empty sub1 returns the text unchanged, and firstOccurrenceOnly stops
     * after one replacement.
     */
    private String substitute(String str, String sub1, String sub2, boolean firstOccurrenceOnly) {
	if (str == null)
	    return null;

	String s = str;
          
	int index;
	int sub1Length = sub1.length();
	StringBuffer result = new StringBuffer();
          
	if (sub1Length > 0) {
	    do
	    {
		if ((index = s.indexOf(sub1)) < 0)
		    break;
		result.append(s.substring(0, index));
		result.append(sub2);
		s = s.substring(index + sub1Length);
	    }
	    while (!firstOccurrenceOnly);
	}
	result.append(s);
	return result.toString();
    }

    /**
     * Handles the value attribute of a sample or choice tag. A sample keeps the whole text as one
     * value. A non-blank choice list is split on commas, so "x,y" gives two values. A blank list
     * is passed on whole.
     */
    private void process_value_set(MethodParameterDescriptor pdesc, org.xml.sax.Attributes attrs)
    {
	valueAlreadySet = false;
	String val = attrs.getValue("value");
        // With no attribute, valueAlreadySet stays false, which lets nested simpleValue tags
        // provide the values.
        if (val == null)
            return;
	if (stack[sp] != SAMPLE_VALUE_CONTEXT && !val.trim().equals(""))
	{
            // an escaped comma ("\,") is kept inside a value instead of separating values
            boolean hasComma = false;
            // Escaped commas are hidden behind a placeholder during splitting and restored in each
            // token, so "a\\,b,c" yields "a,b" and "c".
            String x = val;
            if (val.indexOf("\\,")>=0) {
                x = substitute(val, "\\,", "_COMMA_", false);
                hasComma = true;
            }
            String token;
	    COM.TIBCO.hawk.utilities.misc.Strtok e =
		new COM.TIBCO.hawk.utilities.misc.Strtok(x);
	    while ((token = e.strtok(",")) != null)
	    {
                if (hasComma) {
                    process_value(pdesc, substitute(token,"_COMMA_",",",false));
                } else {
		    process_value(pdesc, token);
                }
	    }
	}
	else
	    process_value(pdesc, val);

	valueAlreadySet = true;
    }

    /**
     * The <code>endElement</code> method is invoked at the onset of the end element tag.
     * @param namespaceURI
     * @param localName
     * @param name The name of the tag.
     */
    public void endElement(String namespaceURI, String localName, String name)
    {
        // Pops the context of the closing element and, if the name matches, attaches what was
        // built to its parent.
        int ctx;

	if (lastException != null)
	    return;

	if (loaderTraceLevel > 0)
	    System.out.println("endElement: " + name);
	ctx = pop();
	// The closing tag must name the context it pops; otherwise the parse is treated as failed.
	if (!name.equals(PluginMaLoader.tagList[ctx]))
	{
	  lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
					 "Found end tag '" + name +
					 "' mismatches the start tag.");
	  return;
	}

        Class[] argClassArray = null;
	AmiTraceInterface init_logger;
	String traceFile = null;

	switch (ctx) {
	  case LOADER_CONTEXT:
	      // Root end tag: if a traceFile is configured and not ignored, a new logger is built from
	      // the root's trace settings. init_logger keeps the previous logger so it can be restored
	      // on failure.
	      init_logger = logger;
	      traceFile = loaderDesc.getTraceFile();
	      if (traceFile != null && !ignoreTraceInConfig) {
		try {
		    if (logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
		      logger.log(AmiTraceInterface.AMI_DEBUG, "In PluginMaLoader, Initializing Trace: level = " + loaderDesc.getTraceLevel()
			       + ", file = " + traceFile + ", maxFileSize = " + loaderDesc.getTraceFileMaxSize()
			       + ", maxFileNumber = " + loaderDesc.getTraceFileMaxNumber());
		    }

		  // A bare file name with no '/' is placed in the directory of the application log file
		  // property: "ma.log" with that property set to "/var/app/x.log" gives "/var/app/ma.log".
		  // Otherwise, if hawk.hawk_root is set, the name goes under its logs directory, which is
		  // created if missing.
		  if (traceFile.indexOf('/') < 0) {
		    String tsmLog = System.getProperty("TIBCO_APP_LOG_FILE");
		    if (tsmLog != null) {
		      traceFile = tsmLog.substring(0,tsmLog.lastIndexOf('/')+1) + traceFile;
		    } else {
		      String hawkRoot = System.getProperty("hawk.hawk_root");
		      if (hawkRoot != null) {
			try {
			  File logDirTest = new File(hawkRoot + "/logs");
			  if (!logDirTest.isDirectory()) logDirTest.mkdir();
			  traceFile = hawkRoot + "/logs/" + traceFile;
			} catch (Exception err) {
			  logger.log(AmiTraceInterface.AMI_DEBUG,"Failed to resolve log directory because of " + err);
			}
		      }
		    }
		  }

		  if (logger.isLevelOn(AmiTraceInterface.AMI_DEBUG))
		    logger.log(AmiTraceInterface.AMI_DEBUG, "Resolved traceFile = " + traceFile);

		  // use standard rollover for the AE log format or when running within TRA
		  boolean inTRA = System.getProperty("TIBCO_APP_LOG_FILE") != null;
		  // Standard rollover is switched on before the new logger is constructed.
		  if ((loaderDesc.getLogFormat() != null &&
		       loaderDesc.getLogFormat().equals(AE_LOG_FORMAT)) || inTRA)
		  {
		    Trace.useStdRollover();
		  }
		  logger = new AmiTrace(
		    loaderDesc.getTraceLevel(),
		    traceFile,
		    loaderDesc.getTraceFileMaxSize(),
		    loaderDesc.getTraceFileMaxNumber());
		  if (logger != null && logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) {
		    logger.log(AmiTraceInterface.AMI_DEBUG, "In PluginMaLoader, Trace Initialized with TraceLevel = "
			   + loaderDesc.getTraceLevel() + ", file = " + traceFile
			   + ", maxFileSize = "+ loaderDesc.getTraceFileMaxSize()
			   + ", maxFileNumber = " + loaderDesc.getTraceFileMaxNumber());
		  }
		  if (logger == null)
		    logger = init_logger;
		  if ((loaderDesc.getLogFormat() != null &&
		       loaderDesc.getLogFormat().equals(AE_LOG_FORMAT)) || inTRA)
		  {
		    ((Trace)logger).
		      setTraceStandardDefaults(loaderDesc.getAppID(),
					     "",
					     loaderDesc.getProductID());
		  }
		}
		catch (Exception e) {
		  // Any failure keeps the previous logger and logs the MSG_FAILED_TO_CREATE_LOGGER warning
		  // through it.
		  logger = init_logger;
		  logger.log(sBundle, APP_ID, MSG_FAILED_TO_CREATE_LOGGER, false,
			     AmiTraceInterface.AMI_WARNING, null, e);
		}
	      }
		// Runs whether or not a new logger was made. Microagents with no logger, or with the
		// constructor's logger, are given the loader's current logger.
		Enumeration mas = maVector.elements();
		while (mas.hasMoreElements())
		{
		    PluginMicroagentDescriptor madesc = (PluginMicroagentDescriptor)(mas.nextElement());
		    if (madesc.getLogger() == null || madesc.getLogger() == init_logger)
			madesc.setLogger(logger);
		}

	      break;
	  case MICROAGENT_CONTEXT:
	      // A microagent joins maVector only when it closes, after all of its methods. A traceFile
	      // on a microagent tag only causes a warning, since only the root's trace settings are
	      // applied.
	      maVector.addElement(madesc);
              if (madesc.getTraceFile()!=null && !ignoreTraceInConfig) {
		  logger.log(sBundle, APP_ID, MSG_NO_TRACELEVEL_AT_MA_TAG, false,
                             AmiTraceInterface.AMI_WARNING, null, null);
              }
      	      break;
	  case METHOD_CONTEXT:
	      // With varargs, the target takes the argument values as one Vector. Sync targets take
	      // (Vector) or (PluginMaMethodDescriptor, Vector). Async targets take (Object, Vector) or
	      // (PluginMaLoaderAsyncContext, PluginMaMethodDescriptor, Vector) when the descriptor is
	      // passed.
	      if (mdesc.useVarargs())
	      {
		if (!mdesc.isAsync())
		{
		  if (mdesc.passDescriptor())
		    argClassArray = new Class[] { PluginMaMethodDescriptor.class, Vector.class };
		  else
		    argClassArray = new Class[] { Vector.class };
		}
		else
		{
		  if (mdesc.passDescriptor())
		    argClassArray = new Class[] {PluginMaLoaderAsyncContext.class, PluginMaMethodDescriptor.class, Vector.class};
		  else
		    argClassArray = new Class[] {Object.class, Vector.class};
		}
	      }
	      else
	      {
		// Otherwise the signature is an Object for async methods, then the descriptor if
		// passDescriptor is set, then one native class for each parameter. For example, async with
		// passDescriptor and parameters int and String gives {Object, PluginMaMethodDescriptor,
		// int, String}. The array size uses getArguments, which holds input and constant
		// parameters just like argClassVec.
		int i = 0;
		int extra_arg_cnt = 0;
		if (mdesc.passDescriptor())
		  extra_arg_cnt++;
		if (mdesc.isAsync())
		  extra_arg_cnt++;
		argClassArray = new Class[mdesc.getArguments().size() + extra_arg_cnt];
		if (mdesc.isAsync())
		  argClassArray[i++] = Object.class;
		if (mdesc.passDescriptor())
		  argClassArray[i++] = PluginMaMethodDescriptor.class;
		if (argClassVec != null)
		{
		  Enumeration e = argClassVec.elements();
		  while (e.hasMoreElements())
		  {
		    argClassArray[i] = (Class)(e.nextElement());
		    i++;
		  }
		}
	      }
	      mdesc.setArgClassArray(argClassArray);
	      // A method whose target cannot be resolved is never added to its microagent, and the
	      // error ends the load.
	      setImplementationMethod(mdesc);
	      if (lastException != null)
		  return;
  	      madesc.getAllMethods().addElement(mdesc);
      	      break;
	  case INPUT_PARAMETER_CONTEXT:
	  case CONSTANT_PARAMETER_CONTEXT:
      	      // Input and constant parameters share one argument list in document order;
      	      // getArguments filters the constants out of the talon description later.
      	      mdesc.getArguments().addElement(pdesc);
      	      break;
	  case OUTPUT_PARAMETER_CONTEXT:
      	      mdesc.getReturns().addElement(pdesc);
      	      break;
	  case SAMPLE_VALUE_CONTEXT:
	      // Applies the value collected while the sampleValue tag was open, replacing the type's
	      // default sample.
	      pdesc.setSampleValue(sampleValue);
	      break;
	  case VALUE_CHOICES_CONTEXT:
      	      pdesc.setValueChoices(valueChoices);
      	      break;
	  case LEGAL_VALUE_CHOICES_CONTEXT:
      	      pdesc.setLegalValueChoices(legalValueChoices);
      	      break;
	  // simpleValue values were already stored in the parent's context, so nothing remains to do
	  // here.
	  case SIMPLE_VALUE_CONTEXT:
      	      break;
	  case COMPLEX_VALUE_CONTEXT:
      	      break;
	  default:
              }
    }

    /**
     * Returns this PluginMaLoader's logger.
     */
    public AmiTraceInterface getLogger() {
        // May differ from the constructor's trace if the configuration replaced it when the root
        // element closed.
        return logger;
    }
 
      /**
       * Scans for ${...} and swaps each reference for its system property. "${a}/x" with a set to
       * /opt gives "/opt/x". An unclosed "${abc" is kept as literal text, null returns null, and
       * an undefined property throws with the MSG_SYS_PROP_NOT_DEFINED message.
       */
      public static String parseStrWithSysProperty(String s) throws Exception
    {
        if (s == null) {
            return s;
        }
        String pr,pVal;
        int pos;
        String result = "";
        boolean inBracket = false;
        String remaining = s;
 
        while (remaining.length() > 0) {
            if (!inBracket) {
                pos = remaining.indexOf("${");
                if (pos >= 0) {
                    inBracket = true;
                    result = result.concat(remaining.substring(0, pos));
                    remaining = remaining.substring(pos+2);
                } else {
                    result =  result.concat(remaining);
                    break;
                }
            } else {
                pos = remaining.indexOf("}");
                if (pos >= 0) {
                    pr = remaining.substring(0, pos);
                    pVal = System.getProperty(pr);
                    if (pVal == null) {
                        throw new Exception(PluginMaLoader.getFormattedString(sBundle,
                            APP_ID, MSG_SYS_PROP_NOT_DEFINED, new Object[]{pr}));
                    }
                    result = result.concat(pVal);
                    remaining = remaining.substring(pos+1);
                    inBracket = false;
                } else {
                    result =  result.concat("${"+remaining);
                    break;
                }
            }
        }
        return(result);
    }

    /*
       convert data from primitive to a standard java object or
       from String to other legal Hawk types (not including Character).
    */
    public static Object convertOutputParam (Object out,int type) throws Exception {
        // Converts a value returned by a target method into the agent's type. Strings use
        // toString, Booleans parse text (only "true", in any case, is true), and BigInteger is
        // built from text. Other types go through Number, with text parsed as Double, then narrow:
        // "3.9" as Integer becomes 3. Codes other than Integer, Double and Long throw, which
        // convertRow avoids by passing the mapped return type.
        if (type==TYPE_String) {
            if (out instanceof String) {
                return out;
            } else {
                return out.toString();
            }   
        } else if (type==TYPE_Boolean) {
            if (out instanceof Boolean) {
                return out;
            } else if (out instanceof String) {
                return new Boolean((String)out);
            } else {
                throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                    PluginMaLoader.MSG_INVALID_VALUE, new Object[]{out}));
            }
	} else if (type==TYPE_BigInteger) {
	    if (out instanceof BigInteger) {
		return out;
	    } else if (out instanceof String) {
		return new BigInteger((String)out);
	    } else {
		return new BigInteger(out.toString());
	    }
        } else {
            Number n=null;
            if (out instanceof Number) {
                n=(Number)out;
            } else if (out instanceof String) {
                try {
                    n=new Double(((String)out).trim());
                } catch (Exception ignore) {}
            }
            if (n==null) {
                throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                                     PluginMaLoader.MSG_INVALID_VALUE, new Object[]{out}));
            }
            switch (type) {
                case TYPE_Integer :
                    if (n instanceof Integer) {
                        return n;
                    } else {
                        return new Integer(n.intValue());
                    }
                case TYPE_Double :
                    if (n instanceof Double) {
                        return n;
                    } else {
                        return new Double(n.doubleValue());
                    }
                case TYPE_Long :
                    if (n instanceof Long) {
                        return n;
                    } else {
                        return new Long(n.longValue());
                    }
                default:
                    throw new Exception("convertOutputParam is unable to handle type "+type);
            }
        }
    }

    /**
     * With a pattern, the text is parsed by MessageFormat and only the first field is converted:
     * pattern "{0} MB" with "512 MB" yields "512", then Integer 512 for the Integer type. Text
     * that does not fit the pattern throws.
     */
    public static Object convertOutputParamWithPattern(
            Object out,int type,String pattern) throws Exception {
        if (pattern==null) {
            return convertOutputParam(out,type);
        }
        if (!(out instanceof String)) {
            throw new Exception("Unable to apply pattern with non-String output object:"+out);
        }
        java.text.MessageFormat mf=new java.text.MessageFormat(pattern);
        Object [] pResult=mf.parse((String)out);
        if (pResult==null || pResult.length<=0) {
            throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                                 PluginMaLoader.MSG_ERR_PARSING_PATTERN, new Object[]{out,pattern}));
        }

        return convertOutputParam(pResult[0],type);
    }

    /**
     * Converts each cell of a row in place, pairing cell i with the i-th output parameter, so the
     * row needs at least as many cells as there are outputs. Each cell is converted to its
     * parameter's agent return type.
     */
    private static void convertRow(Object[] row, Vector ret, AmiTraceInterface logger) throws Exception {
        int i = 0;
        Enumeration e = ret.elements();
        MethodParameterDescriptor pdesc;
        Object pauxdata[];
        while (e.hasMoreElements()) {
            pdesc = (MethodParameterDescriptor)e.nextElement();
            pauxdata = (Object[])pdesc.getAuxData();
            // Auxiliary data of three or more entries is read at PARAM_AUX_INDEX_pattern, index 2,
            // so a descriptor must hold at least three entries to have a pattern.
            if (pauxdata.length>PARAM_AUX_INDEX_pattern) {
                row[i] = convertOutputParamWithPattern(
                             row[i], pdesc.getHawkReturnType(), (String)pauxdata[PARAM_AUX_INDEX_pattern]);
            } else {
                row[i] = convertOutputParam(row[i], pdesc.getHawkReturnType());
            }
       	    i++;
        }
    }
    /**
     * Converts every Object[] row in place and returns the same vector; a null result stays null.
     */
    public static Vector convertResult(Vector result, Vector ret, AmiTraceInterface logger) throws Exception {
        if (result == null) {
            return null;
        }
        Enumeration r = result.elements();
        Object[] row;
        while (r.hasMoreElements()) {
            row = (Object[])r.nextElement();
            convertRow(row, ret, logger);
        }
        return result;
    }
    /**
     * Array form of convertResult, also converting rows in place.
     */
    public static Object[][] convertResult(Object[][] result, Vector ret, AmiTraceInterface logger) throws Exception {
        if (result == null) {
            return null;
        }
        for (int i = 0; i < result.length; i++) {
            convertRow(result[i], ret, logger);
        }
        return result;
    }

    /*
       convert an input value into the standard java object of the given type.
    */
    public static Object convertInputParam (Object input,int type) throws Exception {
            // Converts a caller's argument into the configured type, with range checks for the
            // narrow numeric types. Text is parsed as Double before narrowing, so "12.7" as Short
            // becomes 12, "300" as Byte is out of range and throws, and "65" as Character becomes
            // 'A'.
            if (type==TYPE_String) {
                if (input instanceof String) {
                    return input;
                } else {
                return input.toString();
            }   
        } else if (type==TYPE_Boolean) {
            if (input instanceof Boolean) {
                return input;
            } else if (input instanceof String) {
                return new Boolean((String)input);
            } else {
                throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                    PluginMaLoader.MSG_INVALID_VALUE, new Object[]{input}));
            }
        } else if (type==TYPE_Character && input instanceof Character) {
                return input;
	} else if (type==TYPE_BigInteger) {
	    if (input instanceof java.math.BigInteger) {
		return input;
	    } else if (input instanceof String) {
		return new java.math.BigInteger((String)input);
	    } else {
		return new java.math.BigInteger(input.toString());
	    }
        } else {
            Number n=null;
            if (input instanceof Number) {
                n=(Number)input;
            } else if (input instanceof String) {
                try {
                    n=new Double(((String)input).trim());
                } catch (Exception e) {}
            }
            if (n==null) {
                throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                                     PluginMaLoader.MSG_INVALID_VALUE, new Object[]{input}));
            }
        
                // Handling Byte, Short, Integer, Long, Float are more complicated because of limits.
                boolean outRange=false;
                // Range checks compare the double value with each type's limits before narrowing.
                switch (type) {
                    case TYPE_Byte :
                        if (n instanceof Byte) {
                            return n;
                        } else if (n.doubleValue()>Byte.MAX_VALUE ||
                                   n.doubleValue()<Byte.MIN_VALUE) {
                            outRange=true;
                            break;
                        } else {
                            return new Byte(n.byteValue());
                        }
                    case TYPE_Character :
                        return new Character((char)n.intValue());
                    case TYPE_Short :
                        if (n instanceof Short) {
                            return n;
                        } else if (n.doubleValue()>Short.MAX_VALUE ||
                                   n.doubleValue()<Short.MIN_VALUE) {
                            outRange=true;
                            break;
                        } else {
                            return new Short(n.shortValue());
                        }
                    case TYPE_Integer :
                        if (n instanceof Integer) {
                            return n;
                        } else if (n.doubleValue()>Integer.MAX_VALUE ||
                                   n.doubleValue()<Integer.MIN_VALUE) {
                            outRange=true;
                            break;
                        } else {
                            return new Integer(n.intValue());
                        }
                    case TYPE_Long :
                        if (n instanceof Long) {
                            return n;
                        } else if (n.doubleValue()>Long.MAX_VALUE ||
                                   n.doubleValue()<Long.MIN_VALUE) {
                            outRange=true;
                            break;
                        } else {
                            return new Long(n.longValue());
                        }
                    case TYPE_Float :
                        if (n instanceof Float) {
                            return n;
                        } else if (n.doubleValue()>Float.MAX_VALUE ||
                                   n.doubleValue()<-Float.MAX_VALUE) {
                            outRange=true;
                            break;
                        } else {
                            return new Float(n.floatValue());
                        }
                    case TYPE_Double :
                        if (n instanceof Double) {
                            return n;
                        } else {
                            return new Double(n.doubleValue());
                        }
                    default:;
                }
                // An out-of-range value throws the MSG_OUT_RANGE_VALUE message; any other code
                // that reaches here, such as one no branch handles, gets a plain error.
                if (outRange) {
                    throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                                         PluginMaLoader.MSG_OUT_RANGE_VALUE, new Object[]{input}));
                } else {
                    throw new Exception("convertInputParam is unable to handle type "+type);
                }
        }
    }

    /**
     * Without a pattern, returns a one-element array holding the converted value. With a pattern,
     * it returns every field MessageFormat parsed and converts only the first, so the caller can
     * still read the other parsed fields.
     */
    public static Object[] convertInputParamWithPattern(Object input,int type,String pattern) throws Exception {
        Object[] pResult = new Object[1];
        if (pattern==null) {
            pResult[0] = convertInputParam(input,type);
            return pResult;
        }
        if (!(input instanceof String)) {
            throw new Exception("Unable to apply pattern with non-String input object:"+input);
        }
        java.text.MessageFormat mf=new java.text.MessageFormat(pattern);
        pResult=mf.parse((String)input);
        if (pResult==null || pResult.length<=0) {
            throw new Exception(PluginMaLoader.getFormattedString(sBundle,APP_ID,
                                 PluginMaLoader.MSG_ERR_PARSING_PATTERN, new Object[]{input,pattern}));
        }

        pResult[0] = convertInputParam(pResult[0],type);
        return pResult;
    }

    /**
     * Logs warnings but throws on errors and fatal errors, which ends the parse; loadPluginMa then
     * records the failure as a parse error.
     */
    private class MyErrorHandler implements org.xml.sax.ErrorHandler
    {
        private String getParseExceptionInfo(org.xml.sax.SAXParseException spe)
        {
            String systemId = spe.getSystemId();

            if (systemId == null)
            systemId = "null";

            // Produces text such as "URI=null Line=12: message" for errors without a system id.
            return "URI=" + systemId +
              " Line=" + spe.getLineNumber() +
              ": " + spe.getMessage();
        }

        // The following methods are standard SAX ErrorHandler methods.
        // See SAX documentation for more info.

        public void warning(org.xml.sax.SAXParseException spe)
            throws org.xml.sax.SAXException
        {
          logger.log(AmiTraceInterface.AMI_WARNING, "Warning: " + getParseExceptionInfo(spe));
        }

        public void error(org.xml.sax.SAXParseException spe)
            throws org.xml.sax.SAXException
        {
            String message = "Error: " + getParseExceptionInfo(spe);

            throw new org.xml.sax.SAXException(message);
        }

        public void fatalError(org.xml.sax.SAXParseException spe)
            throws org.xml.sax.SAXException
        {
            String message = "Fatal Error: " + getParseExceptionInfo(spe);

            throw new org.xml.sax.SAXException(message);
        }
    }

    /**
      * Register this class to the table of external classes. The table is used
      * during the xml configuration processing to translate the name of a class specified
      * in the xml file into a Class defined in the external namespace (e.g. the namespace
      * of the application that uses pluginMaLoader) before falling back to Class.forName.
      */
    public void registerExternalClass(String name, Class cls)
    {
      // Entries are keyed by the class name written in the XML; registering the same name again
      // replaces the earlier class.
      if (mExternalClassTable == null)
        mExternalClassTable = new Hashtable(5);
      mExternalClassTable.put(name, cls);
    }

    String getFormattedString(int msg_num) {
        return getFormattedString(sBundle, APP_ID, msg_num, (Object[]) null);
    }

    String getFormattedString(int msg_num, Object[] params) {
        return getFormattedString(sBundle, APP_ID, msg_num, params);
    }

    public static String getFormattedString(ResourceBundle bundle, String id, int msg_num) {
        return getFormattedString(bundle, id, msg_num, (Object[]) null);
    }

    public static String getFormattedString(ResourceBundle bundle, String id, int msg_num, Throwable throwable) {
        // A plain Exception contributes only its message, while subclasses use toString, which
        // includes the class name.
        String msg = (throwable.getClass() == Exception.class)? throwable.getMessage() : throwable.toString();
        return getFormattedString(bundle, id, msg_num, new Object[] { msg } );
    }

    /**
     * Builds the bundle key from id and number: ("PMLOADER", 6002) gives "PMLOADER-6002.message",
     * and a number of 0 or less gives "PMLOADER.message". Parameters are filled in with
     * MessageFormat. Any failure, such as a missing key or a null bundle, returns a "Failed to
     * format" text instead of throwing.
     */
    public static String getFormattedString(ResourceBundle bundle, String id, int msg_num, Object[] params) {
        String msg  = null;
        String key = id;
        if (msg_num > 0) {
            key += "-" + msg_num;
        }
        key  += ".message";
        try {
            String pattern = bundle.getString(key);
            if (params != null) {
                msg = java.text.MessageFormat.format(pattern, params);
            } else {
                msg = pattern;
            }
        } catch (Throwable th) {
            msg = new String("Failed to format " + key + " because of " + th);
        }
        return msg;
    }

    /**
     * Returns the resolved name; "" when the configuration came from a string.
     */
    public String getConfigFileName() {
      return fileName;
    }
}
