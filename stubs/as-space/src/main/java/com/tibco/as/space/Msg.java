/* Stand-in for the data-grid client library: the message members and their meeting point exchange. */
package com.tibco.as.space;

import java.io.Serializable;

/**
 * One message on a loopback link between a member and the hub. id pairs a request with its reply;
 * a and b carry the operation's values.
 */
final class Msg implements Serializable {
  private static final long serialVersionUID = 1L;

  final String op;
  long id;
  String ms;
  String from;
  String to;
  String space;
  String key;
  Object a;
  Object b;

  Msg(String op) {
    this.op = op;
  }

  Msg reply(Object a, ASException error) {
    Msg r = new Msg("REPLY");
    r.id = id;
    r.a = a;
    r.b = error;
    return r;
  }
}
