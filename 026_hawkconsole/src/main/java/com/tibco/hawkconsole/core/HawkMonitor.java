/*
 * Entry point to the monitoring layer, a single global instance that subclasses fill with domains
 * and agents and that keeps a list of event listeners. Each static init starts a background thread
 * that loads a server class by name and calls its static init through reflection. Both return
 * before loading ends, so instance() may still be null. Resource bundles are loaded once per
 * locale and cached.
 */
package com.tibco.hawkconsole.core;

import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class HawkMonitor
{
    /**
     * Null until setInstance is called.
     */
    private static HawkMonitor s_instance = null;
    
    protected ArrayList m_hawkEventListeners = new ArrayList();
    protected ArrayList m_configChangeListeners = new ArrayList();
    /**
     * Cache of ResourceBundles keyed by Locale, filled lazily by getResourceBundle.
     */
    protected static Hashtable sHawkMonitorResources = new Hashtable();

    protected HawkMonitor() { }
    
    public static void init(final String implClass) throws Throwable { 
        // Setting the system property DisableHawkMonitorPlugin to any value turns off both init
        // methods.
        if (System.getProperty("DisableHawkMonitorPlugin") != null) {
            return;
        }
        final String srvClass;
        // A null implClass selects the default server class.
        if (implClass == null)
            srvClass = "com.tibco.hawkconsole.core.impl.HawkMonitorServer";
        else
            srvClass = implClass;
        Thread initThread = new Thread(new Runnable() {
            public void run() {
                try {
                   // The target class must declare a public static init(boolean); invoking with a
                   // null receiver only works for static methods.
                   Method method = Class.forName(srvClass).getMethod("init", new Class[] { Boolean.TYPE });
                   method.invoke(null, new Object [] { new Boolean(true) });
                } catch (Throwable fatal) {
                    Throwable cause = fatal;
                    // Reflection wraps exceptions thrown inside the target init, so the real cause
                    // is unwrapped first. Failures are only printed and never reach the caller.
                    if (fatal instanceof InvocationTargetException) {
                        cause = ((InvocationTargetException) fatal).getTargetException();
                    }			
                    System.out.println("HawkMonitor init failed because of " + cause);
                    cause.printStackTrace();
                }
            }
        }, "HawkMonitor_Init");
        // The caller does not wait and cannot tell when or whether initialization finished.
        initThread.start();
    }
    
    /**
     * Works like init(String), but calls the target's static init(HawkConsoleBase, List) with the
     * given console base and domain list, on a thread named HawkMonitor_Init1.
     */
    public static void init(final String implClass, final HawkConsoleBase defaultConsoleBase, final List domainList) throws Throwable
    {
        if (System.getProperty("DisableHawkMonitorPlugin") != null) {
            return;
        }
        final String srvClass;
        if (implClass == null)
            srvClass = "com.tibco.hawkconsole.core.impl.HawkMonitorServer";
        else
            srvClass = implClass;
        Thread initThread = new Thread(new Runnable() {
            public void run() {
                try {
                   Method method = Class.forName(srvClass).getMethod("init", new Class[] { HawkConsoleBase.class, List.class });
                   method.invoke(null, new Object[] {defaultConsoleBase, domainList });
                } catch (Throwable fatal) {
                    Throwable cause = fatal;
                    if (fatal instanceof InvocationTargetException) {
                        cause = ((InvocationTargetException) fatal).getTargetException();
                    }			
                    System.out.println("HawkMonitor init failed because of " + cause);
                    cause.printStackTrace();
                }
            }
        }, "HawkMonitor_Init1");
        initThread.start();
    }

    public static HawkMonitor instance()
    {
        return s_instance;
    }

    public static void setInstance(HawkMonitor instance)
    {
        s_instance = instance;
    }

    public abstract HawkDomain getHawkDomain(String domainName);
	 public abstract Iterator getAllHawkDomains();
	 public abstract Agent getAgent(String agentName, String domainName);
	 public void registerHawkEventListener(HawkEventListener listener) {
        m_hawkEventListeners.add(listener);
    }
    public void unregisterHawkEventListener(HawkEventListener listener) {
        m_hawkEventListeners.remove(listener);
    }

    /**
     * Returns the live list rather than a copy, so callers see later registrations and can change
     * it.
     */
    public List getHawkEventListeners() {
      return m_hawkEventListeners;
    }

    public abstract boolean isAllDomainLoaded();
	  public abstract void destroy();
    
    /**
     * A null locale means the default locale. The bundle is loaded on first use and then served
     * from the cache. getBundle throws when nothing is found instead of returning null.
     */
    public static ResourceBundle getResourceBundle(Locale l) 
    {
        if (l == null) {
          l = Locale.getDefault();
        }
        ResourceBundle resources = (ResourceBundle)sHawkMonitorResources.get(l);
        if (resources == null) {
            resources = ResourceBundle.getBundle("com.tibco.hawkconsole.util.HawkMonitorResources", l);
            if (resources != null) {
                sHawkMonitorResources.put(l, resources);
            }

        }
        return resources;
    }
    
}
