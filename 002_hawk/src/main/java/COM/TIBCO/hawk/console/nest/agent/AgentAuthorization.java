/*
 * Decides whether an unpacked operation may call a named method on a microagent, and throws
 * MicroAgentException when it may not. permission gets the microagent's descriptor from the server
 * and finds the method by name. It maps the method's impact to a security operation type and wraps
 * the agent node, microagent, method and call arguments as a group or single-node operation.
 * HsFramework then authorizes that operation. A missing descriptor, a missing method, a framework
 * or plug-in error and a denial all surface as MicroAgentException, so a normal return means the
 * call was authorized.
 */
package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsGroupOperation;
import COM.TIBCO.hawk.console.security.HsNode;
import COM.TIBCO.hawk.console.security.HsNodeOperation;
import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.console.security.HsUnpackedOperation;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.MicroAgentServer;

public class AgentAuthorization  {

    public static void permission(MicroAgentServer _access,
            MicroAgentID mid, String method, 
            boolean groupOp, HsUnpackedOperation authentic)
                            throws MicroAgentException
    {
        MicroAgentDescriptor d = _access.describe(mid);
        if (d == null) {
            throw new MicroAgentException(
                "Unable to locate microagent descriptor, can not permission");
         }
         MethodDescriptor[] m = d.getMethodDescriptors();
         MethodDescriptor   md = null;
         // The loop does not stop at the first match, so when several descriptors share the name,
         // the last one is used.
         for (int i = 0; i < m.length; i++) {
            if(m[i].getName().equals(method))           md = m[i];
          }
          if (md == null) { 
            throw new MicroAgentException(
            "Unable to locate method descriptor, can not permission");
        }
        int type = md.getImpact();
        int stype;
        // map the method impact onto the security framework operation type
        switch (type) 
        {
            case MethodDescriptor.IMPACT_INFO:      
               stype = HsOperation.INFO;      
               break;
            case MethodDescriptor.IMPACT_ACTION:  
               stype = HsOperation.ACTION;  
               break;
            case MethodDescriptor.IMPACT_ACTION_INFO:    
               stype = HsOperation.ACTION_INFO;    
               break;
            default:                            
               // An impact other than the three known ones gives -1. It is passed into the
               // operation unchanged rather than rejected here.
               stype = -1; 
               break;
        }
        HsOperation operation = null;
        try
        {
            HsNode node = new HsNode(mid.getAgent().getName(),
                    mid.getAgent().getDns(),
                    mid.getAgent().getHawkDomain());

            // groupOp chooses between an HsGroupOperation that holds a one-element node array and
            // an HsNodeOperation for the single node. Both carry the same microagent name, method,
            // type and arguments.
            if (groupOp)
            {
                operation = new HsGroupOperation(new HsNode[] {node},    // node
                        mid.getName(),            // ma
                        method,                   // method
                        stype,       // operation type
                        authentic.operation().contents);
                        // operation arguments
            }
            else
            {
                operation = new HsNodeOperation(node,                     // node
                        mid.getName(),            // ma
                        method,                   // method
                        stype,       // operation type
                        authentic.operation().contents);
                        // operation arguments
            }
        }
        catch ( HsFrameworkException hsfe )
        {
            // Framework errors from building the node or the operation are rethrown as
            // MicroAgentException, carrying the original text.
            throw new MicroAgentException(
                    "Internal security framework error: " + hsfe.toString());
        } 

        boolean authorized;
        try {
            authorized = HsFramework.authorize(authentic.id(), operation);
        } catch ( HsException hse )
        {
            throw new MicroAgentException(
                    "Security plug-in authorization error: " + hse.toString());
        } catch ( HsFrameworkException hsfe )
        {
            throw new MicroAgentException(
                    "Security framework authorization error: " + hsfe.toString());
        }
        if (authorized == false)
            throw new MicroAgentException("Permission denied: method " + method +
            " on microagent " + mid.getName());
    }
 }
