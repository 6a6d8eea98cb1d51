/*
 * Pauses callers for as.onjoin.delay milliseconds (default 100), read once at class load; a
 * malformed value gives zero.
 */
package com.tibco.hawk.as.kit;

public class ASUtils {
  static long delay = 0;
  static {
    try {
      delay = Long.parseLong(System.getProperty("as.onjoin.delay", "100"));
    } catch (Exception e) {
    }
  }
  public static void sleep() {
    try {
      Thread.sleep(delay);
    } catch (Exception e) {
    }
  }
}
