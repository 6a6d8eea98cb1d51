/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

/**
 * What to invoke on the members: the invocable's alias or class name, the tuple it gets, and how
 * long to wait for each reply in ms (0 or less waits until the reply or the member's departure).
 */
public class InvokeOptions {
  String invocable;
  Tuple context;
  long timeout;

  public static InvokeOptions create() {
    return new InvokeOptions();
  }

  public InvokeOptions setInvocable(String invocable) {
    this.invocable = invocable;
    return this;
  }

  public InvokeOptions setContext(Tuple context) {
    this.context = context;
    return this;
  }

  public InvokeOptions setTimeout(long timeout) {
    this.timeout = timeout;
    return this;
  }
}
