/*
 * Runs a descriptor-driven AMI method as an async subscription. onStart wraps the session context
 * in an AmiLoaderAsyncContext with command "start", invokes the method, and then records the
 * wrapper in a static table keyed by the context. onStop looks the wrapper up, switches it to
 * "stop", invokes again and removes the entry. sendData formats results through formatReturn and
 * sends them on the microagent's session, and sendError forwards a message.
 */
package COM.TIBCO.hawk.ami.loader;

import COM.TIBCO.hawk.ami.AmiAsyncMethodInterface;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodContext;
import COM.TIBCO.hawk.ami.AmiParameterList;

import java.util.Hashtable;

public class GenericAmiAsyncMethodHandler
extends GenericAmiMethodHandler
implements AmiAsyncMethodInterface {

    /**
     * The table is static, so every handler instance shares it and entries are keyed only by
     * AmiMethodContext.
     */
    private static Hashtable contextList = new Hashtable();

    public GenericAmiAsyncMethodHandler (AmiMicroagentDescriptor madesc,
            AmiMethodDescriptor mdesc) {
        super(madesc, mdesc);
    }

    public void onStart(AmiMethodContext context,
            AmiParameterList args) throws Exception {

        AmiLoaderAsyncContext ctx =
            new AmiLoaderAsyncContext(context, "start",  this);
        // onInvoke runs before put. If it throws, nothing is recorded, and a later onStop for that
        // context does nothing.
        onInvoke(ctx, args);

        contextList.put(context, ctx);
    }

    public void onStop(AmiMethodContext context, AmiParameterList args)
    throws Exception {

        AmiLoaderAsyncContext ctx  = null;
        try {
            ctx =
                (AmiLoaderAsyncContext) contextList.get(context);

            // An unknown context is ignored without error.
            if (ctx != null) {
                ctx.setCommand("stop");
                onInvoke(ctx, args);
                contextList.remove(context);
            }
        } catch (Exception e) {
            // A failed stop still removes the entry, so it cannot be stopped twice, and the
            // exception is thrown on to the caller.
            if (ctx != null) {
                contextList.remove(context);
            }
            throw(e);
        }

    }

    public void sendData(AmiMethodContext context, Object data)
    throws AmiException, AmiLoaderException {
        
        // madesc and mdesc come from GenericAmiMethodHandler. The data is formatted against this
        // method's descriptor.
        AmiParameterList res =  
            formatReturn(data, mdesc);
        // amiSession must already be assigned on the microagent descriptor, or this throws
        // NullPointerException.
        madesc.amiSession.sendData(context, res);
    }

    public void sendError(AmiMethodContext context, String error)
    throws AmiException, AmiLoaderException {
        madesc.amiSession.sendError(context, error);
    }
}
