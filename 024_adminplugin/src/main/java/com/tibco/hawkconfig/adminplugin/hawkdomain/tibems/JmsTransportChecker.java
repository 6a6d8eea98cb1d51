/*
 * Tests whether an EMS connection can be opened for a Hawk domain: check reads the server URL and
 * credentials from the properties map, builds an SSL parameter table from the domain data when SSL
 * is on, opens a transport through HawkJmsTransport and destroys it at once. A failure surfaces as
 * an exception from check, and for a domain whose transport type is not JMS the method does
 * nothing. No state is kept between calls, so shutdown has nothing to release.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain.tibems;

import COM.TIBCO.hawk.util.SSLHelper;
import COM.TIBCO.hawk.util.tibems.HawkJmsTransport;

import com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;
import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;
import java.util.Map;

public class JmsTransportChecker implements TransportChecker {

    /**
     * @see com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker#check(java.util.Map,
     *      HawkDomainData)
     */
    public void check(Map properties, HawkDomainData m_domainData) throws Exception {
        // Get configured EMS parameters.
        String serverUrl = (String) properties.get("ems_server_url");
        String userName = (String) properties.get("ems_user_name");
        String password = (String) properties.get("ems_password");

        TibrvTransport transport = null;

        HawkJmsTransport hawkTransport = new HawkJmsTransport();
        // transport type 1 is EMS
        if (m_domainData.getTransportType() == HawkDomain.JMS_TRANSPORT) {
            Hashtable ht = new Hashtable();
            // SSL trace and debug are turned on for every SSL test connection before the domain's
            // own settings are added.
            if (m_domainData.isUseSSL()) {
                // Set ssl_trace and debug.
                String aCipher = "ssl_trace=true";
                SSLHelper.parseSslParameter(aCipher, ht);
                aCipher = "ssl_debug=true";
                SSLHelper.parseSslParameter(aCipher, ht);

                // Set EMS-specific SSL parameters
                // ssl_vendor
                String vendor = m_domainData.getSslVendor();
                // Each optional setting is passed only when non-empty, so an unset field leaves
                // its key out of the table.
                if (vendor != null && vendor.length() > 0) {
                    SSLHelper.parseSslParameter("ssl_vendor=" + vendor, ht);
                }
                // ssl_trusted
                if (m_domainData.getSslTrusted() != null && m_domainData.getSslTrusted().length() > 0) {
                    SSLHelper.parseSslParameter("ssl_trusted=" + m_domainData.getSslTrusted(), ht);
                }
                // ssl_verify_hostname as configured for the domain
                Object verifyHostname = m_domainData.getSslVerifyHostname();
                // String.valueOf lets a non-String value be tested for emptiness and appended the
                // same way.
                if (verifyHostname != null && String.valueOf(verifyHostname).length() > 0) {
                    SSLHelper.parseSslParameter("ssl_verify_hostname=" + verifyHostname, ht);
                }
                // ssl_expected_hostname
                Object expectedHostname = m_domainData.getSslExpectedHostname();
                if (expectedHostname != null && String.valueOf(expectedHostname).length() > 0) {
                    SSLHelper.parseSslParameter("ssl_expected_hostname=" + expectedHostname, ht);
                }
                // ssl_identity
                if (m_domainData.getSslIdentity() != null && m_domainData.getSslIdentity().length() > 0) {
                    // The SSL password is added only alongside an identity; without an identity it
                    // is not sent.
                    SSLHelper.parseSslParameter("ssl_identity=" + m_domainData.getSslIdentity(), ht);
                    // ssl_password
                    String pwd = new String(m_domainData.getSslPassword());
                    SSLHelper.parseSslParameter("ssl_password=" + pwd, ht);
                }
            }

            // The table is empty when SSL is off.
            transport = hawkTransport.getTibrvJMSTransport(serverUrl, null, userName, password, ht);
            // The transport only proves that the connection works, so it is destroyed straight
            // away.
            if (transport != null) {
                // clean up transport.
                transport.destroy();
            }
        }
    }

    /**
     * @see com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker#shutdown()
     */
    public void shutdown() {
    }
}
