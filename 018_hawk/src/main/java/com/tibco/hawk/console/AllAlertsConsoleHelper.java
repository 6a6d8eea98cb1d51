package com.tibco.hawk.console;

import COM.TIBCO.hawk.talon.MicroAgentDescriptor;

import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.wfc.Component;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class provides methods for obtaining components for viewing alerts
 * using the HawkConsole Plugin
 */
public class AllAlertsConsoleHelper {
   /* filter properties that are used to filter alerts */
   public static String DOMAIN = "Domain";
   /**
    * These keys are public and not final, so any caller can reassign them and change the filter
    * keys seen by the viewer.
    */
   public static String AGENT = "Agent";
   public static String LEVEL = "Level";
   public static String RULEBASE = "Rulebase";
   public static String DEPLOYMENT = "Deployment";
   public static String INSTANCE = "Instance";
   public static String HIGH = "High";
   public static String MEDIUM = "Medium";
   public static String LOW = "Low";
   public static String NOTIFICATION = "Notification";

   /* HawkConsole Plugin title in the administrator meta file
    * (used to retrieve the plugin from the administrator */
   private static final String HAWK_CONSOLE_SPECIFICATION_TITLE = "HawkConsole";

   /* HawkAgentViewer class in the HawkConsole Plugin.
    * it is used to show agent viewer */
   private static final String HAWK_CONSOLE_HAWKAGENTVIEWER_CLASS = "com.tibco.hawkconsole.HawkAgentViewer";

   /* HawkMicroAgentViewer class in the HawkConsole Plugin.
    * it is used to show microagent viewer */
   private static final String HAWK_CONSOLE_HAWKMICROAGENTVIEWER_CLASS = "com.tibco.hawkconsole.HawkMicroAgentViewer";

   /* HawkAlertViewer class in the HawkConsole Plugin.
    * It is used to show alert viewer */
   private static final String HAWK_CONSOLE_ALERTSVIEWER_CLASS = "com.tibco.hawkconsole.HawkAlertViewer";

   /**
    * Retreive the agent viewer component on the local agent.
    */
   public static Component getDefaultAgentViewer() throws Exception {
      // The local agent is taken to be the machine of the current administration domain, and the
      // Hawk domain to have the administration domain's name.
      AdministratorModel administratorModel = ConsoleFactory.getAdministratorModel( AdministrationDomain.instance() );
      String domain = administratorModel.getAdminDomain().getName();
      String agent = administratorModel.getAdminDomain().getMachine().getName();
      return getAgentViewer( domain, agent );
   }

   /**
    * Retreive the agent viewer component on a name agent.
    *
    * @param domain - the hawk domain that agent belongs to
    * @param agent - the agent to the the viewer on
    *
    * @return Component an agent viewer component as the result of HawkAgentViewer constructor.
    *
    * @throws Exception
    */
   public static Component getAgentViewer( String domain, String agent )
      throws Exception {
      AdministratorPlugInFile plugInFile = getHawkConsolePlugIn();
      Component hawkAgentViewer = null;

      // If the HawkConsole plugin is not installed, the result is null rather than an exception,
      // so callers must check for null.
      if ( plugInFile != null ) {
         // The viewer classes are loaded through the plugin's own class loader, so this package
         // needs no compile-time dependency on them.
         Class internalClass = plugInFile.getClassLoader()
                                         .loadClass(
            HAWK_CONSOLE_HAWKAGENTVIEWER_CLASS );

         // The viewer must declare a constructor taking exactly (String, String); otherwise
         // NoSuchMethodException is thrown to the caller.
         Constructor ctor = internalClass.getDeclaredConstructor(
            new Class[] { String.class, String.class } );

         hawkAgentViewer = (Component) ctor.newInstance(
            new Object[] { domain, agent } );
      }

      return hawkAgentViewer;
   }

   /**
    * Retreive the microagent viewer component.
    *
    * @param domain - the hawk domain that agent belongs to
    * @param agent - the agent to the the viewer on
    * @param microAgentDescriptor - microagent's descriptor
    * @param instanceNum - instance of the microagent.
    *
    * @return Component an agent viewer component as the result of HawkMicroAgentViewer constructor.
    *
    * @throws Exception
    */
   public static Component getMicroagentViewer( String domain, String agent,
      MicroAgentDescriptor microAgentDescriptor, String instanceNum )
      throws Exception {
      AdministratorPlugInFile plugInFile = getHawkConsolePlugIn();
      Component hawkMicroAgentViewer = null;

      if ( plugInFile != null ) {
         Class internalClass = plugInFile.getClassLoader()
                                         .loadClass(
            HAWK_CONSOLE_HAWKMICROAGENTVIEWER_CLASS );

         // The parameter types must match the HawkMicroAgentViewer constructor exactly, in this
         // order.
         Constructor ctor = internalClass.getDeclaredConstructor(
            new Class[] {
               String.class, String.class, MicroAgentDescriptor.class,
               String.class
            } );

         hawkMicroAgentViewer = (Component) ctor.newInstance(
            new Object[] {
               domain, agent, microAgentDescriptor, instanceNum
            } );
      }

      return hawkMicroAgentViewer;
   }

