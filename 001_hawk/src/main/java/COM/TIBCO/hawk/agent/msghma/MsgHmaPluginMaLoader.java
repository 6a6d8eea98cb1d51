/*
 * Reads the plugin microagent XML configuration through the PluginMaLoader superclass, which
 * receives the static RV type table. The attribute callbacks for the ami, microagent, method and
 * parameter elements build auxiliary data arrays whose slot layout is fixed by the index constants
 * below. Transport attributes are copied by position from s_transport_attrs into slots 0 to 21, so
 * that list and the index constants must stay in step. Method attributes are checked against the
 * handler type and the method name, then select the invoke class and method type; each parameter
 * fieldName is parsed into a MsgHmaFieldInfo. On any error the callback sets lastException and
 * returns before calling setAuxData, rather than throwing.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.pmloader.MethodParameterDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoader;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoaderDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoaderException;
import COM.TIBCO.hawk.util.pmloader.PluginMaMethodDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMicroagentDescriptor;
import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import org.xml.sax.Attributes;

/*
 * Loads the plugin microagent configuration and stores the attributes of the
 * microagent, method and parameter elements as auxiliary data.
 *
 * Transport attributes:<p>
 *
 * <b>rvService</b>, <b>rvNetwork</b>, <b>rvDaemon</b>, <b>cmName</b>, <b>cmLedgerName</b><br>
 *
 *  EMS transport and SSL attributes:
 *  <b>ems_url</b>, <b>ems_uid</b>, <b>ems_pw</b>, <b>ems_clientid</b>,
 *  <b>ssl_trace</b>, <b>ssl_debug_trace</b>, <b>ssl_vendor</b>, <b>ssl_trusted</b>,
 *  <b>ssl_expected_hostname</b>, <b>ssl_identity</b>, <b>ssl_identity_encoding</b>,
 *  <b>ssl_private_key</b>, <b>ssl_private_key_encoding</b>, <b>ssl_password</b>,
 *  <b>ssl_verify_hostname</b>, <b>ssl_verify_host</b>, <b>ssl_ciphers</b>
 *
 * <b>fieldName</b>	Specifies the name of the TIB/RV field for a method parameter.
 *                If the field name includes a "[nn]" subscript or a "{mm}"
 *                repeat value, it refers to the indicated element of the
 *                array or of the repeated field set.
 *
 */
public class MsgHmaPluginMaLoader extends PluginMaLoader {

  // Indexes the PluginMaLoader aux data for particular areas of interest.
  // These define locations within an array.  There is another similar set of locations
  // for the parameter auxData data definitions later in this file.
  public static final int PLUGIN_MA_AUX_INDEX_rvService = 0;
  public static final int PLUGIN_MA_AUX_INDEX_rvNetwork = 1;
  public static final int PLUGIN_MA_AUX_INDEX_rvDaemon = 2;

  static final int PLUGIN_MA_AUX_INDEX_cmName = 3;
  static final int PLUGIN_MA_AUX_INDEX_cmLedgerName = 4;
  /**
   * EMS_PARAM_INDEX_START to EMS_PARAM_INDEX_END is an inclusive range, 5 to 21, covering the four
   * ems_* attributes and all the ssl_* attributes; END equals the last SSL index rather than one
   * past it.
   */
  public static final int EMS_PARAM_INDEX_START = 5;
  public static final int EMS_PARAM_INDEX_ems_url = 5;
  public static final int EMS_PARAM_INDEX_ems_uid = 6;
  public static final int EMS_PARAM_INDEX_ems_pw = 7;
  public static final int EMS_PARAM_INDEX_ems_clientid = 8;
  /**
   * The SSL attributes start at 9, right after ems_clientid at 8, matching the order of
   * s_transport_attrs.
   */
  public static final int EMS_SSL_PARAM_INDEX_START = 9;
  static final int EMS_PARAM_INDEX_ems_ssl_trace = 9;
  static final int EMS_PARAM_INDEX_ems_ssl_debug_trace = 10;
  static final int EMS_PARAM_INDEX_ems_ssl_vendor = 11;
  static final int EMS_PARAM_INDEX_ems_ssl_trusted = 12;
  static final int EMS_PARAM_INDEX_ems_ssl_expected_hostname = 13;
  static final int EMS_PARAM_INDEX_ems_ssl_identity = 14;
  static final int EMS_PARAM_INDEX_ems_ssl_identity_encoding = 15;
  static final int EMS_PARAM_INDEX_ems_ssl_private_key = 16;
  static final int EMS_PARAM_INDEX_ems_ssl_private_key_encoding = 17;
  static final int EMS_PARAM_INDEX_ems_ssl_password = 18;
  static final int EMS_PARAM_INDEX_ems_ssl_verify_hostname = 19;
  static final int EMS_PARAM_INDEX_ems_ssl_verify_host = 20;
  static final int EMS_PARAM_INDEX_ems_ssl_ciphers = 21;
  public static final int EMS_PARAM_INDEX_END = 21;

