/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space.remote;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Member;
import com.tibco.as.space.Tuple;

public class InvokeResult {
  private final Member member;
  private final Tuple ret;
  private final ASException error;

  public InvokeResult(Member member, Tuple ret, ASException error) {
    this.member = member;
    this.ret = ret;
    this.error = error;
  }

  public Member getMember() {
    return member;
  }

  public Tuple getReturn() {
    return ret;
  }

  public boolean hasError() {
    return error != null;
  }

  public ASException getError() {
    return error;
  }
}
