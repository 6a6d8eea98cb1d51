/*
 * Runs operating-system commands for an agent and turns their output into result data.
 * invokeMethod reads the "command" argument and launches it with Runtime.exec. For execute and
 * executeWithCleanup it hands the process to a background thread or waits for it directly. For the
 * other methods it collects stdout through a ReadBufferThread with a 15-second limit and wraps it
 * as a string or a number. Each process that reaches waitForData is recorded in processTable until
 * it exits or is killed, and the "&@list" and "&@purge" pseudo-commands report or destroy those
 * entries. invokeMethod relies on os_name and codePage, which initializeMicroAgent sets.
 */
package COM.TIBCO.hawk.microagent.custom;

import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Custom Microagent runs commands and provides a set of methods to access the results of those commands.
 * <p>
 * The method <code>executeForString</code> runs the command given by the <code>"command"</code>
 * argument. If executed successfully, the stdout of the command is returned as a string
 * with the key <code>returnString</code>.
 * <p>
 * The method <code>executeForNumber</code> runs the command and converts its stdout to a number,
 * returned as <code>returnInteger</code> and <code>returnDouble</code>.
 * <p>
 * The methods <code>execute</code> and <code>executeWithCleanup</code> run the command in a
 * separate thread, unless the system property <code>cm_execute_synch</code> is <code>true</code>.
 *
 */

