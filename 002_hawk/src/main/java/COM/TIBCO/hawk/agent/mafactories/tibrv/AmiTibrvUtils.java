/*
 * Turns a TIBCO Rendezvous reply to an AMI _describeMethods request into a Hawk
 * MicroAgentDescriptor. buildMicroAgentDescriptor reads the reply's top-level fields and hands
 * each RETURNS submessage to buildMD. buildMD hands each field of a method's ARGUMENTS and RETURNS
 * submessages to buildDD. Every named-field read in these three methods goes through getVal.
 * getVal yields null, or an empty array, for missing optional fields and raises AmiMsgFormatError
 * for missing required or wrongly typed ones. Parse failures surface as AmiMsgFormatError with the
 * application or method name folded into the text, and a synthetic _onUnsolicitedMsg method is
 * appended to the result.
 */
package COM.TIBCO.hawk.agent.mafactories.tibrv;

import COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Utilities (largely has to do with parsing object descriptions).
 */
public class AmiTibrvUtils {
    /**
     * Holds the fully qualified name of this class.
     */
    public static String CNAME = AmiTibrvUtils.class.getName();

    // default method invocation max. response time, value in seconds
    private static final int DEFAULT_MAX_RESPONSE_TIME = 10;

    /**
     * Parses a _describeMethods reply msg.
     * @param msg msg received in reply to a _describeMethods msg
     * @return descriptor equivalent of msg
     * @throws AmiMsgFormatError if unable to parse msg
     * @throws MicroAgentException if error with method names
     */
    public static MicroAgentDescriptor buildMicroAgentDescriptor(String appName,
                                                          String displayName,
                                                          String description,
                                                          TibrvMsg msg)
        throws AmiMsgFormatError, MicroAgentException {

        // extract desired fields
        Boolean error;
        String errorMsg;
        Object[] returns;
        try {
            // ERROR and CONTEXT are required, so error is non-null below. ERROR_MSG is optional.
            // RETURNS is read with an array class, so getVal collects every field named RETURNS
            // and returns an empty array rather than null when there are none; that is why
            // returns.length is used without a null check.
            error = (Boolean) getVal("ERROR", Boolean.class, true, msg,
                                     "_describeMethods reply");
            Integer context = (Integer) getVal("CONTEXT", Integer.class, true,
                                               msg, "_describeMethods reply");
            errorMsg = (String) getVal("ERROR_MSG", String.class,
                                         false, msg, "_describeMethods reply");
            returns = (Object[]) getVal("RETURNS", (new Object[0]).getClass(),
                                         false, msg, "_describeMethods reply");
        }
        catch (TibrvException te) {
            // Both Rendezvous access failures and getVal format errors are rewrapped so the
            // message names the application being discovered.
            throw new AmiMsgFormatError(
                "Unable to process AMI _describeMethods reply for "
                + appName + ", " + te.toString());
        }
        catch (AmiMsgFormatError amfe) {
            throw new AmiMsgFormatError(
                "Unable to process AMI _describeMethods reply for "
                + appName + ", " + amfe.toString());
        }

        // A reply that flags ERROR aborts discovery outright; when ERROR_MSG was absent the text
        // simply ends in "null".
        if (error.booleanValue()) {
            throw new AmiMsgFormatError(
                "Managed application " + appName
                + " reported error during method discovery: " + errorMsg);
        }

        // process RETURNS field to get method descriptors
        Vector method_descriptors = new Vector();

        // build a list of all methods that are hidden
        Vector hidden_method_descriptors = new Vector();

        // process each return tibrvmsg as a method descriptor
        for (int i = 0; i < returns.length; i++) {
            // Each RETURNS entry must itself be a submessage; a single entry of another type, such
            // as a string, fails the whole descriptor instead of being skipped.
            if (! (returns[i] instanceof TibrvMsg)) {
                throw new AmiMsgFormatError(
                    "Invalid RETURNS field type in _describeMethods reply for "
                    + appName +  ",  " + returns[i]);
            }
            // buildMD returns null for _describeMethods and _heartbeat, dropping them; other names
            // beginning with an underscore go to the hidden list, which is not copied into the
            // returned descriptor.
            MethodDescriptor md = buildMD((TibrvMsg) returns[i]);
            if (md != null) {
                if (md.getName().startsWith("_"))
                    hidden_method_descriptors.addElement(md);
                else
                    method_descriptors.addElement(md);
            }
        }

        // The synthetic method is appended after the application's own methods, so the result
        // holds at least one method even when RETURNS was empty.
        method_descriptors.addElement(getUnsolicitedMsgDescriptor());

        // The raw Vector is copied element by element into the typed array the descriptor
        // constructor takes.
        MethodDescriptor[] mds = new MethodDescriptor[method_descriptors.size()];
        for (int i = 0; i < mds.length; i++) {
            mds[i] = (MethodDescriptor) method_descriptors.elementAt(i);
        }

        return new MicroAgentDescriptor(appName, displayName, description,
                                        mds);
    }

