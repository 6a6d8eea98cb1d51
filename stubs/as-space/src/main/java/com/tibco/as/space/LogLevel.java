/* Stand-in for the data-grid client library: only the members this project calls. */
package com.tibco.as.space;

import java.util.logging.Level;

public enum LogLevel {
  INFO(Level.INFO),
  WARN(Level.WARNING),
  FINEST(Level.FINEST);

  final Level level;

  LogLevel(Level level) {
    this.level = level;
  }
}
