/*
 * Reads and changes the state and configuration of an RVA process by submitting named requests
 * through the owning DaemonFacade's requestHandler and reading each returned page with a
 * PageParser. The package methods delegate to private fetch and store helpers. Each fetch advances
 * the parser with nextPattern and reads token maps. Each store posts a form map and then calls
 * checkForErrors, which turns an error page into a ConfigurationException. IMPORT and EXPORT are
 * bit flags, so one direction argument selects either subject list or both, and each catch logs a
 * ConfigurationException through debug before rethrowing it.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.HtmlCodec;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/*
	RVA management facade.
	Created with its owning DaemonFacade and submits every request through
	that facade's request handler.
 */
final class RvaFacade extends Debuggable {

	static final int UNSPECIFIED = -1;
	/**
	 * Bit flags that can be or-ed together, so EXPORT | IMPORT is 3 and selects both subject lists
	 * in the store and delete helpers.
	 */
	static final int IMPORT      = 1;
	static final int EXPORT      = 2;

	/**
	 * Supplies requestHandler, the only channel through which this class reaches the RVA, so it
	 * must be non-null before any request method runs.
	 */
	DaemonFacade parent;

	RvaFacade(DaemonFacade parent) {
		this.parent = parent;
	}

	boolean isRunning() throws ConfigurationException {
		// Compares against the literal "running", so a null state or any other string, such as
		// "idle", counts as not running.
		return "running".equals(fetchState());
	}

	String[] getImportSubjects() throws ConfigurationException {
		return fetchSubjects(IMPORT);
	}

	String[] getExportSubjects() throws ConfigurationException {
		return fetchSubjects(EXPORT);
	}

	void changeState() throws ConfigurationException {
		storeState();
	}

	/**
	 * Reads the state first so that the toggling POST is sent only when it would change something.
	 * For example, state 1 while idle sends one POST, state 1 while already running sends none,
	 * and any value other than 0 or 1 sends nothing.
	 */
	void changeState(int state) throws ConfigurationException {
		boolean running = "running".equals(fetchState());

		// 0 requests stopping, 1 requests running; the POST toggles the state
		if (state==0 && running)
			changeState();
		if (state==1 && !running)
			changeState();
	}

	RvaNetworkParams getNetworkParams() throws ConfigurationException {
		return fetchConnectionConfiguration();
	}

	void setNetworkParams(
		int listenPort,
		int servicePort,
		String networkSpec,
		String daemonSpec
	) throws ConfigurationException {
		storeConnectionConfiguration(listenPort, servicePort, networkSpec, daemonSpec);
	}

	void addImportSubject(String s) throws ConfigurationException {
		storeSubject(s, IMPORT);
	}

	void addExportSubject(String s) throws ConfigurationException {
		storeSubject(s, EXPORT);
	}

	/**
	 * Passes 3 (both flags), which storeSubject maps to the single add_exchange button rather than
	 * to two separate requests.
	 */
	void addSubject(String s) throws ConfigurationException {
		storeSubject(s, EXPORT | IMPORT);
	}

	void removeImportSubject(String s) throws ConfigurationException {
		deleteSubject(s, IMPORT);
	}

	void removeImportSubjects(String[] s) throws ConfigurationException {
		deleteSubjects(s, IMPORT);
	}

	void removeExportSubject(String s) throws ConfigurationException {
		deleteSubject(s, EXPORT);
	}

	void removeExportSubjects(String[] s) throws ConfigurationException {
		deleteSubjects(s, EXPORT);
	}

	void removeSubject(String s) throws ConfigurationException {
		deleteSubject(s, EXPORT | IMPORT);
	}

	void removeSubjects(String[] s) throws ConfigurationException {
		deleteSubjects(s, EXPORT | IMPORT);
	}

	HttpTunnelParams getHttpTunnelParams() throws ConfigurationException {
		return fetchHttpTunnelParams();
	}

	void setHttpTunnelParams(
		boolean enable,
		int port,
		int clientExpire,
		int pingInterval,
		int clientMaxQueueSize,
		int clientMaxQueueBytes,
		int directFlushInterval,
		int inactiveFlushInterval,
		int tunnelFlushInterval,
		int tunnelBufferSize
	) throws ConfigurationException {
		storeHttpTunnelParameters(
			enable,
			port,
			clientExpire,
			pingInterval,
			clientMaxQueueSize,
			clientMaxQueueBytes,
			directFlushInterval,
			inactiveFlushInterval,
			tunnelFlushInterval,
			tunnelBufferSize);
	}

