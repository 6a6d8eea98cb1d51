/*
 * The writable side of a domain entity. It extends the read-only domain type and the
 * entity-building interfaces with one setter for each transport, credential and SSL setting, and
 * with a factory for child machines. In the implementation shown, getConfigMap reads these
 * settings back.
 */
package com.tibco.hawkconfig.common.hawkdomain.build;

import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.pof.entity.build.MutableChildFactory;
import com.tibco.pof.entity.build.MutableEntity;
import com.tibco.pof.entity.build.MutableExtendible;

public interface MutableHawkDomain extends HawkDomain, MutableEntity, MutableExtendible, MutableChildFactory {
    public void setHawkDomainName(String hawkDomainName);
    public void setTransportType(int transportType);
    public void setRvService(String rvService);
    public void setRvNetwork(String rvNetwork);
    public void setRvDaemon(String rvDaemon);
    public void setSecurityImpl(String securityImpl);
    public void setServerUrl(String serverUrl);
    public void setUser(String user);
    public void setPassword(char[] password);
    public void setUseSSL(boolean useSSL);
    public void setSslVendor(String sslVendor);
    public void setSslTrusted(String sslTrusted);
    public void setSslExpectedHostname(String sslExpectedHostname);
    public void setSslIdentity(String sslIdentity);
    public void setSslPrivateKey(String sslPrivateKey);
    public void setSslPassword(char[] sslPassword);
    public void setSslVerifyHostname(boolean sslVerifyHostname);
    public void setSslVerifyHost(boolean sslVerifyHost);
    public void setSslCiphers(String sslCiphers);

    /**
     * The implementation puts the domain name and '!' before the short name, and returns any child
     * that already has that name, so repeated calls give one machine.
     */
    public MutableMachine addMachine(String machineShortName);
}
