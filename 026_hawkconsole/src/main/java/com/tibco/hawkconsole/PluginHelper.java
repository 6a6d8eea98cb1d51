/*
 * Helper methods for the Hawk plugin screens: display labels for method and data descriptors, and
 * authorization checks. Every check asks AuthorizationDomain with the current user context and
 * "Administrator". The component-based checks walk up the parent chain to the nearest detail pane,
 * collection pane or console. That first match alone decides, with "Read" or "Write", and a chain
 * with no match is refused.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.administrator.AbstractEntityCollectionPane;
import com.tibco.administrator.AbstractEntityDetailPane;
import com.tibco.administrator.AdministratorServlet;
import com.tibco.administrator.Console;
import com.tibco.administrator.DefaultEntityAdapter;
import com.tibco.administrator.EntityAdapter;
import com.tibco.administrator.UserContextManager;
import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.build.MutableConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.authorization.Authorizable;
import com.tibco.pof.authorization.AuthorizationDomain;
import com.tibco.wfc.Component;

class PluginHelper {
    
    /**
     * Picks the localized label by whether the method is asynchronous.
     */
    static String getType(MethodDescriptor methodDescriptor) {
        if (methodDescriptor.isAsync())
            return PluginLabel.getString("Method.Asynchronous.type");
        return PluginLabel.getString("Method.Synchronous.type");
	}

    /**
     * Maps the impact code: 0 gives "IMPACT_INFO", 1 gives "IMPACT_ACTION", 2 gives
     * "IMPACT_ACTION_INFO", and any other value gives an empty string.
     */
    static String getImpactType(MethodDescriptor methodDescriptor) {
        if (methodDescriptor.getImpact() == 1)
            return "IMPACT_ACTION";
        else if (methodDescriptor.getImpact() == 2)
            return "IMPACT_ACTION_INFO";
        else if (methodDescriptor.getImpact() == 0)
            return "IMPACT_INFO";
        else return "";
    }

    // strips the "java.lang." package prefix from the type name
    static String getType(DataDescriptor dd) {
        // "java.lang.Integer" becomes "Integer", "java.util.Date" stays unchanged, and
        // "java.lang.reflect.Method" becomes "reflect.Method".
        String type = dd.getType();
        if (type.startsWith("java.lang."))
           return type.substring("java.lang.".length());
        return type;
	}
    
   /**
    * A read-only server or a forced read-only adapter refuses every action, "Read" included.
    * Otherwise the entity is checked when it is Authorizable, and the console descriptor's
    * authorizable is checked when it is not.
    */
   static boolean isAuthorized(AbstractEntityDetailPane abstractEntityDetailPane, String action) {
      Console console = abstractEntityDetailPane.getConsole();
      EntityAdapter entityAdapter = abstractEntityDetailPane.getEntityAdapter();
      
      if (AdministratorServlet.isReadOnly()) {
          return false;
      } else if (entityAdapter instanceof DefaultEntityAdapter) {
          if (((DefaultEntityAdapter)entityAdapter).getForceReadOnly()) {
      		    return false;
      		}
      }
      Authorizable authorizable;
      if (entityAdapter.getEntity() instanceof Authorizable) {
          authorizable = (Authorizable)entityAdapter.getEntity();
      } else {
          authorizable = console.getConsoleDescriptor().getAuthorizable();
      }
      
      return AuthorizationDomain.instance().isAuthorized(authorizable,
              action,
              UserContextManager.getCurrentUserContext(),
              "Administrator");    	  
   }

   static boolean isAuthorizedForMachinesConsole() {
      AdminDomain ad = AdministrationDomain.instance();
      // Looks up the "Machines" console in the domain management module by name and asks for
      // "Read" on it.
      MutableConsoleDescriptor machines = (MutableConsoleDescriptor)ConsoleFactory.getDomainMgmtModule(ad).getConsoleDescriptorByName("Machines");
      return AuthorizationDomain.instance().isAuthorized(machines.getAuthorizable(), "Read", UserContextManager.getCurrentUserContext(), "Administrator");
   }

   /**
    * Refuses when the Hawk domain management folder or its All Alerts console is missing;
    * otherwise "Write" on All Alerts decides.
    */
   static boolean isAuthorizedForAllAlerts(Component component) {
      MutableAdminDomain mad = AdministrationDomain.getMutableDomain();
      MutableAdministratorModel model = ConsoleFactory.getMutableAdministratorModel(mad);
      MutableGroupingConsoleDescriptor hawkDomainFolderDescriptor = (MutableGroupingConsoleDescriptor) model.getMutableConsoleDescriptorByName(PlugInInstaller.HAWK_DOMAIN_MANAGEMENT_FOLDER_NAME);
      if(hawkDomainFolderDescriptor != null ) {
         MutableConsoleDescriptor allAlerts = (MutableConsoleDescriptor)hawkDomainFolderDescriptor.getConsoleDescriptorByName(PlugInInstaller.ALL_ALERTS_NAME);
         if(allAlerts == null) return false;
         else
            return AuthorizationDomain.instance().isAuthorized(allAlerts.getAuthorizable(), "Write", UserContextManager.getCurrentUserContext(), "Administrator");
      }
      else return false;
   }
   
   /**
    * A null console is refused without consulting the authorization domain.
    */
   static boolean isAuthorized(Console console, String action) {
         if (console == null)
         return false;
      ConsoleDescriptor consoleDescriptor = console.getConsoleDescriptor();
      return AuthorizationDomain.instance().isAuthorized(consoleDescriptor.getAuthorizable(), action, UserContextManager.getCurrentUserContext(), "Administrator");
   }
    
   static boolean isAuthorizedForWrite(Component component) {
      // A detail pane goes through the read-only checks above; a collection pane defers to its
      // console.
      for (Component c = component; c != null; c = c.getParentComponent()) {
         if (c instanceof AbstractEntityDetailPane) {
            return isAuthorized((AbstractEntityDetailPane)c, "Write");
         } else if (c instanceof AbstractEntityCollectionPane) {
            return isAuthorized(((AbstractEntityCollectionPane)c).getConsole(), "Write");
         } else if (c instanceof Console) {
            return isAuthorized((Console)c, "Write");
         }
      }
      return false;
   }
   
   static boolean isAuthorizedForRead(Component component) {
      // Same parent walk as isAuthorizedForWrite, asking for "Read".
      for (Component c = component; c != null; c = c.getParentComponent()) {
         if (c instanceof AbstractEntityDetailPane) {
            return isAuthorized((AbstractEntityDetailPane)c, "Read");
         } else if (c instanceof AbstractEntityCollectionPane) {
            return isAuthorized(((AbstractEntityCollectionPane)c).getConsole(), "Read");
         } else if (c instanceof Console) {
            return isAuthorized((Console)c, "Read");
         }
      }
      return false;
   }

}
