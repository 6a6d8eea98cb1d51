/*
 * Turns an AMI _describeMethods reply, held in an ActiveSpaces Tuple, into a Hawk
 * MicroAgentDescriptor. buildMicroAgentDescriptor reads the reply's header fields and list of
 * method tuples, buildMD turns each method tuple into a MethodDescriptor, and buildDD turns each
 * argument or return parameter tuple into a DataDescriptor. All field access goes through getVal,
 * which handles required and optional fields, nested tuples carried as serialized bytes, and
 * arrays spread over numbered fields. Any malformed input ends the whole build with an
 * AmiMsgFormatError. The class keeps no mutable state, so calls need no particular order.
 */
package COM.TIBCO.hawk.agent.mafactories.tibas;

import COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Tuple;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

/**
 * Class AmiASUtils: Contains static utility methods required for
 * Response messages
 * found on AMI links.
 */
public class AmiASUtils {

  /**
   * Fully qualified name of this class, public and reassignable.
   */
  public static String CNAME = AmiASUtils.class.getName();

  /**
   * Method response time in seconds, used by buildMD when TIMEOUT is absent or not positive.
   */
  private static final int DEFAULT_MAX_RESPONSE_TIME = 10;

  // This fn will return a MicroAgentDescriptor and is intended for
  // parsing the reply for the special _describeMethods method as to
  // describe the microagent.
  public static MicroAgentDescriptor
  buildMicroAgentDescriptor(final String appName,
                            final String displayName,
                            final String description,
                            final Tuple msg)
      throws AmiMsgFormatError, MicroAgentException {

    // Declared outside the try so the values survive the catch block, which always throws.
    Boolean error;
    String errorMsg;
    Tuple[] returns;
    try {
      // ERROR and CONTEXT are required, so a reply lacking either fails here rather than later;
      // this also makes error non-null when it is unboxed below.
      error = (Boolean) getVal("ERROR", Boolean.class, true, msg,
                               "_describeMethods reply");
      Integer context = (Integer) getVal("CONTEXT", Integer.class, true,
                                         msg,
                                         "_describeMethods reply");
      errorMsg
          = (String) getVal("ERROR_MSG", String.class, false, msg,
                            "_describeMethods reply");
      // RETURNS is read as an array, so getVal collects RETURNS-0, RETURNS-1 and so on up to
      // RETURNS_CNT and deserializes each one into a Tuple; an absent list gives an empty array,
      // not null.
      returns =
          (Tuple[]) getVal(
              "RETURNS", (new Tuple[0]).getClass(), false, msg,
              "_describeMethods reply");
    }
    catch (Exception te) {
      // Wraps every failure from the field reads, including runtime errors from Tuple access, in
      // the one error type callers expect.
      throw new AmiMsgFormatError(
          "Unable to process AMI _describeMethods reply for " + appName
          + ", " + te.toString());
    }
    // An error flag from the managed application is reported with its own message instead of
    // trying to parse a partial method list.
    if (error) {
      throw new AmiMsgFormatError("Managed application " + appName
          + " reported error during method discovery: "
          + errorMsg);
    }
    Vector method_descriptors = new Vector();
    Vector hidden_method_descriptors = new Vector();
    for (int i = 0; i < returns.length; i++) {
      if (!(returns[i] instanceof Tuple)) {
        throw new AmiMsgFormatError("Invalid RETURNS field type"
            + " in _describeMethods reply for " + appName + ", "
            + " " + returns[i]);
      }
      // buildMD returns null for _describeMethods and _heartbeat, so those entries add nothing
      // here.
      MethodDescriptor md = buildMD(returns[i]);
      if (md != null) {
        // check whether starts with '_', if so, make it hidden
        if (md.getName().startsWith("_")) {
          // add to the hidden one
          hidden_method_descriptors.addElement(md);
        }
        else {
          // Only names without a leading underscore reach method_descriptors, which is the list
          // that goes into the returned descriptor.
          method_descriptors.addElement(md);
        }
      }
    }
    // always append the special _onUnsolicitedMsg
    method_descriptors.addElement(getUnsolicitedMsgDescriptor());
    // Copies the Vector into a typed array, keeping the reply's order with the unsolicited method
    // last.
    MethodDescriptor[] mds =
        new MethodDescriptor[method_descriptors.size()];
    for (int i = 0; i < mds.length; i++) {
      mds[i] = (MethodDescriptor) method_descriptors.elementAt(i);
    }
    return (new MicroAgentDescriptor(appName, displayName,
                                     description, mds));
  } // buildMicroAgentDescriptor


