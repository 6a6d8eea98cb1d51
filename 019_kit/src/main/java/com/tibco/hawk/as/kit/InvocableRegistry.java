/*
 * A single registry for the whole process, created lazily, that maps each service context to one
 * invocation handler. InvocableWrapper consults it when the factory for the metaspace yields no
 * handler. Registering the same context again replaces the earlier handler.
 */
package com.tibco.hawk.as.kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InvocableRegistry {

    private static InvocableRegistry instance;

    private Map<ServiceContext, InvocationHandler> invocationHandlerRegistry;

    public static synchronized InvocableRegistry getInstance() {
        if (instance == null) {
            instance = new InvocableRegistry();
        }
        return instance;
    }

    private InvocableRegistry() {
        invocationHandlerRegistry = new ConcurrentHashMap<ServiceContext, InvocationHandler>();
    }

    public synchronized void registerInvocationHandler(ServiceContext context, InvocationHandler invocationHandler) {
        invocationHandlerRegistry.put(context, invocationHandler);
    }

    public synchronized InvocationHandler getInvocationHandler(ServiceContext context) {
        return invocationHandlerRegistry.get(context);
    }

}
