/*
 * Checked exception with a message, created only within this package.
 */
package COM.TIBCO.hawk.microagent.logfilema;

public class LFMicroAgentException extends Exception {
  public static String  CNAME = LFMicroAgentException.class.getName();
  LFMicroAgentException(String msg) {
    super(msg);
  }
}
