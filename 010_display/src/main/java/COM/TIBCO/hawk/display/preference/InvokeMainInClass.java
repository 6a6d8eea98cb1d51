/*
 * Starts a named class on a new thread as soon as the object is constructed. The class name and
 * arguments come either as a separate array or parsed from one command line by tokenize, and a
 * priority label sets the thread priority before start. run calls doit, which either gives the
 * shared console to a new SharedConsoleApp instance or calls the class's static main(String[])
 * through reflection. An Exception from doit is kept for getException and shown in an error
 * dialog, and state moves from "Initialized" to "about to run..." to "executed".
 */
package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.console.hawkeye.SharedConsoleApp;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Runs a class in its own thread, either by calling its main(String[])
 * or, for a SharedConsoleApp, by initializing it with the shared console.
 *
 */

public class InvokeMainInClass
extends Thread {
    /**
        Class Name.
    */
    static final String CNAME = InvokeMainInClass. class. getName();

    /**
        This name is possessed by classes that want to be
        initialized within HawkEye instead of being started.
    */
    static final String SHAREDCONSOLEAPP = SharedConsoleApp.class.getName();

    private String classToInvoke;
    private String[] parameters;
    /**
     * Progress text, set to "Initialized", "about to run..." and "executed" in that order.
     */
    private String state;
    /**
     * Set by run when doit throws an Exception. It stays null on success or while the thread is
     * still running, so read it only after the thread has ended, for example after join.
     */
    private Exception exception;


    /**
     * All fields are set before start(priority) because the thread starts inside the constructor
     * and reads classToInvoke and parameters. args is stored as given, not copied, and className
     * must not be null.
     */
    public InvokeMainInClass(String className, String[] args, String priority)
        throws Exception {
        classToInvoke = className.trim();
        parameters = args;
        state = "Initialized";
        start(priority);
    }


    /**
     * Splits at the first space: the text before it is the class name and the rest is tokenized
     * into arguments. Example: pkg.App.class -x "a b" gives class pkg.App and parameters ["-x", "a
     * b"]. Only a space ends the name, so a tab after the name stays part of it.
     */
    public InvokeMainInClass(String commandLine, String priority)
        throws Exception {
        int argsStart = commandLine.indexOf(' ');
        // No arguments: the whole line is the class name
        if (argsStart < 0) {
            argsStart = commandLine.length();
        }
        classToInvoke = commandLine.substring(0, argsStart);

        // Strip trailing ".class"
        if (classToInvoke.endsWith(".class")) {
            // 6 is the length of ".class".
            classToInvoke = classToInvoke.substring(0,
                                                    classToInvoke.length() -
                                                    6);
        }

        // With no space, argsStart equals the length and no arguments are passed. A single
        // trailing space passes an empty string, and tokenize also returns an empty array for
        // that.
        parameters = argsStart < commandLine.length()
            ? tokenize(commandLine.substring(argsStart + 1))
            : new String[0];

        state = "Initialized";
        start(priority);
    }
    
    /**
     * Maps "Normal", "High" and "Low" to the Thread priority constants. Any other label, including
     * a different case, keeps the priority inherited from the creating thread. A null label throws
     * NullPointerException before the thread starts.
     */
    private void start(String priority) 
    {
        if (priority.equals("Normal")) 
            setPriority(Thread.NORM_PRIORITY);
        else if (priority.equals("High")) 
            setPriority(Thread.MAX_PRIORITY);
        else if (priority.equals("Low")) 
            setPriority(Thread.MIN_PRIORITY);
        
        // This is Thread.start with no arguments, not this overload.
        start();
    }
    
    public Exception getException() {
        return exception;
    }

    /**
        Run.
    */
    public void run()
    {
        state = "about to run...";
        // Only Exception is caught. An Error, such as the ExceptionInInitializerError that doit
        // rethrows, leaves run without the dialog, without the stored exception and without the
        // "executed" state.
        try {
            doit();
        } catch(Exception e) {
            // ClassNotFoundException, NoSuchMethodException and InstantiationException from doit
            // are not logged there and arrive here directly.
            exception = e;
            HawkDisplay.getTopLevelFrame().showErrorDialog(
                "Exception: "+e.getClass().getName()+" - "+e.getMessage());
        }
        state = "executed";
    }

    /**
        Load it.

        @throws Exception
    */
    public void doit()
        throws Exception
    {
        Object[] args = new Object[1];
        Method thisMethod;
        Class[] params = new Class[1];
        Class[] noParams = new Class[0];

        // Describes the single String[] parameter of main.
        params[0] = String[].class;

        try {
            // A ClassNotFoundException here is not among the caught types below, so it propagates
            // to run.
            Class thisClass = Class.forName(classToInvoke);

            // Go thru the list of interfaces to see if
            // this application actually wants to be
            // initialized instead of called as main().
            Class[] ifs = thisClass.getInterfaces();
            // getInterfaces lists only the interfaces that this class declares itself. A class
            // that gets SharedConsoleApp only through a superclass or a superinterface is
            // therefore run through main.
            for (int i = 0; i < ifs.length; i++) {
                Class iface = ifs[i];

                if (iface.getName().equals(SHAREDCONSOLEAPP)) {
                    // Needs an accessible no-argument constructor. InstantiationException is not
                    // caught here and propagates to run.
                    Object cInstance = Class.forName(classToInvoke).newInstance();
                    // The name match alone does not make the cast valid: a same-named interface
                    // loaded by another class loader fails this test, and the class then falls
                    // through to main.
                    if (cInstance instanceof SharedConsoleApp) {
                        SharedConsoleApp sharedApp = (SharedConsoleApp)cInstance;
                        sharedApp.initSharedConsoleApp(HawkDisplay.getSharedConsole(),
                                                       parameters);
                        return; // The rest of the method is for "main" only.
                    }
                }
            }

            // getDeclaredMethod finds only a main declared in this class, not an inherited one,
            // and a missing main throws NoSuchMethodException to run. invoke with a null target
            // works only when main is static.
            thisMethod = thisClass.getDeclaredMethod("main", params);
            // The array is wrapped in a one-element Object[] so that invoke passes it as the
            // single String[] argument instead of spreading its elements as separate arguments.
            args[0] = parameters;
            thisMethod.invoke(null, args);
        } catch (java.lang.IllegalAccessException e) {
            // Each handler only logs under its own message id and rethrows the same object, so the
            // caller still receives it.
            Log.error(CNAME, MsgId.MSG_ID_01,
                      "IllegalAccessException: " + e.getMessage());
            throw e;
        } catch (java.lang.IllegalArgumentException e) {
            Log.error(CNAME, MsgId.MSG_ID_02,
                      "IllegalArgumentException: " + e.getMessage());
            throw e;
        } catch (java.lang.reflect.InvocationTargetException e) {
            // This wraps whatever main itself threw. Its own message is often null, and the
            // exception from main is available from getTargetException.
            Log.error(CNAME, MsgId.MSG_ID_03,
                      "InvocationTargetException: " + e.getMessage());
            throw e;
        } catch (java.lang.ExceptionInInitializerError e) {
            Log.error(CNAME, MsgId.MSG_ID_04,
                      "ExceptionInInitializerError: " + e.getMessage());
            throw e;
        }
    }


    /**
     * Splits on whitespace, honours double quotes, single quotes and backslash escapes, and drops
     * the quote characters. Example: a "b c" d\ e gives ["a", "b c", "d e"]. Null or empty text
     * gives an empty array.
     */
    public static String[] tokenize(String text)
    {
        return tokenize(text, " \t\n\r\f", "\"\'", "\\", "\"\'", false);
    }


    /**
     * Makes one pass over the text. endQuote holds the quote character that opened the current
     * quoted section, or 0 outside quotes. Null delim, quotes, escapes or escQuotes fall back to
     * whitespace or to empty sets.
     */
    private static String[] tokenize(String text, String delim, String quotes,
                                     String escapes, String escQuotes,
                                     boolean keepQuotes)
    {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        if (delim == null) {
            delim = " \t\n\r";
        }
        if (quotes == null) {
            quotes = "";
        }
        if (escapes == null) {
            escapes = "";
        }
        if (escQuotes == null) {
            escQuotes = "";
        }
        Vector tokens = new Vector();
        char endQuote = 0;
        StringBuffer unquotedToken = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            if (endQuote == 0) {
                // Runs of delimiters produce no empty tokens, because only a non-empty buffer is
                // emitted.
                if (delim.indexOf(current) != -1) { // Found delimiter
                    if (unquotedToken.length() > 0) {
                        tokens.addElement(unquotedToken.toString());
                    }
                    unquotedToken.setLength(0);
                }
                else if (escapes.indexOf(current) != -1) {
                    // Escape, add next char
                    if (i + 1 < text.length()) {
                        // Outside quotes the escape character is dropped and the next character is
                        // taken literally. A lone escape at the very end is dropped.
                        unquotedToken.append(text.charAt(i + 1));
                        i++;
                    }
                }
                else if (quotes.indexOf(current) != -1) {
                    // Text already in the buffer is kept, so ab"cd" becomes the single token abcd.
                    endQuote = current; // Starting quoted token
                    if (keepQuotes) {
                        unquotedToken.append(current);
                    }
                }
                else {
                    unquotedToken.append(current);
                }
            }
            else { // We are reading quoted characters
                    // Inside quotes an escape keeps both itself and the next character, so "a\"b"
                    // yields a\"b, and the escaped quote does not close the section.
                    if (escapes.indexOf(current) != -1
                        && i + 1 < text.length()
                        && escQuotes.indexOf(endQuote) != -1) {
                        // Escape, add next two chars
                        unquotedToken.append(current);
                        unquotedToken.append(text.charAt(i + 1));
                        i++;
                    }
                    else if (current == endQuote) {
                        // Found quote, done
                        if (keepQuotes) {
                            unquotedToken.append(current);
                        }
                        // A closing quote always emits a token, even the empty one for "", and the
                        // text after it starts a new token: "a"b gives ["a", "b"].
                        tokens.addElement(unquotedToken.toString());
                        unquotedToken.setLength(0);
                        endQuote = 0;
                    }
                    else {
                        unquotedToken.append(current);
                    }
                }
        }
        // An unclosed quote still emits what was read after it, even an empty string.
        if (unquotedToken.length() > 0 || endQuote != 0) {
            tokens.addElement(unquotedToken.toString());
        }
        String[] strings = new String[tokens.size()];
        tokens.copyInto(strings);
        return strings;
    }

}
