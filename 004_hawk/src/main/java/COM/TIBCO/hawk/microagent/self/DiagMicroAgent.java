/*
 * Exposes agent diagnostics as a microagent: switching log levels on or off, turning logging on or
 * off for a named class through Log, and saving descriptors through the SelfMicroAgent given at
 * construction. invokeMethod dispatches on the method name, and each handler reads its single
 * string argument through getArg. Any exception a handler throws is returned as error data rather
 * than thrown. The descriptor is read from an XML resource on the classpath the first time
 * describeSelf runs and is then cached in a static field.
 */
package COM.TIBCO.hawk.microagent.self;

import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class DiagMicroAgent extends MicroAgent {
  public static String CNAME = DiagMicroAgent.class.getName();
  public static boolean DEBUG = false;
    
  /**
   * Target that saveDescriptors delegates to; it is set once in the constructor.
   */
  private SelfMicroAgent _selfMicro;

  public DiagMicroAgent(SelfMicroAgent selfMicro, Agent tAgent) 
                         throws MicroAgentException {
    // Both describeSelf calls return the same cached descriptor, so the resource is read at most
    // once here; if it cannot be loaded, the first call throws and construction fails.
    super(describeSelf(), 
          new MicroAgentID("COM.TIBCO.hawk.microagent.Diag", 
                           "Diag", "0", describeSelf().getChecksum(), 
                           false, tAgent));
    _selfMicro = selfMicro;
  }

  protected void startSubscription (MethodSubscription s) {
  }

    
  protected void stopSubscription  (MethodSubscription s) {
  }

  /**
   * Each handler returns nothing, so a recognised method that completes yields data with a null
   * payload, and an unknown name yields an unsupported-method error. All exceptions, including the
   * handlers' own MicroAgentException, are rewrapped using toString, so the error text begins with
   * the exception's class name.
   */
  protected MicroAgentData invokeMethod (MethodInvocation mi) {

    if (DEBUG)
      Log.debug(CNAME, MsgId.MSG_ID_01,
                "In DiagMicroAgent.invokeMethod() " +
                "MethodInvocation= " + mi);
    String methodName = mi.getMethodName();

    try {
      if (methodName.equals("activateClass"))
        activateClass(mi);
      else if (methodName.equals("deactivateClass"))
        deactivateClass(mi);
      else if (methodName.equals("enableLogging"))
        enableLogging(mi); 
      else if (methodName.equals("disableLogging"))
        disableLogging(mi); 
      else if (methodName.equals("saveDescriptors"))
        saveDescriptors(mi); 
      else
        return new MicroAgentData(getMicroAgentID(),
          new MicroAgentException("unsupported method: " + methodName));
      return new MicroAgentData(getMicroAgentID(), null);
    } catch(Exception e) {
      return new MicroAgentData(getMicroAgentID(), new MicroAgentException(e.toString()));
    }
  }

  private void saveDescriptors(MethodInvocation mi) 
                                        throws MicroAgentException, IOException {
    // Directory is passed on unchecked and is null when the argument is absent.
    String directory = (String) getArg(mi, "Directory");
   _selfMicro.saveDescriptors(directory);
  }

  /**
   * Type must match one of seven exact, case-sensitive names, and ALL turns every level on at
   * once. For example, Type=DEBUG calls Log.turnOn(Log.DEBUG), while Type=debug falls to the last
   * branch. A missing or unknown type is first logged as an error and then thrown.
   */
  private void enableLogging(MethodInvocation mi) throws MicroAgentException {
    String type = (String) getArg(mi, "Type");

    if (type == null) {
      Log.error(CNAME, MsgId.MSG_ID_02, "enableLogging() invoked without type");
      throw new MicroAgentException("enableLogging() invoked without type");
    } else {
      if (type.equals("INFO"))
        Log.turnOn(Log.INFO);
      else if (type.equals("WARNING"))
        Log.turnOn(Log.WARNING);
      else if (type.equals("ERROR"))
        Log.turnOn(Log.ERROR);
      else if (type.equals("EVENT"))
        Log.turnOn(Log.EVENT);
      else if (type.equals("EXCEPTION"))
        Log.turnOn(Log.EXCEPTION);
      else if (type.equals("DEBUG"))
        Log.turnOn(Log.DEBUG);
      else if (type.equals("ALL"))
        Log.turnAllOn();
      else {
        Log.error(CNAME, MsgId.MSG_ID_03, "enableLogging() invoked with invalid type");
        throw new MicroAgentException("enableLogging() invoked with invalid type");
      }
    }
  }

  /**
   * Mirrors enableLogging with turnOff and turnAllOff and accepts the same names.
   */
  private void disableLogging(MethodInvocation mi) throws MicroAgentException {
    String type = (String) getArg(mi, "Type");

    if (type == null) {
      Log.error(CNAME, MsgId.MSG_ID_04, " disableLogging() invoked without type");
      throw new MicroAgentException("disableLogging() invoked without type");
    } else {
      if (type.equals("INFO"))
        Log.turnOff(Log.INFO);
      else if (type.equals("WARNING"))
        Log.turnOff(Log.WARNING);
      else if (type.equals("ERROR"))
        Log.turnOff(Log.ERROR);
      else if (type.equals("EVENT"))
        Log.turnOff(Log.EVENT);
      else if (type.equals("EXCEPTION"))
        Log.turnOff(Log.EXCEPTION);
      else if (type.equals("DEBUG"))
        Log.turnOff(Log.DEBUG);
      else if (type.equals("ALL"))
        Log.turnAllOff();
      else {
        Log.error(CNAME, MsgId.MSG_ID_05, "disableLogging() invoked with invalid type");
        throw new MicroAgentException("disableLogging() invoked with invalid type");
      }
    }
  }

  /**
   * Null and empty class names are rejected before Log is called. The three reflective exceptions
   * from Log.activateClass become a MicroAgentException that names only the exception type and
   * drops the original detail.
   */
  private void activateClass(MethodInvocation mi) throws MicroAgentException {
    String className = (String) getArg(mi, "Class");

    if (className == null || className.equals("")) {
      Log.error(CNAME, MsgId.MSG_ID_06, "activateClass() invoked without class name");
      throw new MicroAgentException("activateClass() invoked without class name");
    } else {
      try {
        Log.activateClass(className);
      } catch (IllegalAccessException iae) {
        throw new MicroAgentException("activateClass() failed with IllegalAccessException.");
      } catch (ClassNotFoundException cnfe) {
        throw new MicroAgentException("activateClass() failed with ClassNotFoundException.");
      } catch (NoSuchFieldException nsfe) {
        throw new MicroAgentException("activateClass() failed with NoSuchFieldException.");
      }
    }
  }

  /**
   * Applies the same checks and exception conversion as activateClass, but through
   * Log.deactivateClass.
   */
  private void deactivateClass(MethodInvocation mi) throws MicroAgentException {
    String className = (String) getArg(mi, "Class");

    if (className == null || className.equals("")) {
      Log.error(CNAME, MsgId.MSG_ID_07, " deactivateClass() invoked without class name");
      throw new MicroAgentException("deactivateClass() invoked without class name");
    } else {
      try {
        Log.deactivateClass(className);
      } catch (IllegalAccessException iae) {
        throw new MicroAgentException("activateClass() failed with IllegalAccessException.");
      } catch (ClassNotFoundException cnfe) {
        throw new MicroAgentException("activateClass() failed with ClassNotFoundException.");
      } catch (NoSuchFieldException nsfe) {
        throw new MicroAgentException("activateClass() failed with NoSuchFieldException.");
      }
    }
  }

  public static MicroAgentDescriptor microAgentDescriptor = null;

  public static MicroAgentDescriptor describeSelf() 
       throws MicroAgentException {

    if (microAgentDescriptor == null) {
      try {
        // The leading slash makes getResourceAsStream resolve the path from the classpath root
        // instead of this class's package.
        String descriptorFileName = "/COM/TIBCO/hawk/agent/mads/DiagMicroAgent.mad";
        InputStream is = DiagMicroAgent.class.getResourceAsStream(
                                                   descriptorFileName);
        if (is == null) {
          throw new MicroAgentException("Unable to locate " + descriptorFileName);
        }
        // InputStreamReader without a charset decodes using the platform default charset.
        Reader r = new InputStreamReader(is);
        // The cache is assigned only after a successful parse, so a failed load leaves it null and
        // the next call tries again.
        microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
      } catch (IOException ioe) {
        throw new MicroAgentException(ioe.toString());
      }
    }

    return microAgentDescriptor;
  }

  /**
   * Returns the value of the last argument named argName, or null when there are no arguments or
   * none match.
   */
  private Object getArg(MethodInvocation mi, String argName) {
    Object argValue = null;
    DataElement de[] = mi.getArguments();

    if (de != null) {
      for(int i = 0; i < de.length; i++) {
        if (de[i].getName().equals(argName))
          argValue = de[i].getValue();
      }
    }
    return argValue;
  }
}
