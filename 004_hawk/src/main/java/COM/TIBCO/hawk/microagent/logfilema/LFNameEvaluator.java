package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class is responsible for evaluating logfile names
 * that contain an embedded shell command.
 *
 */
public class LFNameEvaluator {
    public static String CNAME = 
        COM.TIBCO.hawk.microagent.logfilema.LFNameEvaluator.class.getName();
    
    public static boolean DEBUG = false;

    /**
     * Used two ways: the count of one-second polls in run (10 gives 11 polls, about 11 s) and,
     * times 1500, the wait in waitForData (15000 ms).
     */
    public static final int TIMEOUT = 10;
    public static final int SECOND = 1000;

    private String _fileName;

    /**
     * Create a new LFNameEvaluator
     *
     * @param fileName The name of the logfile, which may
     * include an embedded command in the form `cmd`/logfile
     */
    public
    LFNameEvaluator(String fileName) {
        _fileName = fileName;
    }

    /**
     * Returns true of the passed in string begins and ends with a
     * backward quote (`).
     */
    public boolean
    isVariable(String t) {
        if (t.startsWith("`") == true && t.endsWith("`") == true) {
            return true;
        }
        return false;
    }

    /**
     * Given a name like "`getfn.sh`",
     * it returns the "getfn.sh" to the user.
     */
    public String
    getTrueFileNameName(String t) {
        String filename = null;
        // "`" or "``" holds no command, so null.
        if (isVariable(t) == false) {
            return null;
        }
        if (t.length() < 3) {
            return null;
        }
        filename = t.substring(1, t.length() - 1);
        return filename;
    }

    /**
     * Evaluate a token like "`date.sh`" by running the enclosed
     * command. Returns the command's output with one trailing
     * newline removed, or null if the command could not be run,
     * timed out or did not exit with status 0.
     */
    public String 
    evaluate(String token) {
        String cmd = getTrueFileNameName(token);
        Log.info(CNAME, MsgId.MSG_ID_01, "Executing cmd - " + cmd); 
        // A null result fails the whole file name resolution.
        if (cmd == null) { 
            return null;
        }

        int exit = -1;
        StringBuffer buf = new StringBuffer();
        try {
            // Runtime.exec(String) splits the command on whitespace and runs it directly, without
            // a shell, so pipes and redirections are not interpreted.
            Process proc = Runtime.getRuntime().exec(cmd);
            try {
                ReadBufferThread rbt = new ReadBufferThread();
                exit = rbt.readLine(cmd, proc, buf);
            }
            catch (IOException e) {
                Log.error(CNAME, MsgId.MSG_ID_02, e.toString()); 
                return null;
            }
            if (DEBUG) {
                Log.info(CNAME, MsgId.MSG_ID_03, 
                         cmd + " returned with exit status " + exit);
            }
            // A non-zero exit gives null even if the command printed output.
            if (exit != 0) {
                return null;
            }
            // The reader appends '\n' after every line, so only the last one is dropped. Example:
            // output "a", "b" is buffered as "a\nb\n" and returned as "a\nb".
            int endIdx = buf.length();
            if (endIdx > 0 && buf.charAt(endIdx -1) == '\n') {
                buf.setLength(endIdx - 1);
            }
            if (DEBUG) {
                Log.info(CNAME, MsgId.MSG_ID_04, 
                         "Output buffer is : " + buf.toString());
            }
        }
        catch (IOException ie) {
            Log.exception(CNAME, MsgId.MSG_ID_05, ie.toString());
            return null;
        }
        return buf.toString();

    }

    /**
     * Resolve the file name.
     * <br><br>
     * This handles the following kinds of file name:
     *   logs/`date`
     *   `date`/logs
     *   /usr/abc/`dt`ab`dt`/log2.console
     *   /usr/ghi/`cat xyz.log2`/a.err
     *   /usr/def`here.exe`/b
     *
     * Note that the back quotes are within file names, which is
     * unusual in normal shell usage.
     */
    public String 
    resolveFileName() {
        // A name without back quotes is returned as is, without running anything.
        if (_fileName.indexOf("`") == -1) {
            return _fileName;
        }
        FileVariableTokenizer tok = new FileVariableTokenizer(_fileName);
        StringBuffer sb = new StringBuffer();

        while(tok.hasMoreTokens()) {
            String token = tok.nextToken();
            if (isVariable(token) == true) {
                token = evaluate(token);
                // One failing command fails the whole name; a partial name is never returned.
                if (token == null) {
                    return null;
                }
                sb.append(token);
            }
            else {
                sb.append(token);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the command output on its own thread, so a command that blocks can be timed out and
     * destroyed.
     */
    class ReadBufferThread
        extends Thread {
        
        StringBuffer buf;
        BufferedReader br;
        Process proc;
        IOException exception;
        boolean terminated;
        String cmd;
        int exit;         

        ReadBufferThread() {
            terminated = false;
            exception = null;
            exit = -1;
        }
        
        int readLine(String cmd, Process proc, StringBuffer buf)
            throws IOException {
            this.cmd = cmd;
            this.proc = proc;
            this.buf = buf;
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            start();
            waitForData();
            if (exception != null) {
                throw exception;
            }
            return exit;
        }

        /**
         * Synchronized on this thread object. The JVM notifies waiters on a thread object when
         * that thread ends, which ends the wait early.
         */
        synchronized void waitForData() {
            try {
                if (isAlive()) // a reader that has already ended has already notified
                    wait(TIMEOUT * 1500);
                // Set when the reader gave up while the process was still alive, or when the wait
                // ran out during a read.
                if (terminated) {
                    Log.warning(CNAME, MsgId.MSG_ID_06, "A process is blocking, killing it");
                    synchronized (proc) {
                        proc.destroy();
                        proc = null;
                    }
                    Log.warning(CNAME, MsgId.MSG_ID_07, "The process " + cmd + " timed out. It was terminated.");
                    exception = new IOException("Timed out waiting for output from process " + cmd);
                }
                notify();
            }
            catch (InterruptedException ie) {}
            // Otherwise waits for the exit status. The process is destroyed afterwards in either
            // case.
            if (proc != null) {
                try {
                    exit = proc.waitFor();
                }
                catch (InterruptedException ie) {
                    exception = new IOException(cmd + " waitFor() interrupted.");
                }
                finally {
                    proc.destroy();
                    proc = null;
                }
            }
            else {
                exit = -1;
            }
        }
 
        public void run() {
            int loop = 0;
            while (true) {
                // After TIMEOUT+1 polls without output, records whether the process is still
                // running.
                if (loop > TIMEOUT) {
                    Process p = proc;
                    terminated = p != null && p.isAlive();
                    return;
                }
                loop++;
                try {
                    synchronized (br) {
                        if (br.ready()) {
                            String tmp;
                            // Held true during the read, so a wait that ends mid-read counts as
                            // blocked.
                            terminated = true;
                            // Reads until the command closes its output.
                            while ((tmp = br.readLine()) != null) {
                                buf.append(tmp + '\n');
                            }
                            terminated = false;
                            return;
                        }
                    }
                    sleep(SECOND);
                }
                catch (InterruptedException e) {}
                catch (IOException e) {
                    exception = e;
                    return;
                }
            }
        }
    }
}
