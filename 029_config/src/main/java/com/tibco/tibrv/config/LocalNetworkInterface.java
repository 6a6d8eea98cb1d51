package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.HtmlCodec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The LocalNetworkInterface class represents the local definition of a network 
 * interface. The class provides several methods for managing emanant traffic
 * from the local subject space.
 */
public class LocalNetworkInterface {
    /**
     * A constant that identifies an unspecified constraint.
     */
    public static final int UNSPECIFIED = -1;
    /**
     * The default rvrd cost value.
     */
    public static final int DEFAULT_COST = 1;

    /**
     * A constant used as a subject type in adding or removing
     * subjects.
     */
    static final int IMPORT = 1;
    /**
     * A constant used as a subject type in adding or removing
     * subjects.
     */
    static final int EXPORT = 2;

    Router parent;

    private String name;

    // UNSPECIFIED means no service was given
    private int service;

    // may be null
    private String network;

    private boolean isTma;

    // UNSPECIFIED falls back to DEFAULT_COST when stored
    private int cost;

    // null until the subjects are fetched
    private Set importedSubjects;
    private Set exportedSubjects;

    /**
     * Retrieves the router parent (ancestor) corresponding to
     * this interface.
     * 
     * @return the router parent (ancestor)
     */
    public Router getRouter() {
        return parent;
    }

    /**
     * Retrieves the name (alias) of the interface.
     * @return the interface name
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the service port specified for the network
     * interface.
     * 
     * @return the service
     */
    public int getService() {
        return service;
    }

    /**
     * Retrieves the network (service) specification for the network interface.
     * @return the network
     */
    public String getNetwork() {
        return network;
    }

    /**
     * Retrieves the HA (gateway) status for the network 
     * interface.
     * 
     * @return whether the interface supports TMA
     */
    public boolean isTma() {
        return isTma;
    }

    /**
     * Retrieves the cost (metric) specified for the network
     * interface.
     * 
     * @return the cost(metric)
     */
    public int getCost() {
        return cost;
    }

    /**
     * Retrieves an array of the subjects allowed to import into the interface.
     * 
     * @throws ConfigurationException in case of any errors

     */
    public ImportSubject[] getImportSubjects() throws ConfigurationException {
        // The subject sets are re-read from the daemon on every call, so the array reflects the
        // daemon's current state rather than a cached copy.
        fetchSubjects();
        return (ImportSubject[])importedSubjects.toArray(new ImportSubject[0]);
    }

    /**
     * Retrieves an array of the subjects allowed to export into the interface.
     * 
     * @throws ConfigurationException in case of any errors

     */
    public String[] getExportSubjects() throws ConfigurationException {
        fetchSubjects();
        return (String[])exportedSubjects.toArray(new String[0]);
    }

    // For internal use only; Do not use// /////////////////////////////////////
    // Constructors
    // /////////////////////////////////////

    /**
     * Class constructor. Use <code>Router.add***Interface()</code> to create a
     * new instance of this class.
     * @param parent the parent object
     * @param name the network name
     * @param service the service port
     * @param network the network identifier
     * @param isTma the gateway status of interface
     * @param cost the cost(metric) of the interface
     * @param store whether the interface will be added internally
     * @throws ConfigurationException in case of any errors
     */
    LocalNetworkInterface(Router parent, String name, int service,
                          String network, boolean isTma, int cost, boolean store)
            throws ConfigurationException {
        this.parent = parent;
        this.name = name;
        this.service = service;
        this.network = network;
        this.isTma = isTma;
        this.cost = cost;
        importedSubjects = null;
        exportedSubjects = null;
        if(store) {
            storeDefinition();
        }
    }

    /**
     * Adds a subject to the list of subjects that can be imported into this
     * local network interface. The subject will have a default interface import
     * weight associated with it.
     * @param subject the subject to add
     * @throws ConfigurationException in case of any errors
     */
    public void addImportSubject(String subject) throws ConfigurationException {
        // Default import weight is 10, the same value used when a fetched weight is missing or
        // unparseable.
        storeSubject(new ImportSubject(subject, 10), IMPORT);
    }

    /**
     * Adds a subject to the list of subjects that can be imported into this
     * local network interface. The subject will have a user-specified interface
     * import weight associated with it.
     * @param subject the subject to add
     * @param weight the weight of the import subject
     * @throws ConfigurationException in case of any errors
     */
    public void addImportSubject(String subject, int weight)
            throws ConfigurationException {
        storeSubject(new ImportSubject(subject, weight), IMPORT);
    }

    /**
     * Adds a subject to the list of subjects that can be exported from this
     * local network interface.
     * @param subject the subject to add
     * @throws ConfigurationException in case of any errors
     */
    public void addExportSubject(String subject) throws ConfigurationException {
        storeSubject(subject, EXPORT);
    }

