/*
 * Applies the security section of an XML configuration to a SecurityProxy: the administrator
 * credentials, the contents of certificate slots 1 to 4, and which slot serves each certificate
 * use. A security-parameters start tag reads the current slots and uses. Certificate, PEM-data and
 * use elements then fill and assign the slot chosen by the latest certificate index. The
 * security-parameters end tag sends any changed uses in one call. Certificates load from inline
 * PEM text at the PEM-data end tag, or from a file at the certificate end tag.
 */
package com.tibco.tibrv.config.tools;

import com.tibco.tibrv.config.CertificateSlot;
import com.tibco.tibrv.config.ConfigurationException;
import com.tibco.tibrv.config.DaemonProxy;
import com.tibco.tibrv.config.SecurityProxy;
import com.tibco.tibrv.config.internal.Debuggable;

import org.xml.sax.Attributes;

final class SecurityConfigurationHandler extends Debuggable implements XmlConfigurationHandler {

    private SecurityProxy proxy;
    private boolean removeObsolete;
    // Tracking for modified items
    private boolean administratorModified;
    private boolean[] certificatesModified;
    // Related to use of certificates
    private CertificateSlot[] certificates;
    private CertificateSlot currentCertificate;
    private String currentPrivateKeyPassword;
    /**
     * Bit mask of the uses the daemon accepts: 1 HTTPS, 2 routers to routers, 4 daemon to clients.
     */
    private int validUses;
    /**
     * Slot index currently assigned to each use: [0] HTTPS, [1] routers to routers, [2] daemon to
     * clients.
     */
    private int[] uses;
    private boolean usesModified;
    // whether the current certificate comes from inline PEM data
    private boolean usingPemData;
    // path name to the file to read the certificate and private key from.
    private String pathname;

