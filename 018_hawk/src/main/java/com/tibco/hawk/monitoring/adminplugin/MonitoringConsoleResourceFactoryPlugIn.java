/*
 * Supplies icons and tooltips for monitoring and Hawk domain entities in the administrator. init
 * registers a fixed icon for each of seven entity classes under the plug-in path. getIcon picks an
 * icon for each entity at request time: adapter and descriptor-provider wrappers are unwrapped and
 * passed back through getIcon, console descriptors are matched by runtime class name, agents by
 * operating system type, and monitoring applications by name. Any other entity goes to the base
 * class. getLocalToolTip builds a tooltip only for agent microagents and returns null for
 * everything else.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.AbstractResourceFactoryPlugIn;
import com.tibco.administrator.AuthorizableEntityAdapter;
import com.tibco.hawk.console.AgentMicroAgent;
import com.tibco.hawk.console.HawkDomainConsole;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.MonitoringConfigurationTarget;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.hawkconsole.core.Rulebase;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ComponentDescriptorProvider;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.wfc.Icon;
import com.tibco.wfc.util.ResourceManager;

/**
 * An extended <code>AbstractResourceFactoryPlugIn</code> that handles the resource for Monitoring Consoles.
 */
public class MonitoringConsoleResourceFactoryPlugIn extends AbstractResourceFactoryPlugIn 
{

  /** Overrides the implementation of {@link com.tibco.administrator.AbstractResourceFactoryPlugIn#init() }. */
  public void init()
  {
    // Every image path registered below starts with this base path.
    String path = ResourceManager.getPlugInPath(getClass().getClassLoader());

    // The two console icons are registered at 32x26 and the entity icons at 23x23; getIcon uses
    // the same sizes.
    registerIcon(MonitoringConsole.class, path  
        + "/images/com/tibco/hawk/monitoring/adminplugin/images/monitoring_console.gif", 32, 26);
    registerIcon(MonitoringConfiguration.class, path
        + "/images/com/tibco/hawk/monitoring/adminplugin/images/monitoring_rulebase.gif",23, 23);
    registerIcon(MonitoringConfigurationTarget.class, path
        + "/images/com/tibco/hawk/monitoring/adminplugin/images/monitoring_configuration_target.gif",23, 23);
    registerIcon(HawkDomainConsole.class, path
      	        + "/images/hawkdomain_console.gif", 32, 26);
    registerIcon(Rulebase.class, path
    	        + "/images/rulebase.gif",23, 23);
    registerIcon(MicroAgent.class, path
    	        + "/images/microagent.gif",23, 23);
    registerIcon(HawkDomain.class, path
      	        + "/images/domain.gif",23, 23);
    
  }
  
