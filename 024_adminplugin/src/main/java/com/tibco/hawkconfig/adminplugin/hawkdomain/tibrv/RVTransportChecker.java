/*
 * Checks a Rendezvous domain configuration by opening a transport from the rv_service, rv_network
 * and rv_daemon entries of the config map, then destroying it at once. Only domains whose
 * transport type is RV open a transport; any other type returns without a check.
 */
package com.tibco.hawkconfig.adminplugin.hawkdomain.tibrv;

import COM.TIBCO.hawk.util.tibrv.HawkTransport;

import com.tibco.hawkconfig.adminplugin.hawkdomain.TransportChecker;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomainData;
import com.tibco.tibrv.TibrvRvdTransport;

import java.util.Map;

public class RVTransportChecker implements TransportChecker
{
	public RVTransportChecker(){}

	public void shutdown(){ }

	public void check(Map config, HawkDomainData m_domainData) throws Exception{

		// Each value is cast to String, so a non-string entry throws ClassCastException, while an
		// absent key passes null on.
		String rvService = (String)config.get("rv_service");
		String rvNetwork = (String)config.get("rv_network");
		String rvDaemon = (String)config.get("rv_daemon");

		TibrvRvdTransport transport = null;
		HawkTransport hawkTransport = new HawkTransport();
		if( m_domainData.getTransportType() == HawkDomain.RV_TRANSPORT ){
			transport = hawkTransport.getTibrvRvdTransport(rvService, rvNetwork, rvDaemon);	
		}

		// The transport serves only as a probe, so nothing stays open after the check.
		if (transport != null) transport.destroy();
	}
}
