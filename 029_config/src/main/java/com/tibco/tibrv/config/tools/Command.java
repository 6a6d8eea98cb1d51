/*
 * Defines the commands of a command-line tool that inspects and changes a running Rendezvous
 * component through the configuration API. Most commands come as a pair of static overloads with
 * the same name. The no-argument overload prints that command's usage line followed by a blank
 * line. The other overload takes a daemon proxy (rva, rvd, rvrd, rvgd, rvcache or a security
 * proxy) plus already-parsed arguments, performs the change or query, and writes results to
 * standard output. Failures inside the API surface as ConfigurationException to the caller. An
 * unknown router name, a missing border router or an unwritable dump file is reported on standard
 * error and ends the process with exit status 1. The class holds no fields, so commands share no
 * state between calls.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.BorderRouter;
import com.tibco.tibrv.config.CachedSubject;
import com.tibco.tibrv.config.CertificateSlot;
import com.tibco.tibrv.config.ClientTransport;
import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.LocalNetworkInterface;
import com.tibco.tibrv.config.LoggingParams;
import com.tibco.tibrv.config.NeighborInterface;
import com.tibco.tibrv.config.NetworkServicePair;
import com.tibco.tibrv.config.PolicyRule;
import com.tibco.tibrv.config.Router;
import com.tibco.tibrv.config.RvaProxy;
import com.tibco.tibrv.config.RvcacheProxy;
import com.tibco.tibrv.config.RvdProxy;
import com.tibco.tibrv.config.RvgdProxy;
import com.tibco.tibrv.config.RvrdProxy;
import com.tibco.tibrv.config.SecureDaemonProxy;
import com.tibco.tibrv.config.SecurityProxy;
import com.tibco.tibrv.config.Service;
import com.tibco.tibrv.config.User;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Defines commands for TIB/Rendezvous Configuration API utility.
 * These commands allow you to manage components of a Rendezvous
 * implementation from a command-line.
 * 
 * @see TibrvConfigurationTool
 */
final class Command {
    
    /**
     * Usage printer for the version command. It prints only the command name and a blank line, the
     * same two-line shape that most argument-less overloads in this class use.
     */
    public static void version() {
        System.out.println("version");
        System.out.println();
    }
    
    /**
     * The version comes from the Implementation-Version attribute of the manifest that packages
     * com.tibco.tibrv.config. When that attribute is absent, getImplementationVersion returns
     * null, and string concatenation then prints the word "null" after the label.
     */
    public static void version(TibrvConfigurationTool app) {
        System.out.println(
            "Configuration API Version " + 
            Package.getPackage("com.tibco.tibrv.config").getImplementationVersion()
        );
        System.out.println();
    }
    
    public static void getComponentName() {
        System.out.println("getComponentName");
        System.out.println();
    }
    
    public static void getComponentName(DaemonProxy daemon) 
        throws ConfigurationException {
        // Prints whatever name the daemon reports. A ConfigurationException from the proxy is not
        // caught here and reaches the caller unchanged.
        System.out.println(daemon.getComponentName());
    }
    
    public static void getComponentInformation() {
        System.out.println("getComponentInformation");
        System.out.println();
    }
    
    public static void getComponentInformation(DaemonProxy daemon)
        throws ConfigurationException {
        // The component information is flattened into a Map and printed as one "key: value" line
        // per entry. Keys are cast to String, and the output order follows the map's own key
        // iteration, so it is not necessarily sorted.
        Map map = daemon.getComponentInformation().getAsMap();
        for(Iterator it=map.keySet().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            System.out.println(key + ": " + map.get(key));
        }
    }
    
    public static void dumpXML() {
        System.out.println("dumpXML file-name");
        System.out.println();
    }
    
    public static void dumpXML(DaemonProxy daemon, String fileName)
        throws ConfigurationException {
        // Chooses the destination before printing. A null or empty file name sends the XML to
        // standard output. Any other name is opened with FileOutputStream, which creates the file
        // or truncates an existing one.
        OutputStream out = null;
        if(fileName == null || fileName.length() == 0) {
            out = System.out;
        } else {
            try {
                out = new FileOutputStream(fileName);
            } catch(FileNotFoundException e) {
                System.err.println("Cannot write into file: " + fileName);
                // System.exit does not return, so printXml below never runs with out still null
                // when the file cannot be opened. The failure ends the process with status 1
                // instead of being thrown to the caller.
                System.exit(1);
            }
        }
        try {
            // An IOException raised while writing is rewrapped as a ConfigurationException. Only
            // the original message text is carried over, so callers handle a single exception type
            // for every dumpXML failure.
            daemon.printXml(out);
        } catch(IOException e) {
            throw new ConfigurationException(
                "Error printing xml document: " + e.getMessage()
            );
        }
    }
    
    public static void mergeXML() {
        System.out.println("mergeXML file-name");
        System.out.println();
    }
    
    public static void mergeXML(TibrvConfigurationTool app, String fileName) {
        // mergeXML and matchXML build the same ConfigurationLoader over the tool instance. They
        // differ only in the boolean passed to load: false here, true in matchXML.
        new ConfigurationLoader(app).load(fileName, false);
    }
    
    public static void matchXML() {
        System.out.println("matchXML file-name");
        System.out.println();
    }
    
    public static void matchXML(TibrvConfigurationTool app, String fileName) {
        // Same path as mergeXML, but the second argument to load is true. Any behavior that
        // depends on that flag lives inside ConfigurationLoader.
        new ConfigurationLoader(app).load(fileName, true);
    }
    
    public static void getRvaState() {
        System.out.println("getRvaState");
        System.out.println();
    }
    
    public static void getRvaState(RvaProxy rva) 
        throws ConfigurationException {
        // Reports one of two fixed messages depending only on isRunning. The check reflects the
        // state at the moment of the call.
        if(rva.isRunning()) {
            System.out.println("Rva is running.");
        } else {
            System.out.println("Rva is idle.");
        }
    }
    