  /**
   * Slots 22 to 29 follow the 22 transport slots and are filled only by auxAmiAttrHandler; the
   * microagent array has the same size but leaves these slots null.
   */
  static final int PLUGIN_MA_AUX_INDEX_rvAdvisoryTraceLevel = 22;
  static final int PLUGIN_MA_AUX_INDEX_rvAdvisoryForward = 23;
  static final int PLUGIN_MA_AUX_INDEX_ftGroupName = 24;
  static final int PLUGIN_MA_AUX_INDEX_ftActiveGoal = 25;
  static final int PLUGIN_MA_AUX_INDEX_ftWeight = 26;
  static final int PLUGIN_MA_AUX_INDEX_ftHeartbeatInterval = 27;
  static final int PLUGIN_MA_AUX_INDEX_ftPreparationInterval = 28;
  static final int PLUGIN_MA_AUX_INDEX_ftActivationInterval = 29;
  static final int PLUGIN_MA_AUX_INDEX_SIZE = 30;

  // Indexes the MethodDescriptor data definitions for particular areas of interest.
  // The transport attributes occupy the first entries.
  static final int METHOD_AUX_INDEX_subject = 22;
  /**
   * The timeout and heartbeatInterval slots are both 23: timeout is written only for RPC methods
   * and heartbeatInterval only for P methods, so a single method never fills both.
   */
  static final int METHOD_AUX_INDEX_timeout = 23;
  static final int METHOD_AUX_INDEX_heartbeatInterval = 23;
  static final int METHOD_AUX_INDEX_useCM = 24;
  static final int METHOD_AUX_INDEX_cmListeners = 25;
  /**
   * 26 slots: 22 transport slots, then subject, timeout or heartbeat, useCM and cmListeners.
   */
  static final int METHOD_AUX_INDEX_SIZE = 26;

  // Parameter AUX data location definitions.
  static final int PARAM_AUX_INDEX_fieldName = 0;
  /**
   * Holds the parsed MsgHmaFieldInfo for the fieldName string stored in slot 0.
   */
  static final int PARAM_AUX_INDEX_fieldInfo = 1;
  static final int PARAM_AUX_INDEX_pattern = 2;
  /**
   * Size of the parameter aux array built in auxParameterAttrHandler.
   */
  static final int PARAM_AUX_INDEX_SIZE = 3;

  //Supported attributes on transport
  public static final String s_transport_attrs[] = {"rvService", "rvNetwork", "rvDaemon", "cmName",
      "cmLedgerName", "ems_url", "ems_uid", "ems_pw", "ems_clientid", "ssl_trace",
      "ssl_debug_trace", "ssl_vendor", "ssl_trusted", "ssl_expected_hostname",
      "ssl_identity", "ssl_identity_encoding", "ssl_private_key",
      "ssl_private_key_encoding", "ssl_password", "ssl_verify_hostname",
      "ssl_verify_host", "ssl_ciphers"};

  // Strings used in HMA method handler types:
  //   SU  - subscriber
  //   DS  - dynamic subscriber
  //   T   - timeout
  //   P   - publisher
  //   RPC - RPC
  //   S   - shutdown / reviewLedger
  public static final String RVHmaHandlerTypeTable[] = {"SU", "DS", "T", "P", "RPC", "S"};

