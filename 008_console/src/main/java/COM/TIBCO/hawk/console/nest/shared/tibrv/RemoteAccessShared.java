/*
 * Holds integer timing and loop-count constants shared by remote access code: subscription
 * heartbeat and refresh intervals, each paired with a grace value, group-operation ping backoff
 * and grace, and method-invocation timeout and refresh.
 */
package COM.TIBCO.hawk.console.nest.shared.tibrv;

/**
 * @exclude
 */
public interface RemoteAccessShared {
  static final public int SUB_HB_INTERVAL       = 30;
  static final public int SUB_HB_GRACE          = 30;
  static final public int SUB_REFRESH_INTERVAL  = 120;
  static final public int SUB_REFRESH_GRACE     = 30;

  static final public int RAC_LOOP              = 10;
  static final public int RAS_LOOP              = 10;

  static final public int GROUPOP_PING_BACKOFF  = 5;
  static final public int GROUPOP_PING_GRACE    = 30;
  static final public int GROUPOP_GRACE         = 30;

  static final public int METH_INVOKE_TIMEOUT   = 10;
  static final public int METH_INVOKE_REFRESH   = 5;
}