    public static void changeRvaState() {
        System.out.println("changeRvaState");
        System.out.println();
    }
    
    public static void changeRvaState(RvaProxy rva) 
        throws ConfigurationException {
        // Asks the proxy to change the rva state and prints nothing. Run getRvaState afterwards to
        // see the resulting state.
        rva.changeState();
    }
    
    public static void rvaImportSubject() {
        System.out.println("rvaImportSubject subject");
        System.out.println();
    }
    
    public static void rvaImportSubject(RvaProxy rva, String subject)
        throws ConfigurationException {
        // Forwards a single subject to the proxy. The usage line takes exactly one subject, in
        // contrast to the stop commands below, which take a list.
        rva.addImportSubject(subject);
    }
    
    public static void rvaExportSubject() {
        System.out.println("rvaExportSubject subject");
        System.out.println();
    }    
    
    public static void rvaExportSubject(RvaProxy rva, String subject)
        throws ConfigurationException {
        // Export counterpart of rvaImportSubject; the single subject is passed through as given.
        rva.addExportSubject(subject);
    }
    
    public static void rvaImportAndExportSubject() {
        System.out.println("rvaImportAndExportSubject subject");
        System.out.println();
    }    
    
    public static void rvaImportAndExportSubject(RvaProxy rva, String subject) 
        throws ConfigurationException {
        // Uses addSubject, the proxy call that covers both directions, instead of calling the
        // import and export adders separately.
        rva.addSubject(subject);
    }   
    
    public static void rvaStopImportingSubjects() {
        System.out.println("rvaStopImportingSubjects subject1 subject2 subject3 ...");
        System.out.println();
    }    
    
    public static void rvaStopImportingSubjects(
        RvaProxy rva, String[] subjects
    ) throws ConfigurationException {
        // All subjects named on the command line arrive as one array and go to the proxy in a
        // single call. An empty array is passed through as it is.
        rva.removeImportSubjects(subjects);
    }    
    
    public static void rvaStopExportingSubjects() {
        System.out.println("rvaStopExportingSubjects subject1 subject2 subject3 ...");
        System.out.println();
    }    
    
    public static void rvaStopExportingSubjects(
        RvaProxy rva, String[] subjects
    ) throws ConfigurationException {
        // Export counterpart of rvaStopImportingSubjects. The whole array is forwarded in one
        // call.
        rva.removeExportSubjects(subjects);
    }
    
    public static void rvaStopImportingAndExportingSubjects() {
        System.out.println("rvaStopImportingAndExportingSubjects subject1 subject2 subject3 ...");
        System.out.println();
    }    
    
    public static void rvaStopImportingAndExportingSubjects(
        RvaProxy rva, String[] subjects
    ) throws ConfigurationException {
        // Removes the listed subjects in both directions with one proxy call.
        rva.removeSubjects(subjects);
    }    
    
    public static void rvaNetworkParams() {
        System.out.println("rvaNetworkParams listen service network daemon");
        System.out.println();
    }    
    
    public static void rvaNetworkParams(
        RvaProxy rva, int listen, int service, String network, String daemon
    ) throws ConfigurationException {
        // The four values are forwarded in the order listen, service, network, daemon, which
        // matches the usage line printed by the argument-less overload. Any argument conversion
        // happens before this method is reached.
        rva.setNetworkParams(listen, service, network, daemon);
    }    
    
    public static void rvaSetupHttpTunnel() {
        System.out.println(
            "rvaSetupHttpTunnel enable tunnel-port client-timeout ping-interval max-client-queue " +
            "max-queue-size active-flush inactive-flush request-flush max-proxy-buffer"
        );
        System.out.println();
    }    
    
    /**
     * The ten settings follow the exact order of the words in the usage line, from enable through
     * max-proxy-buffer. Argument position is therefore what maps a command-line value to its
     * parameter.
     */
    public static void rvaSetupHttpTunnel(
        RvaProxy rva,
        boolean enable, 
        int serverTunnelPortNumber, 
        int clientTimeOut, 
        int pingInterval,
        int maxClientQeueuSize,
        int maxPendingMessageSize,
        int flushIntervalActiveClients, 
        int flushIntervalInactiveClients,
        int outboundRequestInterval,
        int proxyBufferSize
    ) throws ConfigurationException {
        // Passes every tunnel setting through unchanged. The proxy receives them in the same order
        // as this method's parameters.
        rva.setHttpTunnelParams(
            enable, 
            serverTunnelPortNumber, 
            clientTimeOut, 
            pingInterval,
            maxClientQeueuSize,
            maxPendingMessageSize,
            flushIntervalActiveClients, 
            flushIntervalInactiveClients,
            outboundRequestInterval,
            proxyBufferSize
        );
    }
    
    public static void getClientTransports() {
        System.out.println("getClientTransports");
        System.out.println();
    }
    
    public static void getClientTransports(RvdProxy rvd)
        throws ConfigurationException {
        // When the daemon reports no client transports, the method returns before printing
        // anything, not even the header. Otherwise it prints one tab-separated row per transport
        // in the column order Description, Service, Username.
        ClientTransport[] ctps = rvd.getClientTransports();
        if(ctps.length == 0) {
            return;
        }
        System.out.println("Client Transports");
        System.out.println("-----------------");
        System.out.println("Description\tService\tUsername");
        for(int i=0; i<ctps.length; i++) {
            ClientTransport ctp = ctps[i];
            System.out.println(
                ctp.getDescription() + "\t" +
                ctp.getService() + "\t" +
                ctp.getUsername()
            );
        }
    }
    
    public static void getServices() {
        System.out.println("getServices");
        System.out.println();
    }
    
