/*
 * Answers calls made on dynamic proxies for daemon configuration by matching each method name to a
 * method on one of several per-feature facades. Which facades exist is fixed by the daemon type
 * given at construction. invoke first handles the names shared by every proxy: component name,
 * component information and XML output. It then tests which proxy interfaces the proxy implements,
 * in a fixed order, to pick a facade call. Component information comes from one page request
 * through the request handler, whose parsed tokens are copied into a type-specific information
 * object. The XML methods render the whole document into a UTF-8 byte buffer before passing it on,
 * and checkForErrors turns error patterns found on a parsed page into ConfigurationExceptions.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;
import com.tibco.tibrv.config.internal.SaxWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves as the java.lang.reflect InvocationHandler for proxies implementing RvdProxy, RvaProxy,
 * RvcacheProxy, SecurityProxy or SecureDaemonProxy. It passes itself to every facade it creates,
 * so each facade is tied to this one instance.
 */
public class DaemonFacade extends Debuggable implements InvocationHandler {

    /**
     * A DaemonManager type constant, set once in the constructor. It decides which facades exist,
     * which page getComponentInformation requests, what getComponentName returns and which
     * sections printXml writes.
     */
    int daemonType;
    /**
     * getComponentInformation submits its page requests through this handler, and its
     * httpClient.baseUrl supplies the url attribute in both XML producers.
     */
    RequestHandler requestHandler;
    /**
     * Each facade field is non-null only for the daemon types whose constructor case creates it;
     * invoke calls them without a null check.
     */
    RvdFacade rvdFacade;
    RvrdFacade rvrdFacade;
    SecurityFacade securityFacade;
    SecureDaemonFacade secureDaemonFacade;
    RvaFacade rvaFacade;
    RvcacheFacade rvcacheFacade;
    RvgdFacade rvgdFacade;

    /**
     * Creates the facades the daemon type needs; for example RVSD gets the rvd, security and
     * secure daemon facades, and RVA only the security and rva facades. The RVRD case has no
     * break, so it runs on into the RVGD case: an RVRD handler ends with rvd, rvrd, security and
     * rvgd facades, the first three created twice and the second set kept.
     */
    DaemonFacade(int daemonType, RequestHandler requestHandler) {
        this.daemonType = daemonType;
        this.requestHandler = requestHandler;

        switch (daemonType) {
        case DaemonManager.RVD:
            rvdFacade = new RvdFacade(this);
            break;
        case DaemonManager.RVRD:
            rvdFacade = new RvdFacade(this);
            rvrdFacade = new RvrdFacade(this);
            securityFacade = new SecurityFacade(this);
            // FALL THROUGH
        case DaemonManager.RVGD:
            rvdFacade = new RvdFacade(this);
            rvrdFacade = new RvrdFacade(this);
            securityFacade = new SecurityFacade(this);
            rvgdFacade = new RvgdFacade(this);
            break;
        case DaemonManager.RVSD:
            rvdFacade = new RvdFacade(this);
            securityFacade = new SecurityFacade(this);
            secureDaemonFacade = new SecureDaemonFacade(this);
            break;
        case DaemonManager.RVSRD:
            rvdFacade = new RvdFacade(this);
            rvrdFacade = new RvrdFacade(this);
            securityFacade = new SecurityFacade(this);
            secureDaemonFacade = new SecureDaemonFacade(this);
            break;
        case DaemonManager.RVA:
            securityFacade = new SecurityFacade(this);
            rvaFacade = new RvaFacade(this);
            break;
        case DaemonManager.RVCACHE:
            securityFacade = new SecurityFacade(this);
            rvcacheFacade = new RvcacheFacade(this);
            break;
        default:
            // The fields already start null; these assignments only make the unknown-type state
            // explicit, leaving every facade absent.
            rvdFacade = null;
            rvrdFacade = null;
            securityFacade = null;
            rvgdFacade = null;
            secureDaemonFacade = null;
            rvaFacade = null;
            rvcacheFacade = null;
            break;
        }
    }
    