  /** Overrides the implementation of {@link com.tibco.administrator.AbstractResourceFactoryPlugIn#getIcon(java.lang.Object, java.lang.String, boolean) }. */
  public Icon getIcon(Object entity, String prefix, boolean b)
  {
    // A prefix becomes a file-name prefix ending in an underscore, so "small" gives
    // "small_monitoring_console.gif"; null or empty gives none. Only the console descriptor branch
    // uses p.
    String p = "";
    if (prefix == null)
      p = "";
    else if (!prefix.equals(""))
      p = prefix + "_";
    
    String plugInPath = ResourceManager.getPlugInPath(getClass().getClassLoader());
    
    if (entity instanceof AuthorizableEntityAdapter)
    {
      Authorizable wrappedAuthorizable = ((AuthorizableEntityAdapter)entity).getWrappedAuthorizable();
      // Recurses with the same prefix, so the wrapped object's own type decides the icon.
      return getIcon(wrappedAuthorizable, prefix, b);
    }
    else if (entity instanceof ComponentDescriptorProvider)
    {
      // The descriptor is cast to ConsoleDescriptor, so a provider that returns any other
      // descriptor type throws ClassCastException here.
      ConsoleDescriptor consoleDescriptor = (ConsoleDescriptor)((ComponentDescriptorProvider)entity).getComponentDescriptor();
      return getIcon(consoleDescriptor, prefix, b);
    }
    else if (entity instanceof ConsoleDescriptor)
    {
      ConsoleDescriptor consoleDescriptor = (ConsoleDescriptor)entity;
      // With no runtime class name the result is null, and the base class is not asked.
      if (consoleDescriptor.getConsoleRuntimeClassName() == null)
        return null;
      
      // A descriptor for any other console class leaves this branch without returning and reaches
      // super.getIcon at the end.
      if (consoleDescriptor.getConsoleRuntimeClassName().equals(MonitoringConsole.class.getName()))
      {
        return new Icon(plugInPath
              + "/images/com/tibco/hawk/monitoring/adminplugin/images/" + p + "monitoring_console.gif",32, 26);
      }
      else if(consoleDescriptor.getConsoleRuntimeClassName().equals(HawkDomainConsole.class.getName())) {
    	  return new Icon(plugInPath + "/images/" + p + "hawkdomain_console.gif",32, 26);  
      }
    }
    else if (entity instanceof Agent) 
    {
      Agent agent = (Agent)entity;
	
	  int osVersionType = agent.getOsType();
	  
	  // Pick the icon matching the agent's operating system type.
	  switch(osVersionType)
	  {
		  case Agent.AIX_TYPE : return new Icon(plugInPath + "/images/" + "aix.gif" ,23,23);
		  case Agent.APPLE_TYPE : return new Icon(plugInPath + "/images/" + "apple.gif" ,23,23);
		  case Agent.HPUX_TYPE : return new Icon(plugInPath + "/images/" + "hpux.gif" ,23,23);
		  case Agent.LINUX_TYPE : return new Icon(plugInPath + "/images/" + "linux.gif" ,23,23);
		  case Agent.MAINFRAME_TYPE : return new Icon(plugInPath + "/images/" + "mainframe.gif" ,23,23);
		  case Agent.OS400_TYPE : return new Icon(plugInPath + "/images/" + "os400.gif" ,23,23);
		  case Agent.SOLARIS_TYPE : return new Icon(plugInPath + "/images/" + "solaris.gif" ,23,23);
		  case Agent.VMS_TYPE : return new Icon(plugInPath + "/images/" + "vms.gif" ,23,23);
		  case Agent.WINDOWS_TYPE : return new Icon(plugInPath + "/images/" + "windows.gif" ,23,23);
		  // An unknown OS type gets the Windows icon. Agent icons ignore the prefix.
		  default: return new Icon(plugInPath + "/images/" + "windows.gif" ,23,23);
	  }
    }
    else if (entity instanceof MonitoringApplication) 
    {
      MonitoringApplication app = (MonitoringApplication)entity;
      String appName = app.getName();
      // The match ignores case, so "Schedules" and "SCHEDULES" both get the schedules icon; a null
      // name throws NullPointerException here.
      if (appName.equalsIgnoreCase("schedules"))
      {
        return new Icon(plugInPath + 
          "/images/com/tibco/hawk/monitoring/adminplugin/images/" + "monitoring_schedules.gif" ,23,23);
      }
      else if (appName.equalsIgnoreCase("rbmap"))
      {
        return new Icon(plugInPath + 
          "/images/com/tibco/hawk/monitoring/adminplugin/images/" + "monitoring_rbmap.gif" ,23,23);
      }
      else
      {
        return new Icon(plugInPath + 
          "/images/com/tibco/hawk/monitoring/adminplugin/images/" + "monitoring_application.gif" ,23,23);
      }
    }
    
    // Reached by entities of unmatched types and by descriptors of other consoles.
    return super.getIcon(entity, prefix, b);
  }

  /** Overrides the implementation of {@link com.tibco.administrator.AbstractResourceFactoryPlugIn#getLocalToolTip(java.lang.Object, java.lang.String) }. */
  public String getLocalToolTip(Object entity, String iconSet)
  {
    // The tooltip lists the real microagent name first and then the display name.
    if (entity instanceof AgentMicroAgent)
    {
      StringBuffer buf = new StringBuffer();
      addToolTipCaption(buf, "Name");
      addToolTipValue(buf, ((AgentMicroAgent)entity).getRealMicroAgentName(), true);
      addToolTipCaption(buf, "Display name");
      addToolTipValue(buf, ((AgentMicroAgent)entity).getName(), true);
      return buf.toString();
    }
    return null;
  }
}
