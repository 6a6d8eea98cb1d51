/*
 * Applies the secure-daemon part of an XML configuration to a SecureDaemonProxy as element start
 * and end events arrive, posting users with their PEM certificates, authorized network/service
 * pairs and subject publish/subscribe rights. Just before the first element of each kind is
 * handled, the daemon's current entries of that kind are loaded into a map. Each entry the
 * document names is then taken out of that map, so what remains at the end is what the document
 * did not mention. When removeObsolete is set, handleEndDocument deletes those leftovers from the
 * daemon, so it must be called after all element events.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.NetworkServicePair;
import com.tibco.tibrv.config.SecureDaemonProxy;
import com.tibco.tibrv.config.User;
import com.tibco.tibrv.config.internal.Debuggable;
import com.tibco.tibrv.config.internal.RegexpWrapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Package protected class to implement the interface XmlConfigurationHandler.
 */
class SdConfigurationHandler extends Debuggable implements XmlConfigurationHandler {

    // Proxy of the secure daemon and the settings read from it
    private DaemonProxy daemonProxy = null;
    /**
     * When true, an existing user is recreated instead of extended, and entries the document
     * leaves out are removed at document end.
     */
    private boolean removeObsolete;
    /**
     * Username to User for daemon users not yet named by the document; null until first loaded,
     * and null again after a purge.
     */
    private Map existingUsers;
    /**
     * User being built between a user start tag and its end tag, collecting PEM blocks from nested
     * PEM-data elements.
     */
    private PotentialUser potentialUser;
    /**
     * Keyed by each pair's toString value; an entry is dropped when the document names a pair
     * whose spec:port string equals that key.
     */
    private Map existingNetworkServicePairs;
    /**
     * Subject to an Integer bit set of rights the document has not yet confirmed: 0x01 listen,
     * 0x02 send.
     */
    private Map existingSubjectAuthorizations;
    
    /**
     * Constructor for this class, assigns minimal values to internal variables.
     * @param daemonProxy Proxy of the daemon to be configured.
     * @param removeObsolete Flag to remove obsolete settings.
     * @throws ConfigurationException if the proxy is not a secure daemon proxy.
     */
    SdConfigurationHandler(DaemonProxy daemonProxy, boolean removeObsolete) throws ConfigurationException {
    	// The check runs before any field is set, so a wrong proxy type fails construction; every
    	// later cast to SecureDaemonProxy relies on it.
    	checkComponent(daemonProxy, SecureDaemonProxy.class);
        this.daemonProxy = daemonProxy;
        
        this.removeObsolete = removeObsolete;
        this.existingUsers = null;
        this.potentialUser = null;
        this.existingNetworkServicePairs = null;
        this.existingSubjectAuthorizations = null;
    }
    
	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleStartElement(java.lang.String, org.xml.sax.Attributes)
	 */
	public void handleStartElement(String qName, Attributes attributes) throws ConfigurationException {		
	    if ("user".equals(qName)) {
            // The daemon's users are read once, before the first user is posted, so the map
            // reflects the daemon before this document changed anything.
            if (this.existingUsers == null) getExistingUsers();
            String username = attributes.getValue("username");
            String password = attributes.getValue("password");
            this.potentialUser = new PotentialUser(username, password);
            return;
        }
        if ("certificate".equals(qName)) return;
        if ("PEM-data".equals(qName)) return;
        if ("network-service-pair".equals(qName)) {
            if (this.existingNetworkServicePairs == null) getExistingNetworkServicePairs();
            // Only the exact value "yes" makes the pair the default; any other value, including a
            // missing attribute, authorizes it as an ordinary pair.
            boolean isDefault
            	= "yes".equals(
            			attributes.getValue("default"));
            String networkSpecification
        		= attributes.getValue("network-specification");
            // -1 is passed on when the service-port attribute is absent, while a present but
            // non-numeric value such as "75x0" aborts with a ConfigurationException.
            int servicePort = -1;
            if (attributes.getValue("service-port") != null) {
            	try {
            		servicePort
            			= Integer.parseInt(attributes.getValue(
            					"service-port"));
            	} catch (NumberFormatException nfx) {
            		throw new ConfigurationException(
            				"Error: Service port should be the string representation of an integer.");
            	}
            }
            this.postNetworkServicePair(isDefault, networkSpecification, servicePort);
        	return;
        }
        if ("subject-authorization".equals(qName)) {
            if (this.existingSubjectAuthorizations == null) getExistingSubjectAuthorizations();
            String subject = attributes.getValue("subject");
            // As with default, only "yes" grants the right, so a missing publish or subscribe
            // attribute counts as no.
            boolean publish
	        	= "yes".equals(
	        			attributes.getValue("publish"));
            boolean subscribe
	            = "yes".equals(
	            		attributes.getValue("subscribe"));
	        this.postSubjectAuthorization(subject, publish, subscribe);
	        return;
        }
	}

	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleEndElement(java.lang.String, java.lang.String)
	 */
	public void handleEndElement(String qName, String contents) throws ConfigurationException {
		if ("user".equals(qName)) {
			// An invalid user is not posted, and potentialUser is kept until the next user start
			// tag replaces it.
			if (this.potentialUser.isValid()) {
		        this.postUser();
		        this.potentialUser = null;
			}
	        return;
	    }
	    if ("certificate".equals(qName)) return;
	    if ("PEM-data".equals(qName)) {
	    	// Empty or missing text is skipped; each non-empty block becomes one certificate for
	    	// the open user, so PEM-data must sit inside a user element.
	    	if (contents != null && !"".equals(contents)) {
	            this.potentialUser.addPemData(contents);
	    	}
	    }
	}
	

	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleEndDocument()
	 */
	public void handleEndDocument() throws ConfigurationException {
        // Users, then network/service pairs, then subject rights are purged; each purge loads the
        // daemon's list first if the document never mentioned that kind, so an absent section
        // removes every entry of that kind.
        if (removeObsolete) {
            this.purgeObsoleteUsers();
            this.purgeObsoleteNetworkServicePairs();
            this.purgeObsoleteSubjectAuthorizations();
        }
	}

