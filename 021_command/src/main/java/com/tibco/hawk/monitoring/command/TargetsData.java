/*
 * Builds an XML document in a StringBuffer listing, for each Hawk domain, the monitoring
 * configurations of one named monitoring application and the targets each configuration can be
 * deployed to. The constructor writes the XML declaration. addMonitoringConfigurationTargets then
 * writes the root element and one block per domain. It calls addMonitoringConfigurationTarget for
 * each configuration, which in turn calls addTarget for each available target. addTarget writes
 * one child element per target property through the private helpers. Callers construct the object,
 * call addMonitoringConfigurationTargets, then read the finished text from getTargetsData.
 */
package com.tibco.hawk.monitoring.command;

import com.tibco.hawk.monitoring.common.HawkDomainTarget;
import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationDeployer;
import com.tibco.hawk.monitoring.common.MonitoringException;
import com.tibco.hawk.monitoring.common.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TargetsData {
    /**
     * No newline follows the declaration, so the root start tag is appended on the same line.
     */
    private static String XML_HEADER =
        "<?xml version = \"1.0\" encoding = \"UTF-8\"?>";
    
    /**
     * Inserted verbatim into the root start tag together with the schema location attribute.
     * SCHEMA_LOCATION already carries its own quotes for that reason.
     */
    public static String SCHEMA_INSTANCE_TAG =
        "xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\"";
    public static String SCHEMA_LOCATION_TAG =
        "xsi:noNamespaceSchemaLocation";
    
    public static String SCHEMA_LOCATION =
        "\"MonitoringConfigurationTargets.xsd\"";
    
    public static String MONITORING_CONFIGURATION_TARGETS =
        "MonitoringConfigurationTargets";
    public static String MONITORING_HAWK_DOMAIN =
        "MonitoringHawkDomain";
    public static String MONITORING_CONFIGURATION_TARGET_LIST =
        "MonitoringConfigurationTargetList";
    public static String MONITORING_CONFIGURATION_TARGET =
        "MonitoringConfigurationTarget";
    public static String MONITORING_CONFIGURATION =
        "MonitoringConfiguration";
    public static String TARGET_LIST =
        "TargetList";
    public static String TARGET =
        "Target";
    public static String TARGET_NAME =
        "TargetName";
    public static String DOMAIN_NAME =
        "DomainName";
    public static String DEPLOYMENT_NAME =
        "DeploymentName";
    public static String MACHINE_NAME =
        "MachineName";
    public static String APP_CONF_NAME =
        "ApplicationConfigurationName";
    public static String APP_CONF_ID =
        "ApplicationConfigurationId";
    public static String COMP_INSTANCE_NAME =
        "ComponentInstanceName";
    public static String IS_REPOSITORY_TARGET =
        "IsRepositoryTarget";
    
    private String _marName = null;
    private StringBuffer _targetsData = null;
    
    private String _defaultDomain =
        MonitoringAppDomain.getAdminDomainName();
    private String _configuredDomain;

    /**
     * marName is the application looked up in every domain. A null value throws
     * NullPointerException when it is copied.
     */
    public TargetsData(String marName) {

        _marName = new String(marName);

        _targetsData = new StringBuffer();
        _targetsData.append(XML_HEADER);
    }
    
    /**
     * Returns the live buffer rather than a copy, so later appends by this object show up in it
     * and edits by the caller become part of the document.
     */
    public StringBuffer getTargetsData() {
        return _targetsData;
    }
    
    /**
     * Each call writes exactly one complete root element. An empty list yields a root element with
     * no domain children. Every list element is cast to String, so any other type throws
     * ClassCastException.
     */
    public void addMonitoringConfigurationTargets(List targetDomains)
        throws MonitoringException {

        String hawkDomain = null;

        _targetsData.append("<");
        _targetsData.append(MONITORING_CONFIGURATION_TARGETS + " " +
                            SCHEMA_INSTANCE_TAG + " " +
                            SCHEMA_LOCATION_TAG + " = " +
                            SCHEMA_LOCATION + ">" + "\n");

        for (Iterator domain_it = targetDomains.iterator(); domain_it.hasNext(); ) {

            hawkDomain = (String) domain_it.next();
            _targetsData.append("  <" + MONITORING_HAWK_DOMAIN +
                                " name = \"" + hawkDomain + "\">" + "\n");
            /* add Monitoring Configuration Target List */
            _targetsData.append("    <" + MONITORING_CONFIGURATION_TARGET_LIST +
                                ">" + "\n");

            HawkDomainTarget hdt =
                    MonitoringAppDomain.instance().getHawkDomainTarget(hawkDomain);

            // A domain without a HawkDomainTarget still gets an empty target list. Its open
            // elements are closed before continue, so the document stays balanced and the
            // remaining domains are still written.
            if (hdt == null) {
                System.out.println("MAR file: " + _marName + " has not loaded in domain " + hawkDomain);
                // close the elements opened for this domain
                _targetsData.append("    </" + MONITORING_CONFIGURATION_TARGET_LIST +
                                    ">" + "\n");
                _targetsData.append("  </" + MONITORING_HAWK_DOMAIN + ">" +
                                    "\n\n");
                continue;
            }

            MonitoringApplication app =	hdt.getMonitoringApplication(_marName);
            // Throwing here leaves the buffer holding the root, domain and list elements still
            // open, so its contents are incomplete after this exception.
            if (app == null) {
                throw new MonitoringException("Monitoring application does not exists in domain "+hawkDomain);
            }
            // Each configuration of the application becomes one MonitoringConfigurationTarget
            // element inside this domain's list.
            for (Iterator rbsIter = app.getMonitoringConfigurations(); rbsIter.hasNext();) {
                MonitoringConfiguration monitoringConfiguration = (MonitoringConfiguration)rbsIter.next();
		        addMonitoringConfigurationTarget (hawkDomain,
                                                  monitoringConfiguration);
            }
            _targetsData.append("    </" + MONITORING_CONFIGURATION_TARGET_LIST +
                                ">" + "\n");
            _targetsData.append("  </" + MONITORING_HAWK_DOMAIN + ">" +
                                "\n\n");
        }
        
        _targetsData.append("</" + MONITORING_CONFIGURATION_TARGETS +
                            ">" + "\n");
     
    }
    
    /**
     * Available targets are fetched by domain and by the configuration's type, not by its name.
     * When none are found, the TargetList element is written empty.
     */
    public void addMonitoringConfigurationTarget(String targetDomain,
                                                 MonitoringConfiguration conf) {

        _targetsData.append("      <" + MONITORING_CONFIGURATION_TARGET +
                            ">" + "\n");

        _targetsData.append("        <" + MONITORING_CONFIGURATION +
                            " name = \"" + conf.getName() + "\">" +
                            "\n");
        _targetsData.append("          <" + TARGET_LIST + ">" + "\n");
        ArrayList availableTargets = MonitoringConfigurationDeployer.getAvailableTargets(targetDomain,conf.getConfigurationType());
        for (Iterator iter = availableTargets.iterator(); iter.hasNext(); ) {
            Target t = (Target)iter.next();
            addTarget(t);
        }
        _targetsData.append("          </" + TARGET_LIST +
                            ">" + "\n");        
        _targetsData.append("        </" + MONITORING_CONFIGURATION +
                            ">" + "\n");
        _targetsData.append("      </" + MONITORING_CONFIGURATION_TARGET +
                            ">" + "\n");
    }
    
    
    public void addTarget(Target target) {
        // The name attribute joins target name and application configuration name with no
        // separator. For example, "t1" and "c1" give name = "t1c1". A null value appears as the
        // text null here, unlike the child elements, which stay empty.
        _targetsData.append("            <" + TARGET + " " + "name = \""
                            + target.getTargetName() +
                            target.getAppConfName() +
                            "\">" + "\n");

        // These calls fix the order of the child elements, with ComponentInstanceName and
        // IsRepositoryTarget written before ApplicationConfigurationId.
        addTargetName(target);
        addDomainName(target);
        addDeploymentName(target);
        addMachineName(target);
        addApplicationConfigurationName(target);
        addComponentInstanceName(target);
        addIsRepositoryTarget(target);
        addApplicationConfigurationId(target);

        _targetsData.append("            </" + TARGET + ">" + "\n");
    }

    /**
     * A null target name produces an empty element, <TargetName></TargetName>, rather than
     * omitting it. The other string helpers below follow the same rule.
     */
    private void addTargetName(Target target) {
        _targetsData.append("              <" + TARGET_NAME + ">");
        if (target.getTargetName() != null)
            _targetsData.append(target.getTargetName());
        _targetsData.append("</" + TARGET_NAME + ">" + "\n");
    }

    private void addDomainName(Target target) {
        _targetsData.append("              <" + DOMAIN_NAME + ">");
        if (target.getDomainName() != null)
            _targetsData.append(target.getDomainName());
        _targetsData.append("</" + DOMAIN_NAME + ">" + "\n");
    }

    private void addDeploymentName(Target target) {
        _targetsData.append("              <" + DEPLOYMENT_NAME + ">");
        if (target.getDeploymentName() != null)
            _targetsData.append(target.getDeploymentName());
        _targetsData.append("</" + DEPLOYMENT_NAME + ">" + "\n");
    }

    private void addMachineName (Target target) {
        _targetsData.append("              <" + MACHINE_NAME + ">");
        if (target.getMachineName() != null)
            _targetsData.append(target.getMachineName());
        _targetsData.append("</" + MACHINE_NAME + ">" + "\n");
    }

    private void addApplicationConfigurationName(Target target) {
        _targetsData.append("              <" + APP_CONF_NAME + ">");
        if (target.getAppConfName() != null)
            _targetsData.append(target.getAppConfName());
        _targetsData.append("</" + APP_CONF_NAME + ">" + "\n");
    }
    
    private void addApplicationConfigurationId(Target target) {
        _targetsData.append("              <" + APP_CONF_ID + ">");
        if (target.getAppConfId() != null)
            _targetsData.append(target.getAppConfId());
        _targetsData.append("</" + APP_CONF_ID + ">" + "\n");
    }
    
    /**
     * Unlike the string fields, this element always has content, either true or false.
     */
    private void addIsRepositoryTarget(Target target) {
        _targetsData.append("              <" + IS_REPOSITORY_TARGET + ">");
        String s = new Boolean(target.isRepositoryTarget()).toString();
        _targetsData.append(s);
        _targetsData.append("</" + IS_REPOSITORY_TARGET + ">" + "\n");
    }
    
    private void addComponentInstanceName(Target target) {
        _targetsData.append("              <" + COMP_INSTANCE_NAME + ">");
        if (target.getComponentInstanceName() != null)
            _targetsData.append(target.getComponentInstanceName());
        _targetsData.append("</" + COMP_INSTANCE_NAME + ">" + "\n");
    }
}