  /**
   * Builds one MethodDescriptor from a method tuple; only NAME is required, and every other field
   * gets a default or is checked against the method type below.
   */
  @SuppressWarnings({"unchecked"})
  private static MethodDescriptor buildMD(final Tuple msg)
      throws AmiMsgFormatError, MicroAgentException {
    String name;
    String desc;
    String type;
    String retClass;
    Boolean synch;
    Integer timeout;
    Tuple argDescriptors;
    Tuple retDescriptors;
    Object indexArray[];
    // Only AmiMsgFormatError is caught here, which is the exception getVal declares.
    try {
      name = (String) getVal("NAME", String.class, true, msg,
                             "method descriptor");
      desc = (String) getVal("HELP", String.class, false, msg,
                             "method descriptor");
      type = (String) getVal("TYPE", String.class, false, msg,
                             "method descriptor");
      retClass
          = (String) getVal("RETURN_CLASS", String.class, false, msg,
                            "method descriptor");
      synch
          = (Boolean) getVal("SYNCHRONOUS", Boolean.class, false, msg,
                             "method descriptor");
      timeout
          = (Integer) getVal("TIMEOUT", Integer.class, false, msg,
                             "method descriptor");
      argDescriptors
          = (Tuple) getVal("ARGUMENTS", Tuple.class, false, msg,
                           "method descriptor");
      retDescriptors
          = (Tuple) getVal("RETURNS", Tuple.class, false, msg,
                           "method descriptor");
      // INDEX is read as an Object array from INDEX_CNT and INDEX-n, giving an empty array when
      // absent, so indexArray is never null below.
      indexArray =
          (Object[]) getVal("INDEX", (new Object[0]).getClass(),
                                       false, msg, "method descriptor");
    }
    catch (AmiMsgFormatError te) {
      throw new AmiMsgFormatError(
          "Unable to process AMI method descriptor msg: "
          + te.toString());
    }
    // Returning null tells buildMicroAgentDescriptor to leave these built-in methods out of the
    // descriptor.
    if (name.equals("_describeMethods") ||
        name.equals("_heartbeat")) {
      return (null);
    }
    if (retClass != null) {
      throw new AmiMsgFormatError(
          "Unsupported field in method descriptor: RETURN_CLASS, method "
          + name);
    }
    // A method is asynchronous only when SYNCHRONOUS is present and false; a missing flag means
    // synchronous.
    boolean async = (synch == null ? false : !synch.booleanValue());
    // Without TYPE, the type comes from the name prefix: getStatus gives INFO, setLevel and
    // doReset give ACTION, and anything else, such as reload, gives ACTION_INFO.
    if (type == null) {
      if (name.startsWith("get")) {
        type = "INFO";
      }
      else if (name.startsWith("set")) {
        type = "ACTION";
      }
      else if (name.startsWith("do")) {
        type = "ACTION";
      }
      else {
        type = "ACTION_INFO";
      }
    }
    // Maps the type string to a Hawk impact constant; any other string, including a lowercase one,
    // is rejected.
    int impact;
    if (type.equals("ACTION")) {
      impact = MethodDescriptor.IMPACT_ACTION;
    }
    else if (type.equals("INFO")) {
      impact = MethodDescriptor.IMPACT_INFO;
    }
    else if (type.equals("ACTION_INFO")) {
      impact = MethodDescriptor.IMPACT_ACTION_INFO;
    }
    else {
      throw new AmiMsgFormatError("Invalid method type: "
          + type + " for method " + name);
    }
    int maxTime; // units seconds
    // TIMEOUT is in milliseconds and is rounded up to whole seconds: 2500 gives 2 + 1 = 3, 3000
    // gives exactly 3, and 1 gives 1.
    if (timeout != null && timeout.intValue() > 0) {

      int i = timeout.intValue();
      if (i <= 0) {
        throw new
            AmiMsgFormatError("Method " + name + " TIMEOUT value " +
                              "must be "
                              + "greater than zero.");
      }
      // round up to nearest second
      maxTime = (i / 1000) + ((i % 1000 == 0) ? 0 : 1);
    }
    else {
      // A missing, zero or negative TIMEOUT falls back to the default.
      maxTime = DEFAULT_MAX_RESPONSE_TIME;
    }
    DataDescriptor[] args = null;
    if (argDescriptors != null) {
      // Parameter lists use their own counter, PARAMETER_DESCRIPTOR_CNT, with entries named
      // PARAMETER_DESCRIPTOR-0 onward, so they are read directly rather than through getVal.
      Integer num =
          argDescriptors.getInt("PARAMETER_DESCRIPTOR_CNT");
      args = new DataDescriptor[num.intValue()];
      for (int i = 0;
           (num != null) && (i < num.intValue());
           i++) {
        // Each entry must be a serialized tuple; a missing or non-byte entry fails, and the catch
        // wraps that or any deserialization error with the method name.
        try {
          Object ret
              = argDescriptors.get(
              "PARAMETER_DESCRIPTOR-" + i);
          if (ret == null) {
            throw new
                AmiMsgFormatError(
                "Null field in argument descriptor for method: "
                + name);
          }
          else if (ret instanceof byte[]) {
            Tuple t = Tuple.create();
            t.deserialize((byte[]) ret);
            // The array keeps the argument order given by the PARAMETER_DESCRIPTOR-n numbering.
            args[i] = buildDD(t);
          }
          else {
            throw new
                AmiMsgFormatError(
                "Invalid data type for method: " + name);
          }
        }
        catch (Exception te) {
          throw new
              AmiMsgFormatError(
              "Unable to extract argument descriptor from msg"
              + " for method: " + name + ", exception: "
              + te);
        }
      }
    }
    // Stays null for methods without RETURNS, which then have no return descriptor.
    DataDescriptor ret = null;
    if (retDescriptors != null) {
      Integer count =
          retDescriptors.getInt("PARAMETER_DESCRIPTOR_CNT");
      // Return fields are read the same way as the arguments, from their own counter and numbered
      // entries.
      DataDescriptor[] returns = new DataDescriptor[count.intValue()];
      for (int i = 0;
           (count != null) && (i < count.intValue());
           i++) {
        try {
          Object pd = retDescriptors.get("PARAMETER_DESCRIPTOR-" + i);
          if (pd == null) {
            throw new
                AmiMsgFormatError(
                "Null field in argument descriptor for method: "
                + name);
          }
          else if (pd instanceof byte[]) {
            Tuple t = Tuple.create();
            t.deserialize((byte[]) pd);
            returns[i] = buildDD(t);
          }
          else {
            throw new
                AmiMsgFormatError(
                "Invalid data type for method: " + name);
          }
        }
        catch (Exception te) {
          throw new
              AmiMsgFormatError(
              "Unable to extract argument descriptor from msg"
              + " for method: " + name + ", exception: "
              + te);
        }
      }
      // A non-empty INDEX makes the result tabular, with the INDEX strings as key column names;
      // otherwise it is a single composite row.
      if (indexArray.length != 0) {
        String[] indexStrings = new String[indexArray.length];
        {
          for (int i = 0; i < indexArray.length; i++) {
            // Each INDEX element is cast to String, so a non-string element ends the call with a
            // ClassCastException.
            indexStrings[i] = (String) indexArray[i];
          }
        }
        // verify indexStrings are actually part of the returns
        for (int i = 0; i < indexStrings.length; i++) {
          boolean found_index = false;
          for (int j = 0; j < returns.length; j++) {
            if (indexStrings[i].equals(returns[j].getName())) {
              found_index = true;
            }
          }
          if (!found_index) {
            throw new AmiMsgFormatError("Method " +
                                        name + " has " +
                                        "INDEX defined as \"" +
                                        indexStrings[i] +
                                        "\" but there aren't any"
                                        +
                                        " fields with this name " +
                                        "defined in RETURNS");
          }
        }
        ret =
            new TabularDataDescriptor("return", null, returns, indexStrings);
      }
      else {
        ret = new CompositeDataDescriptor("return", null, returns);
      }
    }
    else {
      // INFO, ACTION_INFO and asynchronous methods need RETURNS
      if ((impact == MethodDescriptor.IMPACT_INFO) &&
          !name.startsWith("_")) {
        throw new
            AmiMsgFormatError(
            "Method " + name + " is of type INFO but has no RETURNS"
            + " defined in method descriptor.");
      }
      else if (impact == MethodDescriptor.IMPACT_ACTION_INFO
          && !name.startsWith("_")) {
        throw new
            AmiMsgFormatError(
            "Method " + name + " is of type ACTION_INFO but has no"
            + " RETURNS defined in method descriptor.");
      }
      else if (async) {
        throw new
            AmiMsgFormatError(
            "Method " + name + " is Asynchronous but has no RETURNS"
            + " defined in method descriptor.");
      }
    }
    // maxTime is in seconds, and args stays null when the method has no ARGUMENTS.
    MethodDescriptor md = new MethodDescriptor(name, desc, ret, args,
                                               async, impact,
                                               maxTime);
    return (md);
  } // buildMD

