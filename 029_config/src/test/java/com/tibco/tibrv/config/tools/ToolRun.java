package com.tibco.tibrv.config.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs the command line tool as a user would and returns what it printed.
 */
final class ToolRun {

    static String run(int port, String... command) {
        String[] args = new String[command.length + 2];
        args[0] = "-url";
        // -url comes first, ahead of any -login in the command.
        args[1] = "http://localhost:" + port;
        System.arraycopy(command, 0, args, 2, command.length);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The tool prints to System.out, which is swapped here and restored even if main throws;
        // tests using it must not run in parallel.
        System.setOut(new PrintStream(buf, true));
        try {
            TibrvConfigurationTool.main(args);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }
}
