/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import com.tibco.as.space.remote.MemberInvocable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Process-wide state: the metaspaces this process joined, the invocable aliases and the library's
 * own log.
 */
public class ASCommon {
  static final Logger LOG = Logger.getLogger("com.tibco.as.space");
  static {
    LOG.setUseParentHandlers(false);
    LOG.setLevel(java.util.logging.Level.OFF);
  }

  private static final Map<String, Metaspace> metaspaces = new HashMap<String, Metaspace>();
  private static final Map<String, MemberInvocable> aliases = new HashMap<String, MemberInvocable>();

  public static synchronized Metaspace getMetaspace(String name) {
    return metaspaces.get(name);
  }

  static synchronized void register(Metaspace ms) throws ASException {
    if (metaspaces.containsKey(ms.getName()))
      throw new ASException(ASStatus.ALREADY_EXISTS, "already connected to metaspace " + ms.getName());
    metaspaces.put(ms.getName(), ms);
  }

  static synchronized void unregister(Metaspace ms) {
    if (metaspaces.get(ms.getName()) == ms)
      metaspaces.remove(ms.getName());
  }

  /**
   * Invocations naming alias run this instance; other names are loaded as classes.
   */
  public static synchronized void setMemberInvocableAlias(String alias, MemberInvocable invocable) {
    aliases.put(alias, invocable);
  }

  static MemberInvocable invocable(String name) throws Exception {
    synchronized (ASCommon.class) {
      MemberInvocable inv = aliases.get(name);
      if (inv != null)
        return inv;
    }
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    Class<?> c = Class.forName(name, true, cl == null ? ASCommon.class.getClassLoader() : cl);
    return (MemberInvocable) c.getDeclaredConstructor().newInstance();
  }

  public static void setFileLogging(LogLevel level) {
    setFileLogging(".", "as_" + ProcessHandle.current().pid() + ".log", level);
  }

  public static void setFileLogging(String fileName, LogLevel level) {
    setFileLogging(".", fileName, level);
  }

  public static synchronized void setFileLogging(String dir, String fileName, LogLevel level) {
    try {
      FileHandler fh = new FileHandler(new File(dir, fileName).getPath(), true);
      fh.setFormatter(new SimpleFormatter());
      LOG.addHandler(fh);
      LOG.setLevel(level == null ? java.util.logging.Level.INFO : level.level);
    } catch (IOException e) {
      System.err.println("Cannot log to " + new File(dir, fileName) + ": " + e);
    }
  }
}