	private static void checkComponent(DaemonProxy proxy, Class expected) throws ConfigurationException {
	     if (!expected.isInstance(proxy))
	         throw new ConfigurationException(
     	         "Invocation error: This operation is not possible on this component.");
	 }
	

    /*
     * SECURE DAEMON OPERATIONS
     */
	
	//users
	private void getExistingUsers() throws ConfigurationException {
		User[] users = ((SecureDaemonProxy)this.daemonProxy).getUsers();
        this.existingUsers = new HashMap();
        for (int i = 0; i < users.length; i++) {
        	this.existingUsers.put(users[i].getUsername(), users[i]);
        }
    }
	
	private void postUser() throws ConfigurationException {
		String username = this.potentialUser.getUsername();
		User user = null;

		// check if exists, update
        if(this.existingUsers.containsKey(username)) {
        	// With removeObsolete the user is deleted and added again, so its old certificates are
        	// dropped and only the document's certificates remain; otherwise the document's
        	// certificates are added to the existing user.
        	if (this.removeObsolete) {
        		((SecureDaemonProxy)this.daemonProxy).removeUser(username);
        		this.existingUsers.remove(username);
        		
        		// now we can add it again
        		user = ((SecureDaemonProxy)this.daemonProxy).addUser(username);
        		this.existingUsers.put(user.getUsername(), user);
        	} else {
	        	user = (User)this.existingUsers.get(username);
        	}

			String[] pemData = this.potentialUser.getPemData();
			
			for (int i = 0, z = pemData.length; i < z; i++) {
				// Spaces around each line break are stripped, so "  ABC  \n  DEF" becomes "
				// ABC\nDEF" before the certificate is parsed.
				pemData[i] = RegexpWrapper.replaceAll(pemData[i], "[ ]*\n[ ]*", "\n");
            	user.addCertificateFromText(pemData[i]);
        	}
     		// Taking the name out of the map marks the user as named by the document, so the purge
     		// at document end leaves it alone.
     		this.existingUsers.remove(user.getUsername());
        } else {
        	// add, then certificate
        	user = ((SecureDaemonProxy)this.daemonProxy).addUser(username);
            this.existingUsers.put(user.getUsername(), user);
        	String[] pemData = this.potentialUser.getPemData();
			for (int i = 0, z = pemData.length; i < z; i++) {
				pemData[i] = RegexpWrapper.replaceAll(pemData[i], "[ ]*\n[ ]*", "\n");
            	user.addCertificateFromText(pemData[i]);
        	}
     		this.existingUsers.remove(user.getUsername());
        }
        this.potentialUser = null;
	}

	// network service pairs
	private void getExistingNetworkServicePairs() throws ConfigurationException {
		NetworkServicePair[] nsps
			= ((SecureDaemonProxy)this.daemonProxy).getNetworksAndServices();
        this.existingNetworkServicePairs = new HashMap();
        for (int i = 0; i < nsps.length; i++) {
        	this.existingNetworkServicePairs.put(nsps[i].toString(), nsps[i]);
        }
        
	}
	