    /**
     * Adds a subject to the list of subjects that can be imported and exported
     * into and from this local network interface. The subject will have a
     * default interface import weight associated with it.
     * @param subject the subject to add
     * @throws ConfigurationException in case of any errors
     */
    public void addSubject(String subject) throws ConfigurationException {
        storeSubject(new ImportSubject(subject, 10), IMPORT | EXPORT);
    }

    /**
     * Adds a subject to the list of subjects that can be imported and exported
     * into and from this local network interface. The subject will have a
     * user-specified interface import weight associated with it.
     * @param subject the subject to add
     * @param weight the weight of the import subject
     */
    public void addSubject(String subject, int weight) throws ConfigurationException {
        storeSubject(new ImportSubject(subject, weight), IMPORT | EXPORT);
    }

    /**
     * Removes a subject from the list of subjects that can be imported into
     * this local network interface.
     * @param subject the subject to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeImportSubject(String subject)
            throws ConfigurationException {
        removeImportSubjects(new String[] { subject });
    }

    /**
     * Removes an array of subjects from the list of subjects that can be
     * imported into this local network interface.
     * @param subjects the subjects to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeImportSubjects(String[] subjects)
            throws ConfigurationException {
        // Deletion only uses the subject string, so the weight given here has no effect; wrapping
        // in ImportSubject is what routes each entry to the import list.
        ImportSubject[] importSubjects = new ImportSubject[subjects.length];
        for(int i=0,len=subjects.length; i<len; i++) {
            importSubjects[i] =
                new ImportSubject(subjects[i],10);
        }
        deleteSubjects(importSubjects);
    }

    /**
     * Removes a subject from the list of subjects that can be exported from
     * this local network interface.
     * @param subject the subject to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeExportSubject(String subject)
            throws ConfigurationException {
        removeExportSubjects(new String[] { subject });
    }

    /**
     * Removes an array of subjects from the list of subjects that can be
     * exported from this local network interface.
     * @param subjects the subjects to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeExportSubjects(String[] subjects)
            throws ConfigurationException {
        deleteSubjects(subjects);
    }

    /**
     * Removes a subject from the list of subjects that can be imported or 
     * exported into and from this local network interface.
     * @param subject the subject to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeSubject(String subject) throws ConfigurationException {
        removeSubjects(new String[] { subject });
    }

    /**
     * Removes an array of subjects from the list of subjects that can be
     * imported or exported into and from this local network interface.
     * @param subjects the subjects to remove
     * @throws ConfigurationException in case of any errors
     */
    public void removeSubjects(String[] subjects)
            throws ConfigurationException {
        // The first half holds ImportSubject wrappers (removed as imports) and the second half the
        // plain strings (removed as exports); for two subjects the array is [imp a, imp b, a, b].
        Object[] subList = new Object[subjects.length * 2];
        for(int i=0,len=subjects.length; i<len; i++) {
            subList[i] =
                new ImportSubject(subjects[i],10);
        }
        for(int i=subjects.length,len=subjects.length*2; i<len; i++) {
            subList[i] = subjects[i-subjects.length];
        }
        deleteSubjects(subList);
    }

    /**
     * Retrieves an XML string that can be used to export configuration data.
     * 
     * @return the XMl string representation
     * @throws ConfigurationException in case of any errors
     */
    public String toXml() throws ConfigurationException {
        StringBuffer sb = new StringBuffer();
        sb.append("<local-network name=\"");
        sb.append(HtmlCodec.htmlEncode(getName()));
        sb.append("\" network=\"");
        // The network value is written without HTML encoding, unlike the name and subjects; null
        // becomes an empty attribute.
        sb.append(getNetwork() == null ? "" : getNetwork());
        sb.append("\" service=\"");
        sb.append(getService());
        sb.append("\" gateway=\"");
        sb.append(isTma ? "yes" : "no");
        sb.append("\" cost=\"");
        sb.append(getCost());
        sb.append("\">");
        // Fetches from the daemon twice (once per getter), each call replacing both subject sets.
        ImportSubject[] importSubjects = getImportSubjects();
        int len = importSubjects != null ? importSubjects.length : 0;
        for(int i=0; i<len; i++) {
            sb.append("<import subject=\"");
            sb.append(HtmlCodec.htmlEncode(importSubjects[i].getSubject()));
            sb.append("\" weight=\"");
            sb.append(importSubjects[i].getWeight());
            sb.append("\" />");
        }
        String[] exportSubjects = getExportSubjects();
        len = exportSubjects != null ? exportSubjects.length : 0;
        for(int i=0; i<len; i++) {
            sb.append("<export subject=\"");
            sb.append(HtmlCodec.htmlEncode(exportSubjects[i]));
            sb.append("\" />");
        }
        sb.append("</local-network>");
        return sb.toString();
    }

    // For internal use only; Do not use// ////////////////////////////////////

