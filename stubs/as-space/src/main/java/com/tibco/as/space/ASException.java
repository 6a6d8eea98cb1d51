/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

public class ASException extends Exception {
  private static final long serialVersionUID = 1L;

  private final ASStatus status;

  public ASException(ASStatus status, String message) {
    super(message);
    this.status = status;
  }

  public ASStatus getStatus() {
    return status;
  }

  @Override
  public String toString() {
    return "ASException[" + status + "]: " + getMessage();
  }
}
