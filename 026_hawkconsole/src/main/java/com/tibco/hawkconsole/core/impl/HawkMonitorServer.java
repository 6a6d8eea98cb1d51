/*
 * Keeps one monitoring console per domain and rebuilds it when that domain's persisted
 * configuration changes. init creates the singleton, sets up logging and starts a background
 * thread. That thread waits for the application domain and loads each domain's config map. It then
 * registers the default console and builds a console for every configured domain. The add, change
 * and remove callbacks do nothing until sConfigInitDone is set. After that they update
 * mConsoleConfigMap and sConsoleTable, and destroy resets the static state so init can run again.
 */
package com.tibco.hawkconsole.core.impl;

import COM.TIBCO.hawk.console.hawkeye.ConsoleException;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.util.ContextControl;
import COM.TIBCO.hawk.jshma.util.Queue;

import com.tibco.hawkconfig.common.HawkConfigAppDomain;
import com.tibco.hawkconfig.common.hawkdomain.HawkDomain;
import com.tibco.hawkconfig.common.hawkdomain.Machine;
import com.tibco.hawkconfig.common.hawkdomain.build.MutableHawkDomain;
import com.tibco.hawkconsole.ProxyHawkConsoleBase2;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.hawkconsole.core.util.Logger;
import com.tibco.pof.entity.Entity;
import com.tibco.pof.entity.EntityListener;
import com.tibco.pof.entity.EntityListenerManager;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.sdk.tools.MTrace;
import com.tibco.uac.monitor.AlertValue;
import com.tibco.uac.monitor.server.MonitorServer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class HawkMonitorServer extends HawkMonitor implements EntityListener {
	public static final String HAWKCONSOLR_CORE_VERSION = "4.7.0.10";
	public static final String HAS_HAWK_DISPLAY_CONSOLE_PROP = "tibcoadmin.monitor.hasHawkDisplayConsole";
	private static MTrace sTrace;
	public static boolean sEnableDebugAsDefault = false;
	/**
	 * The single instance created by init; it is the listener registered for HawkDomain entities
	 * and is nulled by destroy.
	 */
	private static HawkMonitorServer sMonitor;
	/**
	 * Domain of the default console; getHawkDomain pairs it with sDefaultConsoleConfigMap and
	 * isAdminDomain compares against it.
	 */
	private static String sDomain;
	private static String sDomainHome = "";
	private static String sMonitorInitLock = "";
	/**
	 * Held for the whole of process_config_init so its body runs at most once per init/destroy
	 * cycle, as recorded by sConfigInitDone.
	 */
	private static String sConfigInitLock = new String("");
	private static boolean sConfigInitDone = false;
	protected static Hashtable sHawkMonitorResources = new Hashtable();
	private static Thread s_process_config_init_thread = null;
	private static HawkConfigAppDomain sAppDomain;
	/**
	 * Domain name to HawkMonitorConsole; callers remove an entry before rebuilding, because
	 * initLegacyHawkConsole returns any cached entry unchanged.
	 */
	private static Hashtable sConsoleTable = new Hashtable();
	private static HashMap sDefaultConsoleConfigMap;
	/**
	 * Staging map filled by loadLegacyDomainConfig and handed to the instance through
	 * setConsoleConfigMap, which clears it.
	 */
	private static HashMap sNewConsoleConfigMap = null;
	/**
	 * Set only through the two-argument init; when null, the default console is polled from
	 * MonitorServer and the log file goes under the domain home.
	 */
	private static HawkConsoleBase sDefaultConsoleBase = null;
	/**
	 * When non-null, only domains in this list get a newly built console.
	 */
	private static List sTargetDomainList = null;
	private HashMap mConsoleConfigMap = new HashMap();
	private Integer m_pofProcessThreadLock = new Integer(0);
	private Thread m_pofProcessThread = null;
	/**
	 * Holds Object[] items of domain name and payload, drained by the thread from
	 * startPofProcessThread.
	 */
	private Queue m_pofProcessQueue = new Queue(20);
	private boolean m_agentLoaded = false;

	protected HawkMonitorServer() {
	}

	/**
	 * sMonitor is assigned first so the config thread and the listener registration both see the
	 * instance.
	 */
	public static void init(boolean isPlugin) throws Throwable {
		sMonitor = new HawkMonitorServer();
		// Any value of the property turns debug on, so the nested check below is then always true.
		if (System.getProperty("EnableDebugAsDefault") != null) {
			sEnableDebugAsDefault = true;
			if (sEnableDebugAsDefault) {
				System.out.println("HawkMonitorServer.init() isPlugin="
						+ isPlugin + " sMonitor=" + sMonitor);
			}
		}

		synchronized(sMonitorInitLock) {
			try {
				Properties sysPr = System.getProperties();
				sysPr.put(HAS_HAWK_DISPLAY_CONSOLE_PROP, "true");
				System.setProperties(sysPr);
				sDefaultConsoleConfigMap = SystemEnvironment.getDomainHawkConsoleInitParameters();
				sDomainHome = (String)sDefaultConsoleConfigMap.get("domainHome");
				// With a default console the log is the relative file hawkconsole.log; otherwise a
				// domainHome of D gives D/logs/hawkconsole.log.
				String logFn = (sDefaultConsoleBase != null ? "hawkconsole.log" : sDomainHome + "/logs/hawkconsole.log");
				new Logger("HawkConsole", logFn, sEnableDebugAsDefault);
				Logger.setResourceBundle("HawkConsole", "com.tibco.hawkconsole.core.util.HawkConsoleMessages", HawkMonitorServer.class);
				sTrace = Logger.getDefaultTracer();
				if (sEnableDebugAsDefault) {
					if (!sTrace.isRoleActive("debugRole")) {
						sTrace.enable("debugRole");
					}
	
					ContextControl.setTraceLevel(-1);
				}
				if (sEnableDebugAsDefault) {
				}

				Logger.debug("********** HawkMonitorServer 4.7.0.10 started ******************");
				// Config loading runs on its own thread so init returns without waiting for the
				// application domain to exist.
				s_process_config_init_thread = new Thread("Process_Config_Init") {
					public void run() {
						HawkMonitorServer.process_config_init();
					}

				};
				s_process_config_init_thread.start();
				Logger.debug("HawkMonitorServer set instance as " + sMonitor);
				// Runs after the thread has started, so process_config_init may already be running
				// before the instance is published.
				HawkMonitor.setInstance(sMonitor);
			} catch (Exception e) {
				// Only the text of the cause is kept in the new exception's message; its stack
				// trace is not chained.
				throw new Exception("Failed to initialize Hawk Console " + " because of " + e);
			}
		}
	}

	/**
	 * Both fields are stored before init(false) because init reads sDefaultConsoleBase to choose
	 * the log file name.
	 */
	public static void init(HawkConsoleBase defaultConsoleBase, List domainList) throws Throwable {
		sDefaultConsoleBase = defaultConsoleBase;
		sTargetDomainList = domainList;
		init(false);
	}

	/**
	 * Registers the listener before reading domains, so an add or change during loading is still
	 * delivered. It stores only domains whose config map is non-null, and wraps any failure in a
	 * RuntimeException so process_config_init retries.
	 */
	private static void loadLegacyDomainConfig() {
		try {
			sAppDomain = new HawkConfigAppDomain();
			EntityListenerManager.addEntityListener(HawkDomain.class, sMonitor);

			sNewConsoleConfigMap = new HashMap();
			Iterator i = sAppDomain.getHawkDomains();
			while (i.hasNext()) {
				HawkDomain hawkDomain = (HawkDomain) i.next();
				HashMap domainConfigMap = hawkDomain.getConfigMap();
				if (domainConfigMap != null) {
					sNewConsoleConfigMap.put(hawkDomain.getHawkDomainName(), domainConfigMap);
				} else {
					Logger.debug("domainConfigMap is null for " + hawkDomain.getHawkDomainName());
				}
			}

		} catch (Exception err) {
			Logger.debug("Failed to loadLegacyDomainConfig() because of " + err, err);
			// process_config_init loads again from the top, which adds the listener again
			EntityListenerManager.removeEntityListener(HawkDomain.class, sMonitor);
			throw new RuntimeException(err);
		}
	}

	/**
	 * Returns agent name to Machine for the named domain, or null when the application domain is
	 * not loaded or no domain has that name. A later machine with the same agent name overwrites
	 * an earlier one. On an exception the failure is logged and whatever map was built so far is
	 * returned.
	 */
	static HashMap getPersistedAgentMap(String domain) {
		if (sAppDomain == null) {
			return null;
		} else {
			HashMap aMap = null;

			try {
				Iterator i = sAppDomain.getHawkDomains();

				while (i.hasNext()) {
					HawkDomain hawkDomain = (HawkDomain) i.next();
					if (!hawkDomain.getHawkDomainName().equals(domain))
						continue;
					aMap = new HashMap();
					Iterator j = hawkDomain.getMachineList();

					while (j.hasNext()) {
						Machine machine = (Machine) j.next();
						aMap.put(machine.getAgentName(), machine);
						if (sTrace.isRoleActive("debugRole")) {
							Logger.debug("Adding machine " + machine.getAgentName() + " from POF to domain " + domain);
						}
					}
				}
			} catch (Exception err) {
				Logger.debug("Failed to getPersistedAgentMap for " + domain + " because of " + err);
			}

			return aMap;
		}
	}

	private static void process_config_init() {
		synchronized(sConfigInitLock) {
			if (sConfigInitDone) {
				return;
			} else {
				while (true) {
					try {
						// Spin until the application domain has been created
						while (!HawkConfigAppDomain.appDomainCreated()) {
						}
						loadLegacyDomainConfig();
						sMonitor.setConsoleConfigMap(sNewConsoleConfigMap);
					} catch (Exception ignore) {
						// Any failure of loading restarts the whole sequence, including the wait
						// for the application domain.
						continue;
					}
					// When no default console was supplied, MonitorServer is polled once per
					// second until it has one.
					Object defaultConsoleBase = HawkMonitorServer.sDefaultConsoleBase;
					if (defaultConsoleBase == null) {
						while (true) {
							defaultConsoleBase = MonitorServer.getConsole();
							if (defaultConsoleBase != null) {
								break;
							}
							try {
								Thread.sleep(1000L);
							} catch (Exception ignore) {
							}
						}
					}

					if (defaultConsoleBase != null) {
						// The default console is stored under its own domain first, so if that
						// domain is also configured, initLegacyHawkConsole returns it from the
						// cache.
						sDomain = ((HawkConsoleBase) defaultConsoleBase).getDomain();
						ProxyHawkConsoleBase2 console = new HawkMonitorConsole((HawkConsoleBase) defaultConsoleBase);
						sConsoleTable.put(sDomain, console);
					}

					Iterator i = sMonitor.getConsoleConfigMap().keySet().iterator();

					while (i.hasNext()) {
						initLegacyHawkConsole((String) i.next(), false);
					}

					// Set only after every configured domain has been handled; entity callbacks
					// that arrive earlier are logged as NOOP.
					sConfigInitDone = true;
					return;
				}
			}
		}
	}

	/**
	 * Steps, in order: return a cached console even if the domain is outside sTargetDomainList;
	 * skip domains outside that list or without a config map; reuse MonitorServer's console unless
	 * rebuild is true or it is destroyed; otherwise create and register a new one. Any failure is
	 * traced and yields null, leaving no table entry, so a later call tries again.
	 */
	private static HawkMonitorConsole initLegacyHawkConsole(String domain,
			boolean rebuild) {
		if (sMonitor == null) {
			Logger.debug("initLegacyHawkConsole NOOP because sMonitor is null");
			return null;
		}
		HawkMonitorConsole console = (HawkMonitorConsole) sConsoleTable.get(domain);
		if (console != null) {
			return console;
		}
		HawkConsoleBase trueConsole;
		if (sTargetDomainList != null && !sTargetDomainList.contains(domain)) {
			return null;
		}
		HashMap cp = (HashMap) sMonitor.getConsoleConfigMap().get(domain);
		if (cp == null) {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("registerHawkConsole for domain " + domain + " is not performed because this domain is not in service configuration.");
			}
			return null;
		} else {
			String cp_service = (String) cp.get("service");
			String cp_network = (String) cp.get("network");
			String cp_daemon = (String) cp.get("daemon");
			String cp_security = (String) cp.get("security");
			HawkMonitorConsole legacy_console = null;
			trueConsole = rebuild ? null : MonitorServer.getHawkConsole(domain);
			// Check if MonitorServer contains destroyed HawkConsoleBase.
			if (trueConsole != null && trueConsole.isDestroyed()) {
				trueConsole = null;
			}

			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("trueConsole=" + trueConsole);
			}
			try {
				if (sTrace.isRoleActive("debugRole")) {
					Logger.debug(new StringBuilder().append("registerHawkConsole (").append(domain).append("):").append(cp_service).append(",").append(cp_network).append(",").append("***").append(" trueConsole=").
					append(trueConsole).append(" security=").append(cp_security)
							.toString());
				}
				if (trueConsole == null) {
					// The last argument is true only when no default console was supplied through
					// the two-argument init.
					trueConsole = new HawkConsoleBase(cp, domain, cp_security, sDefaultConsoleBase == null);
					MonitorServer.registerHawkConsole(domain, cp_service,
							cp_network, cp_daemon, cp_security, trueConsole);
					if (sTrace.isRoleActive("debugRole")) {
						Logger.debug("newly created trueConsole=" + trueConsole);
					}
				}
				legacy_console = new HawkMonitorConsole(trueConsole);
			} catch (Throwable err) {
				sTrace.trace("HKC-10046", (MTrackingInfo) null, domain, err.toString());
				if (err instanceof ConsoleException) {
					// The innermost cause is traced and logged, since the outer exception may hide
					// the real connection error.
					Throwable lth = ConsoleException.getLowestCause(err);
					sTrace.trace("HKC-10002", (MTrackingInfo) null, new String(
							"Lowest cause:"), lth.toString());
					Logger.debug("Lowest cause:" + lth, lth);
				}
				return null;
			}
			sConsoleTable.put(domain, legacy_console);
			return legacy_console;
		}
	}

	private HashMap getConsoleConfigMap() {
		return mConsoleConfigMap;
	}

	/**
	 * Replaces the whole map and clears the staging static so it is not applied again.
	 */
	private void setConsoleConfigMap(HashMap consoleConfigMap) {
		mConsoleConfigMap = consoleConfigMap;
		sNewConsoleConfigMap = null;
	}

	/**
	 * The default console's domain is paired with the init parameters from SystemEnvironment;
	 * every other domain uses its own entry from mConsoleConfigMap.
	 */
	public com.tibco.hawkconsole.core.HawkDomain getHawkDomain(String domain) {
		if (domain == null) {
			return null;
		}
		HawkMonitorConsole console = (HawkMonitorConsole) sConsoleTable.get(domain);
		if (console == null) {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("No console in sConsoleTable for domain " + domain);
			}
			return null;
		} else {
			if (domain.equals(sDomain)) {
				return new HawkDomainImpl(console, sDefaultConsoleConfigMap);
			}
			return new HawkDomainImpl(console, (HashMap) mConsoleConfigMap.get(domain));
		}
	}

	/**
	 * Builds one HawkDomainImpl for each cached console; the order follows Hashtable enumeration
	 * and is not defined.
	 */
	public Iterator getAllHawkDomains() {
		ArrayList domains = new ArrayList();
		Enumeration e = sConsoleTable.keys();
		while (e.hasMoreElements()) {
			String domain = (String) e.nextElement();
			domains.add(getHawkDomain(domain));
		}
		return domains.iterator();
	}
	
		
	/**
	 * Returns null for every domain and agent name.
	 */
	public Agent getAgent(String domainName, String agentName){
		return null;
	}
	
	/**
	 * Returns false in every case.
	 */
	public boolean isAllDomainLoaded(){
		return false;
	}

	/**
	 * Only needed when the application domain was loaded, since that is where the listener is
	 * added; failures are logged only under the debug role.
	 */
	private void removePofNotifications() {
		if (sAppDomain != null) {
			try {
				EntityListenerManager.removeEntityListener(HawkDomain.class,
						sMonitor);
			} catch (Throwable ignore) {
				if (sTrace.isRoleActive("debugRole")) {
					Logger.debug("Failed to remove POF listeners because of "
							+ ignore);
				}
			}
		}
	}

	/**
	 * Resets static state, including sConfigInitDone, so a later init runs process_config_init
	 * from the start. sTrace is kept, so the tracing below still works.
	 */
	public void destroy() {
		if (s_process_config_init_thread != null) {
			if (s_process_config_init_thread.isAlive()) {
				s_process_config_init_thread.interrupt();
			}

			s_process_config_init_thread = null;
		}
		
		removePofNotifications();
		setInstance(null);
		sConsoleTable = new Hashtable();
		sNewConsoleConfigMap = null;
		sMonitor = null;
		sNewConsoleConfigMap = null;
		sDefaultConsoleConfigMap = null;
		sConfigInitDone = false;
		sHawkMonitorResources = new Hashtable();
		try {
			if (sAppDomain != null) {
				sAppDomain.destroy();
			}
		} catch (Throwable ignore) {
			Logger.debug("sAppDomain.destroy() failed:" + ignore, ignore);
		}
		if (sTrace.isRoleActive("debugRole")) {
			Logger.debug("sAppDomain.destroy() done");
		}
		sAppDomain = null;
	}

	/**
	 * Acts only after initialization completes. It stores the new config map, drops the cached
	 * console and rebuilds with rebuild true, so MonitorServer's existing console is not reused.
	 * If the new map is null, the rebuild uses the old entry, if any.
	 */
	public void onAdd(Entity newEntity, boolean local) {
		try {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("onAdd " + newEntity.getClass().getName() + " " + newEntity + " (hashCode=" + newEntity.hashCode() + ")");
			}
			if (sAppDomain != null && sConfigInitDone) {
				if (!(newEntity instanceof HawkDomain)) {
					return;
				} else {
					HawkDomain hawkDomain = (HawkDomain) newEntity;
					String domain = hawkDomain.getHawkDomainName();
					HashMap domainConfigMap = hawkDomain.getConfigMap();
					if (domainConfigMap != null) {
						mConsoleConfigMap.put(domain, domainConfigMap);
					} else {
						Logger.debug("domainConfigMap is null for " + hawkDomain.getHawkDomainName());
					}
					sConsoleTable.remove(domain);
					initLegacyHawkConsole(domain, true);
				}
			} else {
				Logger.debug("onAdd NOOP because sAppDomain=" + sAppDomain + " sConfigInitDone=" + sConfigInitDone);
			}
		} catch (Exception e) {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("onAdd on " + newEntity + " failed because of ", e);
			} else {
				sTrace.trace("HKC-10021", (MTrackingInfo) null, "onAdd on " + newEntity + " failed because of " + e.toString());
			}
		}
	}

	/**
	 * Rebuilds the console only when domainConfigChanged reports a difference; a null new map
	 * leaves the current console and config in place.
	 */
	public void onChange(Entity changedEntity, boolean local) {
		try {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("onChange " + changedEntity.getClass().getName() + " " + changedEntity + " (hashCode=" + changedEntity.hashCode() + ")");
			}
			if (sAppDomain != null && sConfigInitDone) {
				if (!(changedEntity instanceof HawkDomain)) {
					return;
				} else {
					HawkDomain hawkDomain = (HawkDomain) changedEntity;
					String domain = hawkDomain.getHawkDomainName();
					HashMap domainConfigMap = hawkDomain.getConfigMap();
					if (domainConfigMap != null) {
						HashMap oldMap = (HashMap) mConsoleConfigMap.get(domain);
						if (domainConfigChanged(oldMap, domainConfigMap)) {
							mConsoleConfigMap.put(domain, domainConfigMap);
							sConsoleTable.remove(domain);
							initLegacyHawkConsole(domain, true);
						} else {
							Logger.debug("domainConfigMap unchanged " + hawkDomain.getHawkDomainName());
						}
					} else {
						Logger.debug("New domainConfigMap is null for " + hawkDomain.getHawkDomainName());
					}
				}
			} else {
				Logger.debug("onChange NOOP because sAppDomain=" + sAppDomain + " sConfigInitDone=" + sConfigInitDone);
			}
		} catch (Exception e) {
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("onChange on " + changedEntity + " failed because of ", e);
			} else {
				sTrace.trace("HKC-10021", (MTrackingInfo) null, "onChange on " + changedEntity + " failed because of " + e.toString());
			}
		}
	}

	/**
	 * Trims both values and treats null, empty and whitespace-only strings as equal. For example "
	 * a " equals "a", "" equals null, and "" differs from "b".
	 */
	private boolean equalStr(Object str1, Object str2) {
		String s1 = str1 == null ? null : ((String) str1).trim();
		if (s1 != null && s1.length() == 0) {
			s1 = null;
		}
		String s2 = str2 == null ? null : ((String) str2).trim();
		
		if (s2 != null && s2.length() == 0) {
			s2 = null;
		}
		if (s1 == null) {
			if (s2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return s1.equals(s2);
		}
	}

	/**
	 * Returns true when there is no old map, as for a first-seen domain. Otherwise the old
	 * emsTransport value picks which keys are compared. If old is "  " and new is null, equalStr
	 * passes but old is non-null, so the EMS SSL keys are compared. If old is null, service,
	 * network and daemon are compared. Security is checked in both cases.
	 */
	private boolean domainConfigChanged(HashMap oldMap, HashMap newMap) {
		if (oldMap == null) {
			return true;
		}
		Object old_emstransport = oldMap.get("emsTransport");
		Object new_emstransport = newMap.get("emsTransport");
		if (!equalStr(old_emstransport, new_emstransport)) {
			return true;
		}
		if (old_emstransport != null) {
			for (int i = 0; i < HawkConsoleBase.s_ems_ssl_transport_parameters.length; i++) {
				if (!equalStr(oldMap.get(HawkConsoleBase.s_ems_ssl_transport_parameters[i]), newMap.get(HawkConsoleBase.s_ems_ssl_transport_parameters[i]))) {
					return true;
				}
			}
		} else {
			if (!equalStr(oldMap.get("service"), newMap.get("service"))) {
				return true;
			}
			if (!equalStr(oldMap.get("network"), newMap.get("network"))) {
				return true;
			}
			if (!equalStr(oldMap.get("daemon"), newMap.get("daemon"))) {
				return true;
			}
		}

		if (!equalStr(oldMap.get("security"), newMap.get("security"))) {
			return true;
		}
		return false;
	}

	/**
	 * Destroys MonitorServer's live console for the domain, ignoring failure, then forgets its
	 * config and cached console without rebuilding anything.
	 */
	public void onRemove(Entity removedEntity, boolean local) {
		String domain;
		try {
			HawkDomain hawkDomain;
			if (sTrace.isRoleActive("debugRole")) {
				Logger.debug("onRemove " + removedEntity.getClass().getName() + " " + removedEntity + " (hashCode=" + removedEntity.hashCode() + ")");
			}
			if ((sAppDomain == null) || (!sConfigInitDone)) {
				Logger.debug("onRemove NOOP because sAppDomain=" + sAppDomain + " sConfigInitDone=" + sConfigInitDone);
				return;
			}

			if (!(removedEntity instanceof HawkDomain))
				return;
			hawkDomain = (HawkDomain)removedEntity;
			domain = hawkDomain.getHawkDomainName();
			HawkConsoleBase trueConsole = MonitorServer.getHawkConsole(domain);
			if ((trueConsole != null) && (!trueConsole.isDestroyed())) {
				try {
					trueConsole.destroy();
				}
				catch (Exception ignored) {
				}
			}
			this.mConsoleConfigMap.remove(domain);
			sConsoleTable.remove(domain);
		}
		catch (Exception e)
		{
			if (sTrace.isRoleActive("debugRole"))
				Logger.debug("onRemove on " + removedEntity + " failed because of ", e);
			else
				sTrace.trace("HKC-10021", (MTrackingInfo) null, "onRemove on " + removedEntity + " failed because of " + e.toString());
		}
	}

	/**
	 * False before the config thread has set sDomain, and for a null argument.
	 */
	public static boolean isAdminDomain(String domain) {
		if ((sDomain != null) && (sDomain.equals(domain))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the known levels in order; any other value maps to alert-unknown.
	 */
	public static String AlertValueToString(AlertValue av) {
		if (av.equals(AlertValue.OK))
			return "alert-ok";
		if (av.equals(AlertValue.LOW))
			return "alert-low";
		if (av.equals(AlertValue.MEDIUM))
			return "alert-medium";
		if (av.equals(AlertValue.HIGH))
			return "alert-high";
		if (av.equals(AlertValue.DEAD)) {
			return "alert-dead";
		}
		return "alert-unknown";
	}

	/**
	 * Returns null when the application domain has not been loaded.
	 */
	public static MutableHawkDomain getMutableHawkDomain(String domainName)
			throws Exception {
		return sAppDomain == null ? null : sAppDomain
				.getMutableHawkDomain(domainName);
	}

	/**
	 * Does nothing when the application domain has not been loaded.
	 */
	public static void commitAppDomain() throws Exception {
		if (sAppDomain != null) {
			sAppDomain.commit();
		}
	}
	
	/**
	 * The lock allows only one processing thread to be started at a time. The thread drains the
	 * queue until dequeue returns null and then clears m_pofProcessThread, so a later call starts
	 * a new one.
	 */
	void startPofProcessThread(){
		synchronized(m_pofProcessThreadLock){
			if (m_pofProcessThread==null){
				class PofProcessThread extends Thread{
					public void run(){
						Logger.debug("Begin pof Process loop... ");
						Object o = null;
						while((o = m_pofProcessQueue.dequeue()) != null){
							if (o instanceof Object[]){
								Object[] p = (Object[])o;
								String domain = (String)p[0];
								Logger.debug("dequeue " + p[1] + " domain " + domain);
								// Items for a domain with no cached console are dropped.
								HawkMonitorConsole console = (HawkMonitorConsole)sConsoleTable.get(domain);
								if (console != null){
									console.process_addMachineToPOF(p[1]);
								}
								
							}else{
								Logger.debug("Bad dequeue o=" + o);
							}					
						}
						m_pofProcessThread = null;
					}
				}
				PofProcessThread t = new PofProcessThread();
				m_pofProcessThread = t;
				t.start();
			}
		} 	
	}
	
	/**
	 * Callers enqueue Object[] items of domain name and payload here, then call
	 * startPofProcessThread to have them processed.
	 */
	Queue getPofProcessQueue(){
		return m_pofProcessQueue;
	}

}
