/*
 * Administrator console for monitoring management: it takes its display name from the resource
 * bundle and uses a MonitoringConsolePane as its content. The bundle name and log identifier
 * defined here are shared by the other panes.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.ConsoleContentPane;
import com.tibco.wfc.util.ResourceManager;

import java.util.ResourceBundle;

public class MonitoringConsole extends AbstractConsole {

    public static final String MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE = "com.tibco.hawk.monitoring.adminplugin.ApplicationResources";
    public static final String MONITORING_CONSOLE_LOG_IDENTIFIER = "MonitoringManagement";
    /**
     * Loaded as the instance is created, so it is ready when createName looks up the label.
     */
    ResourceBundle m_bundle = ResourceManager.getResourceBundle(this,
            MONITORING_CONSOLE_APPLICATION_RESOURCE_BUNDLE);

    @Override
    protected String createName() {
        return m_bundle.getString("MonitoringConsole.label");
    }

    protected ConsoleContentPane createConsoleContentPane() {
        return new MonitoringConsolePane(this);
    }
}
