/*
 * Loads an access list from a file or URL into per-user allow and deny tables, then answers
 * whether a user may run a microagent method on a node. The constructor reads every line first,
 * skipping blank and '#' lines and handing a <LogService> line to parseLogParameters, then splits
 * each remaining record into user, node, microagent and method groups, where a leading '!' marks a
 * deny. Each SecurityUser holds two three-level Hashtables, AccessNode to microagent to method,
 * which isAuthorized probes through isAllowed and then isDenied. The constructor must complete
 * before isAuthorized or the log getters are used.
 */
package COM.TIBCO.hawk.security.util;

import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AccessControl class controls user access.
 */
public class AccessControl {

	public static String CNAME = AccessControl.class.getName();

	/**
	 * Turns true only when a <LogService> line is read while DEBUG logging is on, so records read
	 * before that line are never debug-logged.
	 */
	private boolean isDebug = false;

	/**
	 * Maps the uppercased user name, or the literal "*" entry, to its SecurityUser; filled once by
	 * the constructor.
	 */
	private Hashtable accessList = null;
	
	/**
	 * Stays null, and the two limits below stay -1, unless a <LogService> line sets them.
	 */
	private String logDir = null;
	private int logMaxNum = -1;
	private long logMaxSize = -1;

	/**
	 * Constructor
	 * 
	 * @param fileOrUrl
	 *            access list URL
	 * @param isUrl
	 *            is fileOrUrl a file or a URL
	 * @param isAgentOnly
	 *            check access for microagent level (all methods)
	 */
	public AccessControl(String fileOrUrl, boolean isUrl, boolean isAgentOnly)
			throws IOException, FileNotFoundException {
		// All lines are collected first so the reader is closed in the finally block before any
		// parsing starts.
		Vector records = new Vector();
		BufferedReader reader = null;

		// Read from the trusted file/url
		try {

			if (isUrl) {
				URL url = new URL(fileOrUrl);
				URLConnection con = url.openConnection();
				reader = new BufferedReader(new InputStreamReader(con
						.getInputStream()));

			} else {
				reader = new BufferedReader(new FileReader(new File(fileOrUrl)));
			}
			String line;
			while ((line = reader.readLine()) != null) {
				// Check for blank line
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}

				// Check for comment line
				if (line.charAt(0) == '#') {
					continue;
				}
				
				// The DEBUG check has to run before parseLogParameters so that its own debug
				// message is emitted; the line is consumed here and never becomes an access
				// record.
				if ((line.charAt(0) == '<') && (line.startsWith("<LogService>"))) {
					if(Log.isOn(Log.DEBUG)) {
						isDebug = true;
					}
					parseLogParameters(line);
					continue;
				}
								
				records.addElement(line);
				if (isDebug){
					Log.debug(CNAME, MsgId.MSG_ID_05,line);
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		// Parse records and store in hashtable
		accessList = new Hashtable();

		// Start parsing each record
		Enumeration e = records.elements();
		while (e.hasMoreElements()) {
			boolean isRestriction = false;
			String record = (String) e.nextElement();

			// The '!' is stripped so the tokenizer sees the user name first; for example "!bob
			// host1 Self getInfo" becomes a deny of getInfo for BOB.
			if (record.startsWith("!")) {
				// This is an access denial statement
				isRestriction = true;
				record = record.substring(1);
			}

			// Parse the record
			StringTokenizer recordTokenizer = new StringTokenizer(new String(
					record), "\t ");
			// A single record may hold several groups in a row; each pass consumes one
			// user/node/microagent/method group, or only user and node when isAgentOnly is set.
			while (recordTokenizer.hasMoreTokens()) {
				String username = null;
				String node = null;
				String microagent = null;
				String method = null;

				// If the record ends partway through a group, the catch below keeps the parts
				// already read, leaves the rest null, and still stores the group; "bob host1"
				// stores an empty microagent table for host1, which isAllowed reads as every
				// microagent.
				try {
					// Get username
					username = recordTokenizer.nextToken();
					if (username.startsWith("\"")) {
						// A quoted value is rebuilt by joining later tokens with one space until a
						// token ends in a quote; the length check keeps a lone '"' token, which
						// both starts and ends with a quote, from closing at once. For example
						// `"John Smith"` arrives as `"John` and `Smith"` and becomes John Smith.
						while ((username.length() == 1 || !username.endsWith("\"")) && recordTokenizer.hasMoreTokens()) {
							username += " " + recordTokenizer.nextToken();
							if (username.endsWith("\"")) {
								break;
							}
						}

						// When the record runs out before a closing quote, the error is logged and
						// the break leaves the whole token loop, so this group and the rest of the
						// record are not stored.
						if (!username.startsWith("\"")
								|| !username.endsWith("\"")) {
							Log.error(CNAME, MsgId.MSG_ID_01,
									"Syntax error (" + username + ")");
							break;
						}

						// Remove beginning and ending quotes
						username = username.substring(1, username.length() - 1);
					}
					if (isDebug) {
						Log.debug(CNAME, MsgId.MSG_ID_06,"Username= " + username.toUpperCase());
					}
				

				// Get node name
				node = recordTokenizer.nextToken();
				// Unlike the other fields, the node is joined only when its first token lacks a
				// closing quote; quoted node names such as "agent1 dns2 domain1" carry spaces that
				// AccessNode later splits into parts.
				if (node.startsWith("\"") && !node.endsWith("\"")) {
					while (recordTokenizer.hasMoreTokens()) {
						node += " " + recordTokenizer.nextToken();
						if (node.endsWith("\"")) {
							break;
						}
					}

					if (!node.startsWith("\"") || !node.endsWith("\"")) {
						Log.error(CNAME, MsgId.MSG_ID_02,
								"Syntax error (" + node + ")");
						break;
					}
				}

				if (node.startsWith("\"")) {
					node = node.substring(1, node.length() - 1);
				}
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_07, "Node= " + node);
				}
				
				// In agent-only mode every group is user and node only; the stored "*" method then
				// matches a request for method "*" or any method whose type is HsOperation.INFO.
				if (isAgentOnly) {
					microagent = "*";
					method = "*";
				} else {
					// Get microagent
					microagent = recordTokenizer.nextToken();
					if (microagent.startsWith("\"")) {
						while ((microagent.length() == 1 || !microagent.endsWith("\"")) && recordTokenizer.hasMoreTokens()) {
							microagent += " " + recordTokenizer.nextToken();
							if (microagent.endsWith("\"")) {
								break;
							}
						}

						if (!microagent.startsWith("\"")
								|| !microagent.endsWith("\"")) {
							Log.error(CNAME, MsgId.MSG_ID_03,
									"Syntax error (" + microagent + ")");
							break;
						}

						microagent = microagent.substring(1, microagent
								.length() - 1);
					}

					// Get method
					method = recordTokenizer.nextToken();
					if (method.startsWith("\"")) {
						while ((method.length() == 1 || !method.endsWith("\"")) && recordTokenizer.hasMoreTokens()) {
							method += " " + recordTokenizer.nextToken();
							if (method.endsWith("\"")) {
								break;
							}
						}

						if (!method.startsWith("\"") || !method.endsWith("\"")) {
							Log.error(CNAME, MsgId.MSG_ID_04,
									"Syntax error (" + method + ")");
							break;
						}
						method = method.substring(1, method.length() - 1);
					}
				}
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_08,"Microagent= " + microagent);
				}
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_09, "Method= " + method);
				}
				} catch (NoSuchElementException nsee) {
					if (isDebug) {
						Log.debug(CNAME, MsgId.MSG_ID_10, nsee.toString());
					}
				}
				
				// Check to see if username already exists in hashtable
				SecurityUser user = null;
				// Keys are uppercased, so user lookups ignore case, and several records for the
				// same user merge into one SecurityUser.
				if ((user = (SecurityUser) accessList.get(username.toUpperCase())) == null) {
					user = new SecurityUser();
					accessList.put(username.toUpperCase(), user);
				}

				// Enter access rights to user
				if (isRestriction) {
					user.deny(node, microagent, method);
				} else {
					user.allow(node, microagent, method);
				}
			}

			record = null;
		}
	}

	/**
	 * Checks that the user is authorized to execute the method.
	 * 
	 * @param username
	 *            username being authenticated
	 * @param groupOperation
	 *            true if using group operation
	 * @param microagent
	 *            microagent name
	 * @param method
	 *            method name
	 * @param nodename
	 *            agent name
	 * @param type
	 *            agent type
	 */
	public boolean isAuthorized(String username, boolean groupOperation,
			String microagent, String method, String nodename, int type) {
		if (isDebug) {
			Log.debug(CNAME, MsgId.MSG_ID_11, "isAuthorized(" + username.toUpperCase() + "," + ((groupOperation) ? "true"
							: "false")
					+ "," + microagent + "," + method + "," + nodename + ","
					+ type + ")");
		}
		// Look up user
		SecurityUser user = null;
		// An unlisted user falls back to the "*" entry; with neither present the request is
		// refused.
		if ((user = (SecurityUser) accessList.get(username.toUpperCase())) == null) {
			if ((user = (SecurityUser) accessList.get("*")) == null) {
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_12,"User not in access list. Request denied");
				}
				return false;
			}
		}

		// Check if user is null
		if (user.allow == null) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_13,"Invalid user. Request denied");
			}
			return false;
		}

		// Check if user is allowed access to all nodes
		if (user.allow != null && user.allow.isEmpty() && (user.deny == null || user.deny.isEmpty())) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_14,"Superuser. Request approved");
			}
			return true;
		}
			
		// Look up node data
		AccessNode accessAllow = new AccessNode(nodename);
		// The requested node is split into agent, dns and domain, and seven keys are tried in
		// order: each single part, each pair, then the full triple. The first key found wins, and
		// because AccessNode treats null parts as significant, a rule "agent1" matches only the
		// agent-only probe.
		AccessNode accessAllow1 = new AccessNode(accessAllow.agent, null, null);
		AccessNode accessAllow2 = new AccessNode(null, accessAllow.dns, null);
		AccessNode accessAllow3 = new AccessNode(null, null, accessAllow.domain);
		AccessNode accessAllow4 = new AccessNode(accessAllow.agent, accessAllow.dns, null);
		AccessNode accessAllow5 = new AccessNode(accessAllow.agent, null, accessAllow.domain);
		AccessNode accessAllow6 = new AccessNode(null, accessAllow.dns, accessAllow.domain);

		Hashtable allowTableNode = null;
		boolean nodeAllow = true;
		if ((allowTableNode = (Hashtable) user.allow.get(accessAllow1)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow2)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow3)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow4)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow5)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow6)) == null
				&& (allowTableNode = (Hashtable) user.allow.get(accessAllow)) == null) {
			allowTableNode = null;
		}
		
		// A bare "*" rule is tried first, then node patterns with "*" standing for parts; for
		// "agent1 dns2 domain1" these run from "* dns2 domain1" through "* * *".
		Hashtable allowTableWild = (Hashtable) user.allow.get(new AccessNode("*"));
		String[] wildcardNodeStr = {
				"* " + accessAllow.dns + " " + accessAllow.domain, 
				accessAllow.agent + " " + "* " + accessAllow.domain,
				accessAllow.agent + " " + accessAllow.dns + " *",
				"* * " + accessAllow.domain,
				"* " + accessAllow.dns + " *",
				accessAllow.agent + " " + "* *",
				"* * *" 
			};
		
		// The null check before each lookup stops the search at the first pattern found.
		for (String nodeNameStr : wildcardNodeStr) {
			if (allowTableWild != null) {
				break;
			} else {
				allowTableWild = (Hashtable) user.allow.get(new AccessNode(nodeNameStr));
			}
		}
		
		// Same search as the wildcard one, using "+" rules, which decide group operations.
		Hashtable allowTableGroup = (Hashtable) user.allow.get(new AccessNode("+"));
		String[] wildcardPlusNodeStr = {
				"+ " + accessAllow.dns + " " + accessAllow.domain, 
				accessAllow.agent + " " + "+ " + accessAllow.domain,
				accessAllow.agent + " " + accessAllow.dns + " +",
				"+ + " + accessAllow.domain,
				"+ " + accessAllow.dns + " +",
				accessAllow.agent + " " + "+ +",
				"+ + +" 
			};
		
		for (String nodeNameStr : wildcardPlusNodeStr) {
			if (allowTableGroup != null) {
				break;
			} else {
				allowTableGroup = (Hashtable) user.allow.get(new AccessNode(nodeNameStr));
			}
		}
		
		// The three tables are judged independently; isAllowed returns false for a table that was
		// not found.
		nodeAllow = isAllowed(allowTableNode, microagent, method, type);
		boolean wildAllow = isAllowed(allowTableWild, microagent, method, type);
		boolean groupAllow = isAllowed(allowTableGroup, microagent, method, type);
				
		//Debugging info.
		boolean explicitNodeAllow = false;
		boolean explicitWildAllow = false;
		boolean explicitGroupAllow = false;
		if (allowTableNode != null && nodeAllow) {
					explicitNodeAllow = true;
		}
		
		if (allowTableWild != null && wildAllow) {
					explicitWildAllow = true;
		}
		
		if ((allowTableGroup != null) && groupAllow) {
					explicitGroupAllow = true;
		}
		
		boolean implicitNodeAllow = false;
		boolean implicitWildAllow = false;
		boolean implicitGroupAllow = false;
		// The implicit flags can be true only for a user with no allow nodes but some deny rules,
		// since the empty-allow case without deny rules already returned above; such a user may do
		// anything not denied.
		if (allowTableNode == null && user.allow.isEmpty()) {
					implicitNodeAllow = true;
		}
		
		if (allowTableWild == null && user.allow.isEmpty()) {
					implicitWildAllow = true;
		}
		
		if (allowTableGroup == null && user.allow.isEmpty()) {
					implicitGroupAllow = true;
		}
		
		if (isDebug) {
			if (explicitNodeAllow){
				Log.debug(CNAME, MsgId.MSG_ID_15,"Explicit Node Allowed");
			}
			if (explicitWildAllow){
				Log.debug(CNAME, MsgId.MSG_ID_16,"Explicit Wild Allowed");
			}
			if (explicitGroupAllow){
				Log.debug(CNAME, MsgId.MSG_ID_17,"Explicit Group Allowed");
			}
			if (implicitNodeAllow){
				Log.debug(CNAME, MsgId.MSG_ID_18,"Implicit Node Allowed");
			}
			if (implicitWildAllow){
				Log.debug(CNAME, MsgId.MSG_ID_19,"Implicit Wild Allowed");
			}
			if (implicitGroupAllow){
				Log.debug(CNAME, MsgId.MSG_ID_20,"Implicit Group Allowed");
			}
		}
		
		// Check if this is a group operation
		if (groupOperation && !explicitGroupAllow && !implicitGroupAllow) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_21,"Group operation not allowed");
			}
			
			// Check to see if a direct operation on this node is permissible; if so, the deny
			// rules below still apply
			if(!explicitNodeAllow){
				return false;
			}
		}

		//Check if current group/node has been allowed
		if ((!explicitGroupAllow && !implicitGroupAllow) && (!explicitWildAllow && !implicitWildAllow) && (!explicitNodeAllow && !implicitNodeAllow)){
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_22,"Operation not allowed");
			}
			return false;
		}
		
		
		// Check if no redact access list are specified, the request should have implicitly succeded if it reached this point 
		if (user.deny == null) {
			return true;
		}
		
		
		// If we're here, the user is allowed to use this method. But we have to
		// make sure that this requested operation is not being restricted to
		// this node.
								
		// Look up node data
		AccessNode accessDeny = new AccessNode(nodename);
		// Same seven probe keys as for allow, now searched in the deny table.
		AccessNode accessDeny1 = new AccessNode(accessDeny.agent, null, null);
		AccessNode accessDeny2 = new AccessNode(null, accessDeny.dns, null);
		AccessNode accessDeny3 = new AccessNode(null, null, accessDeny.domain);
		AccessNode accessDeny4 = new AccessNode(accessDeny.agent, accessDeny.dns, null);
		AccessNode accessDeny5 = new AccessNode(accessDeny.agent, null, accessDeny.domain);
		AccessNode accessDeny6 = new AccessNode(null, accessDeny.dns, accessDeny.domain);



		Hashtable denyTableNode = null;
		boolean nodeDeny = true;
		if ((denyTableNode = (Hashtable) user.deny.get(accessDeny1)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny2)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny3)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny4)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny5)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny6)) == null
				&& (denyTableNode = (Hashtable) user.deny.get(accessDeny)) == null) {
			denyTableNode = null;
		}
		

		Hashtable denyTableWild = (Hashtable) user.deny.get(new AccessNode("*"));
		// The wildcard and group pattern strings depend only on nodename, so the ones built for
		// the allow side are reused.
		for (String nodeNameStr : wildcardNodeStr) {
			if (denyTableWild != null) {
				break;
			} else {
				denyTableWild = (Hashtable) user.deny.get(new AccessNode(nodeNameStr));
			}
		}
		
		Hashtable denyTableGroup = (Hashtable) user.deny.get(new AccessNode("+"));
		for (String nodeNameStr : wildcardPlusNodeStr) {
			if (denyTableGroup != null) {
				break;
			} else {
				denyTableGroup = (Hashtable) user.deny.get(new AccessNode(nodeNameStr));
			}
		}
		
		// Get decisions from three tables
		nodeDeny = isDenied(denyTableNode, microagent, method, type);
		boolean wildDeny = isDenied(denyTableWild, microagent, method, type);
		boolean groupDeny = isDenied(denyTableGroup, microagent, method, type);
		
		//Debugging info
		boolean explicitNodeDeny = false;
		boolean explicitWildDeny = false;
		boolean explicitGroupDeny = false;
		if ( denyTableNode != null && nodeDeny) {
					explicitNodeDeny = true;
		}
		
		if (denyTableWild != null && wildDeny) {
					explicitWildDeny = true;
		}
		
		if (denyTableGroup != null && groupDeny) {
					explicitGroupDeny = true;
		}
		
		//Since there's no deny table, the deny is implicit; This request has implicitly NOT succeeded
		boolean implicitNodeDeny = false;
		boolean implicitWildDeny = false;
		boolean implicitGroupDeny = false;
		// The deny table is present but empty only when a deny record names just the user, such as
		// "!bob"; all three implicit flags are then set and every request for that user is
		// refused.
		if (denyTableNode == null && user.deny.isEmpty()) {
					implicitNodeDeny = true;
		}
		
		if (denyTableWild == null && user.deny.isEmpty()) {
					implicitWildDeny = true;
		}
		
		if (denyTableGroup == null && user.deny.isEmpty()) {
					implicitGroupDeny = true;
		}
		
		if (isDebug) {
			if (explicitNodeDeny){
					Log.debug(CNAME, MsgId.MSG_ID_23,"Explicit Node Denied");
			}
			if (explicitWildDeny){
					Log.debug(CNAME, MsgId.MSG_ID_24,"Explicit Wild Denied");
			}
			if (explicitGroupDeny){
					Log.debug(CNAME, MsgId.MSG_ID_25,"Explicit Group Denied");
			}
			
			if (implicitNodeDeny){
					Log.debug(CNAME, MsgId.MSG_ID_26,"Implicit Node Denied");
			}
			if (implicitWildDeny){
					Log.debug(CNAME, MsgId.MSG_ID_27,"Implicit Wild Denied");
			}
			
			if (implicitGroupDeny){
					Log.debug(CNAME, MsgId.MSG_ID_28,"Implicit Group Denied");
			}
		}

		// If this is a group operation, check that thre's not
		// a deny statement for the group
		if (groupOperation && (explicitGroupDeny || implicitGroupDeny)) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_29,"Group operation denied");
			}

			return false;
		}

		// If any one table indicates this request should be denied, deny the
		// access (even if the other tables say otherwise!)
		if ((explicitWildDeny || implicitWildDeny) || (explicitNodeDeny || implicitNodeDeny)) {
		
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_30,"Operation denied");
			}

			return false;
		}

		// If we're here, nobody told us we couldn't do this request! Huzzah!
		return true;
	}

	/**
	 * Checks if microagent/method is allowed.
	 * 
	 * @param microTable
	 *            microagent table
	 * @param microagent
	 *            microagent name
	 * @param method
	 *            method name
	 * @param type
	 *            agent type
	 * @return true if allowed, false if not
	 */
	private boolean isAllowed(Hashtable microTable, String microagent,
			String method, int type) {
		if (isDebug) {
			Log.debug(CNAME, MsgId.MSG_ID_31,"Invoked isAllowed() MicroAgent=" + microagent + " Method=" + method
					+ " Type=" + type + " MicroTable =" + microTable);
		}

		// Check if microTable is null
		if (microTable == null) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_31,"Request not allowed.");
			}
			return false;
		}

		// Check if user is allowed access to all microagents
		if (microTable.isEmpty()) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_31,"All microagents accessible on node. Request granted.");
			}
			return true;
		}

		// Look up microagent
		Hashtable methodTable = null;

		// The exact microagent entry is used when present; the "*" entry is consulted only when it
		// is missing.
		if (((methodTable = (Hashtable) microTable.get(microagent)) != null || (methodTable = (Hashtable) microTable
				.get("*")) != null)) {	
		
			// Check if user is allowed access to all methods on microagent
			if (methodTable.isEmpty()) {
				if (isDebug) {
					Log
							.debug(CNAME, MsgId.MSG_ID_32,"All methods accessible on microagent. Request granted");
				}
				return true;
			}
		
			// Check if user is allowed to execute the specified method
			if (methodTable.get(method) != null || methodTable.get("+") != null) {
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_33,"Method allowed on this node. Request approved");
				}
				return true;
			} else if (methodTable.get("*") != null && type == HsOperation.INFO) {
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_34,"  Method allowed on this node. Request approved");
				}
				return true;
			}
		}
		
		
		// Access not granted
		return false;
	}

	/**
	 * Checks if microagent/method is restricted.
	 * 
	 * @param microTable
	 *            microagent table
	 * @param microagent
	 *            microagent name
	 * @param method
	 *            method name
	 * @param type
	 *            agent type
	 * @return true if restricted, false if not
	 */
	private boolean isDenied(Hashtable microTable, String microagent,
			String method, int type) {
		if (isDebug) {
			Log.debug(CNAME, MsgId.MSG_ID_31,"Invoked isDenied() MicroAgent=" + microagent + " Method=" + method
					+ " Type=" + type + " MicroTable =" + microTable);
		}

		// Check if microTable is null
		if (microTable == null) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_35,"Not denied.");
			}
			return false;
		}

		// Check if user is denied access to all microagents
		if (microTable.isEmpty()) {
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_35,"All microagents restricted on node. Request denied");
			}
			return true;
		}

		// Look up microagent
		Hashtable methodTable = null;

		// The exact microagent entry takes precedence, with the "*" entry used only when it is
		// missing.
		if (((methodTable = (Hashtable) microTable.get(microagent)) != null || (methodTable = (Hashtable) microTable
				.get("*")) != null)) {
			
			// Check if user is denied access to all methods on microagent
			if (methodTable.isEmpty()) {
				if (isDebug) {
					Log
							.debug(CNAME, MsgId.MSG_ID_36,"All methods restricted on microagent. Request denied");
				}
				return true;
			}
	
			// Check if user is restricted to execute the specified method
			if (methodTable.get(method) != null || methodTable.get("+") != null) {
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_37,"Method restricted on this node. Request denied");
				}
				return true;
			} else if (methodTable.get("*") != null && type == HsOperation.INFO) {
				if (isDebug) {
					Log.debug(CNAME, MsgId.MSG_ID_38,"  Method restricted on this node. Request denied");
				}
				return true;
			}
		}
		
		// Execution not restricted for this node
		return false;
	}

	/**
	 * Class SecurityUser is used to store allow/deny data for a user.
	 */
	private class SecurityUser {

		/**
		 * Allowed nodes, mapped to their microagent tables
		 */
		public Hashtable allow = null;

		/**
		 * Denied nodes, mapped to their microagent tables
		 */
		public Hashtable deny = null;

		/**
		 * Constructor
		 */
		public SecurityUser() {
			allow = null;
			deny = null;
		}

		/**
		 * Code to authorize user
		 * 
		 * @param node
		 *            node name
		 * @param microagent
		 *            microagent name
		 * @param method
		 *            method name
		 */
		public void allow(String node, String microagent, String method) {
			// The table is created even when node is null, which is how a user-only record yields
			// an empty allow table.
			if (allow == null) {
				allow = new Hashtable();
			}

			Hashtable microTable;
			Hashtable methodTable;
			// The path is built only down to the first null argument, leaving an empty table at
			// that level that the checks read as everything below it; allow("host1", null, null)
			// yields {host1: {}}.
			if (node != null) {
				AccessNode accessNode = new AccessNode(node);
				if ((microTable = (Hashtable) allow.get(accessNode)) == null) {
					microTable = new Hashtable();
					allow.put(accessNode, microTable);
				}

				if (microagent != null) {
					if ((methodTable = (Hashtable) microTable.get(microagent)) == null) {
						methodTable = new Hashtable();
						microTable.put(microagent, methodTable);
					}

					if (method != null) {
						if (methodTable.get(method) == null) {
							// Only the presence of the method key is checked later; duplicates are
							// ignored.
							methodTable.put(method, method);
						}
					}
				}
			}
		}

		/**
		 * Code to deny user
		 * 
		 * @param node
		 *            node name
		 * @param microagent
		 *            microagent name
		 * @param method
		 *            method name
		 */
		public void deny(String node, String microagent, String method) {
			// Same construction as allow(), applied to the deny table.
			if (deny == null) {
				deny = new Hashtable();
			}

			Hashtable microTable;
			Hashtable methodTable;
			if (node != null) {
				AccessNode accessNode = new AccessNode(node);
				if ((microTable = (Hashtable) deny.get(accessNode)) == null) {
					microTable = new Hashtable();
					deny.put(accessNode, microTable);
				}

				if (microagent != null) {
					if ((methodTable = (Hashtable) microTable.get(microagent)) == null) {
						methodTable = new Hashtable();
						microTable.put(microagent, methodTable);
					}

					if (method != null) {
						if (methodTable.get(method) == null) {
							methodTable.put(method, method);
						}
					}
				}
			}
		}

		/**
		 * toString()
		 */
		@Override
		public String toString() {
			return "SecurityUser [allow=" + allow + ", deny=" + deny + "]";
		}

	}
	
	/**
	 * A node name split into up to three parts, with equals and hashCode defined so that it can
	 * serve as a Hashtable key.
	 */
	protected class AccessNode {
		private String agent;
		private String dns;
		private String domain;
		
		public AccessNode(String nodeName) {
			// The name is split on ':' when it has one, otherwise on single spaces;
			// "agent1:dns2:domain1" gives all three parts, a two-part name leaves domain null, and
			// "host1" or "*" sets only agent.
			if(nodeName.contains(":") || nodeName.contains(" ")){
				String[] tokens = new String[3];
				tokens = nodeName.split(nodeName.contains(":") ? ":" : " ");
				
				this.agent = tokens[0] != null ? tokens[0].trim() : null;
				this.dns = tokens[1] != null ? tokens[1].trim() : null;
				if (tokens.length > 2) {
					this.domain = tokens[2] != null ? tokens[2].trim() : null;
				}
			} else {
				this.agent = nodeName.trim();
			}
			if (isDebug) {
				Log.debug(CNAME, MsgId.MSG_ID_39,"AccessNode, Agent = " + this.agent + " DNS = " + this.dns + " Domain = " + this.domain);
			}
		}
		
		/**
		 * Used for the partial probe keys, where a null part means that part is absent from the
		 * rule.
		 */
		public AccessNode(String agent, String dns, String domain) {
			this.agent = agent;
			this.dns = dns;
			this.domain = domain;
		}
		
		
		@Override
		public boolean equals(Object node) {
			AccessNode accessNode = (AccessNode) node;
			
			if ((this.agent != null && accessNode.agent == null) ||
					(this.agent == null && accessNode.agent != null)){
				return false;
			} else if((this.agent != null && accessNode.agent != null) && !this.agent.equals(accessNode.agent)){
				Log.debug(CNAME, MsgId.MSG_ID_42,"equals(agent) test failed");
				return false;
			}
			
			if ((this.dns != null && accessNode.dns == null) ||
					(this.dns == null && accessNode.dns != null)){
				return false;
			} else if ((this.dns != null && accessNode.dns != null) && !this.dns.equals(accessNode.dns)) {
				Log.debug(CNAME, MsgId.MSG_ID_43,"equals(dns) test failed");
				return false;
			}
			
			if ((this.domain != null && accessNode.domain == null) ||
					(this.domain == null && accessNode.domain != null)){
				return false;
			} else if ((this.domain != null && accessNode.domain != null) && !this.domain.equals(accessNode.domain)) {
				Log.debug(CNAME, MsgId.MSG_ID_44,"equals(domain) test failed");
				return false;
			}
			
			return true;
		}
		
		@Override
		public int hashCode() {
			int agentHash = 0;
			int dnsHash = 0;
			int domainHash = 0;
			
			if (this.agent != null) {
				agentHash = this.agent.hashCode();
			}
			if (this.dns != null) {
				dnsHash = this.dns.hashCode();
			}
			if (this.domain != null) {
				domainHash = this.domain.hashCode();
			}
			
			return agentHash + dnsHash + domainHash;
		}
		
		

		/**
		 * toString()
		 */
		@Override
		public String toString() {
			return "AccessNode [agent=" + agent + ", dns=" + dns + ", domain="
					+ domain + "]";
		}
	}


	/**
	 * Reads the <LogService> line on single spaces, skips the tag, and acts on -log_dir,
	 * -log_max_size and -log_max_num, ignoring any other token.
	 */
	public void parseLogParameters (String args) {
		if(isDebug){
			Log.debug(CNAME, MsgId.MSG_ID_46, "Parsing log parameters = " + args);
		}
		
		StringTokenizer st = new StringTokenizer(args," ");
		st.nextToken(); // skip the tag name, e.g. <LogService>
		while (st.hasMoreTokens()) {
			String argKey = st.nextToken();

			if (argKey.equals("-log_dir")) {
				if (st.hasMoreTokens()) {
					argKey = st.nextToken();
				}
				
				// A quoted directory is taken from the raw text rather than from tokens. For
				// `<LogService> -log_dir "my logs" -log_max_num 5`, j is 9 and k is 7, giving "my
				// logs", and args is cut 18 characters past -log_dir, right after the closing
				// quote, before the tokenizer restarts.
				if (argKey.startsWith("\"")) {
					argKey = argKey.substring(1);
					
					int i = args.indexOf("-log_dir");
					String l = args.substring(i);
					
					int j = l.indexOf("\"");
					l = l.substring(j+1);
					int k = l.indexOf("\"");
					
					if (k != -1) {
						l = l.substring(0, k);
					} else {
						k = l.length()-1;
					}
					argKey = l;
					
					args = args.substring(i+j+k+2);
					st = new StringTokenizer(args," ");
					
				}
				
				boolean exist = false;
				try {
					File logFileDir = new File(argKey);
					
					// A directory that does not exist as given is retried under the hawk.hawk_root
					// system property; logDir is set only when one of the two exists, otherwise an
					// error is logged.
					if (logFileDir.exists()) {
						exist = true;
					} else {
						// try adding the hawk root path to it
						String hawkRoot = System.getProperty("hawk.hawk_root");
						if (hawkRoot != null) {
							String l = hawkRoot + (File.separatorChar) + argKey;
							logFileDir = new File(l);
							if (logFileDir.exists()) {
								exist = true;
								argKey = l;
							}
						}
					}
				} catch (Exception e) {
					// do nothing
				}
				
				
				if (!exist) {
					Log.error(CNAME, MsgId.MSG_ID_47, "Log directory '" + argKey + "' does not exist!");
				} else {
					logDir = argKey;
				}

			} else if (argKey.equals("-log_max_size")) {
				String argVal = null;
				
				if (st.hasMoreTokens()) {
					argVal = st.nextToken();
				}
				
				if (argVal != null) {
					try {
						// A suffix 'm' multiplies by 1,000,000 and 'k' by 1000, and a bare number
						// is also multiplied by 1000; "5m" gives 5,000,000 and "200" gives
						// 200,000. A value that fails to parse leaves the previous size in place.
						if (argVal.endsWith("m") || argVal.endsWith("M")) {
							argVal = argVal.substring(0, argVal.length()-1);
							logMaxSize = Long.parseLong(argVal);
							logMaxSize = logMaxSize*1000000;
						} else if (argVal.endsWith("k") || argVal.endsWith("K")) {
							argVal = argVal.substring(0, argVal.length()-1);
							logMaxSize = Long.parseLong(argVal);
							logMaxSize = logMaxSize*1000;
						} else {
							logMaxSize = Long.parseLong(argVal);
							logMaxSize = logMaxSize*1000;
						}
					} catch (NumberFormatException nfe) {
						Log.error(CNAME, MsgId.MSG_ID_48, "Invalid log_max_size: " + argVal + "; " + nfe.toString());
					}
				}
			} else if (argKey.equals("-log_max_num")) {
				String argVal = null;
				
				if (st.hasMoreTokens()) {
					argVal = st.nextToken();
				}
				
				if (argVal != null) {
					try {
						// A value that fails to parse is logged and leaves the previous count in
						// place.
						logMaxNum = Integer.valueOf(argVal).intValue(); 
					} catch (NumberFormatException nfe) {
						Log.error(CNAME, MsgId.MSG_ID_49, "Invalid log_max_num: " + argVal + "; " + nfe.toString());						
					}
				}
			}
		}

	}

	/**
	 * Null unless a -log_dir value named an existing directory.
	 */
	public String getLogDir() {
		return logDir;
	}


	public int getLogMaxNum() {
		return logMaxNum;
	}


	public long getLogMaxSize() {
		return logMaxSize;
	}	
	
	/**
	 * Loads the list named by the first argument, always treated as a URL so plain paths need a
	 * file: form, and prints one INFO check for a test user.
	 */
	public static void main (String[] argv) throws Exception{
		AccessControl access = new AccessControl(argv.length > 0 ? argv[0] : "file:///D:/temp/Trusted.txt", true,
				false);
		
		System.out.println("isAuthorized: " + access.isAuthorized("testuser", false, "*","*", "agent1 dns2 domain1", HsOperation.INFO));
				
	}
}
