/*
 * Reconciles a running rvrd daemon's configuration with an XML description delivered one element
 * at a time, creating, updating and, if asked, deleting routers, local networks, imported and
 * exported subjects, neighbor interfaces, policy rules and their allowed subjects. Each level
 * follows one pattern: the daemon's current items are loaded lazily into a map, each item the XML
 * mentions is taken out of that map and kept, changed or replaced, and at the matching end
 * element, when removeObsolete is set, whatever is left in the map is deleted. The current router,
 * local network, policy rule and pending neighbor are held in fields set by start elements and
 * cleared by end elements. Elements must therefore arrive nested: a router around its local
 * networks, neighbors and policies, a local network around its subjects, a policy around its
 * subject elements. Routers left over at document end are removed by handleEndDocument.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.BorderRouter;
import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.ImportSubject;
import com.tibco.tibrv.config.LocalNetworkInterface;
import com.tibco.tibrv.config.LoggingParams;
import com.tibco.tibrv.config.NeighborInterface;
import com.tibco.tibrv.config.PolicyRule;
import com.tibco.tibrv.config.Router;
import com.tibco.tibrv.config.RvrdProxy;
import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

final class RvrdConfigurationHandler extends Debuggable implements XmlConfigurationHandler {
    /**
     * Results of the neighbor checkConflict. createNeighborInterface treats any value above
     * NO_CONFLICT as a match, so a new result value must stay positive to count as one.
     */
    private static int NO_CONFLICT = 0;
    private static int CONFLICT = 1;
    private static int SAME_NEIGHBOR_NAME = 2;

    /**
     * Always an RvrdProxy, because the constructor checks this; every use casts it.
     */
    private DaemonProxy proxy;
    /**
     * When true, existing items not named in the XML are deleted at the end of their parent
     * element, and existing routers are dropped to make room for a new border router. When false
     * the handler only adds or updates.
     */
    private boolean removeObsolete;
    /**
     * Routers of the daemon by name that the document has not named yet. Router start elements
     * take entries out, so whatever remains at document end is obsolete.
     */
    private Map routerByName;
    private Router currentRouter;
    /**
     * The current router's local networks that the XML has not matched yet. Leftovers are removed
     * when the router ends.
     */
    private Map localNetworkByName;
    /**
     * Local networks of every router by name, used to find name or service clashes on other
     * routers. Because it is keyed by name only, equally named interfaces on several routers keep
     * only the last one loaded.
     */
    private Map localNetworkByNameForAllRouters;
    private LocalNetworkInterface currentLocalNetworkInterface;
    /**
     * The current local network's export subjects not yet named in the XML.
     */
    private Set exportedSubjects;
    /**
     * The current local network's import subjects by subject, not yet named in the XML.
     */
    private Map importedSubjects;
    /**
     * The current router's neighbor interfaces by id. Entries matched by a neighbor element are
     * taken out, and leftovers are removed at router end.
     */
    private Map neighborInterfaceById;
    /**
     * Neighbor interfaces of every router by id, searched for conflicts with a new neighbor.
     */
    private Map neighborInterfaceByIdForAllRouters;
    /**
     * Attributes gathered at neighbor start, completed by a PEM-data end element, and turned into
     * an interface at neighbor end.
     */
    private PotentialNeighbor potentialNeighbor;
    /**
     * The current border router's policy rules keyed by "from:to", not yet named in the XML.
     */
    private Map policyRulesById;
    private PolicyRule currentPolicyRule;
    /**
     * The current policy rule's first-border subjects (subject mapped to itself) not yet named in
     * the XML.
     */
    private Map firstBorderSubjects;
    /**
     * The current policy rule's other allowed subjects, in the same form as firstBorderSubjects.
     */
    private Map notFirstBorderSubjects;

    /**
     * Every cache starts null and is loaded the first time an element needs it.
     */
    RvrdConfigurationHandler (DaemonProxy proxy, boolean removeObsolete)
                         throws ConfigurationException {
        // Rejects any proxy that is not an RvrdProxy before it is stored, so later casts hold.
        checkComponent (proxy, RvrdProxy.class);
        this.proxy = proxy;
        this.removeObsolete = removeObsolete;
        this.routerByName = null;
        this.currentRouter = null;
        this.localNetworkByName = null;
        this.localNetworkByNameForAllRouters = null;
        this.currentLocalNetworkInterface = null;
        this.exportedSubjects = null;
        this.importedSubjects = null;
        this.neighborInterfaceById = null;
        this.neighborInterfaceByIdForAllRouters = null;
        this.policyRulesById = null;
        this.currentPolicyRule = null;
        this.firstBorderSubjects = null;
        this.notFirstBorderSubjects = null;
    }

    /**
     * Dispatches on the element name; unknown names do nothing. Numeric attributes are parsed here
     * and invalid ones raise ConfigurationException before the daemon is touched.
     */
    public void handleStartElement (String name, Attributes attributes)
                            throws ConfigurationException {
        if ("logging".equals (name)) {
            // A flag is on only when its attribute is "yes" in any case. A missing attribute
            // counts as off, so a bare logging element turns all three off.
            setLogging ("yes".equalsIgnoreCase (attributes.getValue ("connections")),
                        "yes".equalsIgnoreCase (attributes.getValue ("subject-interest")),
                        "yes".equalsIgnoreCase (attributes.getValue ("subject-data")));
        } else if ("router".equals (name) || "border-router".equals (name)) {
            // A missing maximum-backlog means 0. startRouter then sets 0 whenever the router's
            // current backlog differs.
            int maxBacklog = 0;
            if (attributes.getValue ("maximum-backlog") != null) {
                try {
                    maxBacklog = Integer.parseInt (attributes.getValue ("maximum-backlog"));
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (maxBacklog + "is not a valid value for maximum backlog.");
                }
            }
            // Both element names share this path and differ only in the class passed on.
            startRouter ("border-router".equals (name) ? BorderRouter.class : Router.class, attributes.getValue ("name"), maxBacklog);
        } else if ("neighbor".equals (name)) {
            // A missing or unrecognised type matches none of the four blocks below, so the
            // neighbor keeps ACCEPT_ANY with local port -1 and no hosts or name.
            String neighborTypeStr = attributes.getValue ("type");
            // neighbor types: 0 = accept any, 1 = passive, 2 = active, 3 = seek any
            int neighborType = NeighborInterface.ACCEPT_ANY;
            String localHost = null;
            int localPort = -1;
            String remoteHost = null;
            int remotePort = -1;
            String neighborName = null;
            if ("ACCEPT-ANY".equals (neighborTypeStr)) {
                neighborType = NeighborInterface.ACCEPT_ANY;
                localHost = attributes.getValue ("local-host");
                String localPortStr = attributes.getValue ("local-port");
                if (localPortStr == null) {
                    throw new ConfigurationException ("You must provide a local port for an accept any neighbor interface.");
                }
                try {
                    localPort = Integer.parseInt (localPortStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (localPortStr + "is not a valid value for a neighbor interface local port.");
                }
            }
            if ("ACTIVE".equals (neighborTypeStr)) {
                neighborType = NeighborInterface.ACTIVE;
                localHost = attributes.getValue ("local-host");
                String localPortStr = attributes.getValue ("local-port");
                if (localPortStr == null) {
                    throw new ConfigurationException ("You must provide a local port for an active neighbor interface.");
                }
                try {
                    localPort = Integer.parseInt (localPortStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (localPortStr + "is not a valid value for a neighbor interface local port.");
                }
                // A missing remote-port reaches Integer.parseInt as null, which throws
                // NumberFormatException, so it is reported through the catch as an invalid value.
                String remotePortStr = attributes.getValue ("remote-port");
                try {
                    remotePort = Integer.parseInt (remotePortStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (remotePortStr + "is not a valid value for a neighbor interface remote port.");
                }
                remoteHost = attributes.getValue ("remote-host");
                if (remoteHost == null) {
                    throw new ConfigurationException ("You must provide a remote host for an active neighbor interface.");
                }
                neighborName = attributes.getValue ("neighbor-name");
                if (neighborName == null) {
                    throw new ConfigurationException ("You must provide a neighbor name for an active neighbor interface.");
                }
            }
            if ("PASSIVE".equals (neighborTypeStr)) {
                neighborType = NeighborInterface.PASSIVE;
                localHost = attributes.getValue ("local-host");
                String localPortStr = attributes.getValue ("local-port");
                // A missing local port for a passive neighbor is likewise reported through the
                // catch, since parseInt rejects null.
                try {
                    localPort = Integer.parseInt (localPortStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (localPortStr + "is not a valid value for a neighbor interface local port.");
                }
                neighborName = attributes.getValue ("neighbor-name");
                if (neighborName == null) {
                    throw new ConfigurationException ("You must provide a neighbor name for a passive neighbor interface.");
                }
            }
            if ("SEEK-ANY".equals (neighborTypeStr)) {
                neighborType = NeighborInterface.SEEK_ANY;
                localHost = attributes.getValue ("local-host");
                String remotePortStr = attributes.getValue ("remote-port");
                try {
                    remotePort = Integer.parseInt (remotePortStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (remotePortStr + "is not a valid value for a neighbor interface remote port.");
                }
                remoteHost = attributes.getValue ("remote-host");
                if (remoteHost == null) {
                    throw new ConfigurationException ("You must provide a remote host for a seek any neighbor interface.");
                }
            }
            // Cost is optional for all types and falls back to the interface default.
            int cost = NeighborInterface.DEFAULT_COST;
            String costStr = attributes.getValue ("cost");
            if (costStr != null) {
                try {
                    cost = Integer.parseInt (costStr);
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (costStr + "is not a valid value for a neighbor interface cost.");
                }
            }
            // Encryption is on only for an exact, case-sensitive "yes".
            boolean encrypted = "yes".equals (attributes.getValue ("encrypted"));
            // Compression has three states. It is null when the attribute is absent, and both
            // interface creation and the modified check treat null as off.
            Boolean compressed = (attributes.getValue ("compressed") != null) ? new Boolean ("yes".equals (attributes.getValue ("compressed"))) : null; 
            // The certificate is left null here and filled in by the PEM-data end element inside
            // this neighbor.
            potentialNeighbor = new PotentialNeighbor (neighborType, localHost, localPort, neighborName, remoteHost, remotePort, cost, compressed, encrypted, null);
        }
        // Starts a second if-chain. The element names are all distinct, so at most one branch
        // across both chains runs.
        if ("local-network".equals (name)) {
            // Service stays UNSPECIFIED unless the attribute is given.
            int service = LocalNetworkInterface.UNSPECIFIED;
            if (attributes.getValue ("service") != null) {
                try {
                    service = Integer.parseInt (attributes.getValue ("service"));
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (service + "is not a valid value for service");
                }
            }
            // The NAB and gateway attributes both set the same flag. gateway is read last, so it
            // wins when both appear, e.g. NAB="yes" gateway="no" gives false.
            boolean tma = false;
            if (attributes.getValue ("NAB") != null) {
                tma = "yes".equals (attributes.getValue ("NAB"));
            }
            if (attributes.getValue ("gateway") != null) {
                tma = "yes".equals (attributes.getValue ("gateway"));
            }
            int cost = LocalNetworkInterface.DEFAULT_COST;
            if (attributes.getValue ("cost") != null) {
                try {
                    cost = Integer.parseInt (attributes.getValue ("cost"));
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (cost + "is not a valid value for cost");
                }
            }
            // An empty network is treated as absent. It then compares equal to a stored null
            // network in the conflict and match checks.
            String network = attributes.getValue ("network");
            if ((network != null) && (network.length () == 0)) {
                network = null;
            }
            startLocalNetwork (attributes.getValue ("name"), network, service, tma, cost);
        } else if ("import".equals (name)) {
            // Import weight defaults to 1 when the attribute is absent.
            int weight = 1;
            if (attributes.getValue ("weight") != null) {
                try {
                    weight = Integer.parseInt (attributes.getValue ("weight"));
                } catch (NumberFormatException e) {
                    throw new ConfigurationException (weight + "is not a valid value for weight");
                }
            }
            startImportSubject (attributes.getValue ("subject"), weight);
        } else if ("export".equals (name)) {
            startExportSubject (attributes.getValue ("subject"));
        } else if ("policy".equals (name)) {
            String from = null;
            // Both ends are required because together they form the "from:to" key of the rule.
            if ((from = attributes.getValue ("from")) == null) {
                throw new ConfigurationException ("You must provide a \"from\" interface specification.");
            }
            String to = null;
            if ((to = attributes.getValue ("to")) == null) {
                throw new ConfigurationException ("You must provide a \"to\" interface specification.");
            }
            startPolicyRule (from, to);
        } else if ("subject".equals (name)) {
            String subject = null;
            if ((subject = attributes.getValue ("name")) == null) {
                throw new ConfigurationException ("A subject must have a name.");
            }
            // Anything other than the exact string "yes", including a missing attribute, is stored
            // as not first-border.
            String isFirstBorder = attributes.getValue ("first-border");
            if (isFirstBorder == null) {
                isFirstBorder = "no";
            }
            startSubject (subject, isFirstBorder);
        }
    }

    /**
     * Closing a parent element deletes, under removeObsolete, the children it did not name, then
     * clears the caches tied to it so the next parent reloads its own.
     */
    public void handleEndElement (String elemName, String content)
                          throws ConfigurationException {
        if ("router".equals (elemName) || "border-router".equals (elemName)) {
            // Keeps the router just closed out of the leftovers, so removeObsoleteRouters at
            // document end does not delete it.
            routerByName.remove (currentRouter.getName ());
            if (removeObsolete) {
                // If the router held no local-network element, the map is loaded only now, and
                // every existing local network of the router becomes a leftover and is removed.
                if (localNetworkByName == null) {
                    retrieveLocalNetworkNames ();
                }
                removeObsoleteLocalNetworkInterfaces ();
            }
            if (removeObsolete) {
                if (neighborInterfaceById == null) {
                    retrieveNeighborInterfaces ();
                }
                removeObsoleteNeighborInterfaces ();
            }
            // The all-routers maps are cleared as well, because they were split using
            // currentRouter and must be rebuilt for the next one.
            neighborInterfaceById = null;
            neighborInterfaceByIdForAllRouters = null;
            localNetworkByName = null;
            localNetworkByNameForAllRouters = null;
            // Only border routers hold policy rules, so rule reconciliation is limited to them.
            if ("border-router".equals (elemName)) {
                if (removeObsolete) {
                    if (policyRulesById == null) {
                        retrievePolicyRules ();
                    }
                    removeObsoletePolicyRules ();
                }
                policyRulesById = null;
            }
            currentRouter = null;
        } else if ("local-network".equals (elemName)) {
            // Import and export subjects are reconciled when their local network closes. A local
            // network without subject elements loses all its existing subjects.
            if (removeObsolete) {
                if (importedSubjects == null) {
                    retrieveImportedSubjects ();
                }
                removeObsoleteImportedSubjects ();
            }
            if (removeObsolete) {
                if (exportedSubjects == null) {
                    retrieveExportedSubjects ();
                }
                removeObsoleteExportedSubjects ();
            }
            currentLocalNetworkInterface = null;
            importedSubjects = null;
            exportedSubjects = null;
        } else if ("PEM-data".equals (elemName)) {
            // Needs an open neighbor element. The content is used only for encrypted neighbors;
            // spaces around each line break are trimmed, e.g. "  AB  \n   CD" becomes "  AB\nCD",
            // and an empty result is rejected.
            if (potentialNeighbor.encrypted) {
                String peerCertificate = RegexpWrapper.replaceAll (content, "[ ]*\n[ ]*", "\n");
                if ((peerCertificate == null) || (peerCertificate.length () == 0)) {
                    throw new ConfigurationException ("You must provide a certificate for an encrypted neighbor interface.");
                }
                potentialNeighbor.peerCertificate = peerCertificate;
            }
        } else if ("neighbor".equals (elemName)) {
            // The neighbor is created only here, after any certificate has been read from a nested
            // PEM-data element.
            createNeighborInterface (potentialNeighbor);
            potentialNeighbor = null;
        } else if ("policy".equals (elemName)) {
            // Subjects of the closing rule that the XML did not list are removed from it. Both
            // lists are loaded first in case the policy had no subject elements.
            if (removeObsolete) {
                if (firstBorderSubjects == null) {
                    retrieveFirstBorderSubjects ();
                }
                if (notFirstBorderSubjects == null) {
                    retrieveNotFirstBorderSubjects ();
                }
                removeObsoleteSubjects ();
            }
            currentPolicyRule = null;
            firstBorderSubjects = null;
            notFirstBorderSubjects = null;
        }
    }

    /**
     * If the document held no router element, the map is loaded here, so under removeObsolete
     * every router of the daemon is removed.
     */
    public void handleEndDocument ()
                          throws ConfigurationException {
        if (removeObsolete) {
            if (routerByName == null) {
                retrieveRouterNames ();
            }
            removeObsoleteRouters ();
        }
        routerByName = null;
    }

    /**
     * Uses Class.isInstance, so a null proxy also fails the check.
     */
    private static void checkComponent (DaemonProxy proxy, Class componentClass)
                                    throws ConfigurationException {
        if (! (componentClass.isInstance (proxy))) {
            throw new ConfigurationException ("Operation not possible on this component.");
        }
    }

    /**
     * Writes the logging parameters only when at least one of the three flags differs from the
     * daemon's current value.
     */
    private void setLogging (boolean connections, boolean subjectInterest, boolean subjectData)
                     throws ConfigurationException {
        LoggingParams loggingParams = ((RvrdProxy) proxy).getLoggingParams ();
        boolean setLogging = false;
        if (loggingParams.connections () != connections) setLogging = true;
        if (loggingParams.subjectInterest () != subjectInterest) setLogging = true;
        if (loggingParams.subjectData () != subjectData) setLogging = true;
        if (setLogging) {
            ((RvrdProxy) proxy).setLoggingParams (connections, subjectInterest, subjectData);
        }
    }

    /**
     * A null router array yields an empty map, not a null one.
     */
    private void retrieveRouterNames ()
                            throws ConfigurationException {
        Router[] routers = ((RvrdProxy) proxy).getRouters ();
        routerByName = new HashMap ();
        if (routers != null) {
            for (int i = 0; i < routers.length; i++) {
                routerByName.put (routers[i].getName (), routers[i]);
            }
        }
    }

    /**
     * Finds or creates the router and makes it current. A new border router cannot join a daemon
     * with other routers: under removeObsolete all remaining routers are deleted first, otherwise
     * it fails. E.g. the daemon has A and B, and the XML opens border-router C: A and B are
     * removed and C is added. A named router of the other class is replaced when it becomes a
     * border router, while turning a border router into a router is refused. A router of the same
     * class is reused.
     */
    private void startRouter (Class routerClass, String name, int maxBacklog)
                      throws ConfigurationException {
        if (routerByName == null) {
            retrieveRouterNames ();
        }
        Router router = (Router) routerByName.get (name);
        // Only routers not yet named in this document are counted, since processed ones have
        // already left routerByName.
        if ((! routerByName.isEmpty ()) && (router == null) && (routerClass == BorderRouter.class)) {
            if (removeObsolete) {
                Iterator iterator = routerByName.keySet ().iterator ();
                while (iterator.hasNext ()) {
                    ((RvrdProxy) proxy).removeRouter ((String) iterator.next ());
                    iterator.remove ();
                }
            } else {
                throw new ConfigurationException ("A border router definition cannot be merged with existing router definitions.");
            }
        }
        if (router == null) {
            if (routerClass == Router.class) {
                currentRouter = ((RvrdProxy) proxy).addRouter (name);
            } else {
                currentRouter = ((RvrdProxy) proxy).addBorderRouter (name);
            }
        } else {
            if (routerClass != router.getClass ()) {
                if (routerClass == BorderRouter.class) {
                    // Leaves the map first, so the replaced router is not removed again as
                    // obsolete at document end.
                    routerByName.remove (name);
                    ((RvrdProxy) proxy).removeRouter (name);
                    currentRouter = ((RvrdProxy) proxy).addBorderRouter (name);
                } else {
                    throw new ConfigurationException ("A border router cannot be replaced with a router.");
                }
            } else {
                // Taking the router out of the map both selects it and marks it as seen.
                currentRouter = (Router) routerByName.remove (name);
            }
        }
        // Backlog is written only on change, including a change to the default 0.
        if (maxBacklog != currentRouter.getMaxBacklog ()) {
            currentRouter.setMaxBacklog (maxBacklog);
        }
    }

    /**
     * Removes all leftover routers in one call.
     */
    private void removeObsoleteRouters ()
                              throws ConfigurationException {
        if (routerByName.size () != 0) {
            ((RvrdProxy) proxy).removeRouters ((String[]) routerByName.keySet().toArray (new String[0]));
        }
    }

    /**
     * One pass over every router fills both maps. Interfaces of the router whose name equals the
     * current one also go into neighborInterfaceById.
     */
    private void retrieveNeighborInterfacesForAllRouters ()
                                                 throws ConfigurationException {
        neighborInterfaceByIdForAllRouters = new HashMap ();
        neighborInterfaceById = new HashMap ();
        Router[] routers = ((RvrdProxy) proxy).getRouters ();
        for (int j = 0; j < routers.length; j++) {
            NeighborInterface[] neighborInterfaces = routers[j].getNeighborInterfaces ();
            if (neighborInterfaces != null) {
                for (int i = 0; i < neighborInterfaces.length; i++) {
                    neighborInterfaceByIdForAllRouters.put (neighborInterfaces[i].getId (), neighborInterfaces[i]);
                    if (routers[j].getName ().equals (currentRouter.getName ())) {
                        neighborInterfaceById.put (neighborInterfaces[i].getId (), neighborInterfaces[i]);
                    }
                }
            }
        }
    }

    /**
     * Loads only the current router's interfaces; a null array leaves the map empty.
     */
    private void retrieveNeighborInterfaces ()
                                 throws ConfigurationException {
        neighborInterfaceById = new HashMap ();
        NeighborInterface[] neighborInterfaces = null;
        neighborInterfaces = currentRouter.getNeighborInterfaces ();
        if (neighborInterfaces != null) {
            for (int i = 0; i < neighborInterfaces.length; i++) {
                neighborInterfaceById.put (neighborInterfaces[i].getId (), neighborInterfaces[i]);
            }
        }
    }

    /**
     * Treats an absent compression setting as off, the same value used when the interface is
     * created.
     */
    private boolean encryptionAndCompressionMatch (NeighborInterface ni, PotentialNeighbor neighbor) {
        boolean compressed = neighbor.compressed == null ? false : neighbor.compressed.booleanValue ();
        if ((neighbor.encrypted == ni.usesEncryption ()) &&
            (compressed == ni.usesCompression ())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks in order the local endpoint, the neighbor name and the remote endpoint. A local port
     * of -1 (seek-any) skips the first check. The same local port on another router always
     * conflicts. On the current router, null and DEFAULT_LOCAL_HOST both mean the default host:
     * default against a specific host conflicts, and two default or two equal specific hosts
     * conflict only when encryption or compression differ. Compatible or different hosts fall
     * through to the later checks.
     */
    private int checkConflict (NeighborInterface ni, PotentialNeighbor neighbor) {
        if (neighbor.localPort != -1) {
            if (ni.getLocalPort () == neighbor.localPort) {
                if (! currentRouter.getName ().equals (ni.getRouter ().getName ())) {
                    return CONFLICT;
                } else {
                    if (neighbor.localHost == null) {
                        if (ni.getLocalHost () == null) {
                            if (! encryptionAndCompressionMatch (ni, neighbor)) {
                                return CONFLICT;
                            }
                        } else {
                            if (ni.getLocalHost ().equals (NeighborInterface.DEFAULT_LOCAL_HOST)) {
                                if (! encryptionAndCompressionMatch (ni, neighbor)) {
                                    return CONFLICT;
                                }
                            } else {
                                return CONFLICT;
                            }
                        }
                    } else {
                        if (neighbor.localHost.equals (NeighborInterface.DEFAULT_LOCAL_HOST)) {
                            if ((ni.getLocalHost () == null) || ni.getLocalHost ().equals (NeighborInterface.DEFAULT_LOCAL_HOST)) {
                                if (! encryptionAndCompressionMatch (ni, neighbor)) {
                                    return CONFLICT;
                                }
                            } else {
                                return CONFLICT;
                            }
                        } else {
                            if ((ni.getLocalHost () == null) || ni.getLocalHost ().equals (NeighborInterface.DEFAULT_LOCAL_HOST)) {
                                return CONFLICT;
                            } else {
                                if (ni.getLocalHost ().equalsIgnoreCase (neighbor.localHost)) {
                                    if (! encryptionAndCompressionMatch (ni, neighbor)) {
                                        return CONFLICT;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A name match is reported separately, so the caller can ignore it on other routers. The
        // comparison ignores case.
        if ((neighbor.neighborName != null) && (neighbor.neighborName.equalsIgnoreCase (ni.getNeighborName ()))) {
            return SAME_NEIGHBOR_NAME;
        }
        // The same remote host (ignoring case) and port conflict on any router.
        if ((neighbor.remotePort != -1) && (ni.getNeighborPort () == neighbor.remotePort) &&
            (neighbor.remoteHost != null) && (neighbor.remoteHost.equalsIgnoreCase (ni.getNeighborHost ()))) {
            return CONFLICT;
        }
        return NO_CONFLICT;
    }

    /**
     * Decides whether an existing interface can stay as it is. Local hosts are equal when both
     * resolve to the same host, with null standing for DEFAULT_LOCAL_HOST. The remaining fields
     * must match exactly, names and hosts case-sensitively. An absent compression counts as off.
     * Any encrypted neighbor always counts as modified, so it is rebuilt with its certificate.
     */
    private boolean modified (NeighborInterface ni, PotentialNeighbor neighbor) {
        if (ni.getLocalHost () == null) {
            if ((neighbor.localHost != null) && (! neighbor.localHost.equalsIgnoreCase (NeighborInterface.DEFAULT_LOCAL_HOST))) {
            return true;
            }
        } else {
            if (neighbor.localHost != null) {
                if (! ni.getLocalHost ().equalsIgnoreCase (neighbor.localHost)) {
                    return true;
                }
            } else {
                if (! ni.getLocalHost ().equalsIgnoreCase (NeighborInterface.DEFAULT_LOCAL_HOST)) {
                    return true;
                }
            }
        }
        if ((ni.getLocalPort () != neighbor.localPort) ||
            (((ni.getNeighborName () == null) != (neighbor.neighborName == null)) ||
             ((ni.getNeighborName () != null) && (! ni.getNeighborName ().equals (neighbor.neighborName)))) ||
            (((ni.getNeighborHost () == null) != (neighbor.remoteHost == null)) ||
             ((ni.getNeighborHost () != null) && (! ni.getNeighborHost ().equals (neighbor.remoteHost)))) ||
            (ni.getNeighborPort () != neighbor.remotePort) ||
            (ni.getCost () != neighbor.cost) ||
            (ni.isCompressed () != ((neighbor.compressed != null) && neighbor.compressed.booleanValue ())) ||
            (ni.isEncrypted () != neighbor.encrypted) ||
            neighbor.encrypted) {
            return true;
        }
        return false;
    }

    /**
     * Searches every router's interfaces and stops at the first one that conflicts, so at most one
     * existing interface is replaced per neighbor element. A name match only counts on the current
     * router.
     */
    private void createNeighborInterface (PotentialNeighbor neighbor)
                                  throws ConfigurationException {
        if (neighborInterfaceByIdForAllRouters == null) {
            retrieveNeighborInterfacesForAllRouters ();
        }
        // Normally already filled by the all-routers load above, which builds both maps.
        if (neighborInterfaceById == null) retrieveNeighborInterfaces ();
        NeighborInterface conflictingNeighborInterface = null;
        Iterator niIterator = neighborInterfaceByIdForAllRouters.values ().iterator ();
        while ((niIterator.hasNext ()) && (conflictingNeighborInterface == null)) {
            NeighborInterface ni = (NeighborInterface) niIterator.next ();
            int conflictStatus = checkConflict (ni, neighbor);
            if ((conflictStatus > NO_CONFLICT) && ((conflictStatus != SAME_NEIGHBOR_NAME) || (ni.getRouter ().getName ().equals (currentRouter.getName ())))) {
                conflictingNeighborInterface = ni;
            }
        }
        // The conflicting interface leaves the all-routers map. If it is on the current router it
        // also leaves neighborInterfaceById, so it is not deleted later as obsolete. When its
        // settings are unchanged it is kept and nothing is added.
        if (conflictingNeighborInterface != null) {
            neighborInterfaceByIdForAllRouters.remove (conflictingNeighborInterface.getId ());
            if (conflictingNeighborInterface.getRouter ().getName ().equals (currentRouter.getName ())) {
                neighborInterfaceById.remove (conflictingNeighborInterface.getId ());
                if (! modified (conflictingNeighborInterface,  neighbor)) return;
            }
            // Reached for a conflict on another router or a changed interface on this one. The old
            // interface is deleted before the new one is added, so the two never coexist.
            conflictingNeighborInterface.getRouter ().removeNeighborInterface (conflictingNeighborInterface.getId ());
        }
        // Accept-any and seek-any take no encryption or certificate. An absent compression is
        // passed as false.
        switch (neighbor.type) {
        case NeighborInterface.ACCEPT_ANY:
            if (neighbor.compressed == null) {
                currentRouter.addAcceptAnyInterface (neighbor.localHost, neighbor.localPort, neighbor.cost, false);
            } else {
                currentRouter.addAcceptAnyInterface (neighbor.localHost, neighbor.localPort, neighbor.cost, neighbor.compressed.booleanValue ());
            }
            break;
        case NeighborInterface.PASSIVE:
            if (neighbor.compressed == null) {
                currentRouter.addPassiveInterface (neighbor.localHost, neighbor.localPort, neighbor.neighborName, neighbor.cost, false, neighbor.encrypted, neighbor.peerCertificate);
            } else {
                currentRouter.addPassiveInterface (neighbor.localHost, neighbor.localPort, neighbor.neighborName, neighbor.cost, neighbor.compressed.booleanValue (), neighbor.encrypted, neighbor.peerCertificate);
            }
            break;
        case NeighborInterface.ACTIVE:
            if (neighbor.compressed == null) {
                currentRouter.addActiveInterface (neighbor.localHost, neighbor.localPort, neighbor.remoteHost, neighbor.remotePort, neighbor.neighborName, neighbor.cost, false, neighbor.encrypted, neighbor.peerCertificate);
            } else {
                currentRouter.addActiveInterface (neighbor.localHost, neighbor.localPort, neighbor.remoteHost, neighbor.remotePort, neighbor.neighborName, neighbor.cost, neighbor.compressed.booleanValue (), neighbor.encrypted, neighbor.peerCertificate);
            }
            break;
        case NeighborInterface.SEEK_ANY:
            if (neighbor.compressed == null) {
                currentRouter.addSeekAnyInterface (neighbor.remoteHost, neighbor.remotePort, neighbor.cost, false);
            } else {
                currentRouter.addSeekAnyInterface (neighbor.remoteHost, neighbor.remotePort, neighbor.cost, neighbor.compressed.booleanValue ());
            }
            break;
        }
    }

    /**
     * Deletes in one call the current router's interfaces that no neighbor element matched.
     */
    private void removeObsoleteNeighborInterfaces ()
                                       throws ConfigurationException {
        if (neighborInterfaceById.size () != 0) {
            currentRouter.removeNeighborInterfaces ((String[]) neighborInterfaceById.keySet().toArray (new String[0]));
        }
    }

    /**
     * Same single pass as for neighbors. The current router's interfaces go into both maps.
     */
    private void retrieveLocalNetworkNamesForAllRouters ()
                                             throws ConfigurationException {
        localNetworkByNameForAllRouters = new HashMap ();
        localNetworkByName = new HashMap ();
        Router[] routers = ((RvrdProxy) proxy).getRouters ();
        for (int j = 0; j < routers.length; j++) {
            LocalNetworkInterface[] localNetworkInterfaces = routers[j].getLocalNetworkInterfaces ();
            if (localNetworkInterfaces != null) {
                for (int i = 0; i < localNetworkInterfaces.length; i++) {
                    localNetworkByNameForAllRouters.put (localNetworkInterfaces[i].getName (), localNetworkInterfaces[i]);
                    if (routers[j].getName ().equals (currentRouter.getName ())) {
                        localNetworkByName.put (localNetworkInterfaces[i].getName (), localNetworkInterfaces[i]);
                    }
                }
            }
        }
    }

    /**
     * Loads only the current router's local networks by name; a null array leaves the map empty.
     */
    private void retrieveLocalNetworkNames ()
                                 throws ConfigurationException {
        localNetworkByName = new HashMap ();
        LocalNetworkInterface[] localNetworkInterfaces = null;
        localNetworkInterfaces = currentRouter.getLocalNetworkInterfaces ();
        if (localNetworkInterfaces != null) {
            for (int i = 0; i < localNetworkInterfaces.length; i++) {
                localNetworkByName.put (localNetworkInterfaces[i].getName (), localNetworkInterfaces[i]);
            }
        }
    }

    /**
     * Two local networks clash when they share a name, or when they use the same service on the
     * same network, with two null networks counting as the same. E.g. an interface named a with
     * service 7500 and no network clashes with a new b on service 7500 with no network.
     */
    private boolean checkConflict (LocalNetworkInterface lni, String name, String network, int service) {
        if (lni.getName ().equals (name)) {
            return true;
        }
        if ((lni.getService () == service) &&
            ((network == lni.getNetwork ()) || ((lni.getNetwork () != null) && (lni.getNetwork ().equals (network))))) {
            return true;
        }
        return false;
    }

    /**
     * Loops until nothing clashes. Each pass first takes the same-named interface of the current
     * router, and otherwise scans every router for clashes, taking them out of the all-routers
     * map. A clash on another router is deleted there. On the current router, an interface
     * matching every requested setting is kept and the method returns; otherwise it is deleted.
     * When no clash remains, a new interface is added.
     */
    private void startLocalNetwork (String name, String network, int service, boolean tma, int cost)
                            throws ConfigurationException {
        if (localNetworkByNameForAllRouters == null) {
            retrieveLocalNetworkNamesForAllRouters ();
        }
        if (localNetworkByName == null) {
            retrieveLocalNetworkNames ();
        }
        do {
            // Removal also marks a same-named interface as seen, so it is not deleted again as
            // obsolete at router end.
            currentLocalNetworkInterface = (LocalNetworkInterface) localNetworkByName.remove (name);
            if (currentLocalNetworkInterface == null) {
                Iterator niIterator = localNetworkByNameForAllRouters.values ().iterator ();
                while (niIterator.hasNext ()) {
                    LocalNetworkInterface lni = (LocalNetworkInterface) niIterator.next ();
                    if (checkConflict (lni, name, network, service)) {
                        currentLocalNetworkInterface = lni;
                        niIterator.remove ();
                    }
                }
            }
            if (currentLocalNetworkInterface != null) {
                if (! currentLocalNetworkInterface.getRouter ().getName ().equals (currentRouter.getName ())) {
                    currentLocalNetworkInterface.getRouter ().removeLocalNetworkInterface (currentLocalNetworkInterface.getName ());
                } else {
                    // A stored interface without a network matches whatever network is requested.
                    if (currentLocalNetworkInterface.getName ().equals (name) &&
                        ((currentLocalNetworkInterface.getNetwork () == null) ||
                         (currentLocalNetworkInterface.getNetwork ().equals (network))) &&
                        (currentLocalNetworkInterface.getService () == service) &&
                        (currentLocalNetworkInterface.isTma () == tma) &&
                        (currentLocalNetworkInterface.getCost () == cost)) return;
                    // Drops the interface from the all-routers map too, so the next pass cannot
                    // find it again.
                    localNetworkByNameForAllRouters.values ().remove (currentLocalNetworkInterface);
                    currentLocalNetworkInterface.getRouter ().removeLocalNetworkInterface (currentLocalNetworkInterface.getName ());
                }
            }
        } while (currentLocalNetworkInterface != null);
        currentLocalNetworkInterface = currentRouter.addLocalNetworkInterface (name, service, network, tma, cost);
    }

    /**
     * Deletes in one call the current router's local networks that the XML did not name.
     */
    private void removeObsoleteLocalNetworkInterfaces ()
                                           throws ConfigurationException {
        if (localNetworkByName.size () != 0) {
            currentRouter.removeLocalNetworkInterfaces ((String[]) localNetworkByName.keySet().toArray (new String[0]));
        }
    }

    /**
     * Loads the current local network's imports by subject; a null array leaves the map empty.
     */
    private void retrieveImportedSubjects ()
                               throws ConfigurationException {
        importedSubjects = new HashMap ();
        ImportSubject[] importSubjects = null;
        importSubjects = currentLocalNetworkInterface.getImportSubjects ();
        if (importSubjects != null) {
            for (int i = 0; i < importSubjects.length; i++) {
                importedSubjects.put (importSubjects[i].getSubject (), importSubjects[i]);
            }
        }
    }

    /**
     * A known subject with the same weight is left alone. One with a different weight is removed
     * and re-added, e.g. an existing subject with weight 1 that the XML gives weight 2. Taking it
     * out of the map marks it seen.
     */
    private void startImportSubject (String subject, int weight)
                             throws ConfigurationException {
        if (importedSubjects == null) retrieveImportedSubjects ();
        ImportSubject importedSubject = (ImportSubject) importedSubjects.remove (subject);
        if (importedSubject != null) {
            if (importedSubject.getWeight () == weight) return;
            currentLocalNetworkInterface.removeImportSubject (subject);
        }
        currentLocalNetworkInterface.addImportSubject (subject, weight);
    }

    /**
     * Removes the imports the XML did not list.
     */
    private void removeObsoleteImportedSubjects ()
                                     throws ConfigurationException {
        if (importedSubjects.size () != 0) {
            currentLocalNetworkInterface.removeImportSubjects ((String[]) importedSubjects.keySet().toArray (new String[0]));
        }
    }

    /**
     * Loads the current local network's exports; a null array leaves the set empty.
     */
    private void retrieveExportedSubjects ()
                               throws ConfigurationException {
        exportedSubjects = new HashSet ();
        String[] subjects = null;
        subjects = currentLocalNetworkInterface.getExportSubjects ();
        if (subjects != null) {
            for (int i = 0; i < subjects.length; i++) {
                exportedSubjects.add (subjects[i]);
            }
        }
    }

    /**
     * Exports carry only a subject, so a known one just leaves the set and a new one is added.
     */
    private void startExportSubject (String subject)
                             throws ConfigurationException {
        if (exportedSubjects == null) retrieveExportedSubjects ();
        if (exportedSubjects.contains (subject)) exportedSubjects.remove (subject);
        else currentLocalNetworkInterface.addExportSubject (subject);
    }

    /**
     * Removes the exports the XML did not list.
     */
    private void removeObsoleteExportedSubjects ()
                                     throws ConfigurationException {
        if (exportedSubjects.size () != 0) {
            currentLocalNetworkInterface.removeExportSubjects ((String[]) exportedSubjects.toArray (new String[0]));
        }
    }

    /**
     * The rule is reused if one with the same "from:to" key exists; its subjects are then
     * reconciled by the subject elements. The cast needs the policy to sit inside a border-router,
     * otherwise it throws ClassCastException.
     */
    private void startPolicyRule (String from, String to)
                          throws ConfigurationException {
        if (policyRulesById == null) retrievePolicyRules ();
        currentPolicyRule = (PolicyRule) policyRulesById.remove (from + ":" + to);
        if (currentPolicyRule == null) currentPolicyRule = ((BorderRouter) currentRouter).addPolicyRule (from, to);
    }

    /**
     * Loads the current border router's rules keyed the same way startPolicyRule builds its key.
     */
    private void retrievePolicyRules ()
                            throws ConfigurationException {
        policyRulesById = new HashMap ();
        PolicyRule[] policyRules = null;
        policyRules = ((BorderRouter) currentRouter).getPolicyRules ();
        for (int i = 0; i < policyRules.length; i++) {
            policyRulesById.put (policyRules[i].getFromInterface () + ":" + policyRules[i].getToInterface (), policyRules[i]);
        }
    }

    /**
     * Rules the XML did not name stay on the router but lose all their allowed subjects.
     */
    private void removeObsoletePolicyRules ()
                                throws ConfigurationException {
        if (policyRulesById.size () != 0) {
            for (Iterator iterator = policyRulesById.keySet ().iterator (); iterator.hasNext ();) {
                ((PolicyRule) policyRulesById.get (iterator.next ())).removeAllowedSubjects ();
            }
        }
    }

    /**
     * Keeps the subject if it already has the requested flag. If it has the other flag it is
     * removed and re-added with the new one, e.g. an existing non-first-border subject listed with
     * first-border="yes". Otherwise it is added. Removal from either map marks it seen for the
     * policy end.
     */
    private void startSubject (String subject, String isFirstBorder)
                       throws ConfigurationException {
        // Both lists are loaded so that a subject moving between them is found.
        if (firstBorderSubjects == null) retrieveFirstBorderSubjects ();
        if (notFirstBorderSubjects == null) retrieveNotFirstBorderSubjects ();
        if ("yes".equals (isFirstBorder)) {
            if (((String) firstBorderSubjects.remove (subject)) == null) {
                if (((String) notFirstBorderSubjects.remove (subject)) != null) {
                currentPolicyRule.removeAllowedSubject (subject);
                }
                currentPolicyRule.addAllowedSubject (subject, true);
            }
        } else {
            if (((String) notFirstBorderSubjects.remove (subject)) == null) {
                if (((String) firstBorderSubjects.remove (subject)) != null) {
                    currentPolicyRule.removeAllowedSubject (subject);
                }
                currentPolicyRule.addAllowedSubject (subject, false);
            }
        }
    }

    /**
     * Loads the current rule's first-border subjects.
     */
    private void retrieveFirstBorderSubjects ()
                                 throws ConfigurationException {
        firstBorderSubjects = new HashMap ();
        String[] subjects = null;
        subjects = currentPolicyRule.getAllowedSubjects (true);
        for (int i = 0; i < subjects.length; i++) {
            firstBorderSubjects.put (subjects[i], subjects[i]);
        }
    }

    /**
     * Loads the current rule's other allowed subjects.
     */
    private void retrieveNotFirstBorderSubjects ()
                                    throws ConfigurationException {
        notFirstBorderSubjects = new HashMap ();
        String[] subjects = null;
        subjects = currentPolicyRule.getAllowedSubjects (false);
        for (int i = 0; i < subjects.length; i++) {
            notFirstBorderSubjects.put (subjects[i], subjects[i]);
        }
    }

    /**
     * Both leftover lists are removed with the same call, which takes no first-border flag.
     */
    private void removeObsoleteSubjects ()
                             throws ConfigurationException {
        if (firstBorderSubjects.size () != 0) {
            currentPolicyRule.removeAllowedSubjects ((String[]) firstBorderSubjects.keySet().toArray (new String[0]));
        }
        if (notFirstBorderSubjects.size () != 0) {
            currentPolicyRule.removeAllowedSubjects ((String[]) notFirstBorderSubjects.keySet().toArray (new String[0]));
        }
    }
}
