/*
 * Runs plugin methods as subscriptions instead of one-off calls. onStart invokes the method with a
 * "start" context and remembers that context per subscription. onStop reinvokes the same context
 * with "stop" and forgets it. sendData, sendError and clearError push results through the
 * subscription's AsyncDataHandler, and sendData formats its data exactly as a synchronous return.
 */
package COM.TIBCO.hawk.util.pmloader;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;

import java.util.Hashtable;

public class GenericPluginMaAsyncMethodHandler extends GenericPluginMaMethodHandler {
	
	/**
	 * Maps each MethodSubscription to its context. The map is static, so it is shared across all
	 * handler instances.
	 */
	private static Hashtable sContextList = new Hashtable();
	
	/**
	 * Constructor
	 * @param madesc -- microagent descriptor
	 * @param mdesc -- method descriptor
	 */
	public GenericPluginMaAsyncMethodHandler(PluginMicroagentDescriptor madesc, PluginMaMethodDescriptor mdesc) {
		super(madesc, mdesc);
	}
	
	public void onStart(MethodSubscription context, AsyncDataHandler handler, DataElement[] args) throws Exception {
		PluginMaLoaderAsyncContext ctx = new PluginMaLoaderAsyncContext(context, handler, "start", this);
		onInvoke(ctx, args);
		// The context is stored only after onInvoke returns, so a failed start leaves nothing for
		// onStop to find.
		sContextList.put(context, ctx);
	}
	
	public void onStop(MethodSubscription context, DataElement[] args) throws Exception {
		PluginMaLoaderAsyncContext ctx = null;
		try {
			ctx = (PluginMaLoaderAsyncContext)sContextList.get(context);
			if (ctx != null) {
				ctx.setCommand("stop");
				onInvoke(ctx, args);
				sContextList.remove(context);
			}
		}
		catch (Exception e) {
			// The entry is removed even when the stop call fails, so a retried stop does nothing.
			if (ctx != null) sContextList.remove(context);
			throw e;
		}
	}
	
	public void sendData(AsyncDataHandler handler, Object data) throws PluginMaLoaderException {
		Object res = formatReturn(data, mdesc);
		handler.onData(res);
	}
	
	public void sendError(AsyncDataHandler handler, String error) throws PluginMaLoaderException {
		handler.onError(new MicroAgentException(error));
	}
	
	public void clearError(AsyncDataHandler handler) throws PluginMaLoaderException {
		handler.onErrorCleared();
	}
	
}
