/*
 * A checked exception that carries a message for callers and, optionally, a separate internal
 * message. Only dumpStackTrace prints the internal message, followed by the stack trace, as one
 * string.
 */
package com.tibco.tibrv.config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ConfigurationException extends Exception {

 String privateMessage;

    public ConfigurationException() {
        super();
    }

    public ConfigurationException(String message) {
        super(message);
    }

    ConfigurationException(String externalMessage, String message) {
        super(externalMessage);
        privateMessage = message;
    }

    String dumpStackTrace() {
        ByteArrayOutputStream oss = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(oss);
        ps.println("Internal message: " + privateMessage);
        this.printStackTrace(ps);
        ps.close();

        // The bytes are turned into text with the platform default charset.
        return oss.toString();
    }
}