    private void storeDefinition() throws ConfigurationException {
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());
        args.put("network_name", name);
        // An unspecified service is sent as an empty string rather than -1.
        if (service != UNSPECIFIED) {
            args.put("service", String.valueOf(service));
        } else {
            args.put("service", "");
        }
        if (network != null) {
            args.put("network", network);
        } else {
            args.put("network", "");
        }
        args.put("ha", isTma ? "yes" : "no");
        // An unspecified cost is sent as DEFAULT_COST, but the field itself keeps -1, so getCost
        // and toXml still report -1.
        if (cost != UNSPECIFIED) {
            args.put("cost", String.valueOf(cost));
        } else {
            args.put("cost", String.valueOf(DEFAULT_COST));
        }
        try {
            // The request result must pass checkForErrors; a failure is logged through the
            // grandparent and rethrown unchanged.
            DaemonFacade.checkForErrors(parent.parent.parent.requestHandler.submitRequest("Add Local Network Interface", args));
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }

    private void fetchSubjects() throws ConfigurationException {
        // Both sets are replaced before the request, so if it fails they are left empty rather
        // than holding earlier results.
        importedSubjects = new HashSet();
        exportedSubjects = new HashSet();
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());
        args.put("LOCAL_NETWORK_NAME", name);
        try {
            PageParser parser =
                parent.parent.parent.requestHandler.submitRequest("Subject Configuration", args);
            // refresh imported subjects
            parser.nextPattern();
            Map m = null;
            String importedSubject = null;
            // Weight is declared outside the loop, so a row whose weight does not parse reuses the
            // previous row's weight, starting from 10.
            int weight = 10;
            while((m = parser.retrieveNextTokens()) != null) {
                try {
                    importedSubject = (String)m.get("importedSubject");
                    // A NumberFormatException thrown here skips only the weight, the subject read
                    // just before it is still added.
                    weight=Integer.parseInt((String)m.get("weight"));
                } catch(NumberFormatException e){}
                importedSubjects.add(new ImportSubject(importedSubject, weight));
            }
            // refresh exported subjects
            parser.nextPattern();
            m = null;
            String exportedSubject = null;
            while((m = parser.retrieveNextTokens()) != null) {
                exportedSubject = (String)m.get("exportedSubject");
                exportedSubjects.add(exportedSubject);
            }
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }

    private void storeSubject(Object subject, int type)
            throws ConfigurationException {
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());
        args.put("LOCAL_NETWORK_NAME", name);
        // The router and network names are sent under two key spellings each.
        args.put("router", parent.getName());
        args.put("network", name);
        if (subject instanceof ImportSubject) {
            args.put("subject", ((ImportSubject)subject).getSubject());
        } else {
            args.put("subject", subject); // String
        }
        // Weight is sent only when the import bit is set; a plain String subject with the import
        // bit gets weight 10.
        if ((type & IMPORT) != 0) {
            if (subject instanceof ImportSubject) {
                args.put("weight", String.valueOf(((ImportSubject)subject).getWeight()));
            } else {
                args.put("weight", String.valueOf(10));
            }
        }
        // The type value includes leading and trailing spaces; a type with neither bit leaves no
        // type key.
        if ((type & IMPORT) != 0 && (type & EXPORT) != 0)
            args.put("type", " Import and Export ");
        else if ((type & IMPORT) != 0)
            args.put("type", " Import ");
        else if ((type & EXPORT) != 0)
            args.put("type", " Export ");
        try {
            DaemonFacade.checkForErrors(parent.parent.parent.requestHandler.submitRequest("Import, Export, Import and Export", args));
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }

    private void deleteSubject(Object subject) throws ConfigurationException {
        deleteSubjects(new Object[]{subject});
    }

    private void deleteSubjects(Object[] subjects) throws ConfigurationException {
        List iList = new LinkedList();
        List eList = new LinkedList();
        Map args = new HashMap();
        args.put("ROUTER_NAME", parent.getName());
        args.put("LOCAL_NETWORK_NAME", name);
        // ImportSubject entries go to the import list by subject string; any other object goes to
        // the export list as is.
        for(int i=0,len=subjects.length; i<len; i++) {
            if (subjects[i] instanceof ImportSubject) {
                iList.add(((ImportSubject)subjects[i]).getSubject());
            } else {
                eList.add(subjects[i]);
            }
        }
        // Empty lists are left out of the request, so an empty input array sends only the router
        // and interface names.
        if (!iList.isEmpty()) {
            args.put("import", iList);
        }
        if (!eList.isEmpty()) {
            args.put("export", eList);
        }

        try {
            DaemonFacade.checkForErrors(parent.parent.parent.requestHandler.submitRequest("Remove Selected Subjects", args));
        } catch(ConfigurationException e) {
            parent.parent.debug(e);
            throw e;
        }
    }
}
