/*
 * Connects to a component given by URL, learns which kind of daemon it is, and hands out a dynamic
 * proxy whose interfaces match that kind. The constructor first runs init, which loads the
 * parameters once and builds the request handler. It then asks the handler for the component type
 * and builds the proxy from that type, so the type must be known before createDaemonProxy runs.
 * Failures along the way are logged through the inner Debuggable and rethrown unchanged.
 */
package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.Debuggable;

import java.lang.reflect.Proxy;

public class DaemonManager {
    /**
     * An empty subclass that serves only as this class's debug logger.
     */
    private class InternalDaemonManager extends Debuggable {

    }

    private InternalDaemonManager internalLogger = new InternalDaemonManager();

    public static final int UNKNOWN = -1;
    public static final int RVD = 0;
    public static final int RVRD = 1;
    public static final int RVSD = 2;
    public static final int RVSRD = 3;
    public static final int RVA = 4;
    public static final int RVCACHE = 5;
    public static final int RVGD = 6;

    private RequestHandler requestHandler;
    private int daemonType;
    private DaemonProxy daemonProxy;

    public DaemonManager(String componentUrl) throws ConfigurationException {
        this.init(componentUrl);
        // Resetting to UNKNOWN makes getDaemonType query the request handler instead of returning
        // a stored value.
        daemonType = UNKNOWN;
        daemonType = this.getDaemonType();
        daemonProxy = this.createDaemonProxy();
    }

    /**
     * While the type is still UNKNOWN, each call asks the request handler again. Only the
     * constructor's assignment stores the result.
     */
    public int getDaemonType() throws ConfigurationException {
        if (daemonType == UNKNOWN) {
            int type = UNKNOWN;
            try {
                type = requestHandler.getComponentType();
                return type;
            } catch (ConfigurationException e) {
                internalLogger.debug(e);
                throw e;
            }
        }

        return daemonType;
    }

    public DaemonProxy getDaemonProxy() {
        return daemonProxy;
    }

    private void init(String componentUrl) throws ConfigurationException {
        // Parameters are loaded before the request handler is built, and the handler must exist
        // before the constructor queries the type.
        this.createParameterBase();
        requestHandler = null;
        daemonType = UNKNOWN;
        daemonProxy = null;


        this.createRequestHandler(componentUrl);
        this.createLocalStore();
        this.createPeerRadar();
        this.createDiscoverer();
    }

    private void createParameterBase() throws ConfigurationException {
        try {
            ParameterBase.loadOnce();
        } catch (FatalConfigurationException e) {
            internalLogger.debug(e);
            throw e;
        }
    }

    private void createRequestHandler(String url) throws ConfigurationException {
        try {
            requestHandler = new RequestHandler(url);
        } catch (ConfigurationException e) {
            internalLogger.debug(e);
            throw e;
        }
    }

    private void createLocalStore() {

    }

    private void createPeerRadar() {

    }

    private void createDiscoverer() {

    }

    /**
     * Each known type gets its own interface list, and every call on the proxy goes to one
     * DaemonFacade built from the type and the handler. For example, RVSRD gives a proxy
     * implementing RvdProxy, RvrdProxy, SecureDaemonProxy and SecurityProxy. Any type not listed,
     * UNKNOWN included, returns null. The cast succeeds only if one of the listed interfaces is or
     * extends DaemonProxy.
     */
    private DaemonProxy createDaemonProxy() {
        DaemonProxy proxy = null;
        DaemonFacade facade = new DaemonFacade(daemonType, requestHandler);
        switch (daemonType) {
        case RVD:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvdProxy.class.getClassLoader(), new Class[] { RvdProxy.class },
                    facade);
            break;
        case RVRD:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvdProxy.class,
                    RvrdProxy.class, SecurityProxy.class }, facade);
            break;
        case RVSD:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvdProxy.class,
                    SecureDaemonProxy.class, SecurityProxy.class }, facade);
            break;
        case RVSRD:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvdProxy.class,
                    RvrdProxy.class, SecureDaemonProxy.class, SecurityProxy.class }, facade);
            break;
        case RVA:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvaProxy.class,
                    SecurityProxy.class }, facade);
            break;
        case RVCACHE:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvcacheProxy.class,
                    SecurityProxy.class }, facade);
            break;
        case RVGD:
            proxy = (DaemonProxy) Proxy.newProxyInstance(RvrdProxy.class.getClassLoader(), new Class[] { RvdProxy.class,
                    RvrdProxy.class, SecurityProxy.class, RvgdProxy.class }, facade);
            break;
        }
        return proxy;
    }
}
