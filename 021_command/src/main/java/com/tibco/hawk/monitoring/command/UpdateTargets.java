/*
 * Reads a targets XML file into an XiNode tree and either summarizes its target entries or adds
 * them to a monitoring application. getRoot parses the file, and its node is then passed to
 * getTargetsFromXML (configuration name to target-name list) or configureTargets (creates enabled
 * targets on configurations the application already has). Both look for Hawk domain elements under
 * the root's targets element. If any exist, only the domain whose name matches the given one,
 * ignoring case, is read. Otherwise the flat older layout is handed to the Hawk46 variants.
 * getHawkDomains parses a file on its own and lists its domain names.
 */
package com.tibco.hawk.monitoring.command;

import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringConfigurationTarget;
import com.tibco.pof.log.Logger;
import com.tibco.xml.datamodel.XiNode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class UpdateTargets
{
	/**
	 * Attribute used to read the names of domain, configuration and (in the summary methods)
	 * target elements.
	 */
	private static String NAME_ATTRIBUTE = "name";
	
	/**
	 * Opens the path and parses it through XiNodeHelper. A missing file, a read error or a parse
	 * error is each logged at debug level under the monitoring management identifier and rethrown
	 * wrapped in MonitoringException, so callers deal with one checked type.
	 */
	public static XiNode getRoot( String targetsFile) throws MonitoringException
	{
		XiNode rootNode = null;
		
		try
		{
			InputStream inputStream = new FileInputStream(targetsFile);
			rootNode = XiNodeHelper.InputStreamToXiNode(inputStream);
			
			return rootNode;
		}
		catch (FileNotFoundException e)
		{
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
		catch (SAXException e)
		{
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
		catch (IOException e)
		{
			Logger.getLogger().debug("errorRole", MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
			throw new MonitoringException(e);
		}
	}

	/**
	 * <pre>
	 * Return a Map. Map<String, List> containing:
	 * 
	 *    key:   monitoring configuration names
	 *    value: List<String> Target Names
	 * </pre>
	 * 
	 */
	public static Map getTargetsFromXML( XiNode rootNode,
										 String hawkDomain)
	{
		// Keyed by configuration name, each value an ArrayList of target-name strings; HashMap
		// gives no iteration order.
		Map retVal = new HashMap();
		
		XiNode monitoringConfigTargets = XiNodeHelper.getChildElement(rootNode, TargetsData.MONITORING_CONFIGURATION_TARGETS);
		// If the root has no targets element, getChildElement gives null and getChildElementList
		// then returns null, which the check below treats the same as an empty list.
		List monitoringHawkDomains = XiNodeHelper.getChildElementList(monitoringConfigTargets, TargetsData.MONITORING_HAWK_DOMAIN);
		
		/*
		 * Files without Hawk domain elements use the older layout
		 */
		if (monitoringHawkDomains == null || monitoringHawkDomains.size() == 0)
			return getHawk46TargetsFromXML(rootNode);
		
		XiNode monitoringHawkDomain = null;
		
		// Names compare ignoring case and the first match ends the search; asked for "dev", a
		// domain named "DEV" listed before one named "dev" is the one read.
		Iterator domainIter = monitoringHawkDomains.iterator();
		while(domainIter.hasNext()) {
			XiNode candidateDomain = (XiNode)domainIter.next();
			
			String monitoringHawkDomainName = XiNodeHelper.getStringAttribute(candidateDomain, NAME_ATTRIBUTE);
			if (monitoringHawkDomainName.equalsIgnoreCase(hawkDomain)) {
				monitoringHawkDomain = candidateDomain;
				break;
			}
		}
		
		// Null here means the file has domains but none with this name, while a matching domain
		// with no configuration entries yields an empty map.
		if (monitoringHawkDomain == null)
			return null;
		
		XiNode monitoringConfigTargetList = XiNodeHelper.getChildElement(monitoringHawkDomain, TargetsData.MONITORING_CONFIGURATION_TARGET_LIST);
		
		Iterator monConfTargetIter = XiNodeHelper.getChildElementList(monitoringConfigTargetList, TargetsData.MONITORING_CONFIGURATION_TARGET).iterator();

		while (monConfTargetIter.hasNext())
		{
			XiNode monitoringConfigurationTarget = (XiNode) monConfTargetIter.next();
			
			XiNode monitoringConfiguration = XiNodeHelper.getChildElement(monitoringConfigurationTarget, TargetsData.MONITORING_CONFIGURATION);
			
			String monConfName = XiNodeHelper.getStringAttribute(monitoringConfiguration, NAME_ATTRIBUTE);
			
			ArrayList arrayList = new ArrayList();			
			
			XiNode targetList = XiNodeHelper.getChildElement(monitoringConfiguration, TargetsData.TARGET_LIST);
			
			Iterator targetsIter = XiNodeHelper.getChildElementList( targetList, TargetsData.TARGET).iterator();
			while (targetsIter.hasNext())
			{
				XiNode target = (XiNode) targetsIter.next();
				
				// Here the target name comes from the target element's name attribute, whereas
				// configureTargets builds targets from the element's child elements.
				String targetName = XiNodeHelper.getStringAttribute(target, NAME_ATTRIBUTE);
				
				arrayList.add(targetName);
			}
			
			// A repeated configuration name replaces the earlier list, so only the last entry's
			// targets are kept.
			retVal.put(monConfName, arrayList);
		}
		
		return retVal;
	}
	
	/**
	 * Same walk as the domain branch of getTargetsFromXML, but the configuration list sits
	 * directly under the root's targets element and no domain is chosen; the last entry still wins
	 * for a repeated configuration name.
	 */
	public static Map getHawk46TargetsFromXML( XiNode rootNode)
	{
		Map retVal = new HashMap();
		
		XiNode monitoringConfigTargets = XiNodeHelper.getChildElement(rootNode, TargetsData.MONITORING_CONFIGURATION_TARGETS);
		
		XiNode monitoringConfigTargetList = XiNodeHelper.getChildElement(monitoringConfigTargets, TargetsData.MONITORING_CONFIGURATION_TARGET_LIST);
		
		Iterator monConfTargetIter = XiNodeHelper.getChildElementList(monitoringConfigTargetList, TargetsData.MONITORING_CONFIGURATION_TARGET).iterator();

		while (monConfTargetIter.hasNext())
		{
			XiNode monitoringConfigurationTarget = (XiNode) monConfTargetIter.next();
			
			XiNode monitoringConfiguration = XiNodeHelper.getChildElement(monitoringConfigurationTarget, TargetsData.MONITORING_CONFIGURATION);
			
			String monConfName = XiNodeHelper.getStringAttribute(monitoringConfiguration, NAME_ATTRIBUTE);
			
			ArrayList arrayList = new ArrayList();			
			
			XiNode targetList = XiNodeHelper.getChildElement(monitoringConfiguration, TargetsData.TARGET_LIST);
			
			Iterator targetsIter = XiNodeHelper.getChildElementList( targetList, TargetsData.TARGET).iterator();
			while (targetsIter.hasNext())
			{
				XiNode target = (XiNode) targetsIter.next();
				
				String targetName = XiNodeHelper.getStringAttribute(target, NAME_ATTRIBUTE);
				
				arrayList.add(targetName);
			}
			
			retVal.put(monConfName, arrayList);
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Picks the domain the same way as getTargetsFromXML, then for each configuration entry found
	 * in the application adds one target per target element and fills it from that element's
	 * children. Nothing is returned: an unknown domain or configuration name just leaves the
	 * application as it was.
	 */
	public static void configureTargets(XiNode rootNode, 
										MutableMonitoringApplication app,
										String hawkDomain)
	{
		XiNode monitoringConfigTargets = XiNodeHelper.getChildElement(rootNode, TargetsData.MONITORING_CONFIGURATION_TARGETS);
		
		List monitoringHawkDomains = XiNodeHelper.getChildElementList(monitoringConfigTargets, TargetsData.MONITORING_HAWK_DOMAIN);
		
		/*
		 * Files without Hawk domain elements use the older layout
		 */
		if (monitoringHawkDomains == null || monitoringHawkDomains.size() == 0) {
			configureHawk46Targets(rootNode, app, hawkDomain);
			return;
		}
		
		XiNode monitoringHawkDomain = null;
		
		Iterator domainIter = monitoringHawkDomains.iterator();
		while(domainIter.hasNext()) {
			XiNode candidateDomain = (XiNode)domainIter.next();
			
			String monitoringHawkDomainName = XiNodeHelper.getStringAttribute(candidateDomain, NAME_ATTRIBUTE);
			if (monitoringHawkDomainName.equalsIgnoreCase(hawkDomain)) {
				monitoringHawkDomain = candidateDomain;
				break;
			}
		}
		
		// No domain with this name: the application is left unchanged.
		if (monitoringHawkDomain == null)
			return;
		
		XiNode monitoringConfigTargetList = XiNodeHelper.getChildElement(monitoringHawkDomain, TargetsData.MONITORING_CONFIGURATION_TARGET_LIST);
		
		Iterator monConfTargetIter = XiNodeHelper.getChildElementList(monitoringConfigTargetList, TargetsData.MONITORING_CONFIGURATION_TARGET).iterator();

		while (monConfTargetIter.hasNext())
		{
			XiNode monitoringConfigurationTarget = (XiNode) monConfTargetIter.next();
			
			XiNode monitoringConfiguration = XiNodeHelper.getChildElement(monitoringConfigurationTarget, TargetsData.MONITORING_CONFIGURATION);
			
			String monConfName = XiNodeHelper.getStringAttribute(monitoringConfiguration, NAME_ATTRIBUTE);
			
			// A configuration that the application does not have under this name is skipped.
			MutableMonitoringConfiguration mutableMonConf = (MutableMonitoringConfiguration) app.getMonitoringConfiguration(monConfName);
			if (mutableMonConf == null)
				continue;
			
			XiNode targetList = XiNodeHelper.getChildElement(monitoringConfiguration, TargetsData.TARGET_LIST);
			
			Iterator targetsIter = XiNodeHelper.getChildElementList( targetList, TargetsData.TARGET).iterator();
			while (targetsIter.hasNext())
			{
				XiNode target = (XiNode) targetsIter.next();
				
				// Each target element must contain all eight child elements read below, since
				// getChildElement returns null for an absent one and its value is read without a
				// check.
				XiNode targetNameNode = XiNodeHelper.getChildElement(target, TargetsData.TARGET_NAME);
				String targetName = targetNameNode.getStringValue();
				
				XiNode domainNameNode = XiNodeHelper.getChildElement(target, TargetsData.DOMAIN_NAME);
				String domainName = domainNameNode.getStringValue();
				
				XiNode deploymentNameNode = XiNodeHelper.getChildElement(target, TargetsData.DEPLOYMENT_NAME);
				String deploymentName = deploymentNameNode.getStringValue();
				
				XiNode machineNameNode = XiNodeHelper.getChildElement(target, TargetsData.MACHINE_NAME);
				String machineName = machineNameNode.getStringValue();
				
				XiNode appConfNameNode = XiNodeHelper.getChildElement(target, TargetsData.APP_CONF_NAME);
				String appConfName = appConfNameNode.getStringValue();
				
				XiNode compInstNameNode = XiNodeHelper.getChildElement(target, TargetsData.COMP_INSTANCE_NAME);
				String compInstName = compInstNameNode.getStringValue();
				
				XiNode appConfIdNode = XiNodeHelper.getChildElement(target, TargetsData.APP_CONF_ID);
				String appConfId = appConfIdNode.getStringValue();
				
				XiNode isRepositoryTargetNode = XiNodeHelper.getChildElement(target, TargetsData.IS_REPOSITORY_TARGET);
				String isRepositoryTarget = isRepositoryTargetNode.getStringValue();
				
				// Targets are keyed by target name and configuration name joined with no
				// separator; "T1" and "AppA" give the key "T1AppA".
				MutableMonitoringConfigurationTarget monConfigTarget = mutableMonConf.addMonitoringConfigurationTarget(targetName + appConfName);
				monConfigTarget.setAppConfId(appConfId);
				monConfigTarget.setTargetName(targetName);
				monConfigTarget.setAppConfName(appConfName);
				monConfigTarget.setDomainName(domainName);
				monConfigTarget.setDeploymentName(deploymentName);
				monConfigTarget.setMachineName(machineName);
				monConfigTarget.setComponentInstanceName(compInstName);
				// Every target added from the file starts enabled.
				monConfigTarget.setEnabled(true);
				// The Boolean(String) constructor gives true only for "true" in any letter case;
				// "yes", empty text or any other value gives false.
				monConfigTarget.setRepositoryTarget(new Boolean(isRepositoryTarget));
			}
		}
	}
	
	/**
	 * Applies the older flat layout: configuration entries are read straight under the root's
	 * targets element, unknown configurations are skipped, and targets get the same key and fields
	 * as in configureTargets. There is no repository-target element in this layout, so that flag
	 * is not set.
	 */
	public static void configureHawk46Targets(XiNode rootNode, 
			MutableMonitoringApplication app,
			String hawkDomain)
	{
		XiNode monitoringConfigTargets = XiNodeHelper.getChildElement(rootNode, TargetsData.MONITORING_CONFIGURATION_TARGETS);
		
		XiNode monitoringConfigTargetList = XiNodeHelper.getChildElement(monitoringConfigTargets, TargetsData.MONITORING_CONFIGURATION_TARGET_LIST);
		
		Iterator monConfTargetIter = XiNodeHelper.getChildElementList(monitoringConfigTargetList, TargetsData.MONITORING_CONFIGURATION_TARGET).iterator();

		while (monConfTargetIter.hasNext())
		{
			XiNode monitoringConfigurationTarget = (XiNode) monConfTargetIter.next();
			
			XiNode monitoringConfiguration = XiNodeHelper.getChildElement(monitoringConfigurationTarget, TargetsData.MONITORING_CONFIGURATION);
			
			String monConfName = XiNodeHelper.getStringAttribute(monitoringConfiguration, NAME_ATTRIBUTE);
			
			MutableMonitoringConfiguration mutableMonConf = (MutableMonitoringConfiguration) app.getMonitoringConfiguration(monConfName);
			if (mutableMonConf == null)
				continue;
			
			XiNode targetList = XiNodeHelper.getChildElement(monitoringConfiguration, TargetsData.TARGET_LIST);
			
			Iterator targetsIter = XiNodeHelper.getChildElementList( targetList, TargetsData.TARGET).iterator();
			while (targetsIter.hasNext())
			{
				XiNode target = (XiNode) targetsIter.next();
				
				XiNode targetNameNode = XiNodeHelper.getChildElement(target, TargetsData.TARGET_NAME);
				String targetName = targetNameNode.getStringValue();
				
				XiNode domainNameNode = XiNodeHelper.getChildElement(target, TargetsData.DOMAIN_NAME);
				String domainName = domainNameNode.getStringValue();
				
				XiNode deploymentNameNode = XiNodeHelper.getChildElement(target, TargetsData.DEPLOYMENT_NAME);
				String deploymentName = deploymentNameNode.getStringValue();
				
				XiNode machineNameNode = XiNodeHelper.getChildElement(target, TargetsData.MACHINE_NAME);
				String machineName = machineNameNode.getStringValue();
				
				XiNode appConfNameNode = XiNodeHelper.getChildElement(target, TargetsData.APP_CONF_NAME);
				String appConfName = appConfNameNode.getStringValue();
				
				XiNode compInstNameNode = XiNodeHelper.getChildElement(target, TargetsData.COMP_INSTANCE_NAME);
				String compInstName = compInstNameNode.getStringValue();
				
				XiNode appConfIdNode = XiNodeHelper.getChildElement(target, TargetsData.APP_CONF_ID);
				String appConfId = appConfIdNode.getStringValue();
				
				// Same concatenated key as the newer layout, e.g. "T1" with "AppA" gives "T1AppA".
				MutableMonitoringConfigurationTarget monConfigTarget = mutableMonConf.addMonitoringConfigurationTarget(targetName + appConfName);
				monConfigTarget.setAppConfId(appConfId);
				monConfigTarget.setTargetName(targetName);
				monConfigTarget.setAppConfName(appConfName);
				monConfigTarget.setDomainName(domainName);
				monConfigTarget.setDeploymentName(deploymentName);
				monConfigTarget.setMachineName(machineName);
				monConfigTarget.setComponentInstanceName(compInstName);
				monConfigTarget.setEnabled(true);
			}
		}
	}
	
	/**
	 * Prints seven child values of one target element to standard output, one labelled line each.
	 * Like configureTargets, it needs every one of those children to be present.
	 */
	public static void printTarget(XiNode xiNode)
	{
		XiNode targetName = XiNodeHelper.getChildElement(xiNode, TargetsData.TARGET_NAME);
		System.out.println("TargetName: " + targetName.getStringValue());
		
		XiNode domainName = XiNodeHelper.getChildElement(xiNode, TargetsData.DOMAIN_NAME);
		System.out.println("DomainName: " + domainName.getStringValue());
		
		XiNode deploymentName = XiNodeHelper.getChildElement(xiNode, TargetsData.DEPLOYMENT_NAME);
		System.out.println("DeploymentName: " + deploymentName.getStringValue());
		
		XiNode machineName = XiNodeHelper.getChildElement(xiNode, TargetsData.MACHINE_NAME);
		System.out.println("MachineName: " + machineName.getStringValue());
		
		XiNode appConfName = XiNodeHelper.getChildElement(xiNode, TargetsData.APP_CONF_NAME);
		System.out.println("ApplicationConfigurationName: " + appConfName.getStringValue());
		
		XiNode appConfId = XiNodeHelper.getChildElement(xiNode, TargetsData.APP_CONF_ID);
		System.out.println("ApplicationConfigurationId: " + appConfId.getStringValue());
		
		XiNode compInstName = XiNodeHelper.getChildElement(xiNode, TargetsData.COMP_INSTANCE_NAME);
		System.out.println("ComponentInstanceName: " +compInstName.getStringValue());
	}
	
	/**
	 * Returns a List containing the Hawk domains in the targets file
	 */
	public static List getHawkDomains(String targetsFileName) throws MonitoringException
	{
		// Parses the file itself, so it needs only a path; read or parse failures reach the caller
		// as MonitoringException from getRoot.
		XiNode rootNode = UpdateTargets.getRoot(targetsFileName);
		
		XiNode monitoringConfigTargets = XiNodeHelper.getChildElement(rootNode, TargetsData.MONITORING_CONFIGURATION_TARGETS);
		
		List monitoringHawkDomains = XiNodeHelper.getChildElementList(monitoringConfigTargets, TargetsData.MONITORING_HAWK_DOMAIN);
		
		// Null, not an empty list, tells the caller the file uses the older layout (or has no
		// targets element).
		if (monitoringHawkDomains == null || monitoringHawkDomains.size() == 0)
			return null;
		
		ArrayList hdList = new ArrayList();
		
		XiNode monitoringHawkDomain = null;
		
		Iterator domainIter = monitoringHawkDomains.iterator();
		while(domainIter.hasNext()) {
			// Names are collected in document order, and duplicates are kept.
			monitoringHawkDomain = (XiNode)domainIter.next();
			
			String monitoringHawkDomainName = XiNodeHelper.getStringAttribute(monitoringHawkDomain, NAME_ATTRIBUTE);
				
			hdList.add(monitoringHawkDomainName);
		}
		
		return hdList;
	}
}