   /**
    * Retreive the alert viewer component, filtered by the hastable.
    *
    * @param domain - Hawk domain of Agent in which to display alerts
    * @param agent - Optional Agent name in which to confine the display of alerts, null means inclusive of all agents.
    * @param filters - hashtable containing AlertsConstants for keys of filters
    *
    * @return      a alert viewer component
    *
    * @throws              Exception thrown while loading or invoking the viewer class
    */
   public static Component getAlertsViewer( String domain, String agent,
      Hashtable filters ) throws Exception {
      AdministratorPlugInFile plugInFile = getHawkConsolePlugIn();
      Component hawkAlertViewer = null;

      if ( plugInFile != null ) {
         Class internalClass = plugInFile.getClassLoader()
                                         .loadClass(
            HAWK_CONSOLE_ALERTSVIEWER_CLASS );

         Constructor ctor = internalClass.getDeclaredConstructor(
            new Class[] { String.class, String.class } );

         // The filters are applied only after construction, so the viewer is first built for
         // domain and agent alone.
         hawkAlertViewer = (Component) ctor.newInstance(
            new Object[] { domain, agent } );

         // invoke the filter method in the HawkAlertsViewer class
         // in the HawkConsole plugIn to filter the alerts
         Method filterMethod = internalClass.getMethod( "setFilter",
            new Class[] { Hashtable.class } );

         filterMethod.invoke( hawkAlertViewer, new Object[] { filters } );
      }

      return hawkAlertViewer;
   }

   /**
    * Retreive the alert viewer component, filtered by domain and agent.
    *
    * @param domain - Hawk domain of Agent in which to display alerts
    * @param agent - Optional Agent name in which to confine the display of alerts, null means inclusive of all agents.
    *
    * @return      a alert viewer component
    *
    * @throws              Exception thrown by getAlertsViewer()
    */
   public static Component getAlertsViewer( String domain, String agent )
      throws Exception {
      // Hashtable rejects null values, so a null domain makes put throw
      // NullPointerException; agent is optional and is left out of the filters when null.
      Hashtable filters = new Hashtable();
      filters.put( DOMAIN, domain );
      if ( agent != null ) filters.put( AGENT, agent );
      return getAlertsViewer( domain, agent, filters );
   }

   /**
    * Retreive the alert viewer component, filtered by domain, agent and rulebase.
    *
    * @param domain - Hawk domain of Agent in which to display alerts
    * @param agent - Optional Agent name in which to confine the display of alerts, null means inclusive of all agents.
    * @param rulebase - Rulebase name to display.
    *
    * @return      a alert viewer component
    *
    * @throws              Exception thrown by getAlertsViewer()
    */
   public static Component getAlertsViewer( String domain, String agent,
      String rulebase ) throws Exception {
      Hashtable filters = new Hashtable();
      filters.put( DOMAIN, domain );
      if ( agent != null ) filters.put( AGENT, agent );
      filters.put( RULEBASE, rulebase );
      return getAlertsViewer( domain, agent, filters );
   }

   /**
    *  Returns the HawkConsole Plugin reference by iterating over the
    *  administrator plugin files and looking for plugins with
    *  sepecificationTitle equal to HAWK_CONSOLE_SPECIFICATION_TITLE
    */
   public static AdministratorPlugInFile getHawkConsolePlugIn() {
      AdministratorPlugInFile hawkConsolePlugIn = null;
      AdministratorModel administratorModel = ConsoleFactory.getAdministratorModel( AdministrationDomain.instance() );

      // Retreive the HawkConsole Plugin from the administrator.
      // Iterate over the PlugIns and get their specification
      // title until we find the HawkConsole plugIn
      Iterator plugIns = administratorModel.getAdministratorPlugInFiles()
                                           .iterator();

      while ( plugIns.hasNext() ) {
         AdministratorPlugInFile plugin = (AdministratorPlugInFile) plugIns.next();

         // A plugin with a null specification title makes this call throw; the first matching
         // plugin wins.
         if ( plugin.getSpecificationTitle()
                       .equals( HAWK_CONSOLE_SPECIFICATION_TITLE ) ) {
            // this plugIn is the correct one
            hawkConsolePlugIn = plugin;
            break;
         }
      }

      return hawkConsolePlugIn;
   }
}
