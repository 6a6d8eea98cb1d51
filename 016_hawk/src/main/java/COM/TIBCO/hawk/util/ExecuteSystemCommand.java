package COM.TIBCO.hawk.util;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.misc.ThreadTool;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Executes a system command, optionally waiting for it with a timeout.
 */
public class ExecuteSystemCommand implements Runnable 
{
   public static String CNAME = ExecuteSystemCommand.class.getName();

   /**
    * Data Members
    */
   private Process _process = null;
   private Thread  _thread  = null;
   private int     _timeout;
   private String  _cmd;

   /**
    * Constructor
    */
   public ExecuteSystemCommand(String cmd)
   {
      // A zero timeout means the process is started but never waited for.
      this(cmd, 0);
   }

   /**
    * Constructor that sets a timer to destroy a process if it takes too long
    * to execute; if timeout <= 0, no destruction occurrs until process has
    * completed execution
    *
    * @param cmd command to be invoked
    * @param timeout in milliseconds, to determine if an executing process
    *                should be destroyed
    */
   public ExecuteSystemCommand(String cmd, int timeout)
   {
      _cmd     = cmd;
      _timeout = timeout;
      // The command runs during construction, so the object is already executing when the
      // constructor returns.
      invokeCommand();
   }

   /**
    * Implement the run() method in this thread (Runnable interface) to wait 
    * for the process completion or be alerted if a timeout 
    * has occurred and therefore the downstream process has been destroyed
    */
   public void run()
   {
      try
      {
         // Blocks until the process exits; the field is cleared afterwards so the timer will not
         // destroy a finished process.
         int exit = _process.waitFor();
         _process = null;
         Log.info(CNAME, MsgId.MSG_ID_03, _cmd + " returned with exit status " + exit);
      }
      catch (InterruptedException e)
      {
         // Reached when the timer interrupts this thread; the process may already have been
         // destroyed and nulled by the timer.
         if (_process != null)
         {
            _process.destroy();
            _process = null;
         }
         Log.error(CNAME, MsgId.MSG_ID_01, "Command '" + _cmd + "' interrupted...");
      }
   }

   /**
    * Method that actually exec's the system process
    */
   protected void invokeCommand()
   {
      // A null or empty command is only logged; no process, waiter or timer is created.
      if (_cmd == null || _cmd.equals(""))
      {
         Log.info(CNAME, MsgId.MSG_ID_04, "No command specified");
         return;
      }

      try
      {
         Log.info(CNAME, MsgId.MSG_ID_05, "Executing Cmd : " + _cmd);
         _process = Runtime.getRuntime().exec(_cmd);
         ThreadTool.drain(_process.getInputStream());
         ThreadTool.drain(_process.getErrorStream());
         try { _process.getOutputStream().close(); } catch (IOException e) { }
      }
      catch (java.io.IOException ioe)
      {
         // Shows a modal dialog, so this path needs a display to be available.
         JOptionPane.showMessageDialog(new JFrame(), 
                                       "Unable to execute command - " + _cmd
                                       + "\n" + ioe, "Error",
                                        JOptionPane.ERROR_MESSAGE);
         Log.error(CNAME, MsgId.MSG_ID_02, "Unable to execute command - " + _cmd);
         return;
      }

      // with a zero timeout the process is not waited for
      if (_timeout == 0)
         return;

      // start up the thread to wait for completion
      _thread = new Thread(this);
      // A negative timeout also gets here, so the process is waited for with no timer.
      _thread.start();

      // if the timeout value is greater than zero
      if (_timeout > 0)
      {
         // set a timer thread to interrupt the process if it takes too long
         new CommandWaitTimer();
      }
   }

   /**
    * Interrupt the process if it takes too long
    */
   class CommandWaitTimer extends Thread
   {
      CommandWaitTimer()
      {
         start();
      }

      public void run()
      {
         try
         {
            // Sleeps for the full timeout whether or not the process has finished, and is not
            // cancelled on normal exit.
            sleep(_timeout);
         }
         catch (InterruptedException e)
         {
            // ignore
         }
         Log.info(CNAME, MsgId.MSG_ID_06, "Command '" + _cmd + "' timeout...");
         // The timer and waiter threads share _process without synchronization, so either may find
         // it already null.
         if (_process != null)
         {
            _process.destroy();
            _process = null;
         }
         // Wakes the waiter thread, which logs the interruption even if the process had already
         // exited.
         _thread.interrupt();
      }
   }

}
