/*
 * Base for command-line tools. run prints the banner, parses the arguments into the shared fields,
 * and then sets up SSL support unless -http-only was given. It also insists on at least one
 * command. parseArgs consumes the global options -url, -login and -http-only itself. It accepts
 * any other dash option only if a subclass has put a default for it in options, and collects every
 * remaining argument, in order, into commands. Parsing problems surface as
 * IllegalArgumentException, which run reports before calling the subclass's printUsageAndExit.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;
import com.tibco.tibrv.config.internal.SslInitializer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

abstract class AbstractTool extends Debuggable {
    
    protected boolean httpOnly;
    protected String baseUrl;
    protected String[] credentials;
    protected String banner;
    protected String[] commands;
    /**
     * Keyed by option text. The type of the stored value decides how the option is parsed: a
     * Boolean becomes TRUE when the option appears, and a String is replaced by the next argument.
     * Options with any other value type are accepted but left unchanged.
     */
    protected Map options;

    AbstractTool(String _banner) {
        banner = _banner;
        httpOnly = false;
        baseUrl = null;
        credentials = null;
        options = new HashMap();
    }

    protected void initSslSupport() {
        try { 
            Class.forName("javax.net.ssl.HttpsURLConnection");
            SslInitializer.init();
        } catch(ClassNotFoundException cnfe) {
            SslInitializer.init();
        }
    }

    protected void printBanner() {
        System.out.println();
        System.out.println(banner);
        System.out.println();
    }

    protected abstract void printUsageAndExit();

    protected void parseArgs(String args[]) throws IllegalArgumentException {

        // handle global options and commands
        List ls = new LinkedList();
        for(int i=0;i<args.length;i++) {
            // A leading dash marks an option unless the argument is only a dash followed by digits
            // and dots, so "-5" or "-1.5" are kept as commands.
            if ( args[i].startsWith("-") && ! args[i].matches("-[\\d\\.]+") ) {
                if ("-url".equals(args[i])) {
                    if (args.length <= i+1) {
                        throw new IllegalArgumentException("-url must be followed by an URL.");
                    }
                    baseUrl = RegexpWrapper.replaceAll(args[++i],"/$", "");
                } else if ("-login".equals(args[i])) {
                    if (args.length <= i+1) {
                        throw new IllegalArgumentException("-login must be followed by username:password.");
                    }
                    // check format
                    String ss[] = RegexpWrapper.split(args[++i], ":");
                    // Anything that does not split into exactly two parts on ':' is rejected.
                    if (ss.length != 2) {
                        throw new IllegalArgumentException("-login must be followed by username:password.");
                    }
                    credentials = ss;
                } else if ("-http-only".equals(args[i])) {
                    httpOnly = true;
                } else {
                    // otherwise query options
                    Object defaultValue = options.get(args[i]);
                    if (defaultValue == null) {
                        throw new IllegalArgumentException(args[i] + " is not recognized.");
                    }
                    if (defaultValue instanceof Boolean) {
                        options.put(args[i], Boolean.TRUE);
                        // default is false, must put the new value
                    } else if (defaultValue instanceof String) {
                        if (args.length <= i+1) {
                            throw new IllegalArgumentException(args[i] + " must be followed by a value.");
                        }
                        options.put(args[i], args[++i]);
                    }
                }
            } else {
                ls.add(args[i]);
            }
        }
        // Positional arguments keep their command-line order. With none, the array is empty, which
        // run treats as an error.
        commands = (String[]) ls.toArray(new String[0]);
    }

    void run(String[] args) {

        printBanner();

        // parse command line arguments
        try {
            parseArgs(args);
        } catch(IllegalArgumentException iae) {
            System.out.println("Option not valid: "+ iae.getMessage());
            printUsageAndExit();
        }

        if ( ! httpOnly ) {
            initSslSupport();
        }
        
        if ( commands == null || commands.length<1 ) {
            System.out.println("No command provided.");
            printUsageAndExit();
        }
    }
}
