/*
 * Wraps the secure daemon's administration pages. Each getter submits a named page request through
 * the parent daemon's request handler, then calls nextPattern on the returned PageParser to reach
 * the needed section before reading its token rows. Each setter builds a parameter map and goes
 * through submit, which checks the answer page for errors. Single-item methods delegate to array
 * forms or wrap their value in a one-element array. Subject authorizations use a LISTEN/SEND bit
 * mask that picks both the page section to read and the flags to send. printXml combines all these
 * reads into one rvsd-parameters element.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.HtmlCodec;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * Transport level representation of a secure daemon: the networks and
 * services clients may open, the subjects they may listen to and send on,
 * and its users.
 * 
 */
class SecureDaemonFacade extends Debuggable {

    /**
     * These are bit flags: LISTEN | SEND (3) asks for both kinds in one request, and printXml
     * keeps the same mask per subject.
     */
    private static final int LISTEN = 1;
    private static final int SEND = 2;

	/**
	 * Parent daemon.
	 */
    DaemonFacade parent;

    /**
     * The parent supplies the request handler that every page request of this class goes through.
     */
    SecureDaemonFacade(DaemonFacade p) {
        parent = p;
    }

    // -- NETWORKS AND SERVICES -- //

    /**
     * Returns null when no default pair is set.
     */
    NetworkServicePair getDefaultNetworkAndService() throws ConfigurationException {
        // The first section of the "Networks and Services" page holds the default pair; when it
        // yields no row, the tokens are null and the method returns null.
        PageParser pp = parent.requestHandler.submitRequest("Networks and Services", null);
        pp.nextPattern();
        Map tokens = pp.retrieveNextTokens();
        if (tokens == null)
            return null;
        return toPair(tokens);
    }

    void setDefaultNetworkAndService(String network, int service) throws ConfigurationException {
        Map params = new HashMap();
        // A null network is sent as an empty string so the parameter is always present; the
        // service is sent as decimal text.
        params.put("network", network == null ? "" : network);
        params.put("service", String.valueOf(service));
        submit("Set Default Network and Service", params);
    }