    /**
     * Used by buildMicroAgentDescriptor to parse a msg describing a method.
     * @param msg msg received describing a method
     * @return descriptor equivalent of msg
     * @throws AmiMsgFormatError if unable to parse msg
     * @throws MicroAgentException if error with method names
     */
    private static MethodDescriptor buildMD(TibrvMsg msg)
        throws AmiMsgFormatError, MicroAgentException {

        // extract desired fields
        String name;
        String desc;
        String type;
        String retClass;
        Boolean synch;
        Integer timeout;
        TibrvMsg argDescriptors;
        TibrvMsg retDescriptors;
        Object[] indexArray;
        try {


            // Only NAME is required here. INDEX is read as an array, so it may repeat and comes
            // back as an empty array, never null, when absent.
            name = (String) getVal("NAME", String.class, true, msg,
                                   "method descriptor");
            desc = (String) getVal("HELP", String.class, false, msg,
                                   "method descriptor");
            type = (String) getVal("TYPE", String.class, false, msg,
                                   "method descriptor");
            retClass = (String) getVal("RETURN_CLASS",
                                       String.class, false, msg,
                                       "method descriptor");
            synch = (Boolean) getVal("SYNCHRONOUS", Boolean.class, false, msg,
                                     "method descriptor");
            timeout = (Integer) getVal("TIMEOUT", Integer.class, false, msg,
                                       "method descriptor");
            argDescriptors = (TibrvMsg) getVal("ARGUMENTS", TibrvMsg.class,
                                               false, msg, "method descriptor");
            retDescriptors = (TibrvMsg) getVal("RETURNS", TibrvMsg.class,
                                               false, msg, "method descriptor");
            indexArray = (Object[]) getVal("INDEX", (new Object[0]).getClass(),
                                               false, msg, "method descriptor");
        }
        catch (TibrvException te) {
            throw new AmiMsgFormatError(
                "Unable to process AMI method descriptor msg: "
                + te.toString());
        }
        catch (AmiMsgFormatError amfe) {
            throw new AmiMsgFormatError(
                "Unable to process AMI method descriptor msg: "
                + amfe.toString());
        }

        // These two names are dropped before the RETURN_CLASS, TYPE and RETURNS checks, so an odd
        // declaration for them never fails discovery.
        if (name.equals("_describeMethods") || name.equals("_heartbeat")) {
            // always hidden from clients
            return null;
        }

        // check unsupported fields
        if (retClass != null) {
            throw new AmiMsgFormatError(
                "Unsupported field in method descriptor: RETURN_CLASS, method "
                + name);
        }

        // check for valid SYNCHRONOUS, TIMEOUT fields
        boolean async;
        // A missing SYNCHRONOUS field means synchronous; a method is asynchronous only when the
        // field is present and false.
        if (synch == null) {
            async = false;
        }
        else {
            async = !synch.booleanValue();
        }
        // Without TYPE the impact is guessed from a case-sensitive name prefix, e.g. "getStatus"
        // gives INFO, "setLevel" and "doReset" give ACTION, while "restart" or "GetStatus" give
        // ACTION_INFO.
        if (type == null) {
            if (name.startsWith("get"))
                type = "INFO";
            else if (name.startsWith("set"))
                type = "ACTION";
            else if (name.startsWith("do"))
                type = "ACTION";
            else
                type = "ACTION_INFO";
        }

        // set impact, based on type (0 = INFO, 1 = ACTION, 2 = ACTION_INFO)
        int impact;
        // Matching is exact and case-sensitive, so an explicit TYPE of "info" is rejected with the
        // method name in the message.
        if (type.equals("ACTION"))
            impact = MethodDescriptor.IMPACT_ACTION;
        else if (type.equals("INFO"))
            impact = MethodDescriptor.IMPACT_INFO;
        else if (type.equals("ACTION_INFO"))
            impact = MethodDescriptor.IMPACT_ACTION_INFO;
        else
            throw new AmiMsgFormatError(
                "Invalid method type: " + type + " for method " + name);

        int maxTime;
        // A missing, zero or negative TIMEOUT falls back to the default of
        // DEFAULT_MAX_RESPONSE_TIME seconds.
        if (timeout != null && timeout.intValue() > 0) {

            // Milliseconds round up to whole seconds: 2500 gives 2 + 1 = 3, 3000 gives exactly 3,
            // and 1 gives 0 + 1 = 1.
            int i;
            if ((i = timeout.intValue()) <= 0) {
                throw new AmiMsgFormatError(
                    "Method " + name +
                    " TIMEOUT value must be greater than zero.");
            }
            // TIMEOUT is in milliseconds, round up to whole seconds
            maxTime = (i / 1000) + ((i % 1000) == 0 ? 0 : 1);
        }
        else {
            // Default of 10 seconds when the application gives no usable TIMEOUT.
            maxTime = DEFAULT_MAX_RESPONSE_TIME;
        }

        // extract the parameter DataDescriptors from the method descriptor
        DataDescriptor[] args = null;
        // Every field of ARGUMENTS becomes a parameter in field order, whatever its name. args
        // stays null when ARGUMENTS is absent, but an empty ARGUMENTS submessage yields a
        // zero-length array.
        if (argDescriptors != null) {
            int num = argDescriptors.getNumFields();
            args = new DataDescriptor[num];
            for (int i = 0; i < num; i++) {
                try {
                    TibrvMsgField f = argDescriptors.getFieldByIndex(i);
                    if (f == null)
                        throw new AmiMsgFormatError(
                            "Null field in argument descriptor for method: "
                            + name);
                    // Each argument field must carry a nested submessage; its data is then parsed
                    // by buildDD.
                    if (!(f.data instanceof TibrvMsg))
                        throw new AmiMsgFormatError(
                            "Invalid argument descriptor: " + f.data
                            + " for method: " + name);
                    args[i] = buildDD((TibrvMsg) f.data);
                }
                catch (TibrvException te) {
                    throw new AmiMsgFormatError(
                        "Unable to extract argument descriptor from msg"
                        + " for method: " + name
                        + ", exception: " + te);
                }
            }
        }

        // extract the return DataDescriptors from the method descriptor
        DataDescriptor ret = null;

        // An empty RETURNS submessage is treated exactly like a missing one, so the INFO,
        // ACTION_INFO and asynchronous checks below still apply.
        if (retDescriptors != null && retDescriptors.getNumFields() != 0) {
            int count = retDescriptors.getNumFields();
            DataDescriptor[] returns = new DataDescriptor[count];

            for (int i = 0; i < count; i++) {
                try {
                    // Return fields are read by position like the arguments, so their field names
                    // are ignored and only each submessage's NAME counts.
                    TibrvMsgField f = retDescriptors.getFieldByIndex(i);
                    if (f == null)
                        throw new AmiMsgFormatError(
                            "Null field in return descriptor for method: "
                            + name);
                    if (!(f.data instanceof TibrvMsg))
                        throw new AmiMsgFormatError(
                            "Invalid return descriptor: " + f.data
                            + " for method: " + name);
                    returns[i] = buildDD((TibrvMsg) f.data);
                }
                catch (TibrvException te) {
                    throw new AmiMsgFormatError(
                        "Unable to extract return descriptor from msg"
                        + " for method " + name
                        + ", exception: " + te);
                }
            }

            // indexArray cannot be null here because getVal returns an empty array for a missing
            // array-typed field. A non-empty INDEX selects a tabular return and an empty one a
            // composite return.
            if (indexArray.length != 0) {

                // convert the indexArray to an array of strings
                String[] indexStrings = new String[indexArray.length];
                for (int i = 0; i < indexArray.length; i++)  {
                    indexStrings[i] = (String) indexArray[i];
                }

                // double check that each one of the field names in the
                // index are actually defined in the return type
                for (int i = 0; i < indexStrings.length; i++) {
                    // Every INDEX name must equal the NAME of some return field. With returns
                    // "pid" and "name", INDEX "pid" passes while INDEX "id" throws.
                    boolean found_index = false;
                    for (int j = 0; j < returns.length; j++) {
                        if (indexStrings[i].equals(returns[j].getName())) {
                            found_index = true;
                        }
                    }
                    if (!found_index) {
                        throw new AmiMsgFormatError(
                            "Method " + name
                            + " has INDEX defined as \"" + indexStrings[i]
                            + "\" but there aren't any fields with this name"
                            + " defined in RETURNS");
                    }
                }
                // The tabular descriptor takes the column descriptors together with the validated
                // index names.
                ret =  new TabularDataDescriptor("return", null,
                                                 returns, indexStrings);

            }
            else {

                // use composite descriptor for no index names
                ret = new CompositeDataDescriptor("return", null, returns);
            }
        }
        else {

            // since there is no return element, type = INFO is not allowed
            if (impact == MethodDescriptor.IMPACT_INFO && !name.startsWith("_")) {
                // With no return, INFO and ACTION_INFO methods are rejected unless their name
                // starts with an underscore.
                throw new AmiMsgFormatError(
                    "Method " + name + " is of type INFO but has no"
                    + " RETURNS defined in method descriptor.");
            }
            // type = ACTION_INFO  is not allowed
            if (impact == MethodDescriptor.IMPACT_ACTION_INFO
                && !name.startsWith("_")) {
                throw new AmiMsgFormatError(
                    "Method " + name + " is of type ACTION_INFO but has no"
                    + " RETURNS defined in method descriptor.");
            }
            // asynchronous methods must have a return
            if (async) {
                // An asynchronous method without a return is rejected whatever its name, since
                // there would be nothing to deliver.
                throw new AmiMsgFormatError(
                    "Method " + name + " is Asynchronous but has no"
                    + " RETURNS defined in method descriptor.");
            }
        }

        // build the method descriptor
        return new MethodDescriptor(name, desc, ret, args,
                                                   async, impact, maxTime);
    }


