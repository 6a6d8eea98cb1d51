/*
 * Parses a jar-style command line and then creates, updates, extracts or lists a monitor archive
 * through MonitorArchiveFactory. The first argument holds a command letter, an optional v, and
 * then the letters f, d and p, each of which takes the next positional argument in turn. main
 * calls execute, which turns on debug logging, runs parseOptions to get the remaining arguments,
 * expands them into inputFiles with parseInputFiles, and dispatches in doIt on the command field.
 * Parse results live in instance fields that the do* methods read, so the parsing steps must run
 * before doIt. main logs any failure and prints a stack trace only when -Xtrace is present.
 */
package com.tibco.hawk.mar.tool;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.MonitorArchiveException;
import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.mar.helper.ConfigurationObjectFilter;
import com.tibco.hawk.mar.helper.MonitorArchiveLog;
import com.tibco.hawk.mar.impl.MonitorArchiveImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;

/**
 * A command line interface to the monitor archive creation/extraction utility.
 */
public class Launcher {

    /**
     * Command codes run 1 to 4 so that commands[command - 1] gives the name, and range tests such
     * as command > CMD_UPDATE depend on create and update sorting below extract and list.
     */
    final static int CMD_CREATE = 1;
    final static int CMD_UPDATE = 2;
    final static int CMD_EXTRACT = 3;
    final static int CMD_LIST = 4;

    static final String manifestCheck = Attributes.Name.MANIFEST_VERSION.toString();
    
    /**
     * Extended options come after the positional arguments; -Xdebug and -Xtrace are found by
     * scanning all of argv in execute and main, so parseOptions only skips them.
     */
    static final String XoptBegin = "-X";
    static final String XoptDebug = "-Xdebug";
    static final String XoptTrace = "-Xtrace";
    static final String XoptAsis = "-Xasis";
    static final String XoptType = "-Xtype";

    /**
     * Stays 0 until parseOptions matches a command letter; any other letter exits through usage(),
     * so later code sees a value from 1 to 4.
     */
    private int command = 0;
    private String[] commands = { "CREATE", "UPDATE", "EXTRACT", "LIST" };
    private String marFile = null;
    private String manifestFile = null;
    private String propertiesFile = null;
    private String componentType = null;
    private String description = null;
    /**
     * Empty by default, so an extract that names no files takes the extract-all branch in
     * doExtract.
     */
    private File[] inputFiles = new File[0];
    /**
     * Set by -Xasis and passed to buildArchive; parseOptions rejects it when combined with -Xtype.
     */
    private boolean asis = false;

    private static MonitorArchiveLog log = MonitorArchiveLog.getInstance();

    /**
     * Run utility.
     */
    public static void main(String[] argv) {
        Launcher launcher = new Launcher();
        Exception error = null;

        try {
            launcher.execute(argv);
        } catch (MonitorArchiveException mae) {
            error = mae;
            // For archive exceptions getActualMessage is logged rather than getMessage.
            log.error(mae.getActualMessage());
        } catch (Exception e) {
            error = e;
            log.error(e.getMessage());
        } finally {
            if (error != null) {

                boolean printStackTrace = false;
                // Scans the raw arguments rather than parsed state, because the failure may have
                // happened before or during parsing.
                for (int i = 0; i < argv.length; i++) {
                    if (argv[i].equals(XoptTrace)) {
                        printStackTrace = true;
                        break;
                    }
                }
                if (printStackTrace) {
                    error.printStackTrace();
                }
            }
        }
    }

    private void execute(String argv[]) throws MonitorArchiveException {

        // check if debug has been set
        for (int i = 0; i < argv.length; i++) {
            // Debug is enabled before parsing so that the log.debug calls inside parseOptions
            // already produce output.
            if (argv[i].equals(XoptDebug)) {
                log.setDebug(true);
                break;
            }
        }
        // parse argument
        parseInputFiles(parseOptions(argv));
        // do the work
        doIt();
    }

    /**
     * Prints the usage text and ends the process with status 0; this path is also taken for help,
     * too few arguments and an unknown command letter.
     */
    private void usage() throws IllegalArgumentException {
        usage(null);
        System.exit(0);
    }

