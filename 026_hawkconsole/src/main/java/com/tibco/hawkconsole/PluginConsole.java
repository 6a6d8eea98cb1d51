/*
 * Keeps one PluginConsole per Hawk domain and feeds each domain's agent alive/dead and alert
 * events into one shared PluginAlertManager. initialize starts a background thread that checks
 * every second until the monitor's console exists and makes it the default console. The thread
 * then wakes every 30 seconds to match the domain map against MonitorServer's console table.
 * Domains that are gone or destroyed lose their alerts and their entry, and new domains get a
 * console. All state is static, and cleanup destroys the consoles and clears the thread reference,
 * which ends the polling loop.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.publisher.PublisherAlert;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.uac.monitor.MonitorHome;
import com.tibco.uac.monitor.server.MonitorServer;
import com.tibco.wfc.util.RequestManager;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PluginConsole extends ProxyHawkConsoleBase {

   /**
    * Default console, returned for a null domain; null until the thread creates the first console,
    * and while null every process_ handler drops its event.
    */
   private static PluginConsole m_console;
   private static Hashtable m_consoles = new Hashtable();
   /**
    * Keyed "hawkDomain:agentName", for example "dom1:host1"; filled by alive events and emptied by
    * dead events for every domain's console.
    */
   private static Hashtable m_agentInstances = new Hashtable();
   /**
    * One manager for all consoles, created by the first constructor that finds it null, so its
    * database name comes from that console's domain.
    */
   private static PluginAlertManager m_alertManager;
   /**
    * Volatile so the running thread sees cleanup's null; each thread compares this field with
    * itself to learn whether it is still the current one.
    */
   private static volatile InitializeThread initializeThread;
   private static String m_resourcePath;

   /**
    * Shares the class lock with cleanup and the thread's creation block; a repeated call only
    * updates the resource path and starts no second thread.
    */
   static synchronized void initialize(String resourcePath) {
      PluginTrace.trace("PluginConsole", "initialize", "ResourcePath: '"+ resourcePath);
      m_resourcePath = resourcePath;
      if (initializeThread != null)
         return;
      initializeThread = new InitializeThread();
      initializeThread.start();
   }
   
   /**
    * Each console's destroy closes and nulls the shared alert manager, so the next constructor
    * builds a new one.
    */
   static synchronized void cleanup() {
      if (initializeThread == null)
         return;
	   
      PluginTrace.trace("PluginConsole", "cleanup", "cleanup started ...");

      // With the default console gone, the handlers ignore events and the polling thread exits at
      // its next wake-up.
      m_console = null;
      Enumeration consoles = m_consoles.elements();
      while (consoles.hasMoreElements()) {
         PluginConsole pc = (PluginConsole)consoles.nextElement();
         pc.destroy();
      }
      m_consoles.clear();
      // Lets a later initialize start a fresh thread; a thread still waiting for the monitor
      // console sees it is no longer current and returns without registering anything.
      initializeThread = null;
      PluginTrace.trace("PluginConsole", "cleanup", "cleanup done.");
	}

   static String getResourcePath() {
      if (m_resourcePath != null)
         return m_resourcePath;
      return RequestManager.getCurrentRequest().getContextPath();
   }

   /**
    * A null domain gives the default console; an unknown domain gives null.
    */
   public static PluginConsole getHawkConsole(String domain) {
      if (domain == null)
         return m_console;
      return (PluginConsole) m_consoles.get(domain);
   }

   public static boolean hasMultipleDomain() {
      return true;
   }

   /**
    * Returns a snapshot of the registered domain names in hash order; it is empty before the first
    * console is registered.
    */
   public static String[] getDomains() {
      Vector v = new Vector();
      Enumeration consoles = m_consoles.keys();
      while (consoles.hasMoreElements()) {
         v.addElement(consoles.nextElement());
      }
      String[] domains = new String[v.size()];
      v.copyInto(domains);
      return domains;
   }

   public static PluginConsole getHawkConsole() {
      return m_console;
   }

   public static PluginAlertManager getAlertManager() {
      return m_alertManager;
   }
   
   /**
    * With TIBCO_DOMAIN_HOME "/opt/dom" and domain "dom1", the result is "/opt/dom/dom1" where the
    * separator is "/". Otherwise it falls back to hawk_home, then java.io.tmpdir, then user.home.
    */
   private String getTRAHome() {
		//get the domain home
		String traHome = ".";
		
		//DOMAIN_HOME/CURRENT_DOMAIN
		
		String domainHome = System.getProperty("TIBCO_DOMAIN_HOME");
		String domainName = getDomain();
		
		if (domainHome != null && domainName != null) {
			traHome = domainHome + System.getProperty("file.separator") + domainName;
		} else {
			// fall back to the hawk home, the temp directory or the user home
			String hawkHome = System.getProperty("hawk_home");
			traHome = (hawkHome == null) ? System.getProperty("java.io.tmpdir") : hawkHome;
			if (traHome == null) {
				traHome = System.getProperty("user.home");
			}
		}
		
		return traHome;
   }
   
   /**
    * With the property set to "alerts.db" for domain "dom1", this returns "dom1-alerts.db". An
    * unset property gives null, and no database file is named.
    */
   private String getDatabase() {
	   String database = System.getProperty("hawk.console.plugin.database");
	   if (database == null) {
		   return null;
	   } else {
		   return getDomain()+"-"+database;
	   }
   }
   
   /**
    * Gives "<traHome>/data/<database>" and creates the directory if needed. If mkdirs fails it
    * tries "<user.dir>/temp/data". If that also fails, the bare name is returned and resolves
    * against the working directory.
    */
   private String getDatabaseFileName() {
	   if (getDatabase() == null) {
		   return null;
	   }
	   else {
		   //create the directory
		   String dbName = getTRAHome()+System.getProperty("file.separator")+"data";
		   File dbDirectory = new File(dbName);
		   if (!dbDirectory.exists()) {
			   boolean success = (new File(dbName)).mkdirs();
			   if (!success) {
				   dbName = System.getProperties().getProperty("user.dir")+System.getProperties().getProperty("file.separator")+"temp"+System.getProperties().getProperty("file.separator")+"data";
				   success = (new File(dbName)).mkdirs();
				   if (!success) {
					   //just return old database file name
					   return getDatabase();
				   }
			   }
		    }
		    return dbName+System.getProperty("file.separator")+getDatabase();
	   }
		   
   }
   
   /**
    * The alert manager is created before synchronizeHawkDomain because the process_ handlers this
    * console receives call it.
    */
   public PluginConsole(HawkConsoleBase hawkConsoleBase) {
      super(hawkConsoleBase);

      if (m_alertManager == null) {
         m_alertManager = new PluginAlertManager(getDatabaseFileName());
      }
      // the first console is the default before its replay, which the process_ handlers would drop
      if (m_console == null)
         m_console = this;

      synchronizeHawkDomain();
      PluginTrace.debug("PluginConsole", "PluginConsole", " Hawk Plugin console for '"+hawkConsoleBase.getDomain()+"' initialized...");
   }

   /**
    * Acts on the static manager, so destroying one console closes the database for all of them;
    * any exception is swallowed.
    */
   public void destroy() {
      try {
         synchronized(m_alertManager) {
            if (m_alertManager != null) {
               m_alertManager.closeDatabase();
            }
            m_alertManager = null;
         }
      } catch (Exception e) {}
   }

   /**
    * First asks the base class by agent name alone. On a miss it uses the "domain:agent" key
    * recorded by alive events, taking this console's domain when none is given.
    */
   protected AgentInstance getAgentInstance(String domain, String agent) {
      AgentInstance ai = getAgentInstance(agent);
      if (ai == null) {
         if (domain == null)
            domain = getDomain();
         String domainAgent = domain + ":" + agent;
         ai = (AgentInstance)m_agentInstances.get(domainAgent);
      }

      if (PluginTrace.trace) {
         PluginTrace.trace("PluginConsole", "getHawkConsole", "getAgentInstance(" + domain + "," + agent + "): " + ai);
      }

      return ai;
   }

   protected void process_publishAgentAlive(AgentInstance ai) {
      if (m_console == null)
         return;

      // The same key format that getAgentInstance builds, so its fallback lookup finds this
      // instance.
      String agent = ai.getAgentID().getHawkDomain() +":"+ ai.getAgentID().getName();
      m_agentInstances.put(agent, ai);

      if (PluginTrace.trace) {
         PluginTrace.trace("PluginConsole", "process_publishAgentAlive", "AgentInstance(" + agent + "): " + ai);
      }

      m_alertManager.update_agentInstance(ai);
   }

   protected void process_publishAgentDead(AgentInstance ai) {
      if (m_console == null)
         return;

      String agent = ai.getAgentID().getHawkDomain() +":"+ ai.getAgentID().getName();
      m_agentInstances.remove(agent);
      
      if (PluginTrace.trace) {
         PluginTrace.trace("PluginConsole", "process_publishAgentDead", "AgentInstance: " + ai);
      }

      m_alertManager.process_publishAgentDead(ai);
   }

   /**
    * Microagent changes are deliberately ignored.
    */
   protected void process_microagentAdded(String agentName, MicroAgentID maID) {}
   protected void process_microagentRemoved(String agentName, MicroAgentID maID) {}

   protected void process_publishAlert(String agentName, PublisherAlert inPublisherAlert) {
      if (m_console == null)
         return;

      m_alertManager.process_publishAlert(agentName, inPublisherAlert);
   }
   
   protected void process_publishAlertClear(String agentName, PublisherAlert inPublisherAlert, String inReason) {
      if (m_console == null)
         return;

      m_alertManager.process_publishAlertClear(agentName, inPublisherAlert, inReason);
   }
   
   private static class InitializeThread extends Thread {

      public void run() {
         // Checks once a second until the monitor console appears. The loop also stops if cleanup
         // replaced this thread, and the recheck below then returns.
         HawkConsoleBase uacConsole = MonitorHome.getHawkConsole();
         while (uacConsole == null && initializeThread == this) {
            try {
               Thread.sleep(1000);
            } catch (Exception ignore) {}
            uacConsole = MonitorHome.getHawkConsole();
         }
         
         // Under the class lock, cleanup cannot run between the identity check and registration of
         // the default console.
         synchronized (PluginConsole.class) {
            if (initializeThread != this)
               return;
            m_console = new PluginConsole(uacConsole);
            m_consoles.put(m_console.getDomain(), m_console);
         }
         boolean done = false;
         while (!done) {
            try {
               // Interrupts are ignored, so the 30 second cycle can only end through the check
               // below.
               Thread.sleep(30000);
            } catch (Exception ignore) {}

            // cleanup() was called: stop polling
            if (m_console == null || initializeThread != this) {
               if (PluginTrace.trace) {
                  PluginTrace.trace("PluginConsole", "getHawkConsoleTable", "Exiting loop...");
               }
               break;
            }

            // Keyed by domain name; each value is an Object array, cast below.
            Hashtable consoles = MonitorServer.getHawkConsoleTable();
            if (PluginTrace.trace) {
               PluginTrace.trace("PluginConsole", "getHawkConsoleTable", "consoles.size()=" + consoles.size());
            }

            // drop consoles whose domain is gone or destroyed
            Enumeration keys = m_consoles.keys();
            int index = 0;
            while (keys.hasMoreElements()) {
               String domain = (String)keys.nextElement();
               // A domain the monitor no longer lists has its alerts cleared and its console
               // dropped. The default console field is not reset here.
               if (consoles.get(domain) == null) {
                  m_alertManager.clearAlertFromDomain(domain);
                  m_consoles.remove(domain);
               } else {
                  PluginConsole pc = (PluginConsole) m_consoles.get(domain);
                  HawkConsoleBase hcb = pc.getHawkConsoleBase();
                  // A domain still listed but whose console base reports destroyed is treated the
                  // same way.
                  if (hcb.isDestroyed()) {
                     if (PluginTrace.trace) {
                        PluginTrace.trace("PluginConsole", "getHawkConsoleTable", "Domain destroyed: "+domain);
                     }
                     m_alertManager.clearAlertFromDomain(domain);
                     m_consoles.remove(domain);
                  }
               }
               index++;
            }

            // add consoles for new domains
            keys = consoles.keys();
            int index1 = 0;
            while (keys.hasMoreElements()) {
               String domain = (String)keys.nextElement();
               if (PluginTrace.trace) {
                  PluginTrace.trace("PluginConsole", "getHawkConsoleTable", "domain["+index1+"]="+domain);
               }

               // Only domains without a console are examined. A null or destroyed base is skipped,
               // and the domain is tried again on the next cycle.
               if (m_consoles.get(domain) == null) {
                  Object[] domainObj = (Object[])consoles.get(domain);
                  if (domainObj[4] != null) {
                     HawkConsoleBase hcb = (HawkConsoleBase)domainObj[4];
                     if (!hcb.isDestroyed()) {
                        PluginConsole pc = new PluginConsole(hcb);
                        m_consoles.put(domain, pc);
                     }
                  }
               }
               index1++;
            }
         }
      }
   }
}