    /**
     * Used by buildMD to parse a return or argument msg
     * describing a data elem.
     * @param msg msg received describing a data elem
     * @return DataDescriptor equivalent of msg
     * @throws AmiMsgFormatError if unable to parse msg
     * @throws MicroAgentException if error with method names
     */
    private static DataDescriptor buildDD(TibrvMsg msg)
        throws AmiMsgFormatError, MicroAgentException {
        // extract desired fields
        String name;
        Object sampleVal;
        String help;
        TibrvMsg valChoices;
        TibrvMsg legValChoices;
        Object valType;
        TibrvMsgField f;
        try {
            // NAME and SAMPLE_VALUE are required. SAMPLE_VALUE is read as Object, so any non-null
            // value passes here and its wire type is checked separately below. VALUE_TYPE is read
            // as a String and only matters for byte data.
            name = (String) getVal("NAME", String.class, true, msg,
                                   "parameter descriptor");
            sampleVal = getVal("SAMPLE_VALUE", Object.class,
                                         true, msg, "parameter descriptor");
            help = (String) getVal("HELP", String.class, false, msg,
                                   "parameter descriptor");
            valChoices = (TibrvMsg) getVal("VALUE_CHOICES", TibrvMsg.class,
                                            false, msg, "parameter descriptor");
            legValChoices = (TibrvMsg) getVal("LEGAL_VALUE_CHOICES", TibrvMsg.class,
                                            false, msg, "parameter descriptor");
            valType = getVal("VALUE_TYPE",String.class,false,msg,"parameter descriptor");
            f = null;

        }
        catch (TibrvException te) {
            throw new AmiMsgFormatError(
                "Unable to process AMI method descriptor msg: "
                + te.toString());
        }
        catch (AmiMsgFormatError amfe) {
            throw new AmiMsgFormatError(
                "Unable to process AMI method descriptor msg: "
                + amfe.toString());
        }

        // get SAMPLE_VALUE type
        try {
            // The field is fetched again because its Rendezvous type code, not just its Java
            // value, drives the switch below.
            f = msg.getField("SAMPLE_VALUE");
        }
        catch (TibrvException te) {
            throw new AmiMsgFormatError("Error extracting SAMPLE_VALUE field: "
                                        + te.toString());
        }
        if (f == null) {
            throw new AmiMsgFormatError("Missing SAMPLE_VALUE field in parameter descriptor");
        }
        Class c = null;

        // Genericize SAMPLE_VALUE and value_choices entries
        Class valTypeClass = null;
        // For accepted types the descriptor's data class c is the Java class of the sample value,
        // and every value choice must be assignable to it.
        switch (f.type) {
            // supported field types
            case TibrvMsg.STRING:
            case TibrvMsg.BOOL:
            case TibrvMsg.I8:
            case TibrvMsg.I16:
            case TibrvMsg.I32:
            case TibrvMsg.I64:
            case TibrvMsg.F32:
            case TibrvMsg.F64:
                c = sampleVal.getClass();
                break;
            // unsupported field types
            case TibrvMsg.MSG:
            case TibrvMsg.DATETIME:
            case TibrvMsg.U8:
            case TibrvMsg.U16:
            case TibrvMsg.U32:
            case TibrvMsg.U64:
            case TibrvMsg.IPPORT16:
            case TibrvMsg.IPADDR32:
            case TibrvMsg.U8ARRAY:
            case TibrvMsg.I16ARRAY:
            case TibrvMsg.U16ARRAY:
            case TibrvMsg.I32ARRAY:
            case TibrvMsg.U32ARRAY:
            case TibrvMsg.I64ARRAY:
            case TibrvMsg.U64ARRAY:
            case TibrvMsg.F32ARRAY:
            case TibrvMsg.F64ARRAY:
            case TibrvMsg.XML:
                // Nested messages, dates, unsigned integers, IP types, XML and all arrays except
                // I8ARRAY are refused.
                throw new AmiMsgFormatError(
                    "Unsupported TibrvMsg type in AMI parameter descriptor: "
                    + TibrvMsg.getTypeName(f.type));
            // byte data, needs a VALUE_TYPE
            case TibrvMsg.OPAQUE:
            case TibrvMsg.I8ARRAY:
                // Byte payloads need VALUE_TYPE to name a Java class, which is loaded with
                // Class.forName. c stays the sample's own class for now, so the choice checks
                // below compare the raw payloads.
                if (valType == null)
                    throw new AmiMsgFormatError(
                        "VALUE_TYPE field required for opaque parameter "
                        + name);
                try {

                    valTypeClass = Class.forName((String)valType);

                } catch (ClassNotFoundException cnfe) {
                    throw new AmiMsgFormatError(
                        "Unable to locate class defined in VALUE_TYPE: "
                        + valType + ", " + cnfe);
                }
                c = sampleVal.getClass();
                break;
            default:
                // Any type code not listed above is refused as unknown.
                throw new AmiMsgFormatError(
                    "Unknown TibrvMsg type in AMI parameter descriptor: "
                    + TibrvMsg.getTypeName(f.type));
        }

        Object[] val = null;
        try {
            // Every VALUE_CHOICES field, whatever its name, becomes one suggested value in field
            // order. A sample "abc" with a choice of 5 fails because Integer is not assignable to
            // String; a null choice fails too.
            if ((valChoices != null) && (valChoices.getNumFields() > 0)) {
                int count = valChoices.getNumFields();
                val = new Object[count];
                for (int i = 0; i < count; i++) {
                    val[i] = valChoices.getFieldByIndex(i).data;
                    if (val[i] == null ||
                        !c.isAssignableFrom(val[i].getClass())) {
                        throw new AmiMsgFormatError(
                            "VALUE_CHOICES element " + i + " is not of type "
                            + c.getName() + ", " + val[i]);
                    }
                }
            }
        }
        catch (TibrvException te) {
            throw new AmiMsgFormatError("Extracting VALUE_CHOICES: "
                                        + te.toString());
        }

        Object[] legVal = null;
        try {
            // LEGAL_VALUE_CHOICES goes through the same per-element null and class checks against
            // the sample's class c.
            if ((legValChoices != null) && (legValChoices.getNumFields() > 0)) {
                int count = legValChoices.getNumFields();
                legVal = new Object[count];
                for (int i = 0; i < count; i++) {
                    legVal[i] = legValChoices.getFieldByIndex(i).data;
                    if (legVal[i] == null ||
                        !c.isAssignableFrom(legVal[i].getClass())) {
                        throw new AmiMsgFormatError(
                            "VALUE_CHOICES element " + i + " is not of type "
                            + c.getName() + ", " + legVal[i]);
                    }
                }
            }
        }
        catch (TibrvException te) {
            throw new AmiMsgFormatError("Extracting VALUE_CHOICES: "
                                        + te.toString());
        }

        // Only BigInteger is accepted as VALUE_TYPE. The descriptor type becomes BigInteger, and
        // each choice's bytes are read as a big-endian two's-complement number, so bytes 0x01 0x00
        // become 256 and a single 0xFF becomes -1. Any other loaded class is refused.
        if (valTypeClass != null) {
            if (BigInteger.class.equals(valTypeClass)) {
                c = BigInteger.class;
                if (val != null) for (int i = 0; i < val.length; i++) {
                    val[i] = new BigInteger((byte[])val[i]);
                }
                if (legVal != null) for (int i = 0; i < legVal.length; i++) {
                    legVal[i] = new BigInteger((byte[])legVal[i]);
                }
            } else {
                throw new AmiMsgFormatError(
                    "Unsupported VALUE_TYPE: " + valTypeClass);
            }
        }

        try {
            // The legal values precede the suggested values in the argument list. An IOException
            // from the constructor is reported as a MicroAgentException rather than a format
            // error.
            return new DataDescriptor(name, c, help, null, legVal, val);
        } catch (IOException ioe) {
            throw new MicroAgentException("Building DataDescriptor from AMI msg "+ioe.toString());
        }
    }