    /**
     * Constructor for this class, assigns minimal values to internal variables.
     * @param proxy Proxy of the daemon to be configured.
     * @param removeObsolete Flag to remove obsolete settings.
     * @throws ConfigurationException if the proxy is not a security proxy.
     */
    SecurityConfigurationHandler(DaemonProxy proxy, boolean removeObsolete) throws ConfigurationException {    
        checkComponent(proxy, SecurityProxy.class);
        this.proxy = (SecurityProxy)proxy;
        this.removeObsolete = removeObsolete;
        this.administratorModified = false;
        this.certificatesModified = new boolean[4];
        for (int i = 0; i < 4; i++) {
        	this.certificatesModified[i] = false;
        }
        this.currentCertificate = null;
        this.uses = new int[3];
        for (int i = 0; i < 3; i++) {
        	this.uses[i] = 0;
        }        
        this.currentPrivateKeyPassword = null;
    }
    
	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleStartElement(java.lang.String, org.xml.sax.Attributes)
	 */
	public void handleStartElement(String qName, Attributes attributes) throws ConfigurationException {
		// This tag must precede any certificate or use element, because those read the
		// certificates array filled here.
		if ("security-parameters".equals(qName)) { 
			certificates = proxy.getCertificateSlots();
			validUses = proxy.getValidUses();
    		for (int i = 0; i < certificates.length; i++) {
    			// A slot whose use bits include several uses is recorded for each of them.
    			int certUses = certificates[i].getUses();
    			if ((certUses & 1) != 0)
    				uses[0] = certificates[i].getIndex();
    			if ((certUses & 2) != 0)
    				uses[1] = certificates[i].getIndex();
    			if ((certUses & 4) != 0)
    				uses[2] = certificates[i].getIndex();
    		}
		}
		if ("certificate".equals(qName)) {
            String value = attributes.getValue("index");
            if (value != null) {
	        	try {
	        		int index = Integer.parseInt(value);
	        		// Indexes 1 to 4 map to array positions 0 to 3; 0, 5 or a non-number such as
	        		// "two" all raise the same error.
	        		if (index >= 1 && index <= 4) {
	        			currentCertificate = certificates[index - 1];
	        			certificatesModified[index - 1] = true;
	        			// Reset for each certificate, so only a PEM-data child of this certificate
	        			// switches it from file loading to text loading.
	        			usingPemData = false;
	                    pathname = attributes.getValue("pathname");
	                    currentPrivateKeyPassword
	                	= attributes.getValue("private-key-password");
	        		} else 
        			throw new ConfigurationException(
    					"Error, invalid index provided for certificate.");
	        	} catch (NumberFormatException nfx) {
	    			throw new ConfigurationException(
    					"Error, invalid index provided for certificate.");	        		
	        	}
            }
            return;
		}
		
		if ("PEM-data".equals(qName)) {
			// indicate that PEM-data is being added
			usingPemData = true;			
		}
		
		if ("use".equals(qName)) {
			String value = attributes.getValue("for");
			int useBit = 0;
			// A missing or unrecognized value leaves useBit at 0, and validUses & 0 is always 0,
			// so such a use is rejected as not valid.
			if ("HTTPS".equals(value))
				useBit = 1;
			if ("ROUTERS_TO_ROUTERS".equals(value))
				useBit = 2;
			if ("DAEMON_TO_CLIENTS".equals(value))
				useBit = 4;
			if ((validUses & useBit) == 0) {
				throw new ConfigurationException(
						"Error, this use is not valid for the daemon.");
			}
			// useBit >> 1 turns the bits 1, 2 and 4 into positions 0, 1 and 2; only a real change
			// sets usesModified, so assigning a use to the slot it already has sends nothing.
			if (uses[useBit >> 1] != currentCertificate.getIndex()) {
				usesModified = true;
				uses[useBit >> 1] = currentCertificate.getIndex();
			}
			return;
		}

		if ("administrator".equals(qName)) {
            String username = attributes.getValue("username");
            String password = attributes.getValue("password");
            if (username == null || username.length() == 0)
            	throw new ConfigurationException(
            		"Error, invalid usename provided.");
            if (password == null || password.length() == 0)
            	throw new ConfigurationException(
            		"Error, invalid password provided.");
            proxy.setCredentials(username, password);
            // now we've modified it
            administratorModified = true;
            return;
		}
	}

	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleEndElement(java.lang.String, java.lang.String)
	 */
	public void handleEndElement(String qName, String contents) throws ConfigurationException {
		if ("PEM-data".equals(qName)) {
			if (currentCertificate != null) {
				// Both the text and a private-key password are required; PEM-data outside any
				// selected certificate is ignored.
				if (contents == null || contents.length() == 0)
					throw new ConfigurationException(
							"A certificate and a private key must be provided.");
				if (currentPrivateKeyPassword == null
						|| currentPrivateKeyPassword.length() == 0)
					throw new ConfigurationException(
							"A password must be provided to decrypt private key.");
				currentCertificate
						.setFromText(contents, currentPrivateKeyPassword);
			}
			return;
		}
		
		if ("certificate".equals(qName)
				&& !usingPemData) {
			// With neither PEM data nor a pathname the certificate contents are left as they are;
			// with a pathname, a password is required.
			if (pathname == null || pathname.length() == 0) return;
			if (currentPrivateKeyPassword == null
					|| currentPrivateKeyPassword.length() == 0)
				throw new ConfigurationException(
						"A password must be provided to decrypt private key.");
			// now we can set from file
            currentCertificate.setFromFile(
            		pathname, currentPrivateKeyPassword);
		}

		// set uses here
		if ("security-parameters".equals(qName) && usesModified) {
			// All three uses are sent together, including those left unchanged.
			proxy.setCertificateUses(uses[0],
					uses[1], uses[2]);
		}
			
	}

	/* (non-Javadoc)
	 * @see com.tibco.tibrv.config.tools.XmlConfigurationHandler#handleEndDocument()
	 */
	public void handleEndDocument() throws ConfigurationException {
        if (removeObsolete) {
            // An existing administrator login is cleared only when obsolete settings are removed
            // and the document had no administrator element.
            if (!administratorModified) {
            	String administratorName = proxy.getAdministratorUserName();
            	if (administratorName != null && administratorName.length() != 0) {
	            	// this clears the administrator credentials
            		proxy.setCredentials(null, null);
            	}
            }
        }
	}
	
	private static void checkComponent(DaemonProxy proxy, Class expected) throws ConfigurationException {
	     if (!expected.isInstance(proxy)) {
	         throw new ConfigurationException(
	        		 "Operation not possible on this component.");
	     }
	}


}
