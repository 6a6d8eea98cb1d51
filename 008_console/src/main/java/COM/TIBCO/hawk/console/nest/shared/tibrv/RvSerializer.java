/*
 * Converts Hawk console message objects to and from TIBCO Rendezvous TibrvMsg values. Each
 * serialize method packs the whole object as Java-serialized bytes in an "sdata" field, next to a
 * "classname" field that holds its runtime class name. Each deserialize method first checks
 * "classname" against the expected type and then takes one of two paths. If "sdata" is present, it
 * rebuilds the object from those bytes. Otherwise it reads a nested "data" message field by field,
 * calling the other deserialize methods for nested types. Tibrv and class-loading failures surface
 * as IOException, while malformed messages surface as IllegalArgumentException, ClassCastException
 * or NullPointerException.
 */
package COM.TIBCO.hawk.console.nest.shared.tibrv;

import COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializer;
import COM.TIBCO.hawk.console.nest.shared.HawkSerializerFactory;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsgWithTime;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentID;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventExtendedMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsgWithTime;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus;
import COM.TIBCO.hawk.util.serialize.Serialization;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Properties;

/**
 * TibRv implementation of the Hawk Serializer.
 *
 */
public class RvSerializer implements HawkSerializer {

  /** Version uid */
  private static final long serialVersionUID = 1L;

  /**
   * Keeps no fields of its own. Some nested entries in the field-by-field path are decoded through
   * whichever serializer HawkSerializerFactory returns, not necessarily this instance.
   */
  public RvSerializer () {
  }