    /**
     * Describes an _onUnsolicitedMsg method.
     */
    private static MethodDescriptor getUnsolicitedMsgDescriptor() {

        // A fixed asynchronous INFO method with no arguments and a 5-second limit. Its composite
        // return holds TYPE and TEXT as strings and ID as an Integer.
        return new MethodDescriptor(
            "_onUnsolicitedMsg",
            "Subscribing to this method returns any unsolicited notifications "
            + "that are sent from the managed application corresponding to "
            + "this MicroAgent. Invoking this method returns the last such "
            + "message that was received (if any).",
            new CompositeDataDescriptor(
                "return", null,
                new DataDescriptor[] {
                    new DataDescriptor(
                        "TYPE",
                        String.class,
                        "The type of unsolicited message"),
                    new DataDescriptor(
                        "TEXT",
                        String.class,
                        "The unsolicited message text"),
                    new DataDescriptor(
                        "ID",
                        Integer.class,
                        "The unsolicited message id")
                    }
                ),
            null,
            true, // asynchronous
            MethodDescriptor.IMPACT_INFO,
            5); // max response time is 5 seconds
    }


    /**
     * Extract a value from the given TibrvMsg.
     * @param name name of desired field
     * @param type expected type of desired field or
     *        use Object[].class if field may occur
     *        more than once in msg
     * @param required if true, field must exist
     * @param msg TibrvMsg to extract field from
     * @param msgDesc description of msg, used in error messages
     * @return value of desired field, or null if not found
     */
    static public Object getVal(String name, Class type, boolean required,
                                TibrvMsg msg, String msgDesc)
        throws AmiMsgFormatError, TibrvException {

        // array types collect every field with the given name
        if (type.isArray()) {
            // Array branch: every field is scanned by index and the data of each field whose name
            // matches is collected in message order; unnamed fields are skipped by the null check.
            // Only the array-ness of type matters; element types are not checked. Three RETURNS
            // fields, for instance, give a three-element array.
            int num = msg.getNumFields();
            Vector v = new Vector();
            for (int i = 0; i < num; i++) {
                TibrvMsgField f = msg.getFieldByIndex(i);
                if (f.name != null && f.name.equals(name)) {
                    v.addElement(f.data);
                }
            }
            // A missing optional repeated field yields an empty array, never null, so callers can
            // take its length directly.
            if (v.size() == 0) {
                if (required)
                    throw new AmiMsgFormatError(
                        "Missing required field. Field: " + name
                        + ", msg: "+ msgDesc);
                else
                    return (new Object[0]);
            }
            Object[] data = new Object[v.size()];
            v.copyInto(data);
            return data;
        }
        else {
            // Scalar branch: the field is looked up by name, and a null result means the field is
            // absent.
            TibrvMsgField f = msg.getField(name);
            if (f == null) {
                if (required)
                    throw new AmiMsgFormatError(
                        "Missing required field. Field: " + name
                        + ", msg: "+ msgDesc);
                else
                    return null;
            }

            Object data = f.data;
            // A field that is present but carries null data is handled the same way as a missing
            // field.
            if (data == null) {
                if (required)
                    throw new AmiMsgFormatError(
                        "Required field is null. Field: " + name
                        + ", msg: "+ msgDesc);
                else
                    return null;
            }
            // isInstance accepts subclasses, so Object.class admits any non-null value. A mismatch
            // reports both the expected class and the received value.
            if (type.isInstance(data)) {
                return data;
            }
            else {
                throw new AmiMsgFormatError(
                    "Incorrect field type. Field: " + name
                    + ", msg: "+ msgDesc
                    + ", expected: " + type.getName()
                    + ", received: " + data);
            }
        }
    }
}