	private void postNetworkServicePair(boolean isDefault, String networkSpecification, int servicePort)
		throws ConfigurationException {
		// A default pair goes to setDefaultNetworkAndService and any other to
		// authorizeNetworkAndService; the removal key joins spec and port with a colon, with a
		// null spec as "", so "net1" and 7500 clear only an entry keyed "net1:7500".
		if (isDefault) {
			((SecureDaemonProxy)this.daemonProxy).setDefaultNetworkAndService(
					networkSpecification, servicePort);
		} else {
			((SecureDaemonProxy)this.daemonProxy).authorizeNetworkAndService(
					networkSpecification, servicePort);
		}
		// Default and non-default pairs alike are removed from the obsolete set, so a pair the
		// document names is never purged.
		this.existingNetworkServicePairs.remove(
				(networkSpecification != null ? networkSpecification : "")	    		
	    		+ ":" + 
	    		servicePort);
	}

	// subject authorizations
	private void getExistingSubjectAuthorizations() throws ConfigurationException {
		String[] send
			= ((SecureDaemonProxy)this.daemonProxy).getSend();
		String[] listen
			= ((SecureDaemonProxy)this.daemonProxy).getListen();

		this.existingSubjectAuthorizations = new HashMap();

		// permission flags stored per subject
		Integer LISTEN = new Integer(0x01);
		Integer SEND = new Integer(0x02);
		Integer BOTH = new Integer(0x03);

		// Send subjects are stored first so that a listen subject already present is upgraded; a
		// subject in both lists ends as 0x03.
		for (int i = 0; i < send.length; i++) {
			this.existingSubjectAuthorizations.put(send[i], SEND);
		}
		for (int i = 0; i < listen.length; i++) {
			if (this.existingSubjectAuthorizations.containsKey(listen[i])) {
				this.existingSubjectAuthorizations.put(listen[i], BOTH);
			} else {
				this.existingSubjectAuthorizations.put(listen[i], LISTEN);
			}
		}
	}
	
	private void postSubjectAuthorization(String subject, boolean publish, boolean subscribe)
	throws ConfigurationException {
		// Bits still set afterwards are rights the document did not grant. For example, an
		// existing 0x03 subject posted with publish only keeps 0x01, so its listen right is
		// removed at purge; with both rights it drops to 0 and leaves the map; with neither, its
		// flags stay and all its rights remain obsolete.
		Integer f = (Integer)this.existingSubjectAuthorizations.get(subject);
		int flags = (f != null) ? f.intValue() : 0;
		if (publish && subscribe) {
			((SecureDaemonProxy)this.daemonProxy).authorizeListenAndSend(subject);
			flags = 0;
		} else if (publish) {
			((SecureDaemonProxy)this.daemonProxy).authorizeSend(subject);
			flags &= 0x01;
		} else if (subscribe) {
			((SecureDaemonProxy)this.daemonProxy).authorizeListen(subject);
			flags &= 0x02;
		} 

		if (flags != 0) {
			this.existingSubjectAuthorizations.put(subject, new Integer(flags));
		} else {
			this.existingSubjectAuthorizations.remove(subject);
		}
	}
	
	// cleanup methods

	private void purgeObsoleteUsers() throws ConfigurationException {
		if (this.existingUsers == null) getExistingUsers();
		// The names left in the map are those the document never posted; removeUsers is not called
		// when none remain.
		String[] users = (String[])this.existingUsers.keySet().toArray(new String[0]);
		if (users.length > 0)
			((SecureDaemonProxy)this.daemonProxy).removeUsers(users);
		this.existingUsers = null;
	}

	private void purgeObsoleteNetworkServicePairs() throws ConfigurationException {
		if (this.existingNetworkServicePairs == null) getExistingNetworkServicePairs();
		String[] nsps = (String[])this.existingNetworkServicePairs.keySet().toArray(new String[0]);
		
		if (nsps.length > 0)
			((SecureDaemonProxy)this.daemonProxy).removeNetworksAndServices(nsps);
		this.existingNetworkServicePairs = null;
	}
	
	private void purgeObsoleteSubjectAuthorizations() throws ConfigurationException {
		if (this.existingSubjectAuthorizations == null) getExistingSubjectAuthorizations();
		// Each subject's bits place it in the send list, the listen list or both, so a 0x01 entry
		// loses only its listen right.
		String[] subjects = (String[])this.existingSubjectAuthorizations.keySet().toArray(new String[0]);
		int f;
		List send = new LinkedList();
		List listen = new LinkedList();
		for (int i = 0; i < subjects.length; i++) {
			f = ((Integer)this.existingSubjectAuthorizations.get(subjects[i])).intValue();
			if ((f & 0x01) != 0) listen.add(subjects[i]);
			if ((f & 0x02) != 0) send.add(subjects[i]);
		}

		// Empty lists are not sent to the daemon.
		if (send.size() > 0)
			((SecureDaemonProxy)this.daemonProxy).removeSend((String[])send.toArray(new String[0]));
		
		if (listen.size() > 0)
			((SecureDaemonProxy)this.daemonProxy).removeListen((String[])listen.toArray(new String[0]));

		this.existingSubjectAuthorizations = null;
	}

}