  /**
   * The sample instances exist only to obtain their Class objects, which fill the class columns of
   * rvTypeArray and supply the String argument type for the constructor lookup.
   */
  private static Boolean booleanSample = new Boolean(true);
  private static Class booleanClass = booleanSample.getClass();
  private static String stringSample = new String("");
  private static Class stringClass = stringSample.getClass();
  private static Byte byteSample = new Byte((byte)0);
  private static Class byteClass = byteSample.getClass();
  private static Short shortSample = new Short((short)0);
  private static Class shortClass = shortSample.getClass();
  private static Integer integerSample = new Integer(0);
  private static Class integerClass = integerSample.getClass();
  private static Long longSample = new Long(0L);
  /**
   * Despite its name, longlongClass is the Long class; U32 and I64 both map to it.
   */
  private static Class longlongClass = longSample.getClass();
  private static Float floatSample = new Float(0.0f);
  private static Class floatClass = floatSample.getClass();
  private static Double doubleSample = new Double(0.0);
  private static Class doubleClass = doubleSample.getClass();

  // Type table entries.
  private static Object rvTypeArray[][] = null;
  static {
    // Row columns: 0 type name, 1 and 2 Java classes, 3 default value, 4 a String constructor of
    // column 2's class (null until the static block fills it), 5 an Integer code, 6 the TibrvMsg
    // field type read through RV_TYPE_INDEX.
    rvTypeArray =
     new Object[][] {
        {"STRING",    stringClass,   stringClass,   new String(""),  null, new Integer(0), new Short(TibrvMsg.STRING)},
        {"BOOL",      booleanClass,  booleanClass,  new Boolean(true),  null, new Integer(1), new Short(TibrvMsg.BOOL)},
        {"I8",        byteClass,     integerClass,  new Integer(0),  null, new Integer(2), new Short(TibrvMsg.I8)},
        {"I16",       shortClass,    integerClass,  new Integer(0),  null, new Integer(4), new Short(TibrvMsg.I16)},
        {"I32",       integerClass,  integerClass,  new Integer(0),  null, new Integer(5), new Short(TibrvMsg.I32)},
        {"U8",        shortClass,    integerClass,  new Integer(0),  null, new Integer(4), new Short(TibrvMsg.U8)},
        {"U16",       integerClass,  integerClass,  new Integer(0),  null, new Integer(5), new Short(TibrvMsg.U16)},
        {"U32",       longlongClass, longlongClass, new Long(0L),     null, new Integer(6), new Short(TibrvMsg.U32)},
        {"I64",       longlongClass, longlongClass, new Long(0L),     null, new Integer(6), new Short(TibrvMsg.I64)},
        {"F32",       floatClass,    doubleClass,   new Double(0.0),  null, new Integer(7), new Short(TibrvMsg.F32)},
        {"F64",       doubleClass,   doubleClass,   new Double(0.0),  null, new Integer(8), new Short(TibrvMsg.F64)},
        {"XML",       stringClass,   stringClass,   new String(""),  null, new Integer(0), new Short(TibrvMsg.XML)}};

    // Generate constructors within parameter 4 (if they exist - they may not)
    for (int i = 0; i < rvTypeArray.length; i++) {
      // The lookup uses column 2, so for I8 the Integer(String) constructor is stored even though
      // column 1 is Byte.
      Class target = (Class)rvTypeArray[i][2];
      try {
        int rvTypeIndex = ((Integer)rvTypeArray[i][5]).intValue();
        // Only rows with a zero code in column 5 skip the lookup; here those are STRING and XML,
        // whose column 4 stays null.
        if (rvTypeIndex != 0)
          rvTypeArray[i][4] = target.getConstructor(stringClass);  // string constructor only
      } catch (NoSuchMethodException nsme) {
        // On a missing constructor the loader still loads; that row's column 4 stays null.
        System.err.println("No constructor with signature (String) for type " + rvTypeArray[i][0] );
      }
    }
  }

