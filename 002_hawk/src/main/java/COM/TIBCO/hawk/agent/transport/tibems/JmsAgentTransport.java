/*
 * Extends the RV agent transport with an EMS connection. initTransports runs the inherited setup,
 * opens the RV proxy, sets the message string encoding and starts the RV transports. When EMS
 * arguments are present, it hands the EMS connect to a background thread and registers this object
 * for fatal-error callbacks. That thread stops the protocol adapter, tries to connect up to the
 * configured reconnect count, and on success makes the EMS transport primary and restarts the
 * adapter. On a fatal error, or when every try fails, it passes the last exception to fatalError.
 */
package COM.TIBCO.hawk.agent.transport.tibems;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentRefreshHandler;
import COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibems.HawkJmsTransport;
import COM.TIBCO.hawk.util.tibems.JmsTransportErrorCallback;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class JmsAgentTransport extends RVAgentTransports {

	private static String CNAME = JmsAgentTransport.class.getName();

	/**
	 * Builds the EMS transport and supplies the reconnect count and interval used by the reconnect
	 * runner.
	 */
	private HawkJmsTransport hawkTransport = new HawkJmsTransport();

	
	public void initTransports(final AgentRefreshHandler agentRefreshHandler, AgentArgs aa, Agent agent)
			throws TibrvException, UnsupportedEncodingException {
		super.initTransports(agentRefreshHandler, aa, agent);
		// Initialize our TibrvProxy now
		TibrvProxy.open(Tibrv.IMPL_SELECT, new JmsTransportErrorCallback());

		// set message string encoding
		if (character_encoding != null) // without -character_encoding the default encoding stays
			TibrvMsg.setStringEncoding(character_encoding);

		// RV transports are created on the calling thread before any EMS attempt begins.
		initRVTransports(rvrvdTransportArgs, amiTransportArgs);

		// Without EMS arguments no thread starts and no fatal-error callback is registered.
		if (rvjmsTransportArgs != null) {

			Runnable runner = new TransportReconnectRunner();
			String threadName = "EMSTransportReconnectRunner";

			// The first EMS connect also runs on this thread, so initTransports returns before the
			// EMS transport exists.
			Thread transportStartupThread = new Thread(runner, threadName);
			transportStartupThread.start();

			TibrvProxy.setFatalErrorCallBack(this);
		}
	}

	private void startEMSTransports(String[] rvjmsTransportArgs,
			Hashtable environment) throws Exception {

		if (rvjmsTransportArgs != null) {
			// Accepted counts are one (URL) or three (URL, user name, password). Any other count
			// throws a plain Exception, which isFatalException treats as fatal because it is not a
			// TibrvException.
			if (rvjmsTransportArgs.length == 1) { // url only
				if (Log.isOn(Log.INFO))
					Log.info(CNAME, MsgId.MSG_ID_07,
							"Initializing Agent EMS Transport with "
									+ "url=" + rvjmsTransportArgs[0]);
			} else if (rvjmsTransportArgs.length == 3) { // url, username and password
				if (Log.isOn(Log.INFO))
					Log.info(CNAME, MsgId.MSG_ID_07,
							"Initializing Agent EMS Transport with "
									+ "url=" + rvjmsTransportArgs[0]
									+ ", username=" + rvjmsTransportArgs[1]
									+ ", password=****");
			} else {
				Log.error(CNAME, MsgId.MSG_ID_08,
						"Invalid number of Agent EMS Transport parameters.");
				throw new Exception(
						"Invalid number of Agent EMS Transport parameters.");
			}

			// Assigned only when the call returns; if it throws, the field keeps the null the
			// reconnect loop set before the attempt.
			rvjmsTransport = hawkTransport.getTibrvJMSTransport(
					rvjmsTransportArgs, environment);

			if (Log.isOn(Log.INFO))
				Log.info(CNAME, MsgId.MSG_ID_07,
						"Got EMS transport with URL="
								+ rvjmsTransportArgs[0]);
		}

	}

	/**
	 * Decides whether retrying should stop. Any exception that is not a TibrvException is fatal,
	 * as is a TibrvException with error code 27 or one whose message reports an invalid name or
	 * password.
	 */
	private boolean isFatalException(Exception e) {
		if (!(e instanceof TibrvException)) {
			return true;
		}
		TibrvException te = (TibrvException) e;
		if (te.error == 27) {
			return true;
		}
		// authentication failure is fatal
		String emsg = e.getMessage();
		if (emsg.indexOf("invalid name or password") > 0) {
			return true;
		}
		return false;
	}

	/**
	 * The lock and flag together keep a second reconnect run from working while one is active.
	 */
	private Object checkingTransportException = new Object();
	private boolean inCheckingTransport = false;

	class TransportReconnectRunner implements Runnable {
		/**
		 * A run that finds the flag already set returns at once instead of queuing another
		 * attempt.
		 */
		public void run() {
			// check if we are already running.
			if (inCheckingTransport)
				return;

			synchronized (checkingTransportException) {
				inCheckingTransport = true;

				Exception last = null;
				// stop protocol handling
				if (agentRefreshHandler != null)
					agentRefreshHandler.stopProtocolAdapter();

				// Example: with a reconnect count of 3, up to three attempts run, each failed
				// non-fatal attempt followed by a sleep of the reconnect interval. A count of zero
				// or less runs no attempt and reports nothing.
				for (int i = 0; i < hawkTransport.getReconnectCount(); i++) {

					// Both fields are cleared at the start of every attempt, so a failed attempt
					// leaves no stale primary transport.
					rvjmsTransport = null;
					primaryTransport = null;
					if (i > 0)
						Log.info(CNAME, MsgId.MSG_ID_09,
								"Retry connecting to EMS server...");
					try {
						startEMSTransports(rvjmsTransportArgs, environment);
					} catch (Exception e) {
						// save exception and try again
						last = e;

						rvjmsTransport = null;
						// A fatal error leaves the loop before the sleep, so no further attempts
						// are made.
						if (isFatalException(last)) {
							// fatal error. exit
							break;
						}

						Log.error(CNAME, MsgId.MSG_ID_10,
								"Failed to connect to EMS server. Exception: "
										+ e.getMessage());
					} // end catch
					// primaryTransport is switched to the new EMS transport before the adapter is
					// restarted.
					if (rvjmsTransport != null) {
						primaryTransport = rvjmsTransport;
						// ok, start protocol again
						agentRefreshHandler.startProtocolAdapter();
						break;
					}
					try {
						// Also runs after the final failed attempt, which delays the failure
						// report by one interval.
						Thread.sleep(hawkTransport.getReconnectInterval());
					} catch (Exception e) {
					} // end catch

				}

				// The flag is cleared while the lock is still held. Failure is reported only when
				// no transport was obtained and at least one attempt threw.
				inCheckingTransport = false;
				if (rvjmsTransport == null && last != null) {
					// retries exhausted, report the failure
					fatalError(last);// send last exception
				}
			}
		}
	}

}