    NetworkServicePair[] getNetworksAndServices() throws ConfigurationException {
        List list = new LinkedList();
        PageParser pp = parent.requestHandler.submitRequest("Networks and Services", null);
        pp.nextPattern();
        // Two nextPattern calls move past the default-pair section to the authorized pairs; each
        // row becomes one pair, and a section with no rows gives an empty array.
        pp.nextPattern();
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            list.add(toPair(tokens));
        }
        return (NetworkServicePair[]) list.toArray(new NetworkServicePair[0]);
    }

    void authorizeNetworkAndService(String network, int service) throws ConfigurationException {
        Map params = new HashMap();
        params.put("network", network == null ? "" : network);
        params.put("service", String.valueOf(service));
        submit("Authorize Network and Service", params);
    }

    /**
     * Each pair is given as "network:service".
     */
    void authorizeNetworksAndServices(String[] pairs) throws ConfigurationException {
        // Each pair is parsed and sent as its own request, so a malformed entry throws after the
        // earlier entries were already authorized.
        for (int i = 0; i < pairs.length; i++) {
            NetworkServicePair nsp = parsePair(pairs[i]);
            authorizeNetworkAndService(nsp.getNetwork(), nsp.getService());
        }
    }

    void removeNetworkAndService(String network, int service) throws ConfigurationException {
        // Converts the pair to its string form and reuses the array version, so single and bulk
        // removals send the same request.
        removeNetworksAndServices(new String[] { new NetworkServicePair(network, service).toString() });
    }

    void removeNetworksAndServices(String[] pairs) throws ConfigurationException {
        LinkedList list = new LinkedList();
        for (int i = 0; i < pairs.length; i++) {
            // Each entry is parsed and rendered back by NetworkServicePair, so a malformed string
            // fails here before anything is sent; the whole list then goes in one request under
            // the repeated "pair" parameter.
            list.add(parsePair(pairs[i]).toString());
        }
        Map params = new HashMap();
        params.put("pair", list);
        submit("Remove Networks and Services", params);
    }

    // -- SUBJECT AUTHORIZATIONS -- //

    String[] getListen() throws ConfigurationException {
        return fetchSubjects(LISTEN);
    }

    String[] getSend() throws ConfigurationException {
        return fetchSubjects(SEND);
    }

    void authorizeListen(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, LISTEN, true);
    }

    void authorizeListen(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, LISTEN, true);
    }

    void removeListen(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, LISTEN, false);
    }

    void removeListen(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, LISTEN, false);
    }

    void authorizeToSendOn(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, SEND, true);
    }

    void authorizeToSendOn(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, SEND, true);
    }

    void removeSend(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, SEND, false);
    }

    void removeSend(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, SEND, false);
    }

    /**
     * Passing LISTEN | SEND sets both the listen and send parameters, so one request authorizes or
     * removes the subject for both directions.
     */
    void authorizeListenAndSend(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, LISTEN | SEND, true);
    }

    void authorizeListenAndSend(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, LISTEN | SEND, true);
    }

    void removeListenAndSend(String subject) throws ConfigurationException {
        storeSubjects(new String[] { subject }, LISTEN | SEND, false);
    }

    void removeListenAndSend(String[] subjects) throws ConfigurationException {
        storeSubjects(subjects, LISTEN | SEND, false);
    }

    // -- USERS -- //

    User getUser(String username) throws ConfigurationException {
        // Reads the full user list and compares names with equals, so the match is exact and
        // case-sensitive; a name matching no user ends in ConfigurationException.
        User[] users = getUsers();
        for (int i = 0; i < users.length; i++) {
            if (users[i].getUsername().equals(username))
                return users[i];
        }
        throw new ConfigurationException("The requested user does not exist.");
    }

    User[] getUsers() throws ConfigurationException {
        List list = new LinkedList();
        PageParser pp = parent.requestHandler.submitRequest("Users", null);
        // One nextPattern reaches the user rows; each row's username becomes a User bound to this
        // facade.
        pp.nextPattern();
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            list.add(new User(this, (String) tokens.get("username")));
        }
        return (User[]) list.toArray(new User[0]);
    }

    User addUser(String username) throws ConfigurationException {
        Map params = new HashMap();
        params.put("username", username);
        submit("Add User", params);
        // The returned User is built from the given name once submit succeeds; it is not read back
        // from the daemon.
        return new User(this, username);
    }

    User[] addUsers(String[] usernames) throws ConfigurationException {
        User[] users = new User[usernames.length];
        // Each name is a separate request; if one fails, the users before it stay added and no
        // array is returned.
        for (int i = 0; i < usernames.length; i++) {
            users[i] = addUser(usernames[i]);
        }
        return users;
    }

    void removeUser(String username) throws ConfigurationException {
        removeUsers(new String[] { username });
    }

    void removeUsers(String[] usernames) throws ConfigurationException {
        LinkedList list = new LinkedList();
        for (int i = 0; i < usernames.length; i++) {
            list.add(usernames[i]);
        }
        Map params = new HashMap();
        // All names go in one request as the repeated "username" parameter.
        params.put("username", list);
        submit("Remove Users", params);
    }

    /*
     * Returns the configuration of this secure daemon.
     */
    void printXml(PrintWriter writer, boolean configuration) throws ConfigurationException {
        // Without configuration only an empty rvsd element is written, and no page is requested.
        if (!configuration) {
            writer.print("<rvsd />");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<rvsd-parameters>");
        NetworkServicePair def = getDefaultNetworkAndService();
        if (def != null) {
            // The default pair gets a default="yes" attribute by rewriting the start of its XML,
            // which relies on toXml beginning with "<network-service-pair"; for example
            // "<network-service-pair network=..." becomes "<network-service-pair default="yes"
            // network=...".
            sb.append(RegexpWrapper.replaceAll(def.toXml(), "^<network-service-pair",
                    "<network-service-pair default=\"yes\""));
        }
        NetworkServicePair[] pairs = getNetworksAndServices();
        for (int i = 0; i < pairs.length; i++) {
            sb.append(pairs[i].toXml());
        }
        User[] users = getUsers();
        for (int i = 0; i < users.length; i++) {
            sb.append(users[i].toXml());
        }
        // subject to mask, 1 listen (subscribe), 2 send (publish), in page order
        Map subjects = new LinkedHashMap();
        String[] listen = getListen();
        for (int i = 0; i < listen.length; i++) {
            subjects.put(listen[i], new Integer(LISTEN));
        }
        String[] send = getSend();
        for (int i = 0; i < send.length; i++) {
            Integer f = (Integer) subjects.get(send[i]);
            // A subject in both lists ends with mask 1 | 2 = 3 and is written with publish and
            // subscribe both "yes"; a subject only in the send list gets 0 | 2 = 2.
            subjects.put(send[i], new Integer((f == null ? 0 : f.intValue()) | SEND));
        }
        // Because the map is a LinkedHashMap, listen subjects come first in page order, followed
        // by send-only ones.
        for (java.util.Iterator it = subjects.keySet().iterator(); it.hasNext();) {
            String subject = (String) it.next();
            int f = ((Integer) subjects.get(subject)).intValue();
            // The subject is HTML-encoded because it is placed inside a double-quoted attribute.
            sb.append("<subject-authorization subject=\"").append(HtmlCodec.htmlEncode(subject))
                    .append("\" publish=\"").append((f & SEND) != 0 ? "yes" : "no")
                    .append("\" subscribe=\"").append((f & LISTEN) != 0 ? "yes" : "no")
                    .append("\" />");
        }
        sb.append("</rvsd-parameters>");
        // The element is built in memory and printed once, so a page request failing midway writes
        // nothing to the writer.
        writer.print(sb);
    }

    /**
     * kind must be exactly LISTEN or SEND: only equality with SEND skips the listen section, so a
     * combined mask reads the listen rows.
     */
    private String[] fetchSubjects(int kind) throws ConfigurationException {
        List list = new LinkedList();
        PageParser pp = parent.requestHandler.submitRequest("Subject Authorizations", null);
        pp.nextPattern();
        if (kind == SEND) {
            // the send rows follow the listen rows
            pp.nextPattern();
        }
        Map tokens;
        while ((tokens = pp.retrieveNextTokens()) != null) {
            list.add((String) tokens.get("subject"));
        }
        return (String[]) list.toArray(new String[0]);
    }

    private void storeSubjects(String[] subjects, int kind, boolean authorize) throws ConfigurationException {
        LinkedList list = new LinkedList();
        for (int i = 0; i < subjects.length; i++) {
            list.add(subjects[i]);
        }
        Map params = new HashMap();
        params.put("subject", list);
        // Only the flags present in the mask are sent; the page chosen by authorize decides
        // whether they are granted or removed.
        if ((kind & LISTEN) != 0)
            params.put("listen", "yes");
        if ((kind & SEND) != 0)
            params.put("send", "yes");
        submit(authorize ? "Authorize Subjects" : "Remove Subjects", params);
    }

    private NetworkServicePair parsePair(String pair) throws ConfigurationException {
        try {
            // The string constructor reports a bad format with IllegalArgumentException, which
            // becomes a ConfigurationException carrying the same message.
            return new NetworkServicePair(pair);
        } catch (IllegalArgumentException e) {
            throw new ConfigurationException(e.getMessage());
        }
    }

    private NetworkServicePair toPair(Map tokens) throws ConfigurationException {
        String service = (String) tokens.get("service");
        try {
            return new NetworkServicePair((String) tokens.get("network"),
                    service == null || service.length() == 0 ? NetworkServicePair.UNSPECIFIED : Integer.parseInt(service));
        } catch (NumberFormatException e) {
            throw new FatalConfigurationException("The answer from the component is not valid.");
        }
    }

    /**
     * Every change goes through here: checkForErrors inspects the answer page, and any error is
     * logged through debug and rethrown unchanged.
     */
    private void submit(String page, Map params) throws ConfigurationException {
        try {
            DaemonFacade.checkForErrors(parent.requestHandler.submitRequest(page, params));
        } catch (ConfigurationException e) {
            debug(e);
            throw e;
        }
    }
}