	/// <summary>
	/// Prints the XML representation of the RVA state, which is an
	/// empty rva element.
	/// </summary>
	private void printXmlState(PrintWriter out) throws ConfigurationException {
		out.print("<rva />");
	}

	/// <summary>
	/// Prints an XML representation of the configuration of RVA.
	/// </summary>
	/// <remarks>
	/// Includes the running state, the export and import subjects, the
	/// connection parameters and the HTTP tunnel parameters.
	/// </remarks>
	private void printXmlConfiguration(PrintWriter out) throws ConfigurationException {
		// Builds the whole document in a buffer before printing it, so if any of the fetches below
		// throws midway, nothing partial reaches out.
		StringBuffer output = new StringBuffer();
		output.append("<rva-parameters in-state=\"");
		// This method makes five requests in all: state, export subjects, import subjects,
		// connection parameters and tunnel parameters. Both in-state and out-state come from this
		// single state read.
		boolean running = isRunning();
		output.append(running ? "running" : "idle");
		output.append("\" out-state=\"");
		output.append(running ? "running" : "idle");
		output.append("\">");

		int idx;
		String[] s;
		int size;
		s = getExportSubjects();
		// fetchSubjects can return null, which is treated as an empty list. Subjects are
		// HTML-encoded because they are placed inside attribute quotes.
		size = s != null ? s.length : 0;
		for (idx=0; idx<size; idx++) {
			output.append("<export subject=\"").append(HtmlCodec.htmlEncode(s[idx])).append("\" />");
		}

		s = getImportSubjects();
		size = s != null ? s.length : 0;
		for (idx=0; idx<size; idx++) {
			output.append("<import subject=\"").append(HtmlCodec.htmlEncode(s[idx])).append("\" />");
		}

		RvaNetworkParams networkParams = getNetworkParams();
		output.append("<connection-parameters listen-port=\"").append(networkParams.getListenPort());
		output.append("\" service=\"").append(networkParams.getService());
		output.append("\" network=\"").append(networkParams.getNetwork());
		output.append("\" daemon=\"").append(networkParams.getDaemon());
		output.append("\"/>");

		HttpTunnelParams tunnelParams = getHttpTunnelParams();
		output.append("<HTTP-tunnel enabled=\"").append(tunnelParams.isEnabled() ? "yes" : "no");
		output.append("\" tunnel-port=\"").append(tunnelParams.getPort());
		output.append("\" client-timeout=\"").append(tunnelParams.getClientTimeout());
		output.append("\" ping-interval=\"").append(tunnelParams.getPingInterval());
		output.append("\" max-client-queue=\"").append(tunnelParams.getMaxClientQueue());
		output.append("\" max-queue-size=\"").append(tunnelParams.getMaxQueueSize());
		output.append("\" active-flush=\"").append(tunnelParams.getActiveFlush());
		output.append("\" inactive-flush=\"").append(tunnelParams.getInactiveFlush());
		output.append("\" request-flush=\"").append(tunnelParams.getRequestFlush());
		output.append("\" max-proxy-buffer=\"").append(tunnelParams.getMaxProxyBuffer());
		output.append("\"/>");

		output.append("</rva-parameters>");
		out.print(output);
	}

	void printXml(PrintWriter out, boolean forConfiguration) throws ConfigurationException {
		if (forConfiguration)
			printXmlConfiguration(out);
		else
			printXmlState(out);
	}