  /**
   * Builds one DataDescriptor from a parameter tuple; the Java type is taken from SAMPLE_VALUE,
   * except that byte[] samples stand for BigInteger.
   */
  @SuppressWarnings({"unchecked"})
  private static DataDescriptor buildDD(final Tuple msg)
      throws AmiMsgFormatError,
             MicroAgentException {
    String name;
    Object sampleVal;
    String help;
    Tuple valChoices;
    Tuple legValChoices;
    Object valType;
    try {
      name = (String) getVal("NAME", String.class, true, msg,
                             "parameter descriptor");
      // SAMPLE_VALUE is requested as Object, so getVal accepts a value of any type.
      sampleVal
          = getVal("SAMPLE_VALUE", Object.class, true, msg,
                   "parameter descriptor");
      help = (String) getVal("HELP", String.class, false, msg,
                             "parameter descriptor");
      valChoices
          = (Tuple) getVal("VALUE_CHOICES", Tuple.class, false, msg,
                           "parameter descriptor");
      legValChoices
          =
          (Tuple) getVal("LEGAL_VALUE_CHOICES", Tuple.class, false,
                         msg,
                         "parameter descriptor");
      // VALUE_TYPE is read as a String but kept as Object, since it is only compared by equals.
      valType = getVal("VALUE_TYPE", String.class, false, msg,
                       "parameter descriptor");

    }
    catch (Exception te) {
      throw new AmiMsgFormatError(
          "Unable to process AMI method descriptor msg: "
          + te.toString());
    }

    Class c = null;
    Class valTypeClass = null;

    // This check repeats the required-field check inside getVal and gives a clearer message.
    if (sampleVal == null) {
      throw new AmiMsgFormatError("Missing SAMPLE_VALUE field "
          + "in parameter descriptor");
    }
    else if (sampleVal instanceof byte[]) {
      if (valType != null &&
          !valType.equals("java.math.BigInteger")) {
        throw new AmiMsgFormatError(
            "SAMPLE_VALUE is byte[] but VALUE_TYPE expected: "
            + "BigInteger, Actual: " + valType);
      }
      if (valType == null) {
        throw new
            AmiMsgFormatError("SAMPLE_VALUE is byte[] " +
                              "but VALUE_TYPE expected: " +
                              "BigInteger, Actual: null");
      }
      c = BigInteger.class;
      valTypeClass = c;
    }
    else {
      // Any other sample's runtime class becomes the parameter type; for example, an Integer
      // sample makes an Integer parameter.
      c = sampleVal.getClass();
    }
    Object[] val = null;
    try {
      if (valChoices != null) {
        // Choice lists use choice_cnt and choice-n fields, not the _CNT naming that getVal
        // handles.
        Integer count = valChoices.getInt("choice_cnt");
        val = new Object[count.intValue()];
        for (int i = 0;
             (count != null) && (i < count.intValue());
             i++) {
          val[i] = valChoices.get("choice-" + i);
          // Each choice must match the parameter type; for BigInteger parameters the raw choice is
          // still a byte[], so it is checked against byte[] instead.
          if ((val[i] == null) ||
              !(BigInteger.class.equals(c) ? byte[].class : c)
                  .isAssignableFrom(val[i].getClass())) {
            throw new
                AmiMsgFormatError("VALUE_CHOICES element "
                + i + " is not of type "
                + c.getName() +
                ", " + val[i]);
          }
        }
      }
    }
    catch (Exception te) {
      throw new AmiMsgFormatError(
          "Extracting VALUE_CHOICES: "
          + te.toString());
    }
    Object[] legVal = null;
    try {
      // Legal value choices get the same count, naming and type check as VALUE_CHOICES.
      if (legValChoices != null) {
        Integer count = legValChoices.getInt("choice_cnt");
        legVal = new Object[count.intValue()];
        for (int i = 0;
             (count != null) && (i < count.intValue());
             i++) {
          legVal[i] = legValChoices.get("choice-" + i);
          if ((legVal[i] == null) ||
              !(BigInteger.class.equals(c) ? byte[].class : c)
                  .isAssignableFrom(legVal[i].getClass())) {
            throw new
                AmiMsgFormatError("VALUE_CHOICES element "
                + i + " is not of type "
                + c.getName() +
                ", " + legVal[i]);
          }
        }
      }
    }
    catch (Exception te) {
      throw new AmiMsgFormatError(
          "Extracting VALUE_CHOICES: "
          + te.toString());
    }

    // Done only after both lists pass the byte[] check, so the casts hold; new BigInteger(byte[])
    // reads the bytes as a big-endian two's-complement number.
    if (BigInteger.class.equals(c)) {
      if (val != null) {
        for (int i = 0; i < val.length; i++) {
          val[i]
              = new BigInteger((byte[]) val[i]);
        }
      }
      if (legVal != null) {
        for (int i = 0; i < legVal.length; i++) {
          legVal[i]
              = new BigInteger((byte[]) legVal[i]);
        }
      }
    }
    try {
      // legVal and val may each be null when the tuple has no such choice list.
      DataDescriptor dd
          = new DataDescriptor(name, c, help, null, legVal, val);
      return (dd);
    }
    catch (IOException ioe) {
      // An IOException from the constructor is reported as a MicroAgentException, not as a format
      // error.
      throw new MicroAgentException(
          "Building DataDescriptor from AMI msg "
          + ioe.toString());
    }
  } // buildDD