    public static void getServices(RvdProxy rvd)
        throws ConfigurationException {
        // Same layout rule as getClientTransports: an empty array prints nothing at all. A service
        // with port 7500, 3 clients and 2 hosts prints the row "7500\t3\t2".
        Service[] services = rvd.getServices();
        if(services.length == 0) {
            return;
        }
        System.out.println("Services");
        System.out.println("--------");
        System.out.println("Port\tClients\tHosts");
        for(int i=0; i<services.length; i++) {
            Service service = services[i];
            System.out.println(
                service.getPortNumber() + "\t" +
                service.getClientCount() + "\t" +
                service.getHostCount()
            );
        }
    }    
        
    public static void getLocalNetworkInterfaces() {
        System.out.println("getLocalNetworkInterfaces <router name>");
        System.out.println();
    }
    
    public static void getLocalNetworkInterfaces(
        RvrdProxy rvrd, String routerName
    ) throws ConfigurationException {
        // An unknown router name returns silently here. This differs from the commands that change
        // a router, which report the name on standard error and exit with status 1.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            return;
        }
        LocalNetworkInterface[] lni = router.getLocalNetworkInterfaces();
        // A null array and an empty array are treated alike: nothing is printed. The header
        // appears only when at least one interface exists.
        if(lni == null || lni.length==0) {
            return;
        }
        System.out.println("Local Network Interfaces");
        System.out.println("------------------------");
        System.out.println("Name\tService\tSpecification\tTMA\tCost");
        for(int i=0; i<lni.length; i++) {
            LocalNetworkInterface l = lni[i];
            // One tab-separated row per interface. The TMA flag is rendered as yes/no rather than
            // true/false.
            System.out.println(
                l.getName() + "\t" +
                l.getService() + "\t" +
                l.getNetwork() + "\t" +
                (l.isTma() ? "yes" : "no") + "\t" +
                l.getCost()
            );
        }
    }    
    
    public static void setAdministratorLoginAndPassword() {
        System.out.println("setAdministratorLoginAndPassword username password");
        System.out.println();
    }
    
    public static void setAdministratorLoginAndPassword(
        SecurityProxy proxy, String username, String password
    ) throws ConfigurationException {
        // The password is handed to the proxy but never echoed. Only the username appears in the
        // confirmation message, which is printed only if setCredentials does not throw.
        proxy.setCredentials(username, password);
        System.out.println("Administrator " + username + " successfuly configured.");
    }
    
    public static void removeAdministratorLoginAndPassword() {
        System.out.println("removeAdministratorLoginAndPassword");
        System.out.println();
    }
    
    public static void removeAdministratorLoginAndPassword(
        SecurityProxy proxy
    ) throws ConfigurationException {
        // Clearing the administrator is done by setting both the username and the password to null
        // through the same setter used for configuring it.
        proxy.setCredentials(null, null);
        System.out.println("Administrator successfuly removed.");
    }
    
    public static void getCertificatesValidUses() {
        System.out.println("getCertificatesValidUses");
        System.out.println();
    }
    
    public static void getCertificatesValidUses(
        SecurityProxy proxy
    ) throws ConfigurationException {
        // The mask is tested bit by bit, and each set bit prints its label followed by a space.
        // For example, uses = 5 prints "HTTPS DAEMON_TO_CLIENTS " and then a newline, while 0
        // prints only an empty line.
        int uses = proxy.getValidUses();
        // bit 1: HTTPS, bit 2: routers to routers, bit 4: daemon to clients
        if((uses & 1)!= 0) {
            System.out.print("HTTPS ");
        }
        if((uses & 2) != 0) {
            System.out.print("ROUTERS_TO_ROUTERS ");
        }
        if((uses & 4) != 0) {
            System.out.print("DAEMON_TO_CLIENTS ");
        }
        System.out.println();
    }
    
    public static void setCertificateWithPathname() {
        System.out.println("setCertificateWithPathname certificateIndex pathname password");
        System.out.println();
    }
    
    public static void setCertificateWithPathname(
        SecurityProxy proxy, 
        int certificateIndex, 
        String pathname, 
        String password
    ) throws ConfigurationException {
        // Looks up the slot by its index, then loads the certificate from the file with the given
        // password. The confirmation line is printed only if neither call throws.
        proxy.getCertificateSlot(certificateIndex).setFromFile(pathname, password);
        System.out.println("CertificateSlot successfuly modified.");
    }

    public static void getCertificates() {
        System.out.println("getCertificates");
        System.out.println();
    }
    
    public static void getCertificates(
        SecurityProxy proxy
    ) throws ConfigurationException {
        // Slots that are null, or that have neither text nor a pathname, are skipped without any
        // output. A loaded slot whose uses mask is 0 is reported as not in use.
        CertificateSlot[] slots = proxy.getCertificateSlots();
        for(int i=0; i<slots.length; i++) {
            if(slots[i] == null || 
               (slots[i].getText() == null && slots[i].getPathname() == null)) {
                continue;
            }
            if(slots[i].getUses() == 0) {
                System.out.println(
                    "CertificateSlot #" + slots[i].getIndex() + " is not currently in use."
                );
                continue;
            }
            // Loaded slots with a non-zero mask are decoded with the same bit tests as
            // getCertificatesValidUses. A slot with index 2 and uses 3 prints "CertificateSlot #2
            // is used for: HTTPS ROUTERS_TO_ROUTERS ".
            System.out.print(
                "CertificateSlot #" + slots[i].getIndex() + " is used for: "
            );
            if((slots[i].getUses() & 1)!= 0) {
                System.out.print("HTTPS ");
            }
            if((slots[i].getUses() & 2) != 0) {
                System.out.print("ROUTERS_TO_ROUTERS ");
            }
            if((slots[i].getUses() & 4) != 0) {
                System.out.print("DAEMON_TO_CLIENTS ");
            }
            System.out.println();
        }
    }
    
    public static void useCertificates() {
        System.out.println("useCertificates indexForHttps indexForRoutersToRouters indexForDaemonToClients");
        System.out.println();
    }
    
    public static void useCertificates(
        SecurityProxy proxy,
        int forHttps,
        int forRouter,
        int forDaemon
    ) throws ConfigurationException {
        // The three slot indices are passed in the fixed order HTTPS, routers to routers, daemon
        // to clients, which matches the usage line.
        proxy.setCertificateUses(forHttps, forRouter, forDaemon);
        System.out.println("CertificateSlot uses successfuly modified.");
    }    
    
    public static void getLoggingParams() {
        System.out.println("getLoggingParams");
        System.out.println();
    }
    
    public static void getLoggingParams(
        RvrdProxy proxy
    ) throws ConfigurationException {
        LoggingParams logging = proxy.getLoggingParams();
        // Counts how many logging flags are on. The count exists only so that the "No logging
        // configured." line can be printed when all three are off.
        int logs = 0;
        if(logging.connections()) {
            System.out.println("Logging connections.");
            logs ++;
        }
        if(logging.subjectInterest()) {
            System.out.println("Logging subject interest.");
            logs ++;
        }
        if(logging.subjectData()) {
            System.out.println("Logging subject data.");
            logs ++;
        }
        if(logs == 0) {
            System.out.println("No logging configured.");
        }    
    }
    
    public static void setLoggingParams() {
        System.out.println("setLoggingParams connections subjectInterest subjectData");
        // Unlike the other usage printers, this one adds a line listing the accepted boolean
        // spellings. Turning those words into booleans happens before setLoggingParams receives
        // them.
        System.out.println("\tusing the following values yes/no true/false 1/0");
        System.out.println();
    }
    
    public static void setLoggingParams(
        RvrdProxy proxy, 
        boolean connections, 
        boolean subjectInterest, 
        boolean subjectData
    ) throws ConfigurationException {
        // The three flags are set together in a single call, so every invocation must state all of
        // them, not just the one being changed.
        proxy.setLoggingParams(connections, subjectInterest, subjectData);
        System.out.println("Logging configuration successfuly modified.");
    }
    
    public static void addRouters() {
        System.out.println("addRouters routername1 routername2 routername3 ...");
        System.out.println();
    }
    
    public static void addRouters(
        RvrdProxy proxy, String[] routerNames
    ) throws ConfigurationException {
        // Every router name from the command line goes to the proxy in one call.
        proxy.addRouters(routerNames);
    }
    
    public static void addBorderRouter() {
        System.out.println("addBorderRouter routername");
        System.out.println();
    }
    
    public static void addBorderRouter(
        RvrdProxy proxy, String borderRouterName
    ) throws ConfigurationException {
        // Takes exactly one name, unlike addRouters, which accepts a list.
        proxy.addBorderRouter(borderRouterName);
    }    
    
    public static void getRouterNames() {
        System.out.println("getRouterNames");
        System.out.println();
    }
    
    public static void getRouterNames(
        RvrdProxy rvrd
    ) throws ConfigurationException {
        // Prints one router name per line. A null or empty result prints nothing.
        Router[] routers = rvrd.getRouters();
        if(routers != null && routers.length > 0) {
            for(int i=0; i<routers.length; i++) {
                System.out.println(routers[i].getName());
            }
        }
    }    
    
    public static void removeRouters() {
        System.out.println("removeRouters router-name1 router-name2 router-name3 ...");
        System.out.println();
    }
    
    public static void removeRouters(
        RvrdProxy proxy, String[] routerNames
    ) throws ConfigurationException {
        // Forwards the whole list of names to the proxy in one call.
        proxy.removeRouters(routerNames);
    }    
    
    public static void addLocalNetworkInterface() {
        System.out.println(
            "addLocalNetworkInterface router-name local-network-name service-port " + 
            "network-specification cost"
        );
        System.out.println();
    }
    
    public static void addLocalNetworkInterface(
        RvrdProxy rvrd, 
        String routerName, 
        String localNetworkName, 
        int servicePort,
        String network,
        int cost
    ) throws ConfigurationException {
        // Resolves the router by name first. On a miss the process exits with status 1, and
        // because System.exit does not return, the call below never runs on a null router.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // The cost is the last argument here, following the same order as the usage line.
        router.addLocalNetworkInterface(localNetworkName, servicePort, network, cost);
    }
    
    public static void addHardwareNetworkInterface() {
        System.out.println(
            "addHardwareNetworkInterface router-name local-network-name service-port " + 
            "network-specification cost"
        );
        System.out.println();
    }
    
    public static void addHardwareNetworkInterface(
        RvgdProxy rvgd, 
        String routerName, 
        String localNetworkName, 
        int servicePort,
        String network,
        int cost
    ) throws ConfigurationException {
        // Same lookup and exit rule as addLocalNetworkInterface, but through the RvgdProxy.
        Router router = rvgd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Uses the five-argument addLocalNetworkInterface with a fixed true before the cost. That
        // argument is the only difference from the rvrd variant.
        router.addLocalNetworkInterface(localNetworkName, servicePort, network, true, cost);
    }    
    
    public static void removeLocalNetworks() {
        System.out.println(
            "removeLocalNetworks router-name local-network-name1 local-network-name2 " +
            "local-network-name3 ..."
        );
        System.out.println();
    }
    
    public static void removeLocalNetworks(
        RvrdProxy rvrd, String routerName, String[] names
    ) throws ConfigurationException {
        // The router must exist or the process ends with status 1. The interface names are then
        // passed together to the router's remove call.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        router.removeLocalNetworkInterfaces(names);
    }    
    
    public static void addImportSubject() {
        System.out.println("addImportSubject router-name local-network-name subject weight");
        System.out.println();
    }
    
    public static void addImportSubject(
        RvrdProxy rvrd, 
        String routerName, 
        String localNetworkName, 
        String subject,
        int weight
    ) throws ConfigurationException {
        // An unknown router ends the tool with status 1 before any interface is searched.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Searches the router's interfaces for the first one whose name equals localNetworkName,
        // and adds the subject and weight only to that one. A null array counts as size 0. If no
        // name matches, nothing happens and nothing is printed.
        LocalNetworkInterface[] lni = router.getLocalNetworkInterfaces();
        int size = lni != null ? lni.length : 0;
        for(int i=0; i<size; i++) {
            if(lni[i].getName().equals(localNetworkName)) {
                lni[i].addImportSubject(subject, weight);
                break;
            }
        }
    }    
    
    public static void addExportSubject() {
        System.out.println("addExportSubject router-name local-network-name subject");
        System.out.println();
    }
    
    public static void addExportSubject(
        RvrdProxy rvrd, 
        String routerName, 
        String localNetworkName, 
        String subject
    ) throws ConfigurationException {
        // Same router lookup and exit rule as addImportSubject.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Finds the first interface whose name matches and stops there. If no interface matches,
        // the subject is silently not added.
        LocalNetworkInterface[] lni = router.getLocalNetworkInterfaces();
        int size = lni != null ? lni.length : 0;
        for(int i=0; i<size; i++) {
            if(lni[i].getName().equals(localNetworkName)) {
                lni[i].addExportSubject(subject);
                break;
            }
        }
    }        
    
    public static void removeImportSubjects() {
        System.out.println("removeImportSubjects router-name local-network-name subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void removeImportSubjects(
        RvrdProxy rvrd, 
        String routerName, 
        String localNetworkName, 
        String[] subjects
    ) throws ConfigurationException {
        // The router must resolve, or the process exits with status 1.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Only the first interface with a matching name gets the removals. A missing interface
        // name produces no output and no error.
        LocalNetworkInterface[] lni = router.getLocalNetworkInterfaces();
        int size = lni != null ? lni.length : 0;
        for(int i=0; i<size; i++) {
            if(lni[i].getName().equals(localNetworkName)) {
                lni[i].removeImportSubjects(subjects);
                break;
            }
        }
    }    
    
    public static void removeExportSubjects() {
        System.out.println("removeExportSubjects router-name local-network-name subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void removeExportSubjects(
        RvrdProxy rvrd, 
        String routerName, 
        String localNetworkName, 
        String[] subjects
    ) throws ConfigurationException {
        // Same router check as the other subject commands.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Mirrors removeImportSubjects for export subjects: first match only, and a silent no-op
        // when nothing matches.
        LocalNetworkInterface[] lni = router.getLocalNetworkInterfaces();
        int size = lni != null ? lni.length : 0;
        for(int i=0; i<size; i++) {
            if(lni[i].getName().equals(localNetworkName)) {
                lni[i].removeExportSubjects(subjects);
                break;
            }
        }
    }            
    
    public static void acceptAnyNeighbor() {
        System.out.println("acceptAnyNeighbor router-name local-host local-port cost compressed");
        System.out.println();
    }
    
    public static void acceptAnyNeighbor(
        RvrdProxy rvrd,
        String routerName,
        String localHost,
        int localPort,
        int cost,
        boolean compressed
    ) throws ConfigurationException {
        // An unknown router name ends the process with status 1 before the interface is added.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // Passes the local host, port, cost and compression flag to the router, in that order.
        router.addAcceptAnyInterface(localHost, localPort, cost, compressed);
    }    
    
    public static void addActiveNeighborInterface() {
        System.out.println(
            "addActiveNeighborInterface router-name local-host local-port remote-hostname " + 
            "remote-port neighbor-name cost compressed"
        );
        System.out.println();
    }
    
    public static void addActiveNeighborInterface(
        RvrdProxy rvrd,
        String routerName,
        String localHost,
        int localPort,
        String remoteHostname,
        int remotePort,
        String neighborName,
        int cost,
        boolean compressed
    ) throws ConfigurationException {
        // Router lookup happens first; a missing router ends the process.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // The last two arguments are always false and null here, so this command offers no way to
        // set them from the command line.
        router.addActiveInterface(
            localHost, localPort, remoteHostname, 
            remotePort, neighborName, cost, compressed, false, null
        );
    }    
    
    public static void addSeekAnyNeighborInterface() {
        System.out.println(
            "addSeekAnyNeighborInterface router-name remote-hostname remote-port cost compressed"
        );
        System.out.println();
    }
    
    public static void addSeekAnyNeighborInterface(
        RvrdProxy rvrd,
        String routerName,
        String remoteHostname,
        int remotePort,
        int cost,
        boolean compressed
    ) throws ConfigurationException {
        // A missing router ends the process with status 1.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // A seek-any interface is given only the remote host and port, plus cost and compression.
        // No local host or neighbor name is passed.
        router.addSeekAnyInterface(remoteHostname, remotePort, cost, compressed);
    }    
    
    public static void addPassiveNeighborInterface() {
        System.out.println(
            "addPassiveNeighborInterface router-name local-host local-port neighbor-name " + 
            "cost compressed"
        );
        System.out.println();
    }
    
    public static void addPassiveNeighborInterface(
        RvrdProxy rvrd,
        String routerName,
        String localHost,
        int localPort,
        String neighborName,
        int cost,
        boolean compressed
    ) throws ConfigurationException {
        // Same lookup and exit rule as the other neighbor commands.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        // As in addActiveNeighborInterface, the last two arguments are fixed at false and null.
        router.addPassiveInterface(
            localHost, localPort, neighborName, cost, compressed, false, null
        );
    }    
    
    public static void getNeighborInterfaces() {
        System.out.println("getNeighborInterfaces router-name");
        System.out.println();
    }
    
    public static void getNeighborInterfaces(
        RvrdProxy rvrd, 
        String routerName
    ) throws ConfigurationException {
        // An unknown router name ends the tool with an error. The header is printed even when the
        // router has no neighbor interfaces.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        NeighborInterface[] nis = router.getNeighborInterfaces();
        System.out.println("Neighbor interfaces");
        System.out.println("-------------------");
        // The array turns the numeric interface type into a label: 0 is ACCEPT ANY, 1 PASSIVE, 2
        // ACTIVE, 3 SEEK_ANY. An interface whose getType returns 2 prints "Type: ACTIVE".
        String[] types = new String[] { 
            "ACCEPT ANY", "PASSIVE", "ACTIVE", "SEEK_ANY" 
        };
        for(int i=0; i<nis.length; i++) {
            NeighborInterface ni = nis[i];
            System.out.println("ID: " + ni.getId());
            System.out.println("Type: " + types[ni.getType()]);
            System.out.println("Local Port: " + ni.getLocalPort());
            // A null neighbor name or host prints as an empty value. A neighbor port of -1 is
            // likewise shown as empty instead of "-1".
            System.out.println("Neighbor Name: " + (ni.getNeighborName()!=null?ni.getNeighborName():""));
            System.out.println("Neighbor Host: " + (ni.getNeighborHost()!=null?ni.getNeighborHost():""));
            System.out.println("Neighbor Port: " + (ni.getNeighborPort()!=-1?Integer.toString(ni.getNeighborPort()):""));
            System.out.println("Cost: " + ni.getCost());
            System.out.println("Compression: " + (ni.isCompressed() ? "yes" : "no"));
            System.out.println("Encryption: " + (ni.isEncrypted() ? "yes" : "no"));
            System.out.println();
        }
    }    
    
    public static void removeNeighborInterfaces() {
        System.out.println("removeNeighborInterfaces router-name interface-id1 interface-id2 interface-id3 ...");
        System.out.println();
    }
    
    public static void removeNeighborInterfaces(
        RvrdProxy rvrd, String routerName, String[] ifaceIds
    ) throws ConfigurationException {
        // The router must exist. The IDs are the ones shown on the "ID:" lines of
        // getNeighborInterfaces, and they are passed as strings in a single call.
        Router router = rvrd.getRouter(routerName);
        if(router == null) {
            System.err.println("Incorrect router name.");
            System.exit(1);
        }
        router.removeNeighborInterfaces(ifaceIds);
    }    
    
    public static void addBorderPolicyRule() {
        System.out.println(
            "addBorderPolicyRule from-interface to-interface first-border-flag subject1 subject2..."
        );
        System.out.println();
    }
    
    public static void addBorderPolicyRule(
        RvrdProxy rvrd, 
        String fromInterface, 
        String toInterface, 
        boolean isFirstBorder, 
        String[] subjects
    ) throws ConfigurationException {
        // Policy rules live on the process's border router. If it has none, the tool prints an
        // error and exits with status 1.
        BorderRouter borderRouter = rvrd.getBorderRouter();
        if(borderRouter==null) {
            System.err.println("No border router for this process.");
            System.exit(1);
        }
        // The argument order changes here: the subject array goes before the first-border flag,
        // even though the flag comes first on the command line.
        borderRouter.addPolicyRule(fromInterface, toInterface, subjects, isFirstBorder);
    }        
    
    public static void getBorderPolicyRules() {
        System.out.println("getBorderPolicyRules");
        System.out.println();
    }
    
    public static void getBorderPolicyRules(
        RvrdProxy rvrd
    ) throws ConfigurationException {
        // Same border-router requirement as addBorderPolicyRule.
        BorderRouter borderRouter = rvrd.getBorderRouter();
        if(borderRouter==null) {
            System.err.println("No border router for this process.");
            System.exit(1);
        }
        PolicyRule[] policyRules = borderRouter.getPolicyRules();
        // A null or empty rule array prints nothing.
        if(policyRules != null && policyRules.length > 0) {
            for(int i=0; i<policyRules.length; i++) {
                System.out.println(
                    "Policy Rule: From interface \"" + policyRules[i].getFromInterface() +
                    "\" to interface \"" + policyRules[i].getToInterface() + "\" :"
                );
                // Under each rule's header, both subject-group headings are always printed. A
                // group that is null or empty simply shows its heading with no indented subjects
                // beneath it.
                System.out.println("\tFirst-border subjects:");
                // getAllowedSubjects(true) supplies the first-border group, and
                // getAllowedSubjects(false) below supplies the other group.
                String[] firstBSubjects = policyRules[i].getAllowedSubjects(true);
                if(firstBSubjects != null && firstBSubjects.length > 0) {
                    for(int j=0; j<firstBSubjects.length; j++) {
                        System.out.println("\t\t" + firstBSubjects[j]);
                    }
                }
                System.out.println("\tNot first-border subjects:");
                String[] notFirstBSubjects = policyRules[i].getAllowedSubjects(false);
                if(notFirstBSubjects != null && notFirstBSubjects.length > 0) {
                    for(int j=0; j<notFirstBSubjects.length; j++) {
                        System.out.println("\t\t" + notFirstBSubjects[j]);
                    }
                }
            }
        }    
    }
    
    public static void removeBorderPolicyRuleSubjects() {
        System.out.println("removeBorderPolicyRuleSubjects from-interface to-interface subject1 subject2...");
        System.out.println();
    }
    
    public static void removeBorderPolicyRuleSubjects(
        RvrdProxy rvrd, 
        String fromInterface, 
        String toInterface, 
        String[] subjects
    ) throws ConfigurationException {
        // Exits with status 1 when the process has no border router.
        BorderRouter borderRouter = rvrd.getBorderRouter();
        if(borderRouter==null) {
            System.err.println("No border router for this process.");
            System.exit(1);
        }
        // The rule is found by its from-interface and to-interface pair, then the listed subjects
        // are removed from that rule only.
        PolicyRule rule = borderRouter.getPolicyRule(fromInterface, toInterface);
        rule.removeAllowedSubjects(subjects);
    }    
    
    public static void removeBorderPolicyRule() {
        System.out.println("removeBorderPolicyRule from-interface to-interface");
        System.out.println();
    }
    
    public static void removeBorderPolicyRule(
        RvrdProxy rvrd, 
        String fromInterface, 
        String toInterface        
    ) throws ConfigurationException {
        // Same border-router check as the other policy commands.
        BorderRouter borderRouter = rvrd.getBorderRouter();
        if(borderRouter==null) {
            System.err.println("No border router for this process.");
            System.exit(1);
        }
        // Removes the whole rule for the from/to pair, along with all of its subjects.
        borderRouter.removePolicyRule(fromInterface, toInterface);
    }        

    public static void getUsers() {
        System.out.println("getUsers");
        System.out.println();
    }
    
    public static void getUsers(SecureDaemonProxy rvd)
        throws ConfigurationException {
        // Prints one username per line. An empty array prints nothing.
        User[] users = rvd.getUsers();
        for(int i=0; i<users.length; i++) {
            System.out.println(users[i].getUsername());
        }
    }    
    
    public static void addUser() {
        System.out.println("addUser username");
        System.out.println();
    }
    
    public static void addUser(SecureDaemonProxy rvd, String username)
        throws ConfigurationException {
        // Forwards the single username to the secure daemon.
        rvd.addUser(username);
    }    

    public static void removeUser() {
        System.out.println("removeUser username");
        System.out.println();
    }
    
    public static void removeUser(SecureDaemonProxy rvd, String username)
        throws ConfigurationException {
        // Forwards the single username to be removed.
        rvd.removeUser(username);
    }       
    
    public static void getAuthorizedSubjects() {
        System.out.println("getAuthorizedSubjects");
        System.out.println();
    }
    
    public static void getAuthorizedSubjects(SecureDaemonProxy rvd)
        throws ConfigurationException {
        // Listen and send authorizations are reported separately. Each group prints its own "No
        // subject authorized" line when its array is null or empty.
        String[] listen = rvd.getListen();
        if(listen != null && listen.length > 0) {
            System.out.println("Subjects authorized to listen to:");
            for(int i=0; i<listen.length; i++) {
                System.out.println(listen[i]);
            }
        } else {
            System.out.println("No subject authorized to listen to");
        }
        
        String[] send = rvd.getSend();
        if(send != null && send.length > 0) {
            System.out.println("Subjects authorized to send on:");
            for(int i=0; i<send.length; i++) {
                System.out.println(send[i]);
            }
        } else {
            System.out.println("No subject authorized to send on");
        }
    }        
    
    public static void authorizeListen() {
        System.out.println("authorizeListen subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void authorizeListen(SecureDaemonProxy rvd, String[] subjects)
        throws ConfigurationException {
        // Forwards every subject from the command line in one call.
        rvd.authorizeListen(subjects);
    }        

    public static void removeListen() {
        System.out.println("removeListen subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void removeListen(
        SecureDaemonProxy rvd, String[] subjects
    ) throws ConfigurationException {
        // The reverse of authorizeListen, using the same array form.
        rvd.removeListen(subjects);
    }    
    
    public static void authorizeSend() {
        System.out.println("authorizeSend subject1 subject2 subject3 ...");
        System.out.println();
    }

    public static void authorizeSend(SecureDaemonProxy rvd, String[] subjects)
        throws ConfigurationException {
        // Forwards the subject list for send authorization.
        rvd.authorizeSend(subjects);
    }       
    
    public static void removeSend() {
        System.out.println("removeSend subject1 subject2 subject3 ...");
        System.out.println();
    }

    public static void removeSend(SecureDaemonProxy rvd, String[] subjects)
        throws ConfigurationException {
        // The reverse of authorizeSend.
        rvd.removeSend(subjects);
    }   
    
    public static void authorizeListenAndSend() {
        System.out.println("authorizeListenAndSend subject1 subject2 subject3 ...");
        System.out.println();
    }

    public static void authorizeListenAndSend(SecureDaemonProxy rvd, String[] subjects)
        throws ConfigurationException {
        // Grants both directions through one proxy call.
        rvd.authorizeListenAndSend(subjects);
    }       
    
    public static void removeListenAndSend() {
        System.out.println("removeListenAndSend subject1 subject2 subject3 ...");
        System.out.println();
    }

    public static void removeListenAndSend(SecureDaemonProxy rvd, String[] subjects)
        throws ConfigurationException {
        // Removes both directions through one proxy call.
        rvd.removeListenAndSend(subjects);
    }        
    
    public static void getNetworksAndServices() {
        System.out.println("getNetworksAndServices");
        System.out.println();
    }
    
    public static void getNetworksAndServices(SecureDaemonProxy rvd)
        throws ConfigurationException {
        // Each pair is printed through its own toString. A null or empty array prints the "no
        // networks and services authorized" line instead.
        NetworkServicePair[] networksAndServices = rvd.getNetworksAndServices();
        if(networksAndServices != null && networksAndServices.length > 0) {
            System.out.println("Networks and services authorized:");
            for(int i=0; i<networksAndServices.length; i++) {
                System.out.println(networksAndServices[i]);
            }
        } else {
            System.out.println("no networks and services authorized");
        }
    }        
    
    public static void authorizeNetworkAndService() {
        System.out.println("authorizeNetworkAndService network service");
        System.out.println();
    }
    
    public static void authorizeNetworkAndService(
        SecureDaemonProxy rvd, String network, int service
    ) throws ConfigurationException {
        // The network is a string and the service an int, in the order given on the usage line.
        rvd.authorizeNetworkAndService(network, service);
    }            
        
    public static void removeNetworkAndService() {
        System.out.println("removeNetworkAndService network service");
        System.out.println();
    }
    
    public static void removeNetworkAndService(
        SecureDaemonProxy rvd, String network, int service
    ) throws ConfigurationException {
        // Takes the same network and service form as authorizeNetworkAndService.
        rvd.removeNetworkAndService(network, service);
    }            
            
    public static void getDefaultNetworkAndService() {
        System.out.println("getDefaultNetworkAndService");
        System.out.println();
    }
    
    public static void getDefaultNetworkAndService(SecureDaemonProxy rvd)
        throws ConfigurationException {
        // When the daemon has no default pair, the method prints nothing at all.
        NetworkServicePair pair = rvd.getDefaultNetworkAndService();
        if(pair != null) {
            System.out.println("Default network and service: " + pair.toString());
        }
    }        
    
    public static void setDefaultNetworkAndService() {
        System.out.println("setDefaultNetworkAndService network service");
        System.out.println();
    }
    
    public static void setDefaultNetworkAndService(
        SecureDaemonProxy rvd, String network, int service
    ) throws ConfigurationException {
        // Forwards the network and service to become the default pair.
        rvd.setDefaultNetworkAndService(network, service);
    }        
        
    public static void getRvcacheState() {
        System.out.println("getRvcacheState");
        System.out.println();
    }
    
    public static void getRvcacheState(RvcacheProxy rvcache)
        throws ConfigurationException {
        // As with getRvaState, one of two fixed messages is chosen from isRunning.
        if(rvcache.isRunning()) {
            System.out.println("Rvcache is running.");
        } else {
            System.out.println("Rvcache is idle.");
        }
    }
    
    public static void changeRvcacheState() {
        System.out.println("changeRvcacheState");
        System.out.println();
    }
    
    public static void changeRvcacheState(RvcacheProxy rvcache)
        throws ConfigurationException {
        // Asks the proxy to change the rvcache state. Use getRvcacheState to see the result.
        rvcache.changeState();
    }
    
    public static void getCachedSubjects() {
        System.out.println("getCachedSubjects");
        System.out.println();
    }
    
    public static void getCachedSubjects(RvcacheProxy rvcache)
        throws ConfigurationException {
        CachedSubject[] cacheSubjects = rvcache.getCachedSubjects();
        // An empty array prints "No subject cached." Note that, unlike the other list commands,
        // this one checks only the length.
        if(cacheSubjects.length == 0) {
            System.out.println("No subject cached.");
        } else {
            System.out.println("Subjects cached:");
            for(int i=0; i<cacheSubjects.length; i++) {
                // A storage method of 0 is labelled "replace mode", and any other value "merge
                // mode". A subject stored with method 1 prints as "<subject> merge mode".
                System.out.println(
                    cacheSubjects[i].getSubject() + " " + 
                    (cacheSubjects[i].getStorageMethod() == 0 ? "replace mode" : "merge mode")
                );
            }
        }
    }        
    
    public static void rvcacheConfigureConnection() {
        System.out.println("rvcacheConfigureConnection service network daemon");
        System.out.println();
    }
    
    public static void rvcacheConfigureConnection(
        RvcacheProxy rvcache, 
        int service, 
        String network, 
        String daemon 
    ) throws ConfigurationException {
        // The service, network and daemon are forwarded in that order. There is no listen
        // parameter, unlike rvaNetworkParams.
        rvcache.setNetworkParams(service, network, daemon);
    }    
    
    public static void setFaultToleranceParams() {
        System.out.println(
            "setFaultToleranceParams service network group weight heartbeat activation"
        );
        System.out.println();
    }
    
    public static void setFaultToleranceParams(
        RvcacheProxy rvcache, 
        int service, 
        String network, 
        String group, 
        int weight,
        double heartbeat,
        double activation
    ) throws ConfigurationException {
        // Heartbeat and activation are doubles, while weight is an int. All six values reach the
        // proxy in the usage-line order.
        rvcache.setFaultToleranceParams(
           service, network, group, weight, heartbeat, activation
        );
    }        
    
    public static void disableFaultTolerance() {
        System.out.println("disableFaultTolerance");
        System.out.println();
    }
    
    public static void disableFaultTolerance(RvcacheProxy rvcache)
        throws ConfigurationException {
        // Takes no arguments; the proxy call alone turns fault tolerance off.
        rvcache.disableFaultTolerance();
    }    
    
    public static void addSubjectsReplace() {
        System.out.println("addSubjectsReplace subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void addSubjectsReplace(
        RvcacheProxy rvcache, String[] subjects
    ) throws ConfigurationException {
        // Each subject in the array is added under the replace storage mode, which
        // getCachedSubjects reports as method 0.
        rvcache.addSubjectsReplace(subjects);
    }        
    
    public static void addSubjectsMerge() {
        System.out.println("addSubjectsMerge subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void addSubjectsMerge(
        RvcacheProxy rvcache, String[] subjects
    ) throws ConfigurationException {
        // Same as addSubjectsReplace, but the subjects are added through the merge call.
        rvcache.addSubjectsMerge(subjects);
    }            
    
    public static void removeSubjects() {
        System.out.println("removeSubjects subject1 subject2 subject3 ...");
        System.out.println();
    }
    
    public static void removeSubjects(
        RvcacheProxy rvcache, String[] subjects
    ) throws ConfigurationException {
        // Removes the listed cached subjects in one call, whichever storage mode they were added
        // with.
        rvcache.removeSubjects(subjects);
    }
    
}
