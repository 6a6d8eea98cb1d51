/*
 * Starts an OS command as soon as it is constructed, drains its output and error streams and
 * closes its input. A zero timeout leaves the process unwatched. Otherwise a thread waits for the
 * exit and logs its status, and a positive timeout adds a timer thread that destroys the process
 * and interrupts that waiter. Both threads share _process, which is nulled once the process has
 * ended or been destroyed.
 */
package COM.TIBCO.hawk.util;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.misc.ThreadTool;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * ExecuteSystemCommand is a class to invoke system commands.
 */
public class ExecuteSystemCommand implements Runnable {
    static public String CNAME = ExecuteSystemCommand.class.getName();

    private Process _process = null;
    private Thread  _thread  = null;
    private String  _cmd;
    private int     _timeout;

    /**
     * Constructor to execute the command
     */
    public ExecuteSystemCommand(String cmd) {
	this(cmd, 0);
    }

    /**
     * Constructor to execute the command
     */
    public ExecuteSystemCommand(String cmd, int timeout) {
        _cmd = cmd;
        _timeout = timeout;
        // Construction launches the command, so both fields must be set before this call.
        invokeCommand();
    }

    public void run() {
	try {
	    int exit = _process.waitFor();
	    // Nulling tells the timer that the process has already exited.
	    _process = null;
	    Log.info(CNAME, MsgId.MSG_ID_03, 
		     _cmd + " returned with exit status " + exit);

	} catch (InterruptedException ie) {
	    if (_process != null) {
	        _process.destroy();
		_process = null;
	    }
	    Log.error(CNAME, MsgId.MSG_ID_01, 
	         "Command '" + _cmd + "' interrupted...");
	}
    }

    /**
     * Invokes the command specified.
     */
    protected void invokeCommand() {
	if (_cmd == null || _cmd.equals("")) {
	    Log.info(CNAME, MsgId.MSG_ID_04, "No command specified");
	    return;
        }
	try {
	    Log.info(CNAME, MsgId.MSG_ID_05, "Executing Cmd : " + _cmd);
	    _process = Runtime.getRuntime().exec(_cmd);
	    // Draining both streams keeps the child from blocking on a full pipe buffer.
	    ThreadTool.drain(_process.getInputStream());
	    ThreadTool.drain(_process.getErrorStream());
	    try { _process.getOutputStream().close(); } catch (IOException e) { }
	} catch (IOException ioe) {
	    JOptionPane.showMessageDialog(new JFrame(), "Unable to execute command - " + _cmd + "\n" + ioe, "Error", JOptionPane.ERROR_MESSAGE);
	    Log.error(CNAME, MsgId.MSG_ID_02, 
		      "Unable to execute command - " + _cmd);
	    return;
	}
	if (_timeout == 0) {
	    return;
	}

	_thread = new Thread(this, "ExecuteSystemCommand");
	_thread.start();

	// A negative timeout starts the waiter with no timer, so it waits without limit.
	if (_timeout > 0) {
	    new CommandWaitTimer();
	}
    }

    class CommandWaitTimer extends Thread {
        CommandWaitTimer() {
	    start();
	}

	public void run() {
	    try {
		sleep(_timeout);
	    } catch (InterruptedException ie) {
	    }
	    Log.info(CNAME, MsgId.MSG_ID_06, 
		 "Command '" + _cmd + "' timeout...");
	    // the process may already have finished and been cleared
	    Process process = _process;
	    if (process != null) {
		process.destroy();
	    }
	    _process = null;
	    // The interrupt makes the waiter's waitFor throw, so it logs the interrupted error.
	    _thread.interrupt();
	}
    }
}