    /**
     * Matches only on the method's simple name, so overloads sharing a name are told apart by
     * whether args is null or by the runtime type of args[0], as with printXml, changeState and
     * the String versus String[] forms below. Tests run top to bottom and the first match returns.
     * Setter-style calls return the proxy itself, which lets a caller chain them, and a name that
     * no block matches returns null.
     */
    public Object invoke(Object proxy, Method method, Object[] args) 
    throws Throwable {
        String methodName = method.getName();
        Object retval = null;

        // These three names are answered before any interface test, whichever proxy interface the
        // call came through.
        if (methodName.equals("getComponentName")) {
            retval = getComponentName();
            return retval;
        }

        if (methodName.equals("getComponentInformation")) {
            retval = getComponentInformation();
            return retval;
        }

        // args[0] is evaluated only when the name is printXml, so no-argument calls that reach
        // this point with a null args array pass without an exception. The argument's runtime type
        // picks the OutputStream or Writer overload; an argument of neither type matches no branch
        // and the call returns null.
        if (methodName.equals("printXml")
                && args[0] instanceof OutputStream) {
            printXml((OutputStream) args[0]);
            return null;
        }

        if (methodName.equals("printXml")
                && args[0] instanceof Writer) {
            printXml((Writer) args[0]);
            return null;
        }

        // An RvdProxy call with one of these four names goes to rvdFacade and returns its result
        // unchanged.
        if (proxy instanceof RvdProxy) {
            // Process communications daemon methods
            if (methodName.equals("getClientTransports")) {
                retval = rvdFacade.getClientTransports();
                return retval;
            }
            if (methodName.equals("getServices")) {
                retval = rvdFacade.getServices();
                return retval;
            }
            if (methodName.equals("getSubjectMaps")) {
                retval = rvdFacade.getSubjectMaps();
                return retval;
            }
            if (methodName.equals("getPortMap")) {
                retval = rvdFacade.getPortMap();
                return retval;
            }
        }

        // Routing names are matched on RvdProxy as well, in a second block, and go to rvrdFacade,
        // which the constructor creates only for the RVRD, RVGD and RVSRD types.
        if (proxy instanceof RvdProxy) {
            // Process routing daemon methods (also dispatched on RvdProxy)
            if (methodName.equals("getRouter")) {
                retval = rvrdFacade.getRouter((String) args[0]);
                return retval;
            }
            if (methodName.equals("getBorderRouter")) {
                retval = rvrdFacade.getBorderRouter();
                return retval;
            }
            if (methodName.equals("getRouters")) {
                retval = rvrdFacade.getRouters();
                return retval;
            }
            if (methodName.equals("addRouter")) {
                retval = rvrdFacade.addRouter((String) args[0]);
                return retval;
            }
            if (methodName.equals("addBorderRouter")) {
                retval = rvrdFacade.addBorderRouter((String) args[0]);
                return retval;
            }
            if (methodName.equals("addRouters")) {
                retval = rvrdFacade.addRouters((String[]) args[0]);
                return retval;
            }
            // Router removals return the proxy, while the add calls above return whatever the
            // facade returns.
            if (methodName.equals("removeRouter")) {
                rvrdFacade.removeRouter((String) args[0]);
                return proxy;
            }
            if (methodName.equals("removeRouters")) {
                rvrdFacade.removeRouters((String[]) args[0]);
                return proxy;
            }

            if (methodName.equals("getLoggingParams")) {
                retval = rvrdFacade.getLoggingParams();
                return retval;
            }
            // The three arguments are passed on as Boolean objects without unboxing, so a null
            // argument reaches the facade as null.
            if (methodName
                    .equals("setLoggingParams")) {
                rvrdFacade.setLoggingParams((Boolean) args[0],
                        (Boolean) args[1], (Boolean) args[2]);
                return proxy;
            }
        }

        // RvaProxy names; several of them, such as isRunning and changeState, also appear in the
        // RvcacheProxy block, and for a proxy implementing both interfaces this block would win
        // because it is tested first.
        if (proxy instanceof RvaProxy) {
            // Process RvaProxy methods
            if (methodName.equals("isRunning")) {
                // The facade's boolean is boxed because invoke must return an Object.
                retval = rvaFacade.isRunning() ? Boolean.TRUE : Boolean.FALSE;
                return retval;
            }
            // changeState is overloaded: the no-argument form arrives with args null and selects
            // this branch, otherwise the next branch unboxes the first argument as an int.
            if (methodName.equals("changeState")
                    && args == null)
            {
                rvaFacade.changeState();
                return proxy;
            }
            if (methodName.equals("changeState")) { 
                rvaFacade.changeState(((Integer) args[0]).intValue());
                return proxy;
            }
            if (methodName.equals("getNetworkParams")) {
                retval = rvaFacade.getNetworkParams();
                return retval;
            }

            if (methodName
                    .equals("setNetworkParams"))
            {
                // Arguments are cast by position, so their order must match the proxy interface's
                // parameter order: two Integers and then two Strings.
                rvaFacade.setNetworkParams((Integer) args[0],
                        (Integer) args[1], (String) args[2], (String) args[3]);
                return proxy;
            }

            if (methodName.equals("getImportSubjects")) {
                retval = rvaFacade.getImportSubjects();
                return retval;
            }
            if (methodName.equals("getExportSubjects")) {
                retval = rvaFacade.getExportSubjects();
                return retval;
            }

            if (methodName.equals("addImportSubject")) {
                rvaFacade.addImportSubject((String)args[0]);
                return proxy;
            }
            if (methodName.equals("addExportSubject")) {
                rvaFacade.addExportSubject((String)args[0]);
                return proxy;
            }
            if (methodName.equals("addSubject")) {
                rvaFacade.addSubject((String)args[0]);
                return proxy;
            }

            if (methodName.equals("removeImportSubject")) {
                rvaFacade.removeImportSubject((String)args[0]);
                return proxy;
            }
            if (methodName.equals("removeImportSubjects")){
                rvaFacade.removeImportSubjects((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeExportSubject")) {
                rvaFacade.removeExportSubject((String)args[0]);
                return proxy;
            }
            if (methodName.equals("removeExportSubjects"))
            {
                rvaFacade.removeExportSubjects((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeSubject")) {
                rvaFacade.removeSubject((String)args[0]);
                return proxy;
            }
            if (methodName.equals("removeSubjects")) {
                rvaFacade.removeSubjects((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("getHttpTunnelParams")) {
                retval = rvaFacade.getHttpTunnelParams();
                return retval;
            }
            if (methodName
                    .equals("setHttpTunnelParams"))
            {
                // Ten positional arguments, one Boolean followed by nine Integers, passed through
                // in the same order without unboxing.
                rvaFacade.setHttpTunnelParams((Boolean) args[0],
                        (Integer) args[1], (Integer) args[2],
                        (Integer) args[3], (Integer) args[4],
                        (Integer) args[5], (Integer) args[6],
                        (Integer) args[7], (Integer) args[8],
                        (Integer) args[9]);
                return proxy;
            }
        }

        // RvcacheProxy names, answered by rvcacheFacade, which the constructor creates only for
        // the RVCACHE type.
        if (proxy instanceof RvcacheProxy) {
            // Process RvcacheProxy methods
            if (methodName.equals("isRunning")) {
                retval = rvcacheFacade.isRunning() ? Boolean.TRUE
                        : Boolean.FALSE;
                return retval;
            }
            if (methodName.equals("changeState")
                    && args == null) {
                rvcacheFacade.changeState();
                return proxy;
            }
            if (methodName.equals("changeState")) {
                rvcacheFacade.changeState(((Integer) args[0])
                        .intValue());
                return proxy;
            }
            if (methodName
                    .equals("setNetworkParams"))
            {
                // Three positional arguments, one Integer and two Strings, unlike the four taken
                // by the RvaProxy setNetworkParams above.
                rvcacheFacade.setNetworkParams((Integer) args[0],
                        (String) args[1], (String) args[2]);
                return proxy;
            }

            if (methodName.equals("getNetworkParams")) {
                retval = rvcacheFacade.getNetworkParams();
                return retval;
            }
            if (methodName.equals("getFaultToleranceParams")) {
                retval = rvcacheFacade.getFaultToleranceParams();
                return retval;
            }
            if (methodName
                    .equals("setFaultToleranceParams"))
            {
                // Six positional arguments, in order Integer, String, String, Integer, Double,
                // Double, passed on as objects.
                rvcacheFacade.setFaultToleranceParams(
                                (Integer) args[0], (String) args[1],
                                (String) args[2], (Integer) args[3],
                                (Double) args[4], (Double) args[5]);
                return proxy;
            }

            if (methodName.equals("disableFaultTolerance")) {
                rvcacheFacade.disableFaultTolerance();
                return proxy;
            }

            if (methodName.equals("getCachedSubjects")) {
                retval = rvcacheFacade.getCachedSubjects();
                return retval;
            }

            // Replace and merge additions each have a single-subject and an array form, told apart
            // by method name rather than by argument type.
            if (methodName.equals("addSubjectReplace"))
            {
                rvcacheFacade.addSubjectReplace((String) args[0]);
                return proxy;
            }
            if (methodName.equals("addSubjectsReplace"))
            {
                rvcacheFacade.addSubjectsReplace((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("addSubjectMerge")) {
                rvcacheFacade.addSubjectMerge((String) args[0]);
                return proxy;
            }
            if (methodName
                    .equals("addSubjectsMerge")) {
                rvcacheFacade.addSubjectsMerge((String[]) args[0]);
                return proxy;
            }

            if (methodName.equals("removeSubject")) {
                rvcacheFacade.removeSubject((String) args[0]);
                return proxy;
            }
            if (methodName
                    .equals("removeSubjects"))
            {
                rvcacheFacade.removeSubjects((String[]) args[0]);
                return proxy;
            }
        }
        // SecurityProxy names go to securityFacade, which every known type except RVD creates.
        if (proxy instanceof SecurityProxy) {
            // Process SecurityProxy methods
            if (methodName.equals("getAdministratorUserName")) {
                retval = securityFacade.getAdministratorUserName();
                return retval;
            }

            // useCredentials returns null rather than the proxy, unlike setCredentials below.
            if (methodName.equals("useCredentials")) {
                securityFacade.useCredentials((String) args[0], (String) args[1]);
                return null;
            }

            if (methodName.equals("setCredentials")) {
                securityFacade.setCredentials((String) args[0], (String) args[1]);
                return proxy;
            }

            if (methodName.equals("getCertificateSlot")) {
                // The slot index is passed on as an Integer object, not unboxed.
                retval = securityFacade.getCertificateSlot((Integer) args[0]);
                return retval;
            }
            
            if (methodName.equals("getCertificateSlots"))
            {
                retval = securityFacade.getCertificateSlots();
                return retval;
            }
            
            if (methodName.equals("setCertificateUses")) {
                securityFacade.setCertificateUses((Integer) args[0], (Integer) args[1], (Integer) args[2]);
                return proxy;
            }
            if (methodName.equals("getValidUses")) {
                // The facade's int result is boxed with the Integer constructor to fit invoke's
                // Object return type.
                retval = new Integer(securityFacade.getValidUses());
                return retval;
            }
        }
        // SecureDaemonProxy names go to secureDaemonFacade, which only the RVSD and RVSRD types
        // create.
        if (proxy instanceof SecureDaemonProxy) {
            // Process SecureDaemonProxy methods
            if (methodName
                    .equals("getDefaultNetworkAndService"))
            {
                retval = secureDaemonFacade.getDefaultNetworkAndService();
                return retval;
            }
            if (methodName.equals("setDefaultNetworkAndService")) {
                secureDaemonFacade.setDefaultNetworkAndService(
                        (String) args[0], (Integer) args[1]);
                return proxy;
            }
            if (methodName.equals("getNetworksAndServices")) {
                retval = secureDaemonFacade.getNetworksAndServices();
                return retval;
            }
            if (methodName.equals("authorizeNetworkAndService"))
            {
                // Here args[1] is unboxed to an int, while setDefaultNetworkAndService above
                // passes the Integer object as it is.
                secureDaemonFacade.authorizeNetworkAndService(
                                (String) args[0], ((Integer) args[1])
                                        .intValue());
                return proxy;
            }
            if (methodName.equals("authorizeNetworksAndServices"))
            {
                secureDaemonFacade.authorizeNetworksAndServices((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeNetworkAndService"))
            {
                secureDaemonFacade.removeNetworkAndService((String) args[0],
                        ((Integer) args[1]).intValue());
                return proxy;
            }

            if (methodName.equals("removeNetworksAndServices"))
            {
                secureDaemonFacade
                        .removeNetworksAndServices((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("getSend")) {
                retval = secureDaemonFacade.getSend();
                return retval;
            }
            if (methodName.equals("getListen")) {
                retval = secureDaemonFacade.getListen();
                return retval;
            }
            // Each of these names has a String and a String[] form; the runtime type of args[0]
            // picks the facade overload, and any other argument, null included, matches neither
            // branch, so invoke returns null.
            if (methodName.equals("authorizeListen") && args[0] instanceof String) {
                secureDaemonFacade.authorizeListen((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("authorizeListen") && args[0] instanceof String[]) {
                secureDaemonFacade.authorizeListen((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeListen") && args[0] instanceof String) {
                secureDaemonFacade.removeListen((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("removeListen") && args[0] instanceof String[]) {
                secureDaemonFacade.removeListen((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("authorizeSend") && args[0] instanceof String) {
                // The proxy name authorizeSend maps to the facade method authorizeToSendOn, in
                // both the String and String[] forms.
                secureDaemonFacade.authorizeToSendOn((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("authorizeSend") && args[0] instanceof String[]) {
                secureDaemonFacade.authorizeToSendOn((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeSend") && args[0] instanceof String) {
                secureDaemonFacade.removeSend((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("removeSend") && args[0] instanceof String[]) {
                secureDaemonFacade.removeSend((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("authorizeListenAndSend") && args[0] instanceof String) {
                secureDaemonFacade.authorizeListenAndSend((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("authorizeListenAndSend") && args[0] instanceof String[]) {
                secureDaemonFacade.authorizeListenAndSend((String[]) args[0]);
                return proxy;
            }
            if (methodName.equals("removeListenAndSend") && args[0] instanceof String) {
                secureDaemonFacade.removeListenAndSend((String) args[0]);
                return proxy;
            }
            
            if (methodName.equals("removeListenAndSend") && args[0] instanceof String[]) {
                secureDaemonFacade.removeListenAndSend((String[]) args[0]);
                return proxy;
            }
            
            // User lookups and additions return the facade's result, while the removals below
            // return the proxy.
            if (methodName.equals("getUser")) {
                retval = secureDaemonFacade.getUser((String) args[0]);
                return retval;
            }
            if (methodName.equals("getUsers")) {
                retval = secureDaemonFacade.getUsers();
                return retval;
            }
            if (methodName.equals("addUser")) {
                retval = secureDaemonFacade.addUser((String) args[0]);
                return retval;
            }
            if (methodName.equals("addUsers")) {
                retval = secureDaemonFacade.addUsers((String[]) args[0]);
                return retval;
            }
            if (methodName.equals("removeUser")) {
                secureDaemonFacade.removeUser((String) args[0]);
                return proxy;
            }
            if (methodName.equals("removeUsers")) {
                secureDaemonFacade.removeUsers((String[]) args[0]);
                return proxy;
            }
        }
        // Reached only when no block matched; retval is still null here, so null is returned.
        return retval;
    }

    /**
     * Maps daemonType to a fixed display string without contacting the daemon; any type without a
     * case gets the default string.
     */
    String getComponentName() {
        String componentName = null;

        switch (daemonType) {
        case DaemonManager.RVD:
            componentName = "TIBCO Rendezvous Communications Daemon";
            break;
        case DaemonManager.RVRD:
            componentName = "TIBCO Rendezvous Routing Daemon";
            break;
        case DaemonManager.RVSD:
            componentName = "TIBCO Rendezvous Secure Daemon";
            break;
        case DaemonManager.RVSRD:
            componentName = "TIBCO Rendezvous Secure Routing Daemon";
            break;
        case DaemonManager.RVA:
            componentName = "TIBCO Rendezvous Agent for Java";
            break;
        case DaemonManager.RVCACHE:
            componentName = "TIBCO Rendezvous Current Value Cache";
            break;
        default:
            componentName = "Unkown";
            break;
        }
        return componentName;
    }

    /**
     * Makes one page request per call and builds a new information object whose class matches
     * daemonType. An unmatched type makes no request and returns null. RVA and RVCACHE ask for the
     * Component Information page; the other types ask for General Information. A
     * ConfigurationException from the request or from parsing is logged through debug and then
     * rethrown unchanged.
     */
    ComponentInformation getComponentInformation()
            throws ConfigurationException {
        ComponentInformation retval = null;
        try {
            switch (daemonType) {
            case DaemonManager.RVD: {
                // Setup the default values
                String component = null;
                // Every field starts null and is replaced only when the token map holds a non-null
                // value under the same key, so a field missing from the page stays null in the
                // result.
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String userName = null;
                String clientPort = null;
                String ipcPathname = null;
                String networkServices = null;
                String managed = null;
                String controlChannel = null;
                String inboxPort = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "General Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                // nextPattern is called once before retrieveNextTokens, so only the first
                // pattern's tokens are read; the map keys are the token names tested below.
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("userName") != null)
                    userName = (String) tokens.get("userName");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("ipcPathname") != null)
                    ipcPathname = (String) tokens.get("ipcPathname");
                if (tokens.get("networkServices") != null)
                    networkServices = (String) tokens.get("networkServices");
                if (tokens.get("managed") != null)
                    managed = (String) tokens.get("managed");
                if (tokens.get("controlChannel") != null)
                    controlChannel = (String) tokens.get("controlChannel");
                if (tokens.get("inboxPort") != null)
                    inboxPort = (String) tokens.get("inboxPort");
                
                // Constructor arguments are positional, so this order must follow RvdInformation's
                // parameter list.
                retval = new RvdInformation(component, version,licenseTicket, 
                    hostName, ipAddress, processID, userName, clientPort, 
                    ipcPathname, networkServices, managed, controlChannel, 
                    inboxPort);
                break;
            }
            // Same request and steps as RVD, with routingNames and storeFile added, built into
            // RvrdInformation.
            case DaemonManager.RVRD: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String userName = null;
                String clientPort = null;
                String ipcPathname = null;
                String networkServices = null;
                String routingNames = null;
                String storeFile = null;
                String managed = null;
                String controlChannel = null;
                String inboxPort = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "General Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("userName") != null)
                    userName = (String) tokens.get("userName");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("ipcPathname") != null)
                    ipcPathname = (String) tokens.get("ipcPathname");
                if (tokens.get("networkServices") != null)
                    networkServices = (String) tokens.get("networkServices");
                if (tokens.get("routingNames") != null)
                    routingNames = (String) tokens.get("routingNames");
                if (tokens.get("storeFile") != null)
                    storeFile = (String) tokens.get("storeFile");
                if (tokens.get("managed") != null)
                    managed = (String) tokens.get("managed");
                if (tokens.get("controlChannel") != null)
                    controlChannel = (String) tokens.get("controlChannel");
                if (tokens.get("inboxPort") != null)
                    inboxPort = (String) tokens.get("inboxPort");
                
                retval = new RvrdInformation(component, version, 
                        licenseTicket, hostName, ipAddress, processID, 
                        userName, clientPort, ipcPathname, networkServices, 
                        routingNames, storeFile, managed, controlChannel, 
                        inboxPort);
                    break;
            }
            // Like RVRD but without routingNames, built into RvsdInformation.
            case DaemonManager.RVSD: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String userName = null;
                String clientPort = null;
                String ipcPathname = null;
                String networkServices = null;
                String storeFile = null;
                String managed = null;
                String controlChannel = null;
                String inboxPort = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "General Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("userName") != null)
                    userName = (String) tokens.get("userName");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("ipcPathname") != null)
                    ipcPathname = (String) tokens.get("ipcPathname");
                if (tokens.get("networkServices") != null)
                    networkServices = (String) tokens.get("networkServices");
                if (tokens.get("storeFile") != null)
                    storeFile = (String) tokens.get("storeFile");
                if (tokens.get("managed") != null)
                    managed = (String) tokens.get("managed");
                if (tokens.get("controlChannel") != null)
                    controlChannel = (String) tokens.get("controlChannel");
                if (tokens.get("inboxPort") != null)
                    inboxPort = (String) tokens.get("inboxPort");
                
                retval = new RvsdInformation(component, version, 
                        licenseTicket, hostName, ipAddress, processID, 
                        userName, clientPort, ipcPathname, networkServices, 
                        storeFile, managed, controlChannel, inboxPort);
                break;
            }
            // Same fields and request as RVRD, built into RvsrdInformation.
            case DaemonManager.RVSRD: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String userName = null;
                String clientPort = null;
                String ipcPathname = null;
                String networkServices = null;
                String routingNames = null;
                String storeFile = null;
                String managed = null;
                String controlChannel = null;
                String inboxPort = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "General Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("userName") != null)
                    userName = (String) tokens.get("userName");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("ipcPathname") != null)
                    ipcPathname = (String) tokens.get("ipcPathname");
                if (tokens.get("networkServices") != null)
                    networkServices = (String) tokens.get("networkServices");
                if (tokens.get("routingNames") != null)
                    routingNames = (String) tokens.get("routingNames");
                if (tokens.get("storeFile") != null)
                    storeFile = (String) tokens.get("storeFile");
                if (tokens.get("managed") != null)
                    managed = (String) tokens.get("managed");
                if (tokens.get("controlChannel") != null)
                    controlChannel = (String) tokens.get("controlChannel");
                if (tokens.get("inboxPort") != null)
                    inboxPort = (String) tokens.get("inboxPort");
                
                retval = new RvsrdInformation(component, version, 
                        licenseTicket, hostName, ipAddress, processID, 
                        userName, clientPort, ipcPathname, networkServices, 
                        routingNames, storeFile, managed, controlChannel, 
                        inboxPort);
                break;
            }
            // Agent fields differ from the daemon cases: there is no user name or IPC path, but
            // there is tunnel state and there are client counts, all kept as strings as they came
            // from the page.
            case DaemonManager.RVA: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String clientPort = null;
                String httpTunnel = null;
                String state = null;
                String totalClients = null;
                String directClients = null;
                String tunnelClients = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "Component Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("httpTunnel") != null)
                    httpTunnel = (String) tokens.get("httpTunnel");
                if (tokens.get("state") != null)
                    state = (String) tokens.get("state");
                if (tokens.get("totalClients") != null)
                    totalClients = (String) tokens.get("totalClients");
                if (tokens.get("directClients") != null)
                    directClients = (String) tokens.get("directClients");
                if (tokens.get("tunnelClients") != null)
                    tunnelClients = (String) tokens.get("tunnelClients");
                
                retval = new RvaInformation(component, version, licenseTicket, 
                    hostName, ipAddress, processID, clientPort, httpTunnel, 
                    state, totalClients, directClients, tunnelClients);
                break;
            }
            // ftState is read from the token key faulToleranceState, spelled as it stands here, so
            // the parser's token name must match that spelling exactly.
            case DaemonManager.RVCACHE: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String state = null;
                String ftState = null;
                String cacheMode = null;
                String mergeMode = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "Component Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("state") != null)
                    state = (String) tokens.get("state");
                if (tokens.get("faulToleranceState") != null)
                    ftState = (String) tokens.get("faulToleranceState");
                if (tokens.get("cacheMode") != null)
                    cacheMode = (String) tokens.get("cacheMode");
                if (tokens.get("mergeMode") != null)
                    mergeMode = (String) tokens.get("mergeMode");
                
                retval = new RvcacheInformation(component, version, 
                        licenseTicket, hostName, ipAddress, processID, 
                        state, ftState, cacheMode, mergeMode);
                break;
            }
            // Same fields and request as RVRD, built into RvgdInformation.
            case DaemonManager.RVGD: {
                // Setup the default values
                String component = null;
                String version = null;
                String licenseTicket = null;
                String hostName = null;
                String ipAddress = null;
                String processID = null;
                String userName = null;
                String clientPort = null;
                String ipcPathname = null;
                String networkServices = null;
                String routingNames = null;
                String storeFile = null;
                String managed = null;
                String controlChannel = null;
                String inboxPort = null;

                // Submit a request
                PageParser pageParser = requestHandler.submitRequest(
                        "General Information", null);

                // Parse the response and retrieve the tokens
                pageParser.nextPattern();
                Map tokens = pageParser.retrieveNextTokens();

                if (tokens.get("component") != null)
                    component = (String) tokens.get("component");
                if (tokens.get("version") != null)
                    version = (String) tokens.get("version");
                if (tokens.get("licenseTicket") != null)
                    licenseTicket = (String) tokens.get("licenseTicket");
                if (tokens.get("hostName") != null)
                    hostName = (String) tokens.get("hostName");
                if (tokens.get("ipAddress") != null)
                    ipAddress = (String) tokens.get("ipAddress");
                if (tokens.get("processID") != null)
                    processID = (String) tokens.get("processID");
                if (tokens.get("userName") != null)
                    userName = (String) tokens.get("userName");
                if (tokens.get("clientPort") != null)
                    clientPort = (String) tokens.get("clientPort");
                if (tokens.get("ipcPathname") != null)
                    ipcPathname = (String) tokens.get("ipcPathname");
                if (tokens.get("networkServices") != null)
                    networkServices = (String) tokens.get("networkServices");
                if (tokens.get("routingNames") != null)
                    routingNames = (String) tokens.get("routingNames");
                if (tokens.get("storeFile") != null)
                    storeFile = (String) tokens.get("storeFile");
                if (tokens.get("managed") != null)
                    managed = (String) tokens.get("managed");
                if (tokens.get("controlChannel") != null)
                    controlChannel = (String) tokens.get("controlChannel");
                if (tokens.get("inboxPort") != null)
                    inboxPort = (String) tokens.get("inboxPort");
                
                retval = new RvgdInformation(component, version, 
                        licenseTicket, hostName, ipAddress, processID, 
                        userName, clientPort, ipcPathname, networkServices, 
                        routingNames, storeFile, managed, controlChannel, 
                        inboxPort);
                break;
            }
            }
            // Reached after any case's break, or with null when daemonType matched no case.
            return retval;
        } catch (ConfigurationException e) {
            // The exception is logged through debug and then rethrown as the same object, so
            // callers see the original message.
            debug(e);
            throw e;
        }
    }

    /**
     * <p>This method produces a rendezvous XML document of the
     * daemon configuration and writes the XML document to the
     * specified writer.</p>
     */
    private void printXml(PrintWriter writer)
            throws ConfigurationException {
        
        // Writes the declaration, DOCTYPE and rendezvous start tag straight to the writer, using
        // sbuf to assemble the tags that carry attributes; no line breaks are written here.
        StringBuffer sbuf = new StringBuffer();
        writer.print("<?xml version=\"1.0\"?>");
        writer
                .print("<!DOCTYPE rendezvous SYSTEM \"http://www.tibco.com/dtd/rv\">");
        sbuf.append("<rendezvous url=\"").append(
                requestHandler.httpClient.baseUrl).append("\">");
        writer.print(sbuf);
        // The pattern gives year, month, day, hour, minute and second with no separators, then a
        // zone offset such as +0100 in the default time zone; a fresh formatter is made per call
        // because SimpleDateFormat is not thread-safe.
        String timestamp = (new SimpleDateFormat("yyyyMMddHHmmssZ"))
                .format(new Date());
        // The buffer must be cleared before reuse; otherwise the rendezvous start tag would be
        // printed again ahead of the configuration tag.
        sbuf.setLength(0);
        // For RVD no configuration element is written, so the document holds only the rendezvous
        // element.
        if (daemonType != DaemonManager.RVD) {
            sbuf.append("<configuration timestamp=\"").append(timestamp)
                    .append("\">");
            writer.print(sbuf);
            // Each case writes facade sections in a fixed order inside configuration. Every
            // two-argument facade call here passes true, and rvdFacade.printXml takes only the
            // writer. A type with no case gets an empty configuration element.
            switch (daemonType) {
            case DaemonManager.RVRD:
                rvrdFacade.printXml(writer, true);
                securityFacade.printXml(writer, true);
                break;
            case DaemonManager.RVSD:
                rvdFacade.printXml(writer);
                secureDaemonFacade.printXml(writer, true);
                securityFacade.printXml(writer, true);
                break;
            case DaemonManager.RVSRD:
                rvdFacade.printXml(writer);
                rvrdFacade.printXml(writer, true);
                secureDaemonFacade.printXml(writer, true);
                securityFacade.printXml(writer, true);
                break;
            case DaemonManager.RVA:
                securityFacade.printXml(writer, true);
                rvaFacade.printXml(writer, true);
                break;
            case DaemonManager.RVCACHE:
                securityFacade.printXml(writer, true);
                rvcacheFacade.printXml(writer, true);
                break;
            case DaemonManager.RVGD:
                rvrdFacade.printXml(writer, true);
                securityFacade.printXml(writer, true);
                break;
            }
            writer.print("</configuration>");
        }
        writer.print("</rendezvous>");
    }

    /**
     * Emits SAX events for the document skeleton to the given handler: startDocument, a DTD start,
     * a rendezvous element holding an empty configuration element with a timestamp, then the
     * matching end events. No facade content is produced here. The DTD start goes only to handlers
     * that also implement LexicalHandler. A SAXException from the handler stops the events and is
     * dropped, so the method returns normally.
     */
    void produceSaxContent(DefaultHandler defaultHandler) {
        LexicalHandler lexicalHandler = null;

        if (defaultHandler instanceof LexicalHandler)
            lexicalHandler = (LexicalHandler) defaultHandler;
        AttributesImpl attrs = null;
        try {
            defaultHandler.startDocument();
            if (lexicalHandler != null) {
                lexicalHandler.startDTD("rendezvous", null,
                        "http://www.tibco.com/dtd/rv");
            }

            // When baseUrl is null no attribute list is built, and startElement receives null as
            // its attributes.
            if (requestHandler.httpClient.baseUrl != null) {
                attrs = new AttributesImpl();
                String uri = "";
                String local = "";
                attrs.addAttribute(uri, local, "url", "CDATA",
                        requestHandler.httpClient.baseUrl);
            }
            // The namespace URI and local name are empty strings for every element here; only the
            // qualified name identifies each one.
            defaultHandler.startElement("", "", "rendezvous", attrs);

            // A fresh attribute list for configuration, so the url attribute is not carried over
            // from rendezvous.
            attrs = new AttributesImpl();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssZ");
            String timestamp = formatter.format(new Date());
            String uri = "";
            String local = "";
            // The timestamp is declared as an NMTOKEN attribute, which the digits-and-offset form
            // produced by the formatter fits.
            attrs.addAttribute(uri, local, "timestamp", "NMTOKEN", timestamp);
            defaultHandler.startElement(uri, local, "configuration", attrs);

            // configuration is closed at once, leaving it empty, and the end events go innermost
            // first before endDocument.
            defaultHandler.endElement(uri, local, "configuration");
            uri = "";
            local = "";
            defaultHandler.endElement(uri, local, "rendezvous");
            defaultHandler.endDocument();
        } catch (SAXException e) {
        }
    }

    /**
     * Renders the document into an in-memory UTF-8 buffer, then hands a stream over those bytes to
     * SaxWriter.layoutStream, which writes to the caller's stream. Because rendering finishes
     * first, a ConfigurationException from a facade is thrown before anything reaches the caller's
     * stream.
     */
    void printXml(OutputStream stream) throws ConfigurationException,
            IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The encoding named here must match the UTF-8 used by the Writer overload and toXml when
        // they decode the bytes back to text.
        OutputStreamWriter osw = new OutputStreamWriter(baos, "UTF-8");
        PrintWriter pw = new PrintWriter(osw);
        printXml(pw);
        // The OutputStreamWriter holds encoded characters until flushed; this flush moves them
        // into baos, and without it toByteArray could return an empty or truncated document.
        osw.flush();
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        SaxWriter.layoutStream(bais, stream);
    }

    /**
     * Gets the bytes through the OutputStream overload and decodes them as UTF-8 into one String
     * before writing, so the whole document is held in memory as both bytes and text. The writer
     * is flushed but not closed, leaving closing to the caller.
     */
    void printXml(Writer writer) throws ConfigurationException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        printXml(baos);
        // Decoding uses the same UTF-8 charset that the OutputStream overload wrote with.
        writer.write(baos.toString("UTF-8"));
        writer.flush();
    }

    /**
     * Returns the document as a String. An IOException from the in-memory streams becomes a null
     * return, while a ConfigurationException still propagates to the caller.
     */
    String toXml() throws ConfigurationException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            printXml(baos);
            return baos.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Checks a parsed reply page for an error by trying two patterns in turn; a non-null token map
     * from either one is thrown as a ConfigurationException. If both retrievals return null, the
     * method returns normally and the page is taken as error-free.
     */
    static void checkForErrors(PageParser pageParser)
            throws ConfigurationException {
        Map tokens = null;
        pageParser.nextPattern();
        if ((tokens = pageParser.retrieveNextTokens()) != null) {
            String text = null;
            // Markup is removed from errorText with the pattern <[^>]+>, so the text "<b>Bad</b>
            // name" becomes "Bad name".
            if (tokens.get("errorText") != null)
                text = RegexpWrapper.replaceAll((String) tokens.get("errorText"), "<[^>]+>", "");
            // The message is errorTitle followed by ", " and the stripped text, or by "." when the
            // text is missing or empty. For example, title "Error" with text "Bad name" gives
            // "Error, Bad name", and with no text gives "Error."; a missing errorTitle
            // concatenates as "null".
            String out = (text != null && text.length() != 0) ? ", " + text : ".";

            throw new ConfigurationException(((String) tokens.get("errorTitle"))
                    + out);
        }

        // The second pattern is tried only when the first found no error, and a match is handled
        // the same way.
        pageParser.nextPattern();
        if ((tokens = pageParser.retrieveNextTokens()) != null) {
            String text = null;
            if (tokens.get("errorText") != null)
                text = RegexpWrapper.replaceAll((String) tokens.get("errorText"), "<[^>]+>", "");
            String out = (text != null && text.length() != 0) ? ", " + text : ".";

            throw new ConfigurationException(((String) tokens.get("errorTitle"))
                    + out);
        }
    }

}
