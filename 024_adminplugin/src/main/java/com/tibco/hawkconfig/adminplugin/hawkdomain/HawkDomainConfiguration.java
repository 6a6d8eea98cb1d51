package com.tibco.hawkconfig.adminplugin.hawkdomain;

import com.tibco.hawkconfig.common.HawkConfigAppDomain;
import com.tibco.hawkconfig.common.PlugInTrace;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.impl.HawkDomainImpl;
import com.tibco.pof.admindomain.ServiceConfiguration;
import com.tibco.pof.admindomain.ServiceContainerBindingRuntimeConfiguration;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.uac.monitor.server.MonitorServer;
import com.tibco.util.StringUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds an editable, in-memory copy of every Hawk domain in the Hawk config appDomain; edits reach
 * the appDomain only when save() commits them.
 */
public class HawkDomainConfiguration {

    /**
     * HawkDomains
     */
    List m_hawkDomains = new ArrayList();
    
    // EMAdvisor uses HawkDomain on this property.
    private static final String HAWK_DOMAIN_NAMES_PROP = "HawkDomainNames";
    private static final String HAWK_DOMAIN_NAMES_DELIMITER = ",";
    

    /**
     * Constructor
     * @throws Exception 
     */
    public HawkDomainConfiguration() throws Exception {
        // The snapshot is taken once, here; later appDomain changes are not seen until a new
        // instance is built.
        init();
    }
    
    /**
     * Add a hawk domain.
     */
    public HawkDomainData addHawkDomain() {
        // The new entry has no name yet; save() matches entries to stored domains by name, so a
        // name must be set before saving.
        HawkDomainData hawkDomain = new HawkDomainData();
        m_hawkDomains.add(hawkDomain);
        return hawkDomain;
    }
    
    /**
     * Remove a hawk domain.
     */
    public void removeHawkDomain(HawkDomainData hawkDomainData) {
        // Matches by equals(); the stored domain is dropped only when save() marks missing names
        // for deletion.
        m_hawkDomains.remove(hawkDomainData);
    }

    
    /**
     * Get all Hawk Domain names existing in this configuration.
     *  
     * @return List of Hawk Domain names
     */
    public List getHawkDomainNames() {
        // 
        // Return list of Hawk Domain names.
        //
        ArrayList retList = new ArrayList();
        // A fresh list is returned, so callers may change it without touching this configuration;
        // entries with no name add null.
        Iterator iter =  m_hawkDomains.iterator();
        while (iter.hasNext()) {
            HawkDomainData hd = (HawkDomainData) iter.next();
            retList.add(hd.getHawkDomainName());
        }
        return retList;
    }
    
    /**
     * @return an Iterator on HawkDomainData instances 
     */
    public Iterator getEntities() {
        // This iterates the live list, so remove() on it also removes the domain from this
        // configuration.
        return m_hawkDomains.iterator();
    }
    
    /**
     * @return a list of names of HawkDomains used by EMAdvisor
     */
    private Vector getHawkDomainNamesUsedByEMA() throws Exception {
        String names = null;        
        // When the EMAdvisor agent is not registered this is null and no domain is flagged as used
        // by EMAdvisor.
        ServiceContainerBindingRuntimeConfiguration emaagent = MonitorServer.getInstance( "EMAdvisor", "emaagent");
        if( emaagent != null ) {
            ServiceConfiguration serviceConfiguration = emaagent.getServiceContainerBinding().getServiceConfiguration();
            // EMAdvisor uses HawkDomain on this property.
            names = serviceConfiguration.getProperty(HAWK_DOMAIN_NAMES_PROP);            
        }

        Vector domainNames; 
        if (names != null) {
            // The property holds names joined by commas, e.g. "d1,d2" gives [d1, d2]; matching
            // later is exact, so spacing counts.
            domainNames = StringUtilities.vectorFromString(names, HAWK_DOMAIN_NAMES_DELIMITER);
        }
        else {
            // EMAdvisor not found or the property is not set.
            domainNames = new Vector();
        }
    
        // Never null, so init() can call contains() without a check.
        return domainNames;
    }

    /**
     * Load the Hawk Domains of the Hawk config appDomain into memory.
     */
    private void init() throws Exception {
        // Hawk domains used by EMAdvisor
        Vector emaHawkDomains = getHawkDomainNamesUsedByEMA();
        // get Hawk config appDomain
        HawkConfigAppDomain configAppDomain = HawkConfigAppDomain.instance();
        
        // Every field is copied one by one; a new HawkDomain field must be added here and in
        // save() or it is lost on save.
        Iterator iter = configAppDomain.getHawkDomains();
        while(iter.hasNext()) {
            HawkDomain hd = (HawkDomain) iter.next();
            HawkDomainData hdd = new HawkDomainData();
            String hdName = hd.getHawkDomainName();
            hdd.setHawkDomainName(hdName);
            hdd.setTransportType(hd.getTransportType());
            hdd.setRvService(hd.getRvService());
            hdd.setRvNetwork(hd.getRvNetwork());
            hdd.setRvDaemon(hd.getRvDaemon());
            hdd.setSecurityImpl(hd.getSecurityImpl());
            hdd.setServerUrl(hd.getServerUrl());
            hdd.setUser(hd.getUser());
            hdd.setPassword(hd.getPassword());
            hdd.setUseSSL(hd.isUseSSL());
            hdd.setSslVendor(hd.getSslVendor());
            hdd.setSslCiphers(hd.getSslCiphers());
            hdd.setSslVerifyHostname(hd.getSslVerifyHostname());
            hdd.setSslExpectedHostname(hd.getSslExpectedHostname());
            hdd.setSslTrusted(hd.getSslTrusted());
            hdd.setSslIdentity(hd.getSslIdentity());
            hdd.setSslPrivateKey(hd.getSslPrivateKey());
            hdd.setSslPassword(hd.getSslPassword());
            hdd.setSslVerifyHost(hd.getSslVerifyHost());
            
            // Exact, case-sensitive match against the names read from the EMAdvisor property.
            if (emaHawkDomains.contains(hdName)) {
                hdd.setUsedByEMA(true);
            }
            else {
                hdd.setUsedByEMA(false);
            }
            m_hawkDomains.add(hdd);
        }

    }
    