    /**
     * With a message, the error line and the usage text are thrown together as an
     * IllegalArgumentException for main to log; with null the text is only logged.
     */
    private void usage(String error) throws IllegalArgumentException {
        StringBuffer sb = new StringBuffer();

        if (error != null) {
            sb.append("Error: " + error);
            sb.append('\n');
        }

        sb.append("Usage:\n\n");

        sb.append("Create mar file\n");
        sb.append("mar c[v]df \"description\" marfile inputfiles [-Xtype]\n");

        sb.append("Update mar file\n");
        sb.append("mar u[v]df \"description\" marfile inputfiles [-Xtype]\n");

        sb.append("Extract mar file\n");
        sb.append("mar x[v]f marfile [inputfiles]\n");
        sb.append("mar x[v]pf properties marfile [inputfiles]\n\n");

        sb.append("List the contents of mar file\n");
        sb.append("mar t[v]f marfile\n");

        if (error == null) {
            log.text(sb.toString());
        } else {
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Returns the arguments left after those used by the option letters. Example: {"cvdf", "desc",
     * "a.mar", "rb.hrb"} gives CREATE, verbose, description "desc", marFile "a.mar", and returns
     * {"rb.hrb"}. The order of the letters decides which argument each letter takes.
     */
    private String[] parseOptions(String[] argv) throws IllegalArgumentException {
        // parse for command options
        int nextArg = 1;
        int nextChr = 0;

        // Needs a command word of at least two characters and at least one more argument.
        if (argv.length < 2 || argv[0].length() < 2) {
            usage();
        }

        // skip dash if the first arg is an option
        if (argv[0].charAt(nextChr) == '-') {
            // The leading dash is optional, so "-xf" and "xf" parse the same way.
            nextChr++;
        }

        switch (argv[0].charAt(nextChr)) {
            case '?':
            case 'h':
                usage();
                break;
            case 'c':
                command = CMD_CREATE;
                break;
            case 'u':
                command = CMD_UPDATE;
                break;
            case 'x':
                command = CMD_EXTRACT;
                break;
            case 't':
                command = CMD_LIST;
                break;
            default:
                log.error("Invalid command option: " + argv[0].charAt(nextChr));
                usage();
        }

        // process the optional verbose flag after the command
        if (argv[0].charAt(++nextChr) == 'v') {
            nextChr++;
            log.setVerbose(true);
        }

        // Each remaining letter takes the next unused argument through nextArg, and nextChr moves
        // one letter per pass.
        for (int i = nextChr; i < argv[0].length(); i++) {

            if (argv[0].charAt(nextChr) == 'f') {

                if (nextArg >= argv.length) {
                    usage("Missing mar file.");
                }
                marFile = argv[nextArg++];
                nextChr++;

                // The archive name must end in .mar; the check runs here, before any file access.
                if (!marFile.endsWith(".mar")) {
                    throw new IllegalArgumentException("Invalid mar file name specified: " + marFile + ". Must ends with .mar.");
                }

            } else if (argv[0].charAt(nextChr) == 'd') {

                if (nextArg >= argv.length) {
                    usage("Missing description.");
                }
                description = argv[nextArg++];
                nextChr++;
            } else if (argv[0].charAt(nextChr) == 'p') {

                if (nextArg >= argv.length) {
                    usage("Missing properties file.");
                }
                propertiesFile = argv[nextArg++];
                nextChr++;

                // The properties file is loaded at this point only to check that it exists and is
                // not empty; doExtract loads it again for the substitution. The catch below also
                // wraps the empty-file exception.
                File pf = new File(propertiesFile);
                if (!pf.exists() || !pf.isFile()) {
                    throw new IllegalArgumentException("Invalid properties file specified: " + propertiesFile);
                }

                // try loading the properties file
                try {
                    Properties pp = new Properties();
                    pp.load(new FileInputStream(pf));

                    printProperties(propertiesFile, pp);

                    if (pp.size() == 0) {
                        throw new IllegalArgumentException("Empty properties file: " + propertiesFile);
                    }

                } catch (Exception e) {
                    throw new IllegalArgumentException("Unable to load manifest file specified: " + e.getMessage());
                }
            } else {
                usage("Invalid command option: " + argv[0].charAt(nextChr));
            }
        }

        if (marFile == null) {
            usage("mar file not specified.");
        }

        // command > CMD_UPDATE matches extract and list.
        if (manifestFile != null && command > CMD_UPDATE) {
            usage("Manifest file can not be specified with extract (x) or list (t) command.");
        }

        if (propertiesFile != null && command != CMD_EXTRACT) {
            usage("Properties file can not be specified with extract (x) command.");
        }

        // parse option and input files
        Vector v = new Vector();

        // Arguments after the option values mix -X options with file names; -Xtype takes the
        // argument that follows it, so i is advanced past that value.
        for (int i = nextArg; i < argv.length; i++) {

            log.debug("***** argc[" + i + "]: " + argv[i]);

            if (argv[i].startsWith(XoptBegin)) {

                if (argv[i].startsWith(XoptType)) {
                    if (componentType != null) {
                        usage("-Xtype should be specified only once.");
                    }
                    ++i;
                    if (i < argv.length) {
                        componentType = argv[i];
                    }
                    // A missing value, or a value that itself starts with -X, is rejected.
                    if (componentType == null || componentType.startsWith(XoptBegin)) {
                        usage("Invalid -Xtype option specified.");
                    }
                } else if (argv[i].equals(XoptAsis)) {
                    asis = true;
                } else if (argv[i].equals(XoptDebug) || argv[i].equals(XoptTrace)) {
                    // ignore
                } else {
                    usage("Invalid option specified: " + argv[i]);
                }
            } else {
                v.addElement(argv[i]);
            }
        }

        if (componentType != null && asis) {
            usage("Option " + XoptType + " and " + XoptAsis + " are mutually exclusive.");
        }

        // Only the non-option arguments are returned, and in their original order.
        String[] files = new String[v.size()];
        v.copyInto(files);

        log.log("Mar File: " + marFile);

        if (manifestFile != null) {
            log.log("Manifest File: " + manifestFile);
        }

        if (propertiesFile != null) {
            log.log("Properties File: " + propertiesFile);
        }

        log.log("Command: " + commands[command - 1]);

        if (componentType != null) {
            log.debug("Type: " + componentType);
        }
        if (asis) {
            log.debug("Asis: " + "on");
        }

        for (int i = 0; i < files.length; i++) {
            log.log("Input Rulebase[" + i + "]: " + files[i]);
        }

        return files;
    }

    /**
     * For create and update at least one name is required and each must exist. For extract the
     * names are kept as plain File objects without checks, because they name entries inside the
     * archive. For list any names are collected but never read.
     */
    private void parseInputFiles(String[] argv) throws IllegalArgumentException {
        if (argv.length == 0 && command < CMD_EXTRACT) {
            throw new IllegalArgumentException("No rulebase is specified.");
        }

        // parse the X.hrb/*.hrb/other to see if they are files or directories
        Vector filelist = new Vector();
        for (int i = 0; i < argv.length; i++) {

            File in = new File(argv[i]);

            if (command == CMD_EXTRACT) {
                filelist.addElement(in);
            } else {

                if (!in.exists()) {
                    throw new IllegalArgumentException("File or directory specified does not exists: " + argv[i]);
                } else if (in.isDirectory()) {
                    log.debug("Input directory: " + in.getName());

                    // Only the direct children of a directory are read; they pass
                    // ConfigurationObjectFilter and then a second name test before being added.
                    File[] files = in.listFiles(new ConfigurationObjectFilter());
                    for (int x = 0; x < files.length; x++) {
                        log.debug("Input file from directory:" + files[x].getName());
                        // further filter
                        if (ConfigurationObjectFilter.isConfigurationObject(files[x].getName())) {
                            filelist.addElement(files[x]);
                        }
                    }
                } else if (in.isFile()) {
                    // filter out files that are not configuration objects
                    if (ConfigurationObjectFilter.isConfigurationObject(argv[i])) {
                        filelist.addElement(new File(argv[i]));
                    } else {
                        throw new IllegalArgumentException("File specified is not a configuration object: " + argv[i]);
                    }
                } else {
                    throw new IllegalArgumentException("File or directory specified does not valid: " + argv[i]);
                }
            }
        }

        inputFiles = new File[filelist.size()];
        filelist.copyInto(inputFiles);
    }

    /**
     * which labels the failure message; any exception, including IllegalArgumentException, is
     * wrapped in a MonitorArchiveException naming the operation and the archive.
     */
    private void doIt() throws MonitorArchiveException {

        String which = null;

        try {

            switch (command) {
                case CMD_CREATE:
                    which = "create";

                    File mf = new File(marFile);
                    // Create refuses an existing archive, while update accepts either a new or an
                    // existing one.
                    if (mf.exists()) {
                        throw new IllegalArgumentException("File already exist: " + marFile);
                    }

                    doUpdate();
                    break;

                case CMD_UPDATE:
                    which = "update";
                    doUpdate();
                    break;

                case CMD_EXTRACT:
                    which = "extract";
                    doExtract();
                    break;

                case CMD_LIST:
                    which = "list";
                    doList();
                    break;

            }

        } catch (Exception e) {
            throw new MonitorArchiveException("Failed to " + which + " " + marFile + ".", e);
        }
    }

    // CMD_CREATE | UPDATE
    private void doUpdate() throws Exception {
        // Canonical paths are logged, so an unresolvable path fails here before the archive is
        // touched.
        for (int i = 0; i < inputFiles.length; i++) {
            log.log("Processing file: " + inputFiles[i].getCanonicalPath());
        }

        MonitorArchiveImpl msa = null;
        // True only when updating an archive that already exists; the same flag goes to
        // buildArchive and writeArchive.
        boolean override = false;

        if (command == CMD_CREATE) {
            log.log("Create new mar file: " + marFile);
            msa = (MonitorArchiveImpl) MonitorArchiveFactory.newMonitorArchive(marFile);
        } else {
            log.log("Updating existing mar file: " + marFile);

            File f = new File(marFile);
            if (!f.exists()) {
                msa = (MonitorArchiveImpl) MonitorArchiveFactory.newMonitorArchive(marFile);
            } else {
                override = true;
                msa = (MonitorArchiveImpl) MonitorArchiveFactory.getMonitorArchive(f);

            }
        }

        if (description != null) {
            msa.setDescription(description);
        }

        msa.buildArchive(inputFiles, override, componentType, asis);

        msa.setManifest(manifestFile);

        // write the archive to disk
        msa.writeArchive(marFile, override);
    }

    // CMD_EXTRACT
    private void doExtract() throws Exception {

        // Two arrays are kept index-aligned: inputFiles[i] decides the kind of entry by its name,
        // and outputRulebases[i] holds the matching archive object.
        MonitorArchive ma = MonitorArchiveFactory.getMonitorArchive(new File(marFile));

        Rulebase[] rulebases = ma.getRulebases(null);

        Object[] outputRulebases = null;

        // input files are rulebases to extract
        if (inputFiles.length != 0) {

            outputRulebases = new Object[inputFiles.length];

            for (int x = 0; x < inputFiles.length; x++) {

                // A requested .hrb name matches a rulebase whose name plus the extension is equal
                // to it; a name with no match, or with none of the three recognised forms, leaves
                // a null that is rejected below.
                if (inputFiles[x].getName().endsWith(Rulebase.FILE_EXTENSION)) { // rulebase

                    for (int i = 0; i < rulebases.length; i++) {

                        Rulebase rulebase = rulebases[i];

                        String out = rulebase.getName() + Rulebase.FILE_EXTENSION;

                        if (inputFiles[x].getName().equals(out)) {
                            outputRulebases[x] = rulebase;
                            break;
                        }
                    }
                } else if (inputFiles[x].getName().equals(Schedules.SchedulesFileName)) {
                    outputRulebases[x] = ma.getSchedules();
                } else if (inputFiles[x].getName().equals(RBMap.ruleBaseMapFileName)) {
                    outputRulebases[x] = ma.getRBMap();
                }

            } // end for
        }

        else // extract all

        {
            // Extract-all rebuilds inputFiles from the archive contents, rulebases first and then
            // the schedules and the rulebase map when present, so that both arrays line up.
            Vector filelist = new Vector();
            Vector outputRbs = new Vector();

            // rulebases
            for (int j = 0; j < rulebases.length; j++) {
                File in = new File(rulebases[j].getName() + Rulebase.FILE_EXTENSION);
                filelist.addElement(in);
                outputRbs.addElement(rulebases[j]);
            }

            // schedule
            Object schedules = ma.getSchedules();
            if (schedules != null) {
                File in = new File(Schedules.SchedulesFileName);
                filelist.addElement(in);
                outputRbs.addElement(schedules);
            }

            // rbmap
            Object rbmap = ma.getRBMap();
            if (rbmap != null) {
                File in = new File(RBMap.ruleBaseMapFileName);
                filelist.addElement(in);
                outputRbs.addElement(rbmap);
            }

            inputFiles = new File[filelist.size()];
            filelist.copyInto(inputFiles);

            outputRulebases = new Object[outputRbs.size()];
            outputRbs.copyInto(outputRulebases);
        }

        if (outputRulebases == null) {
            outputRulebases = rulebases;
        } else {
            for (int i = 0; i < outputRulebases.length; i++) {
                // Every requested name must have resolved to an archive object before anything is
                // written.
                if (outputRulebases[i] == null) {
                    throw new IllegalArgumentException("Rulebase " + inputFiles[i] + " does not exist in archive.");
                }
            }
        }

        Properties pp = null;

        // Properties change only rulebases, through applyVariables; schedules and the map are
        // written unchanged.
        if (propertiesFile != null) {
            pp = new Properties();
            pp.load(new FileInputStream(propertiesFile));
        }

        for (int i = 0; i < outputRulebases.length; i++) {

            // The kind comes from the requested name, but the file written is named from the
            // rulebase's own name.
            if (inputFiles[i].getName().endsWith(Rulebase.FILE_EXTENSION)) { // rulebase
                Rulebase rulebase = (Rulebase) outputRulebases[i];

                String out = rulebase.getName() + Rulebase.FILE_EXTENSION;

                if (pp != null) {
                    rulebase = rulebase.applyVariables(pp);
                }

                // The path goes through outputFile, so a rulebase name that would resolve outside
                // the working directory stops the extract with an exception.
                FileWriter fw = new FileWriter(outputFile(out));
                rulebase.toXML(fw);
                fw.close();

                log.log("Rulebase " + rulebase + " saved in " + out);
            } else if (inputFiles[i].getName().equals(Schedules.SchedulesFileName)) {
                Schedules schedules = (Schedules) outputRulebases[i];

                String out = Schedules.SchedulesFileName;

                FileWriter fw = new FileWriter(out);
                schedules.toXML(fw);
                fw.close();

                log.log("Schedule " + schedules.getName() + " saved in " + out);

            } else if (inputFiles[i].getName().equals(RBMap.ruleBaseMapFileName)) {
                RBMap rbmap = (RBMap) outputRulebases[i];

                String out = RBMap.ruleBaseMapFileName;

                FileWriter fw = new FileWriter(out);
                rbmap.toXML(fw);
                fw.close();

                log.log("Rulebase " + rbmap.getName() + " saved in " + out);

            }

        }

    }

    // CMD_LIST
    private void doList() throws Exception {

        // Only rulebase names are listed; schedules and the map are not shown. Exceptions are
        // rethrown for doIt to wrap.
        try {

            MonitorArchive ma = MonitorArchiveFactory.getMonitorArchive(new File(marFile));

            Rulebase[] rulebases = ma.getRulebases(null);

            log.text("Rulebase(s) in archive: " + marFile);

            for (int i = 0; i < rulebases.length; i++) {
                log.text("  " + rulebases[i].getName());
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Resolves name against the canonical working directory and rejects results outside it.
     * Example: in /work, "a.hrb" gives /work/a.hrb and passes, while "../a.hrb" gives /a.hrb,
     * which lacks the prefix "/work/" and throws. The separator is added so that a sibling such as
     * /workother does not pass the test.
     */
    private static File outputFile(String name) throws IOException {
        File base = new File(".").getCanonicalFile();
        File out = new File(base, name).getCanonicalFile();
        String prefix = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!out.getPath().startsWith(prefix)) {
            throw new IllegalArgumentException("Invalid output file name in archive: " + name);
        }
        return out;
    }

    /**
     * Logs every key and value at debug level; keys are cast to String, which is what
     * Properties.load produces.
     */
    private void printProperties(String f, Properties p) throws MonitorArchiveException {

        log.debug("File:" + f);
        Enumeration e = p.keys();
        while (e.hasMoreElements()) {

            String key = (String) e.nextElement();
            Object o = p.get(key);

            log.debug("key:" + key + "   value:" + o);
        }

    }
}