public class CustomMicroAgent implements
MicroAgent, DynamicMicroAgent, ServiceMicroAgent {
	public static String CNAME = CustomMicroAgent.class.getName();

	/**
	 * Per-instance cache filled by describeMicroAgent; the static microAgentDescriptor below is
	 * the shared copy it reads from.
	 */
	private MicroAgentDescriptor _descriptor;
	public static boolean DEBUG = false;
	final static int TIMEOUT = 10; // time out as n (sec) x SECOND= number of milli second
	final static int SECOND = 1000;

    /**
     * Length at which the number-conversion error text is cut; a 200-character message becomes its
     * first 150 characters plus " ...".
     */
    final int MAX_ERR_STRING =150;

    private final String OS_400 = "OS/400";
    private String os_name;
	private String codePage;
	/**
	 * Counts processes inside waitForData. Both the caller and background threads update it, and
	 * it is used only for logging and the 64-process warning.
	 */
	private int executeProcessCount;
	/**
	 * Counts running background execute threads; each thread resets it to the table size when it
	 * ends.
	 */
	private int executeThreadCount;
	private Hashtable processTable = new Hashtable();


		private MicroAgentID maid;
		/**
		 * Built once and cached. If the descriptor cannot be loaded the checksum stays 0, and
		 * later calls never reread it.
		 */
		private MicroAgentID getMicroAgentID(){
			if(maid !=null)
				return maid;
			long checksum=0;
			try{
				checksum=this.getMicroAgentDescriptor().getChecksum();
			}catch (MicroAgentException mae){
			}
			maid = new MicroAgentID("COM.TIBCO.hawk.microagent.Custom", "Custom", "0",checksum,true,null);
			return maid;
		}
	
		public void  initializeMicroAgent(String[] args) throws MicroAgentException{
			os_name = System.getProperty("os.name");
			String dbg = System.getProperty("customMA.debug");
	
			// Debug is enabled only for the exact value "true". DEBUG is static, so it switches on
			// for every instance and nothing here turns it off again.
			if (dbg != null && dbg.equals("true")) {
					DEBUG = true;
					Log.turnOn(Log.DEBUG);
			}
			
            //Take the codepage from the customMA.codepage property,
            //if not specified use the default encoding for the
            //operating system. On OS/400 default to the US EBCDIC
            //code page.
            codePage = System.getProperty("customMA.codepage");
            // An explicit customMA.codepage is kept even on OS/400; only the file.encoding
            // fallback is replaced there.
            if (codePage == null) {
               codePage = System.getProperty("file.encoding");
               if (os_name.startsWith(OS_400))
                 codePage = "Cp037";
            }

            if (DEBUG) {
            	Log.debug(CNAME, MsgId.MSG_ID_02, "CustomMicroAgent is using codepage: " + codePage);
            }
			// Counters restart from zero on each initialization, even if processes are still
			// tracked in processTable.
			executeProcessCount = 0;
			executeThreadCount = 0;
	
		}
	
		public MicroAgentDescriptor describeMicroAgent(){
			// The descriptor is cached only on success. A failure is logged and null is returned,
			// and the next call tries again.
			if(_descriptor == null){
					try{
						_descriptor = getMicroAgentDescriptor();
					}catch (MicroAgentException mae){
						Log.error(CNAME, MsgId.MSG_ID_03, "Unable to describe microagent: " + mae);
					}
			}
	
			return _descriptor;
		}
	
		public void thisMicroAgentAdded(MicroAgentID id){
			//noop
		}
		public void thisMicroAgentRemoved(){
			//noop
		}

    /**
     * Sets the codepage used by the CustomMicroAgent to map bytes to
     * characters and characters to bytes.
     * @param cp the codepage used by the CustomMicroAgent for decoding
     * messages received from the operating system.
     */
    public void setCodepage(String cp) {
    	// A null or empty value keeps the current codepage. The change affects readers created
    	// afterwards, since ReadBufferThread builds a new reader on each call.
    	if (cp != null && cp.length() > 0) codePage = cp;
    	if (DEBUG) {
    		Log.debug(CNAME, MsgId.MSG_ID_03, "CustomMicroAgent is using codepage: " + codePage);
    	}
    }

    /**
     * Gets the codepage used by the CustomMicroAgent to map bytes to
     * characters and characters to bytes.
     * @return the codepage used by the CustomMicroAgent for decoding
     * messages received from the operating system.
     */
    public String getCodepage() { return codePage; }

	/**
	 * Looks up an argument of the invocation by name.
	 *
	 * @param mi
	 * @return the value of the last argument with the given name, or null
	 */
	private Object getArg( MethodInvocation mi ,String argName )
	{
		Object argValue=null;

		DataElement[] de = mi.getArguments();
		if ( de != null ) {
			for( int i = 0; i < de.length; i++ ) {
				// Every element is checked, so the last match wins: with two "command" arguments
				// the second one is used. The result is null when there are no arguments or no
				// match.
				if (de[i].getName().equals(argName)) { //check for name
					argValue = de[i].getValue();
				}
			}
		}

		return argValue;
	}

	public Object invokeMethod(MethodInvocation mi)
		throws MicroAgentException
	{
		if (DEBUG)
		{
			Log.debug(CNAME, MsgId.MSG_ID_01, "In CustomMicroAgent.invokeMethod(), mi: " + mi);
		}

		String method = mi.getMethodName();

		String cmd = (String) getArg(mi, "command");
		// The OS/400 check runs before the empty-command check and only passes commands beginning
		// with "system" or "qsh".
		if (os_name.startsWith(OS_400))
		{
			if (!cmd.startsWith("system") && !cmd.startsWith("qsh"))
				throw new MicroAgentException("Only " +
				"'system' and 'qsh' commands are supported on " +
				os_name);
		}
	    // A null or empty command skips everything and reaches the "invoked without command"
	    // exception at the end.
	    if (cmd != null && ! cmd.equals("")) {

		int exit = -1;
		StringBuffer buf = new StringBuffer();
		try {

			// internal commands to list or purge tracked processes
			if(method.equals("executeForString") && cmd.startsWith("&@")){
				CompositeData cdata = null;
				// The body runs once because of the break. Purge flows into the listing by
				// rewriting ic to "&@list".
				for(;;){
					String ic=cmd;
					executeProcessCount=processTable.size();
				    Log.info(CNAME, MsgId.MSG_ID_47,"Process Table Count: " +processTable.size());
					if(ic.equals("&@purge")){
						Enumeration e = processTable.keys();
						int i=0;
						while (e.hasMoreElements()){
							Process p =(Process) e.nextElement();
							ProcessData pd = (ProcessData)processTable.get(p);
				        	Log.info(CNAME, MsgId.MSG_ID_48,"Purging Process["+i+"]: " + pd.toString());
				    		// Only entries older than one minute are destroyed; younger ones are
				    		// kept and still listed.
				    		if(pd.isOverOneMinute())
								synchronized(p){
				        			processTable.remove(p);
									p.destroy();
								}
							i++;
						}
						ic = "&@list";
					}
					if(ic.equals("&@list")){
						StringBuffer sb = new StringBuffer();
						Enumeration e = processTable.elements();
						int i=0;
						while (e.hasMoreElements()){
							Object o =e.nextElement();
				        	Log.info(CNAME, MsgId.MSG_ID_48,"Process["+i+"]: " + o.toString());
							sb.append(o.toString());
							sb.append("\n");
							i++;
						}
						String stringResult = sb.toString();
						cdata = new CompositeData(
								new DataElement[]{new DataElement("returnString",stringResult)});
					}
					break;
				}
				executeProcessCount=processTable.size();
				if(cdata!=null){					
                     return new MicroAgentData(getMicroAgentID(), cdata);
				}
			}

		    // Runtime.exec(String) splits the command on whitespace and starts it directly,
		    // without a shell.
		    Process proc = Runtime.getRuntime().exec(cmd);
            // The match ignores case and can appear anywhere in the command string.
            if(cmd.toLowerCase().indexOf("powershell") != -1) {  //close the stdin of powershell processes
                proc.getOutputStream().close();  
            }
		    if (method.equals("execute") || method.equals("executeWithCleanup")) {
                             // Only "true", in any letter case, selects synchronous mode; an
                             // absent property or any other value runs in the background.
                             String isSynchronous = System.getProperty("cm_execute_synch", "false");
                             if (!"true".equalsIgnoreCase(isSynchronous)) {

                                 // The thread calls readLine with a null buffer and timeout 0, so
                                 // output is discarded and waitFor blocks with no time limit.
                                 Runnable executeThread = new Runnable() {
                                     @Override
                                     public void run() {
                                         executeThreadCount++;
							 			if (DEBUG) {
											 Log.debug(CNAME, MsgId.MSG_ID_41, "Current PROCESS THREAD --> count: " + executeThreadCount);
							 			}
						
                                         try {
                                             // Above 64 processes an error is only logged; the
                                             // command still runs.
                                             if  (executeProcessCount > 64) {
								 			Log.error(CustomMicroAgent.CNAME, MsgId.MSG_ID_42, "Current executing process --> count: "+executeProcessCount);
                                             }
                                              ReadBufferThread rbt = new ReadBufferThread("CM-ExecuteReadBufferThread");
                                              rbt.readLine(cmd, proc, null, 0);
                                          } catch (IOException ioe) {
					
								 			if (DEBUG){
											Log.exception(CNAME, MsgId.MSG_ID_43, "Exception executing process: " + ioe.toString());
								 			}
										 if (DEBUG) {
								 			Log.debug(CustomMicroAgent.CNAME, MsgId.MSG_ID_44, "Current executing process <-- count: "+executeProcessCount);
										 }
                                        } finally {
									
                                         // The entry is still present only if readLine failed
                                         // before waitForData's cleanup, so it is removed and
                                         // destroyed here.
                                         if (processTable.get(proc) != null) {
											if (DEBUG){
											 Log.error(CNAME, MsgId.MSG_ID_45, "*Process* get exception before cleanup: " + cmd);
											}
                                         	processTable.remove(proc);
                                         	destroyProcess(proc);
											executeProcessCount--;
                                         }
                                     }
					
							     // After each thread ends, the thread count is forced to match the
							     // number of tracked processes.
							     executeThreadCount--;
							     executeProcessCount = processTable.size();
							     if (executeThreadCount != executeProcessCount) {
								 	executeThreadCount = executeProcessCount;
							     }
							     if (DEBUG){
								Log.debug(CNAME, MsgId.MSG_ID_46, "Current PROCESS THREAD <-- count: " + executeThreadCount);
							     }
                                     }
                                 };

                                 new Thread(executeThread, "CM-ExecuteThread").start();
                                 // The caller gets null at once; the command's exit status is only
                                 // logged by the thread.
                                 return null;
                 } else {

             		try {
                                // Stdout is read to end and discarded before waitFor, which keeps
                                // a command that writes a lot from filling its pipe and stalling.
                                readMessage(proc.getInputStream());
                                int status = proc.waitFor();
                                // On a non-zero status the exception is returned as the method's
                                // result value rather than thrown.
                                if ( status != 0) {
                                         String errMsg = readMessage(proc.getErrorStream());
                                         Log.error (CNAME, MsgId.MSG_ID_13, cmd + " failed! with status: " + status + " ErrorMessage: " + errMsg);
                                         return new MicroAgentException("Command execution failed, because " + errMsg);
                                }

                                if(DEBUG)
                                    Log.debug(CNAME, MsgId.MSG_ID_44, "Command: " + cmd + " executed successfully.");
                                return null;
                            } catch (java.lang.InterruptedException ie) {
                                Log.exception(CNAME, MsgId.MSG_ID_13, ie);
                                return new MicroAgentException("An error occurred while execution. " + ie.getMessage());
                            }
			}
		    }
		    try {
			ReadBufferThread rbt
			    = new ReadBufferThread("CM-ReadBufferThread");
			// Waits at most 15000 ms for output before the watcher kills the process.
			exit = rbt.readLine(cmd, proc, buf, 15000);
		    } catch (IOException e) {
			Log.error(CNAME, MsgId.MSG_ID_02, e.toString());
			throw new MicroAgentException(e.toString());
		    }

		    if(DEBUG) {
			Log.info(CNAME, MsgId.MSG_ID_03, cmd + " returned with exit status "+exit);
		    }

		    // Any non-zero exit throws, including -1 when the process was killed before waitFor
		    // ran.
		    if ( exit != 0) {
			throw new MicroAgentException(cmd + " failed");
		    }

		    // chomp the newline character
		    int endIdx = buf.length();
		    // Only one trailing newline is removed: output "42" is buffered as "42\n" and returned
		    // as "42", and "a" then "b" becomes "a\nb".
		    if ( endIdx > 0 && buf.charAt(endIdx-1) == '\n'){
			buf.setLength(endIdx - 1);
		    }

		    if(DEBUG){
			Log.info(CNAME, MsgId.MSG_ID_04, "Output buffer is : "+buf.toString());
		    }
		} catch(IOException ie) {
			Log.exception(CNAME, MsgId.MSG_ID_05, ie);
			throw new MicroAgentException(
			     cmd
			     +" either could not be found or could not be "
			     +"launched due to insufficient permissions.");
		}


		String stringResult = buf.toString();

		CompositeData cdata = null;

		if (method.equals("executeForString")) {

		    cdata = new CompositeData(new DataElement[] {
					new DataElement("returnString",stringResult)});
		} else if (method.equals("executeForNumber")) {
					try {
						// For example, "3.7" yields returnInteger 3 and returnDouble 3.7, and
						// "-2.9" yields -2, because intValue truncates toward zero.
						Double doubleValue = new Double(stringResult);
						cdata = new CompositeData(new DataElement[] { 
							new DataElement("returnInteger", new Integer(doubleValue.intValue())),
							new DataElement("returnDouble",   doubleValue)});
					}
					catch(NumberFormatException nfe) {
						String error = "Unable to convert string to number: " + nfe.getMessage();
						if(error.length() > MAX_ERR_STRING)
							error = error.substring(0, MAX_ERR_STRING) + " ...";
						// The error is returned as the result value, not thrown.
						return new MicroAgentException(error);
					}
		} else {
		    // Any method name other than the two handled here is answered with an exception object
		    // as its result.
		    return new MicroAgentException("Unhandled method " + method);
		}

		return cdata;
	    }
	    else {
		throw new MicroAgentException(method + " invoked without command");
	    }
	}

	public void setMicroAgentContainer(MicroAgentContainer c) {
	    microAgentContainer = c;
	}

	/**
	 * Closes the streams first. If one close fails the remaining closes are skipped, but destroy
	 * always runs.
	 */
	private void destroyProcess(Process p) {
		try {
			p.getOutputStream().close();
			p.getErrorStream().close();
			p.getInputStream().close();
		} catch (IOException ioe) {}
		finally {
			p.destroy();
		}
	}

	protected void startSubscription(MethodSubscription s){}

	protected void stopSubscription(MethodSubscription s){}

	private MicroAgentContainer microAgentContainer;
	/**
	 * Static lazy cache shared by all instances.
	 */
	public static MicroAgentDescriptor microAgentDescriptor = null;


	public static MicroAgentDescriptor getMicroAgentDescriptor()
		throws MicroAgentException
	{

		if ( microAgentDescriptor == null ) {
			try {
				String descriptorFileName =
						"/COM/TIBCO/hawk/agent/mads/CustomMicroAgent.mad";
				InputStream is = CustomMicroAgent.class.getResourceAsStream(descriptorFileName);
				// A missing resource throws and leaves the cache null, so the next call retries.
				if (is == null) {
					throw new MicroAgentException("Unable to locate " + descriptorFileName);
				}
				// The descriptor is decoded with the platform default charset.
				Reader r = new InputStreamReader(is);
				microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);
			} catch (IOException ioe) {
				throw new MicroAgentException(ioe.toString());
			}
		}
		return microAgentDescriptor;
	}

	// tracks a running process by its command and start time
	private class ProcessData{
		String cmd;
		long   startTime;
		ProcessData(String cmd){
			this.cmd=cmd;
			startTime=System.currentTimeMillis();
		}
		boolean isOverOneMinute(){
			// The threshold is strictly greater than 60000 ms since the ProcessData was created,
			// which is when waitForData registered the process.
			if(System.currentTimeMillis()-startTime > 60*1000)
				return true;
			else
				return false;
		}
		public String toString(){
			return cmd;
		}
	}


	private String readMessage(InputStream instream)
	{
		StringBuilder msgBldr = new StringBuilder();
		// Uses the platform default charset rather than codePage. Lines are joined without
		// separators, so "a" then "b" gives "ab". A read error is logged and the text read so far
		// is returned.
		BufferedReader buffReader = new BufferedReader(new InputStreamReader(instream));

		try {
			String line;
			while ((line = buffReader.readLine()) != null)
			{
				msgBldr.append(line);
			}
		}
		catch(Exception e) {
			Log.exception(CNAME, MsgId.MSG_ID_13, e);
		}

		return msgBldr.toString();
	}

	/**
	 * private thread class to read output from the exec'ed process.
	 *
	 */
	class ReadBufferThread extends Thread{
		/**
		 * A null buf means output is read and discarded.
		 */
		StringBuffer buf;
		BufferedReader br;
		// instance of the forked process
		Process proc;
		IOException exception;
		/**
		 * True while run is inside a read, or after polling ends with the process still alive;
		 * waitForData treats either case as a stuck process.
		 */
		boolean terminated = false;
		String cmd;
		/**
		 * Milliseconds to wait for the reader; 0 skips the wait and goes straight to waitFor.
		 */
		int timeout;
		int exit;

		ReadBufferThread(String threadName) {
			super(threadName);
			exception= null;
			exit = -1;
		}

		/**
		 * This must be called only once per instance because it starts the thread. It returns the
		 * exit status or rethrows an error recorded by either thread.
		 */
		private int readLine(String cmd, Process proc,
				     StringBuffer buf, int timeout)
				throws IOException {
			this.cmd = cmd;
			this.proc = proc;
			this.buf = buf;
			this.timeout = timeout;
            // Stdout is decoded with the codepage current at this moment.
            br = new BufferedReader(new InputStreamReader(proc.getInputStream(), codePage));
			start();
			waitForData();
			// close the stream now
			try { br.close(); } catch (IOException ioe) {}
			if (exception != null) {
				throw exception;
			}
			return exit;
		}

		/**
		 * Watch for timeout and try to destroy the process
		 */
		private synchronized void waitForData() {
			// Synchronized on this Thread object. wait(timeout) returns early when the reader
			// ends, because a terminating thread notifies waiters on its own Thread object.
			executeProcessCount++;
			try {
				if(timeout > 0) {
					if (isAlive()) // a reader that has already ended has already notified
						wait(timeout);
					// For example, a silent command that runs 20 s makes run poll 11 times over
					// about 11 s, then set terminated because the process is alive; the wait
					// returns and the process is killed here.
					if (terminated) {
						// timed out, try to destroy the process
						Log.warning(CNAME, MsgId.MSG_ID_06, "A process is blocking as its timed out, killing it ...");
						synchronized(proc){
							processTable.remove(proc);
							destroyProcess(proc);
							// A null proc skips the waitFor block, and exit is set to -1.
							proc = null;
							executeProcessCount--;
						}
						Log.warning(CNAME, MsgId.MSG_ID_07, "The process with command ["+cmd+
							  "] timed out. It was terminated.");
						exception=new IOException("Timed out waiting for output from process " + cmd);
					}
					notify();
				}
			} catch (InterruptedException ie) {}

			if (proc != null) {
				try {
					// A process is registered only after the wait, so it appears in the table just
					// while waitFor blocks.
					processTable.put(proc, new ProcessData(cmd));

					if (DEBUG && timeout == 0)
					{
							Log.debug(CNAME, MsgId.MSG_ID_11, "Waiting for '" + cmd + "' to complete...");
							Log.debug(CustomMicroAgent.CNAME, MsgId.MSG_ID_12, "Current executing process >>> count: "+executeProcessCount);
					}

					// Blocks until the process exits, with no time limit.
					exit=proc.waitFor();

					if(DEBUG  && timeout == 0) {
						Log.debug(CNAME, MsgId.MSG_ID_13, cmd + " returned with exit status: "+exit+"");
					  Log.debug(CustomMicroAgent.CNAME, MsgId.MSG_ID_14, "Current executing process <<< count: "+executeProcessCount);
					}
					if ( exit != 0) {
						String errMsg = readMessage(proc.getErrorStream());
						Log.error (CNAME, MsgId.MSG_ID_13, cmd + " failed! with status: " + exit + " ErrorMessage: " + errMsg);

					}
		    		}catch (InterruptedException ie) {
					exception=new IOException(cmd
							   + " waitFor() interrupted.");
				}
				finally {
					// Cleanup runs on success too, so every waited process is removed and
					// destroyed.
					processTable.remove(proc);
					destroyProcess(proc);
					proc = null;
					executeProcessCount--;
				}
			}
			else
						exit = -1;
		}

		@Override
		public void run() {
			// poll once a second, at most TIMEOUT + 1 times
			for (int loop = 0 ; loop <= TIMEOUT ; loop++) {
				try {
					synchronized(br){
						if (br.ready()) {
							// Set during the read, so a watcher that times out mid-read kills the
							// process.
							terminated = true;
							String tmp;
							while ((tmp = br.readLine ()) != null) {
								// Each line gets a '\n', so "1\r\n2" is stored as "1\n2\n".
								if (buf != null) buf.append (tmp + '\n');
							}
							terminated = false;
							// exit the wait loop
							return;
						}
					}
					sleep (SECOND);
				}
				catch (InterruptedException e) {} // ignore interrupts
				catch (IOException e) {
					exception = e;
					return;
				}
				catch (Throwable t) {
				    Log.exception(CNAME, MsgId.MSG_ID_14, "Error while reading from process: " + cmd);
					Log.exception(CNAME, MsgId.MSG_ID_15, "Exception reading from process output stream: " + t.toString());
				    return;
				}
			}
			Process p = proc;
			// Reached when no data arrived during polling. It marks a still-running process for
			// waitForData to kill.
			terminated = p != null && p.isAlive();
		}
	}
}