  public AgentInitialMsg deserializeAgentInitialMsg (Object obj) throws IOException {
    try {
      // obj must be a TibrvMsg; anything else throws ClassCastException before any field is
      // checked.
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      // The classname check runs before either decode path. A message for another type therefore
      // fails here with IllegalArgumentException rather than inside Serialization.deserialize or
      // the field reads.
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!AgentInitialMsg.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      // When sdata is present, the nested data message is never read, even if the message carries
      // both.
      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (AgentInitialMsg)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        // In the field-by-field path, data must be a nested TibrvMsg carrying maslen and rbslen.
        // If either is absent, unboxing the null Integer into an int throws NullPointerException.
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");
        int maslen = (Integer)dmsg.get ("maslen");
        MicroAgentStatus[] mas = new MicroAgentStatus[maslen];
        int masTableIndex = 0;

        int rbslen = (Integer)dmsg.get ("rbslen");
        RuleBaseStatus[] rbs = new RuleBaseStatus[rbslen];
        int rbsTableIndex = 0;

        TibrvMsgField f;
        // Repeated mas and rbs fields are collected in the order they appear. Entries past the
        // declared length are skipped, and missing ones stay null. For example, with maslen 2 and
        // three mas fields the third is dropped; with only one mas field, mas[1] stays null.
        for (int i = 0; i < dmsg.getNumFields(); i++) {
          f = dmsg.getFieldByIndex (i);
          // Unnamed fields and fields with other names are passed over in this loop; rbes and asi
          // are read by name afterwards.
          if (f.name != null) {
            if (f.name.equals ("mas") && masTableIndex < maslen) {
              if (!(f.data instanceof TibrvMsg)) {
                throw new IllegalArgumentException ("mas field is not TibrvMsg");
              }
              // MicroAgentStatus entries go through the factory's current serializer, while
              // RuleBaseStatus entries below use this class's static deserializeRuleBaseStatus.
              mas[masTableIndex++] = HawkSerializerFactory.getInstance ().getSerializer ().deserializeMicroAgentStatus ((TibrvMsg)f.data);
            }
            else if (f.name.equals ("rbs") && rbsTableIndex < rbslen) {
              if (!(f.data instanceof TibrvMsg)) {
                throw new IllegalArgumentException ("rbs field is not TibrvMsg");
              }
              rbs[rbsTableIndex++] = deserializeRuleBaseStatus ((TibrvMsg)f.data);
            }
          }
        }

        // rbes is passed as an Integer, so a field of another wire type throws ClassCastException.
        // asi must be a nested TibrvMsg decoded by deserializeAgentStaticInfo.
        return new AgentInitialMsg (
                                    mas,
                                    rbs,
                                    (Integer)dmsg.get ("rbes"),
                                    deserializeAgentStaticInfo ((TibrvMsg)dmsg.get ("asi")));

      }
    }
    catch (TibrvException e) {
      // Both checked failures map to the same IOException message, and the original exception is
      // not attached as its cause. Unlike the other methods, this one prints no stack trace first.
      throw new IOException ("Serialization error");
    }
    catch (ClassNotFoundException e) {
      throw new IOException ("Serialization error");
    }

  }

  /**
   * Writes only the sdata form and never a nested data message. Decoding this output therefore
   * always takes the Serialization path.
   */
  public Object serializeAgentInitialMsg (AgentInitialMsg aim) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (aim, false));
      msg.add ("classname", aim.getClass().getName());
    }
    catch (TibrvException e) {
      // The Tibrv failure is printed to standard error and replaced by an IOException that carries
      // no cause. The other serialize methods handle failures the same way.
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  /**
   * Uses the same classname check and two-path decode as the other deserialize methods. The data
   * form needs id, chksum and service fields.
   */
  public MicroAgentStatus deserializeMicroAgentStatus (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!MicroAgentStatus.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (MicroAgentStatus)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        // id is a nested MicroAgentID message. chksum and service are cast to Long and Boolean, so
        // a field of another wire type throws ClassCastException.
        return new MicroAgentStatus (
                                     deserializeMicroAgentID ((TibrvMsg)dmsg.get ("id")),
                                     (Long)dmsg.get ("chksum"),
                                     (Boolean)dmsg.get ("service")
        );
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

  }

  /**
   * Produces the sdata form that deserializeMicroAgentStatus reads first, tagged with the runtime
   * class name.
   */
  public Object serializeMicroAgentStatus (MicroAgentStatus mas) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (mas, false));
      msg.add ("classname", mas.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  public MicroAgentEventMsg deserializeMicroAgentEventMsg (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      //
      //event times are present only on timed events
      //
      Long lastMAEventTimeLong = (Long) msg.get ("lastMAEventTime");
      // Both times are read from the outer message, not from data, and before the classname check.
      // A non-Long value in either field throws ClassCastException here.
      Long thisMAEventTimeLong = (Long) msg.get ("thisMAEventTime");

      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      // Two names are accepted because serializers record the runtime class. A
      // MicroAgentEventMsgWithTime instance therefore arrives tagged with its own name rather than
      // MicroAgentEventMsg.
      if (!MicroAgentEventMsg.class.getName().equals (cname.data) &&
         !MicroAgentEventMsgWithTime.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      // On the sdata path the outer time fields read above are not used; the deserialized object
      // carries whatever it held when it was serialized.
      if (sdata != null) {
        return (MicroAgentEventMsg)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");
        // tlength sizes the status table and must be present, since unboxing a missing value
        // throws NullPointerException.
        int tlength = (Integer)dmsg.get ("tlength");
        MicroAgentStatus[] table = new MicroAgentStatus[tlength];
        int tableIndex = 0;

        TibrvMsgField f;
        for (int i = 0; i < dmsg.getNumFields(); i++) {
          f = dmsg.getFieldByIndex (i);
          // Only fields named table fill slots, in message order, until tlength is reached. Later
          // table fields are skipped and unfilled slots stay null.
          if (f.name != null && f.name.equals ("table") && tableIndex < tlength) {
            if (!(f.data instanceof TibrvMsg)) {
              throw new IllegalArgumentException ("table field is not TibrvMsg");
            }

            // Table entries are decoded by the factory's serializer, while the single mas field
            // below is decoded by this instance.
            table[tableIndex++] = HawkSerializerFactory.getInstance ().getSerializer ().deserializeMicroAgentStatus ((TibrvMsg)f.data);
          }
        }

        // The presence of lastMAEventTime alone selects the timed type, and thisMAEventTime
        // defaults to 0 when absent. For example, lastMAEventTime 100 with no thisMAEventTime
        // gives a MicroAgentEventMsgWithTime with times 100 and 0, while thisMAEventTime on its
        // own yields a plain MicroAgentEventMsg.
        if (lastMAEventTimeLong != null) {
          long lastMAEventTime = lastMAEventTimeLong == null? 0 : lastMAEventTimeLong.longValue();
          long thisMAEventTime = thisMAEventTimeLong == null? 0 : thisMAEventTimeLong.longValue();

          return new MicroAgentEventMsgWithTime (
                                                 deserializeAgentInstanceID ((TibrvMsg)dmsg.get ("aiid")),
                                                 (Integer)dmsg.get ("type"),
                                                 table,
                                                 deserializeMicroAgentStatus ((TibrvMsg)dmsg.get ("mas")),
                                                 lastMAEventTime,
                                                 thisMAEventTime
          );
        }
        else {

          // aiid and mas must be nested TibrvMsg values, and type is passed as an Integer.
          return new MicroAgentEventMsg (
                                         deserializeAgentInstanceID ((TibrvMsg)dmsg.get ("aiid")),
                                         (Integer)dmsg.get ("type"),
                                         table,
                                         deserializeMicroAgentStatus ((TibrvMsg)dmsg.get ("mas"))
          );
        }
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Returns TibrvMsg rather than Object. The output carries sdata, so decoding it takes the
   * Serialization path.
   */
  public TibrvMsg serializeMicroAgentEventMsg (MicroAgentEventMsg evt) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (evt, false));
      msg.add ("classname", evt.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return msg;
  }

  /**
   * The data form needs name, dns and domain as Strings, start as a Long and hb as an Integer.
   */
  public AgentInstanceID deserializeAgentInstanceID (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!AgentInstanceID.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (AgentInstanceID)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        // Each value is looked up by name, so field order inside data does not matter; only the
        // types do.
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        return new AgentInstanceID (
                                    (String)dmsg.get ("name"),
                                    (String)dmsg.get ("dns"),
                                    (String)dmsg.get ("domain"),
                                    (Long)dmsg.get ("start"),
                                    (Integer)dmsg.get ("hb")
        );
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Writes the sdata form with the runtime class name, matching the exact-name check in
   * deserializeAgentInstanceID for AgentInstanceID instances.
   */
  public Object serializeAgentInstanceID (AgentInstanceID aid) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (aid, false));
      msg.add ("classname", aid.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  /**
   * The data form nests an AgentInstanceID under ai and passes ip and gid through as raw byte
   * arrays.
   */
  public AgentStaticInfo deserializeAgentStaticInfo (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!AgentStaticInfo.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (AgentStaticInfo)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        // Three Integer fields and three OS String fields are read by name. Any of them absent is
        // passed on as null, because no unboxing happens here.
        return new AgentStaticInfo (
                                    deserializeAgentInstanceID ((TibrvMsg)dmsg.get ("ai")),
                                    (String)dmsg.get ("cluster"),
                                    (String)dmsg.get ("inbox"),
                                    (byte[])dmsg.get ("ip"),
                                    (byte[])dmsg.get ("gid"),
                                    (Integer)dmsg.get ("mav"),
                                    (Integer)dmsg.get ("miv"),
                                    (Integer)dmsg.get ("uv"),
                                    (String)dmsg.get ("osn"),
                                    (String)dmsg.get ("osv"),
                                    (String)dmsg.get ("osa")
        );
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Returns the TibrvMsg directly; its sdata bytes come from Serialization.serialize with the same
   * false flag used when decoding.
   */
  public TibrvMsg serializeAgentStaticInfo (AgentStaticInfo asi) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (asi, false));
      msg.add ("classname", asi.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return msg;
  }

  /**
   * The data form carries name, displayName and instance as Strings.
   */
  public MicroAgentID deserializeMicroAgentID (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!MicroAgentID.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (MicroAgentID)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        return new MicroAgentID (
                                 (String)dmsg.get ("name"),
                                 (String)dmsg.get ("displayName"),
                                 (String)dmsg.get ("instance")
        );
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Writes only the sdata form, tagged with the runtime class name.
   */
  public TibrvMsg serializeMicroAgentID (MicroAgentID mid) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (mid, false));
      msg.add ("classname", mid.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return msg;
  }

  /**
   * Decodes both rule base event variants. The outer time fields choose between the timed and
   * untimed types in the field-by-field path.
   */
  public RuleBaseEventMsg deserializeRuleBaseEventMsg (Object obj) throws IOException {
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      //
      //event times are present only on timed events
      //
      Long lastRBEventTimeLong = (Long) msg.get ("lastRBEventTime");
      // Like the microagent event decoder, this reads both times from the outer message before the
      // classname check.
      Long thisRBEventTimeLong = (Long) msg.get ("thisRBEventTime");

      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      // Accepts the RuleBaseEventExtendedMsg and RuleBaseEventMsg names; any other class name is
      // rejected here.
      if (!RuleBaseEventExtendedMsg.class.getName().equals (cname.data) &&
         !RuleBaseEventMsg.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (RuleBaseEventMsg)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        // tlength must be present, since unboxing a missing value throws NullPointerException
        // before the table is allocated.
        int tlength = (Integer)dmsg.get ("tlength");
        RuleBaseStatus[] table = new RuleBaseStatus[tlength];
        int tableIndex = 0;

        TibrvMsgField f;
        for (int i = 0; i < dmsg.getNumFields(); i++) {
          f = dmsg.getFieldByIndex (i);
          // Only table fields fill slots, in order, up to tlength. Extras are skipped and unfilled
          // slots stay null.
          if (f.name != null && f.name.equals ("table") && tableIndex < tlength) {
            if (!(f.data instanceof TibrvMsg)) {
              throw new IllegalArgumentException ("table field is not TibrvMsg");
            }
            table[tableIndex++] = deserializeRuleBaseStatus ((TibrvMsg)f.data);
          }
        }

        // alert and clear are optional and stay null unless their fields exist. A present field
        // must hold a nested TibrvMsg, or the cast fails.
        Alert alert = null;
        Clear clear = null;

        f = dmsg.getField ("alert");
        if (f != null) {
          alert = deserializeAlert ((TibrvMsg)f.data);
        }

        f = dmsg.getField ("clear");
        if (f != null) {
          clear = deserializeClear ((TibrvMsg)f.data);
        }

        // Selection follows the same rule as for microagent events: lastRBEventTime present gives
        // the timed type, with thisRBEventTime defaulting to 0.
        if (lastRBEventTimeLong != null) {
          long lastRBEventTime = lastRBEventTimeLong == null? 0 : lastRBEventTimeLong.longValue();
          long thisRBEventTime = thisRBEventTimeLong == null? 0 : thisRBEventTimeLong.longValue();

          return new RuleBaseEventMsgWithTime (
                                               deserializeAgentInstanceID ((TibrvMsg)dmsg.get ("aiid")),
                                               (Integer)dmsg.get ("type"),
                                               table,
                                               deserializeRuleBaseStatus ((TibrvMsg)dmsg.get ("rb")),
                                               (Integer)dmsg.get ("rbeState"),
                                               alert,
                                               clear,
                                               lastRBEventTime,
                                               thisRBEventTime
          );

        }
        else {
          // The untimed type drops any thisRBEventTime value. rb is decoded by the static
          // deserializeRuleBaseStatus, and rbeState is passed as an Integer.
          return new RuleBaseEventMsg (
                                       deserializeAgentInstanceID ((TibrvMsg)dmsg.get ("aiid")),
                                       (Integer)dmsg.get ("type"),
                                       table,
                                       deserializeRuleBaseStatus ((TibrvMsg)dmsg.get ("rb")),
                                       (Integer)dmsg.get ("rbeState"),
                                       alert,
                                       clear
          );

        }
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Serializes the whole event into sdata and tags it with the runtime class name.
   */
  public TibrvMsg serializeRuleBaseEventMsg (RuleBaseEventMsg rbem)
    throws IOException {

    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      byte[] serializedData = Serialization.serialize (rbem, false);
      String className = rbem.getClass().getName();

      msg.add ("sdata", serializedData);
      msg.add ("classname", className);
      // Adds is50Agent as the String "true"; deserializeRuleBaseEventMsg never reads this field.
      msg.add ("is50Agent", "true");
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return msg;
  }

  /**
   * Has no field-by-field form, so it requires sdata as well as a matching classname.
   */
  public AgentExpiredMsg deserializeAgentExpiredMsg (Object obj)
    throws IOException {

    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!AgentExpiredMsg.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      // A message without sdata is rejected with IllegalArgumentException rather than falling back
      // to a data message.
      if (sdata == null) {
        throw new IllegalArgumentException ("msg doesn't contain sdata field");
      }

      return (AgentExpiredMsg)Serialization.deserialize ((byte[])sdata.data, false);
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
  }

  /**
   * Produces exactly the classname-plus-sdata pair that deserializeAgentExpiredMsg requires.
   */
  public Object serializeAgentExpiredMsg (AgentExpiredMsg aem)
    throws IOException {

    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (aem, false));
      msg.add ("classname", aem.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  /**
   * The data form carries the alert fields by name plus an optional nested prop message of String
   * properties.
   */
  public Alert deserializeAlert (Object obj) throws IOException { 
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!Alert.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (Alert)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");
        // Properties start empty and stay empty when prop is absent or is not a nested message.
        Properties prop = new Properties();
        TibrvMsgField pf = dmsg.getField ("prop");
        if (pf != null && pf.data instanceof TibrvMsg) {
          TibrvMsg pmsg = (TibrvMsg)pf.data;

          TibrvMsgField f;
          for (int i = 0; i < pmsg.getNumFields(); i++) {
            f = pmsg.getFieldByIndex (i);
            if (f.name != null) {
              // Every named property value must be a String, so a numeric or nested value aborts
              // the whole decode; unnamed fields are skipped.
              if (!(f.data instanceof String)) {
                throw new IllegalArgumentException ("property value for "+f.name+" is not a String: "+f.data);
              }

              // A repeated property name overwrites the earlier value, so the last occurrence in
              // the message wins.
              prop.put (f.name, f.data);
            }
          }
        }

        // rbs is decoded by the static RuleBaseStatus decoder, and rbc and rbec are passed as
        // Booleans.
        Alert alert = new Alert (
                                 (String)dmsg.get ("text"),
                                 (Integer)dmsg.get ("state"),
                                 (Long)dmsg.get ("id"),
                                 (Long)dmsg.get ("time"),
                                 prop,
                                 deserializeRuleBaseStatus ((TibrvMsg)dmsg.get ("rbs")),
                                 (Boolean)dmsg.get ("rbc"),
                                 (Boolean)dmsg.get ("rbec")
        );

        // The sent flag is applied after construction through alertSent rather than passed to the
        // constructor. A missing sent field throws NullPointerException when unboxed.
        boolean previouslySent = (Boolean)dmsg.get ("sent");
        if (previouslySent) {
          alert.alertSent();
        }

        return alert;
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }    
  }

  /**
   * Writes only the sdata form, tagged with the runtime class name.
   */
  public Object serializeAlert (Alert alert) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (alert, false));
      msg.add ("classname", alert.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  /**
   * The data form needs id as a Long, cr as an Integer, crs as a String, and rbc and rbec as
   * Booleans.
   */
  public Clear deserializeClear (Object obj) throws IOException { 
    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!Clear.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (Clear)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");

        return new Clear (
                          (Long)dmsg.get ("id"),
                          (Integer)dmsg.get ("cr"),
                          (String)dmsg.get ("crs"),
                          (Boolean)dmsg.get ("rbc"),
                          (Boolean)dmsg.get ("rbec")
        );
      }
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }    
  }

  /**
   * Writes only the sdata form, tagged with the runtime class name.
   */
  public Object serializeClear (Clear clr) throws IOException {
    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (clr, false));
      msg.add ("classname", clr.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serialization Error");
    }

    return (Object)msg;
  }

  /**
   * Static, unlike the other methods; the initial-message, event and alert decoders call it
   * directly, not through the factory.
   */
  public static RuleBaseStatus deserializeRuleBaseStatus (Object obj) throws IOException {

    try {
      TibrvMsg msg = (TibrvMsg)obj;
      TibrvMsgField cname = msg.getField ("classname");
      if (cname == null) {
        throw new IllegalArgumentException ("msg doesn't contain classname field");
      }
      if (!RuleBaseStatus.class.getName().equals (cname.data)) {
        throw new IllegalArgumentException ("incorrect classname: "+cname.data);
      }

      TibrvMsgField sdata = msg.getField ("sdata");
      if (sdata != null) {
        return (RuleBaseStatus)Serialization.deserialize ((byte[])sdata.data, false);
      }
      else {
        TibrvMsg dmsg = (TibrvMsg)msg.get ("data");
        // idlen sizes the alert ID array and must be present, or unboxing throws
        // NullPointerException.
        int idlen = (Integer)dmsg.get ("idlen");
        int tableIndex = 0;
        long[] alertIDs = new long[idlen];

        TibrvMsgField f;
        for (int i = 0; i < dmsg.getNumFields(); i++) {
          f = dmsg.getFieldByIndex (i);
          // Only id fields count, up to idlen. Unfilled slots stay 0 rather than null because the
          // array is a long[]; for example, idlen 3 with ids 7 and 9 gives {7, 9, 0}.
          if (f.name != null && f.name.equals ("id") && tableIndex < idlen) {
            // Each id must arrive as a Long; any other wire type is rejected.
            if (!(f.data instanceof Long)) {
              throw new IllegalArgumentException ("id field is not RvMsg");
            }

            alertIDs[tableIndex++] = ((Long)f.data).longValue();
          }
        }

        // name, chksum and state are passed as String, Long and Integer, alongside the collected
        // alert IDs.
        return new RuleBaseStatus ((String)dmsg.get ("name"),
                                   (Long)dmsg.get ("chksum"),
                                   (Integer)dmsg.get ("state"),
                                   alertIDs
        );
      }
    }
    catch (OptionalDataException e) {
      // OptionalDataException is a subtype of IOException, so Java requires it to be caught before
      // the general IOException clause below.
      e.printStackTrace();
      throw new IOException ("Serizlization error");
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serizlization error");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
      throw new IOException ("Serizlization error");
    }
    catch (IOException e) {
      // Any other IOException from the try block, including one raised by Serialization, is
      // replaced by a fresh IOException with this message and no cause.
      e.printStackTrace();
      throw new IOException ("Serizlization error");
    }
  }

  /**
   * Writes only the sdata form, which deserializeRuleBaseStatus checks before looking for a data
   * message.
   */
  public TibrvMsg serializeRuleBaseStatus (RuleBaseStatus rbs)
    throws IOException {

    TibrvMsg msg;
    try {
      msg = new TibrvMsg();
      msg.add ("sdata", Serialization.serialize (rbs, false));
      msg.add ("classname", rbs.getClass().getName());
    }
    catch (TibrvException e) {
      e.printStackTrace();
      throw new IOException ("Serizlization error");
    }

    return msg;
  }
}