  /**
   * Column of the RV field type in the rvTypeArray table above.
   */
  final static int RV_TYPE_INDEX = 6;

  /**
   * This constructor parses the configuration file given in the filename parameter.
   * @param filename Name of configuration file specifying method handlers.
   */
  public MsgHmaPluginMaLoader(String filename, TibrvTransport transport,
                         TibrvQueue queue, boolean checkOnly, AmiTraceInterface trace)
                         throws PluginMaLoaderException {
    // The trace argument is cast to Trace, so an AmiTraceInterface that is not also a Trace throws
    // ClassCastException here.
    super(filename, rvTypeArray, (Trace)trace, checkOnly);
  }


  //----------------------------------------------------------------------------

  /**
   * Given the attribute list associated with the currently parsed XML element, load
   * the transport attributes into the auxiliary data. Empty values are stored as null.
   *
   * @param attrs list of XMl attributes associated with the current tag
   * @param auxdata auxiliary data array receiving the transport attributes
   */
  private void loadTransportParams(Attributes attrs, Object auxdata[]) {
    // Stores each transport attribute in the slot equal to its position in s_transport_attrs, so
    // auxdata must have at least 22 slots.
    String s;

    for (int i = 0; i < s_transport_attrs.length; i++) {
      s = attrs.getValue(s_transport_attrs[i]);
      // An absent attribute leaves a null slot.
      if (s == null) {
        auxdata[i] = s;
        continue;
      }
      s = s.trim();
      // A whitespace-only value is also stored as null, so absent and blank cannot be told apart
      // later.
      if (s.length() == 0) {
        auxdata[i] = null;
        continue;
      }
      // Only cmLedgerName (slot 4) goes through parseStrWithSysProperty; every other attribute is
      // stored as the trimmed string.
      if (i == PLUGIN_MA_AUX_INDEX_cmLedgerName) {
        try {
          // Parse with system property
          auxdata[i] = PluginMaLoader.parseStrWithSysProperty(s);
        } catch (Exception e) {
          // On a parse failure the loop stops, leaving later slots null; callers check
          // lastException straight after this method.
          lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_PARSE_ERROR,
                                                      MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_LEDGER_NAME, e));
          return;
        }
      } else
        auxdata[i] = s;
    }
  }

  /**
   * Builds the top-level aux array: transport slots, then advisory and fault tolerance settings.
   */
  protected final void auxAmiAttrHandler(Attributes attrs, PluginMaLoaderDescriptor pluginMaLoader) {
    String auxdata[] = new String[PLUGIN_MA_AUX_INDEX_SIZE];
    //RV Transport
    String s;

    loadTransportParams(attrs, auxdata);
    // If the transport load failed, setAuxData is never called for this element.
    if (lastException != null)
      return;

    // Track HawkMicroAgent tags
    auxdata[PLUGIN_MA_AUX_INDEX_rvAdvisoryTraceLevel] = (s = attrs.getValue("rvAdvisoryTraceLevel")) == null ? "WARN" : s.trim();
    // rvAdvisoryForward is lowercased but rvAdvisoryTraceLevel is not, so "warn" is rejected while
    // "TRUE" is accepted.
    auxdata[PLUGIN_MA_AUX_INDEX_rvAdvisoryForward] = (s = attrs.getValue("rvAdvisoryForward"))  == null? "false" : s.trim().toLowerCase();
    // Track Fault Tolerance tags
    auxdata[PLUGIN_MA_AUX_INDEX_ftGroupName] = (s = attrs.getValue("ftGroupName")) == null? null : s.trim();
    auxdata[PLUGIN_MA_AUX_INDEX_ftActiveGoal] = (s = attrs.getValue("ftActiveGoal")) == null? null : s.trim();
    auxdata[PLUGIN_MA_AUX_INDEX_ftWeight] = (s = attrs.getValue("ftWeight")) == null? null : s.trim();
    auxdata[PLUGIN_MA_AUX_INDEX_ftHeartbeatInterval] = (s = attrs.getValue("ftHeartbeatInterval")) == null? null : s.trim();
    auxdata[PLUGIN_MA_AUX_INDEX_ftPreparationInterval] = (s = attrs.getValue("ftPreparationInterval")) == null? null : s.trim();
    auxdata[PLUGIN_MA_AUX_INDEX_ftActivationInterval] = (s = attrs.getValue("ftActivationInterval")) == null? null : s.trim();

    // Check & Update
    String level = auxdata[PLUGIN_MA_AUX_INDEX_rvAdvisoryTraceLevel];
    // An empty or mixed-case level, such as "" or "Info", fails this exact comparison.
    if (!level.equals("ERROR") && !level.equals("WARN") && !level.equals("INFO")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                  MsgHma.getFormattedString(MsgHma.MSGHMA_rvAdvisoryTraceLevel_CHOICES));
      return;
    }

    String value = auxdata[PLUGIN_MA_AUX_INDEX_rvAdvisoryForward];
    if (!value.equals("true") && !value.equals("false")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                  MsgHma.getFormattedString(MsgHma.MSGHMA_rvAdvisoryForward_CHOICES));
      return;
    }

    // After validation the forward slot holds "true" or null, so downstream code sees non-null
    // only when forwarding is on.
    if (value.equals("false")) { // not forwarding
      auxdata[PLUGIN_MA_AUX_INDEX_rvAdvisoryForward] = null;
    }

    pluginMaLoader.setImplementation("JAVA");
    pluginMaLoader.setAuxData(auxdata);
  }

  /**
   * Uses the same 30-slot layout as the ami element, but only the transport slots 0 to 21 are
   * filled.
   */
  protected final void auxMicroagentAttrHandler(Attributes attrs, PluginMicroagentDescriptor madesc) {
    String auxdata[] = new String[PLUGIN_MA_AUX_INDEX_SIZE];
    loadTransportParams(attrs, auxdata);
    if (lastException != null)
      return;
    madesc.setAuxData(auxdata);
  }

  /**
   * Validates the method element in a fixed order (handler type, method name, cmListeners, useCM,
   * subject, heartbeat, timeout) and stops at the first error.
   */
  protected final void auxMethodAttrHandler(Attributes attrs, PluginMaMethodDescriptor mdesc) {
    Object auxdata[] = new Object[METHOD_AUX_INDEX_SIZE];
    String s, hType;
    int i;

    loadTransportParams(attrs, auxdata);
    if (lastException != null)
      return;

    //Get the fields from the Attributes of the method,
    hType = (s = attrs.getValue("handlerType")) == null? null : s.trim();
    boolean found = false;
    // An exact, case-sensitive search; a missing handlerType leaves hType null and found false.
    for (i = 0; i < MsgHmaPluginMaLoader.RVHmaHandlerTypeTable.length; i++) {
      if (hType != null && hType.equals(MsgHmaPluginMaLoader.RVHmaHandlerTypeTable[i])) {
        found = true;
        break;
      }
    }
    if (!found) {
      String fn = getConfigFileName();
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_HANDLER, new Object[] {fn, hType}));
      return;
    }
    // Handler type S is limited to the system methods shutdown and reviewLedger.
    if (hType.equals("S") && !mdesc.getName().equals("shutdown") && !mdesc.getName().equals("reviewLedger")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_FOR_SYS_METHOD_ONLY));
      return;
    }
    // Handler type DS is accepted only for these five method names.
    if (hType.equals("DS") && !mdesc.getName().equals("dynamicSubscriber") &&
                              !mdesc.getName().equals("onMessage") &&
                              !mdesc.getName().equals("tibrvlisten") &&
                              !mdesc.getName().equals("echoMessage") &&
                              !mdesc.getName().equals("tibrvecho")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_DS_METHODS_ONLY));
      return;
    }
    // Handler type T is accepted only for timeoutTest and onTimeout.
    if (hType.equals("T") && !mdesc.getName().equals("timeoutTest") &&
                             !mdesc.getName().equals("onTimeout")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_TIMEOUT_METHODS_ONLY));
      return;
    }
    auxdata[METHOD_AUX_INDEX_cmListeners] = (s = attrs.getValue("cmListeners"))  == null? null: s.trim();
    // s still holds the raw attribute here, so even cmListeners="" counts as given and is rejected
    // for non-P handlers.
    if (s != null && !hType.equals("P")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_cmListeners_FOR_P_ONLY));
      return;
    }
    // useCM defaults to "false" and is lowercased, so "True" passes but "yes" is rejected below.
    s = (s = attrs.getValue("useCM")) == null? "false" : s.trim().toLowerCase();
    if (!s.equals("true") && !s.equals("false")) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_useCM_CHOICES));
        return;
    }
    // With useCM true only P and SU are allowed; together with the earlier check, cmListeners is
    // accepted only for P methods with useCM true.
    if (s.equals("true")) {
      if (!hType.equals("P") && !hType.equals("SU")) {
        lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                              MsgHma.getFormattedString(MsgHma.MSGHMA_CM_FOR_P_OR_SU));
        return;
      }
    }
    else { //false
      if (auxdata[METHOD_AUX_INDEX_cmListeners] != null) {
        lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                MsgHma.getFormattedString(MsgHma.MSGHMA_ONLY_IF_USE_CM));
        return;
      }
    }
    // The slot holds the string "true" or "false", not a Boolean.
    auxdata[METHOD_AUX_INDEX_useCM] = s;
    if (hType.equals("P") || hType.equals("SU") || hType.equals("RPC")) {
      // The subject is read only for P, SU and RPC; the topic attribute is the fallback only when
      // subject is absent, since subject="" trims to "" and is kept.
      auxdata[METHOD_AUX_INDEX_subject] = (s = attrs.getValue("subject")) == null? null : s.trim();
      if (auxdata[METHOD_AUX_INDEX_subject] == null) {
        auxdata[METHOD_AUX_INDEX_subject] = (s = attrs.getValue("topic")) == null? null : s.trim();
      }
    }

    if (hType.equals("P")) {
      // check heartbeatInterval
      String tmp = (s = attrs.getValue("heartbeatInterval")) == null? null : s.trim();
      // -1 marks "not given": an absent or empty attribute stores nothing, while a value that
      // fails to parse also stays -1 and is rejected below.
      int heartbeatInterval = -1;
      if (tmp != null && tmp.length() > 0) {
        try {
          heartbeatInterval = Integer.parseInt(tmp);
        } catch (Exception ignore) {}
        // For example "0", "-5" and "abc" are all rejected, while "30" stores Integer 30 in slot
        // 23.
        if (heartbeatInterval <= 0) {
          lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                      MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_ATTRIBUTE
                                                                                , new Object[] {"heartbeatInterval", mdesc.getName()}));
          return;
        }
      }
      if (heartbeatInterval > 0) {
        auxdata[METHOD_AUX_INDEX_heartbeatInterval] = new Integer(heartbeatInterval);
      }
    }

    if (hType.equals("RPC")) {
      // Check timeout
      Integer to = null;
      String tmp = (s = attrs.getValue("timeout")) == null? null : s.trim();
      try {
        // Absent or empty defaults to 10; a non-numeric value makes new Integer throw
        // NumberFormatException, caught below.
        to = tmp == null || tmp.length() == 0 ? new Integer(10): new Integer(tmp);
      }
      catch (Exception e) {
        lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                      MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_ATTRIBUTE
                                                                                , new Object[] {"timeout", mdesc.getName()}));
        return;
      }
      // Zero and negative timeouts are rejected, so "0" fails while "15" stores Integer 15 in slot
      // 23.
      if (to.intValue() <= 0) {
        lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                      MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_ATTRIBUTE
                                                                                , new Object[] {"timeout", mdesc.getName()}));
        return;
      }
      auxdata[METHOD_AUX_INDEX_timeout] = to;
    }
    // All validation precedes this line, so a rejected method never gets aux data.
    mdesc.setAuxData(auxdata);
    mdesc.setUseVarargs(true);
    mdesc.setPassDescriptor(true);

    // Set invoke class, method etc.
    if (hType.equals("P")) {
      mdesc.setInvokeMethod("invoke");
      mdesc.setInvokeClass(MsgHma.MSGHMA_PUBLISHER_CLASS);
      mdesc.setType(ACTION_METHOD_TYPE);
   } else if (hType.equals("SU") || hType.equals("DS") || hType.equals("T")) {
      mdesc.setInvokeMethod("invoke");
      mdesc.setInvokeClass(MsgHma.MSGHMA_SUBSCRIBER_CLASS);
      mdesc.setType(INFO_METHOD_TYPE);
      mdesc.setAsync(true);
    } else if (hType.equals("RPC")) {
      mdesc.setInvokeMethod("invoke");
      mdesc.setInvokeClass(MsgHma.MSGHMA_RPC_CLASS);
      mdesc.setType(ACTION_INFO_METHOD_TYPE);
    } else if (hType.equals("S")) {
      mdesc.setInvokeMethod(mdesc.getName());
      mdesc.setInvokeClass(MsgHma.MSGHMA_CLASS);
      // reviewLedger returns information, so it is typed INFO; shutdown, the only other S method
      // allowed, is an ACTION.
      if (mdesc.getName().equals("reviewLedger")) {
        mdesc.setType(INFO_METHOD_TYPE);
      } else
        mdesc.setType(ACTION_METHOD_TYPE);
    }
  }

  //------------------------------------------------------------------------------

  /**
   * Given the attribute list associated with the currently parsed XML element, load
   * auxiliary data containing information necessary to setup the method
   * parameter handler and data areas for method parameters.
   *
   * @param attrs list of XMl attributes associated with the current tag
   * @param pdesc reference to current MethodParameterDescriptor in use
   */

  protected final void auxParameterAttrHandler(Attributes attrs, MethodParameterDescriptor pdesc) {

    // Slot 0 holds the field name string, which defaults to the parameter name; slot 1 holds the
    // parsed MsgHmaFieldInfo; slot 2 holds the pattern.
    Object auxdata[] = new Object[PARAM_AUX_INDEX_SIZE];
    String s;

    // Scan for specified parameter attributes

    auxdata[PARAM_AUX_INDEX_fieldName] = (s = attrs.getValue("fieldName")) == null? pdesc.getName() : s.trim();
    //Set the parameter field data info
    MsgHmaFieldInfo fieldInfo = null;
    try {
      // The MsgHmaFieldInfo constructor throws on an empty name, a leading or trailing dot, or a
      // non-numeric subscript such as "a.b[x]".
      fieldInfo = MsgHmaFieldInfo.getFieldInfo((String)auxdata[PARAM_AUX_INDEX_fieldName]);
      // The back link lets code that holds only the field info reach its parameter descriptor.
      fieldInfo.setMethodParameterDescriptor(pdesc);
    } catch (Exception e) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                  MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_FIELD_NAME
                                                                            , new Object[] {auxdata[PARAM_AUX_INDEX_fieldName], pdesc.getName()}));
      return;
    }
    // Array subscripts must be at least 0 and repeat indexes at least 1, so "x[0]" passes but
    // "x{0}" and "x[-1]" fail; getSegNum is -1 for an empty inner segment such as "a..b.c".
    // Example: "order.items[2]" gives base "order", name "items", array index 2 and two segments.
    if (((fieldInfo.isArray && fieldInfo.index < 0) ||
         (fieldInfo.isRepeating && fieldInfo.index <= 0)) ||
         fieldInfo.getSegNum() < 0) {
      lastException = new PluginMaLoaderException(PLUGIN_MA_LOADER_XML_CONSISTENCY_ERROR,
                                                  MsgHma.getFormattedString(MsgHma.MSGHMA_INVALID_FIELD_NAME
                                                                            , new Object[] {auxdata[PARAM_AUX_INDEX_fieldName], pdesc.getName()}));
      return;
    }

    auxdata[PARAM_AUX_INDEX_fieldInfo] = fieldInfo;
    // The pattern is stored trimmed, or null when absent; it is not checked here.
    auxdata[PARAM_AUX_INDEX_pattern] = (s = attrs.getValue("pattern"))  == null? null : s.trim();

    // Update parameter value holders
    pdesc.setAuxData(auxdata);
  }
}