  // create the unsolicited message descriptor
  private static MethodDescriptor getUnsolicitedMsgDescriptor() {
    // Fixed descriptor: no arguments, asynchronous, INFO impact, a 5 second response time, and one
    // composite row of TYPE, TEXT and ID.
    return new MethodDescriptor(
        "_onUnsolicitedMsg",
        "Subscribing to this method returns " +
        "any unsolicited notifications " +
        "that are sent from the managed " +
        "application corresponding to this MicroAgent. Invoking " +
        "this method returns the last such message that was received "
        +
        "(if any).",
        new CompositeDataDescriptor(
            "return",
            null,
            new DataDescriptor[]{
                new DataDescriptor("TYPE",
                                   String.class,
                                   "The type of unsolicited message"),
                new DataDescriptor("TEXT",
                                   String.class,
                                   "The unsolicited message text"),
                new DataDescriptor("ID",
                                   Integer.class,
                                   "The unsolicited message id"),
            }),
        null,
        true,
        MethodDescriptor.IMPACT_INFO,
        5);
  }

  /**
   * Reads field name from msg and checks it against type. An array type means the fields name_CNT
   * and name-0, name-1 and so on; Tuple means serialized bytes to deserialize; any other type is
   * checked with isInstance.
   */
  @SuppressWarnings({"unchecked"})
  static Object getVal(final String name, final Class type,
                       final boolean required,
                       final Tuple msg, final String msgDesc)
      throws AmiMsgFormatError {
    // special case for arrays
    Object data = null;
    if (type.isArray()) {
      // identify array elements
      Integer totalRecs = msg.getInt(name + "_CNT");
      Vector v = new Vector();
      for (int i = 0;
           (totalRecs != null) && (i < totalRecs.intValue());
           i++) {
        String fldNm = name + "-" + i;
        Object val = msg.get(fldNm);
        // Missing numbered entries are skipped, so the result can be shorter than the count:
        // RETURNS_CNT of 3 with RETURNS-1 absent gives 2 elements.
        if (val != null) {
          v.add(val);
        }
      }
      if (v.size() == 0) {
        if (required) {
          throw new
              AmiMsgFormatError("Missing required field. " +
                                "Field: " + name + ", msg: " + msgDesc);
        }
        // return empty zero length array
        if (type.equals(Tuple[].class)) {
          // The empty result keeps the requested Tuple[] type, so callers can cast it without a
          // check.
          return new Tuple[0];
        }
        else {
          return new Object[0];
        }
      }
      // convert vector
      if (type.equals(Tuple[].class)) {
        Tuple[] tArr = new Tuple[v.size()];
        for (int i = 0; i < v.size(); ) {
          // Each element is a serialized tuple and is deserialized into a new Tuple.
          tArr[i] = Tuple.create();
          try {
            tArr[i].deserialize(
                (byte[]) v.elementAt(i));
          }
          catch (ASException e) {
            e.printStackTrace();
            throw new AmiMsgFormatError(
                "Incorrect field type. " +
                "Field: " + name + ", msg: " +
                msgDesc +
                ", expected: " +
                type.getName() +
                ", received: " +
                v.elementAt(i).getClass().getName());
          }
          // The index moves on only after the element is stored, since a failed deserialize has
          // already thrown.
          ++i;
        }
        return tArr;
      }
      else {
        // Any other array type is returned as a plain Object[], whatever element type was asked
        // for.
        data =
            new Object[v.size()];
        v.copyInto((Object[]) data);
        return (data);
      }
    }
    else {
      data = msg.get(name);
      // An absent optional field gives null, and callers must allow for it.
      if (data == null) {
        if (required) {
          throw new
              AmiMsgFormatError("Missing required field. " +
                                "Field: " + name + ", msg: " + msgDesc);
        }
        return (null);
      }
      else if (type.equals(Tuple.class)) {
        // A nested tuple is stored as serialized bytes and is rebuilt into a new Tuple on each
        // call.
        Tuple t = Tuple.create();
        try {
          t.deserialize((byte[]) data);
          return (t);
        }
        catch (ASException e) {
          e.printStackTrace();
          throw new AmiMsgFormatError(
              "Incorrect field type. Field: " + name + ", "
              + "msg: "
              + msgDesc + ", expected: " + type.getName()
              + ", received: " + data.getClass().getName());
        }
      }
      else if (type.isInstance(data)) {
        return (data);
      }
      else {
        throw new
            AmiMsgFormatError("Incorrect field type. " +
                              "Field: " + name + ", msg: " +
                              msgDesc + ", expected: " + type.getName() +
                              ", received: " + data);
      }
    }
  } // getVal
}
