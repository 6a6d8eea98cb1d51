/*
 * Hooks the monitoring plug-in into the administrator's lifecycle. init starts the shared
 * HawkMonitor when the plug-in loads, and destroy tears down MonitoringAppDomain.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.hawk.monitoring.common.MonitoringAppDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.pof.administrator.model.InitializationPlugIn;
import com.tibco.pof.log.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Implementation of <code>com.tibco.pof.administrator.model.InitializationPlugIn</code>.
 */
public class MonitoringPlugInInitializer implements InitializationPlugIn
{

  /** Does nothing. */
  public MonitoringPlugInInitializer()
  {
    
  }

  /** @see com.tibco.pof.administrator.model.InitializationPlugIn#init(javax.servlet.ServletConfig) */
  public void init(ServletConfig config) throws ServletException
  {
    try
    {
      // Any Throwable from init or from instance() is logged at debug level and swallowed, so this
      // servlet init never throws because of it.
      HawkMonitor.init(null);
      // Called right after init so that a failure to create the instance is also caught by this
      // try.
      HawkMonitor.instance();
    }
    catch(Throwable t)
    {
      Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(t), null);
    }
  }

  /** @see com.tibco.pof.administrator.model.InitializationPlugIn#destroy() */
  public void destroy()
  {
    Logger.getLogger().debug("debugRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, "Destroying MonitoringAppDomain.", null);
    
    // The debug message is logged before the domain is destroyed.
    MonitoringAppDomain.destroy();
  }

}