    /**
     * Save all Hawk Domains current configuration.
     */
    public void save(){
        try {
            // get Hawk config appDomain
            HawkConfigAppDomain configAppDomain = HawkConfigAppDomain.instance();
    
            // A domain with no name gives a null lookup and is added under a null name.
            int size = m_hawkDomains.size();
            // Names already saved in this call.
            HashSet savedNames = new HashSet();
            // Save each of the Hawk Domains' new data.
            for (int i=0; i<size; i++) {
                HawkDomainData hdd = (HawkDomainData) m_hawkDomains.get(i);
                String hdName = hdd.getHawkDomainName();
                HawkDomain hd = configAppDomain.getHawkDomain(hdName);

                HawkDomainImpl impl;

                MutableHawkDomain mhd = null;
                // if the name was already saved in this call, this is a duplicate HawkDomain entry.
                if (!savedNames.add(hdName)) {
                    // The first entry with a given name is recorded, so a later
                    // entry with the same name is skipped and the first one wins.
                    continue;
                }
                // A name not yet stored is created fresh; a name already stored is edited in
                // place.
                if (hd == null) {
                    // create a new HawkDomain
                    impl = configAppDomain
                            .addHawkDomain(hdName);
                }
                else {
                    impl = configAppDomain
                            .getWritableHawkDomain(hd);
                }

                ((MutableHawkDomain)impl).setHawkDomainName(hdd.getHawkDomainName());                
                ((MutableHawkDomain)impl).setTransportType(hdd.getTransportType());
                ((MutableHawkDomain)impl).setRvService(hdd.getRvService());
                ((MutableHawkDomain)impl).setRvNetwork(hdd.getRvNetwork());
                ((MutableHawkDomain)impl).setRvDaemon(hdd.getRvDaemon());
                ((MutableHawkDomain)impl).setSecurityImpl(hdd.getSecurityImpl());
                ((MutableHawkDomain)impl).setServerUrl(hdd.getServerUrl());
                ((MutableHawkDomain)impl).setUser(hdd.getUser());
                ((MutableHawkDomain)impl).setPassword(hdd.getPassword());
                ((MutableHawkDomain)impl).setUseSSL(hdd.isUseSSL());
                ((MutableHawkDomain)impl).setSslVendor(hdd.getSslVendor());
                ((MutableHawkDomain)impl).setSslCiphers(hdd.getSslCiphers());
                ((MutableHawkDomain)impl).setSslVerifyHostname(hdd.getSslVerifyHostname());
                ((MutableHawkDomain)impl).setSslExpectedHostname(hdd.getSslExpectedHostname());
                ((MutableHawkDomain)impl).setSslTrusted(hdd.getSslTrusted());
                ((MutableHawkDomain)impl).setSslIdentity(hdd.getSslIdentity());
                ((MutableHawkDomain)impl).setSslPrivateKey(hdd.getSslPrivateKey());
                ((MutableHawkDomain)impl).setSslPassword(hdd.getSslPassword());
                ((MutableHawkDomain)impl).setSslVerifyHost(hdd.getSslVerifyHost());
            }
                            
            // Now delete the Hawk domains in domain not in memory
            Iterator it = configAppDomain.searchEntities(HawkDomain.class, "");
            // Stored domains whose names no entry holds are deleted, so a removed or renamed entry
            // drops the old domain.
            while(it.hasNext()) {
                MutableEntity entity = (MutableEntity)it.next();
                if (!IsInMemoryHawkDomainList(entity.getName())) { 
                    entity.markForDeletion();
                }
            }
            // Adds, edits and deletions all become final in this one commit; a failure before it
            // leaves nothing committed here.
            configAppDomain.commit();        
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers cannot tell whether the save worked.
            e.printStackTrace();
            PlugInTrace.debug("HawkDomainConfiguration", "save", e);
        }
    }
    
    /**
     * Check the passed hawk domain name is in memory Hawk Domain List.
     * 
     * @return True if the hawk domain name is on the list.
     */
    boolean IsInMemoryHawkDomainList(String hawkDomainName) {

        boolean isOnList = false;
        int size = m_hawkDomains.size();
        for (int i=0; i<size; i++) {
            HawkDomainData hdd = (HawkDomainData) m_hawkDomains.get(i);
            String hdName = hdd.getHawkDomainName();
            // Throws NullPointerException if an entry has no name.
            if (hdName.equals(hawkDomainName)) {
                isOnList = true;
                break;
            }
        }
        return isOnList;
    }
    
}