	private String fetchState() throws ConfigurationException {
		PageParser parser = null;
		Map valueMap = null;
		try {
			// Matches the first pattern of the GET page and returns the "state" token of the first
			// match; a missing token yields null, which isRunning treats as not running.
			parser = parent.requestHandler.submitRequest("Change State (GET)", null);
			parser.nextPattern();
			valueMap = parser.retrieveNextTokens();
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
		return (String) valueMap.get("state");
	}

	private void storeState() throws ConfigurationException {
		try {
			PageParser parser = parent.requestHandler.submitRequest("Change State (POST)", null);
			// The POST carries no form data and toggles the state on the RVA side; checkForErrors
			// raises the page's error message if the page shows one.
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	private void storeAdministrator(String user, String password) throws ConfigurationException {
		Map formData = new HashMap();
		formData.put("user",   user);
		formData.put("pass1",  password);
		formData.put("pass2",  password);

		try {
			PageParser parser = parent.requestHandler.submitRequest("Security Configuration (POST)", formData);
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	private RvaNetworkParams fetchConnectionConfiguration() throws ConfigurationException {
		PageParser parser = null;
		Map valueMap = null;
		try {
			// The token values reach RvaNetworkParams as the raw strings read from the page, with
			// no conversion here.
			parser = parent.requestHandler.submitRequest("Connection Configuration (GET)", null);
			parser.nextPattern();
			valueMap = parser.retrieveNextTokens();
			return new RvaNetworkParams(
			            (String) valueMap.get("listenPort"),
			            (String) valueMap.get("servicePort"),
			            (String) valueMap.get("networkSpecification"),
			            (String) valueMap.get("daemonSpecification")
			            );
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	private void storeConnectionConfiguration(
		int listenPort,
		int servicePort,
		String networkSpec,
		String daemonSpec) throws ConfigurationException {

		Map formData = new HashMap();
		// Ports are sent as decimal strings, so a listenPort of 7600 becomes "7600"; the network
		// and daemon specs go through unchanged.
		formData.put("edit_listen",  String.valueOf(listenPort));
		formData.put("edit_service", String.valueOf(servicePort));
		formData.put("edit_network", networkSpec);
		formData.put("edit_daemon",  daemonSpec);

		try {
			PageParser parser = parent.requestHandler.submitRequest("Connection Configuration (POST)", formData);
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	private String[] fetchSubjects(int direction) throws ConfigurationException {
		PageParser parser = null;
		Map valueMap = null;
		try {
			parser = parent.requestHandler.submitRequest("Subjects Configuration (GET)", null);

			// The subjects page holds the import list under the first pattern and the export list
			// under the second. An export fetch must therefore call nextPattern twice to skip past
			// the import rows.
			parser.nextPattern();
			// IMPORT is tested first, so a direction with both bits returns only imports; a
			// direction with neither bit falls through to return null.
			if ((direction & IMPORT)!=0) {
				valueMap = null;
				LinkedList l = new LinkedList();
				// retrieveNextTokens returns one map per row until null ends the list; an empty
				// list yields a zero-length array, not null.
				while ((valueMap = parser.retrieveNextTokens())!=null)
					l.add((String) valueMap.get("importedSubject"));
				return (String[]) l.toArray(new String[0]);
			}

			parser.nextPattern();
			if ((direction & EXPORT)!=0) {
				valueMap = null;
				LinkedList l = new LinkedList();
				while ((valueMap = parser.retrieveNextTokens())!=null)
					l.add((String) valueMap.get("exportedSubject"));
				return (String[]) l.toArray(new String[0]);
			}
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
		return null;
	}

	private void storeSubject(
		Object subject,
		int direction) throws ConfigurationException {

		Map formData = new HashMap();
		formData.put("subject", subject);

		// Puts only one submit-button name in the form, chosen by the bits that are set: 3 sends
		// add_exchange, 1 sends add_import, 2 sends add_export, and 0 sends the subject alone.
		if (((direction & IMPORT)!=0) && ((direction & EXPORT)!=0)) formData.put("add_exchange", "Add for Import and Export");
		else if ((direction & IMPORT)!=0)                           formData.put("add_import",   "Add for Import Only");
		else if ((direction & EXPORT)!=0)                           formData.put("add_export",   "Add for Export Only");

		try {
			PageParser parser = parent.requestHandler.submitRequest("Subjects Configuration (POST)", formData);
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	private void deleteSubject(
		String subject,
		int direction) throws ConfigurationException {
		// Wraps a single subject in an array so that one removal and many removals share the same
		// REMOVE request.
		deleteSubjects(new String[] { subject }, direction);
	}

	private void deleteSubjects(
		String[] subjects,
		int direction) throws ConfigurationException {

		LinkedList importSubjects = null;
		LinkedList exportSubjects = null;

		Map formData = new HashMap();
		// Copies the subjects into one or both lists, stored under removei for imports and removee
		// for exports; direction 3 puts every subject in both lists.
		if (((direction & IMPORT)!=0) && ((direction & EXPORT)!=0)) {
			importSubjects = new LinkedList();
			exportSubjects = new LinkedList();
			for (int idx=0, size=subjects.length; idx<size; idx++) {
				importSubjects.add(subjects[idx]);
				exportSubjects.add(subjects[idx]);
			}
		}
		else if ((direction & IMPORT)!=0) {
			importSubjects = new LinkedList();
			for (int idx=0, size=subjects.length; idx<size; idx++)
				importSubjects.add(subjects[idx]);
		}
		else if ((direction & EXPORT)!=0) {
			exportSubjects = new LinkedList();
			for (int idx=0, size=subjects.length; idx<size; idx++)
				exportSubjects.add(subjects[idx]);
		}

		// An empty array or a zero direction leaves both keys out, yet the request with the remove
		// button is still sent.
		if (importSubjects!=null && importSubjects.size()>0) formData.put("removei", importSubjects);
		if (exportSubjects!=null && exportSubjects.size()>0) formData.put("removee", exportSubjects);

		formData.put("remove", "Remove Marked Items");

		try {
			PageParser parser = parent.requestHandler.submitRequest("Subjects Configuration (REMOVE)", formData);
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	/**
	 * Throws a ConfigurationException if a value from the page cannot be parsed as a number.
	 */
	private HttpTunnelParams fetchHttpTunnelParams() throws ConfigurationException {
		PageParser parser = null;
		Map valueMap = null;
		HttpTunnelParams tunnelParams = null;
		try {
			// Takes the first match of the tunnel page and passes its ten string tokens to
			// HttpTunnelParams in constructor order.
			parser = parent.requestHandler.submitRequest("HTTP Tunnel Configuration (GET)", null);
			parser.nextPattern();
			valueMap = parser.retrieveNextTokens();
			tunnelParams = new HttpTunnelParams(
				(String) valueMap.get("httpTunnelingStatus"),
				(String) valueMap.get("tunnelPort"),
				(String) valueMap.get("clientTimeout"),
				(String) valueMap.get("pingInterval"),
				(String) valueMap.get("maxClientQueue"),
				(String) valueMap.get("maxQueueSize"),
				(String) valueMap.get("activeFlush"),
				(String) valueMap.get("inactiveFlush"),
				(String) valueMap.get("requestFlush"),
				(String) valueMap.get("maxProxyBuffer")
			);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
		catch (NumberFormatException e) {
			throw new ConfigurationException("Invalid HTTP tunnel parameter: " + e.getMessage());
		}

		return tunnelParams;
	}

	private void storeHttpTunnelParameters(
		boolean enable,
		int port,
		int clientExpire,
		int pingInterval,
		int clientMaxQueueSize,
		int clientMaxQueueBytes,
		int directFlushInterval,
		int inactiveFlushInterval,
		int tunnelFlushInterval,
		int tunnelBufferSize) throws ConfigurationException {

		HashMap formData = new HashMap();
		// enable_tunnel is added only when enabling, so a disabled tunnel is sent as an absent key
		// rather than as a false value.
		if (enable) formData.put("enable_tunnel", "enable");
		// Each number is sent as a decimal string; clientExpire maps to edit_timeout and
		// tunnelBufferSize to edit_maxproxy, following the signature order.
		formData.put("edit_port",      String.valueOf(port));
		formData.put("edit_timeout",   String.valueOf(clientExpire));
		formData.put("edit_ping",      String.valueOf(pingInterval));
		formData.put("edit_maxmsgs",   String.valueOf(clientMaxQueueSize));
		formData.put("edit_maxsize",   String.valueOf(clientMaxQueueBytes));
		formData.put("edit_aflush",    String.valueOf(directFlushInterval));
		formData.put("edit_iflush",    String.valueOf(inactiveFlushInterval));
		formData.put("edit_fflush",    String.valueOf(tunnelFlushInterval));
		formData.put("edit_maxproxy",  String.valueOf(tunnelBufferSize));
		try {
			PageParser parser = parent.requestHandler.submitRequest("HTTP Tunnel Configuration (POST)", formData);
			checkForErrors(parser);
		}
		catch (ConfigurationException e) {
			debug(e);
			throw e;
		}
	}

	/**
	 * Called after each request that changes something: any token map from the page's next pattern
	 * is taken as an error. HTML tags are stripped from errorText, so "<b>Bad</b> port" becomes
	 * "Bad port", and the result is joined as "errorTitle: text". A missing errorText leaves only
	 * the title followed by ": ".
	 */
	static void checkForErrors(PageParser parser) throws ConfigurationException {
		Map pageValueMap = null;
		parser.nextPattern();
		if ((pageValueMap = parser.retrieveNextTokens())!=null) {
			String errorText = "";
			if (pageValueMap.get("errorText")!=null)
				errorText = RegexpWrapper.replaceAll((String) pageValueMap.get("errorText"), "<[^>]+>", "");
			throw new ConfigurationException((String) pageValueMap.get("errorTitle") + ": " + errorText);
		}
	}
}
