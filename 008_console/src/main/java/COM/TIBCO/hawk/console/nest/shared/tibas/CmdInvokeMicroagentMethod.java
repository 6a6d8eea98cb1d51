package COM.TIBCO.hawk.console.nest.shared.tibas;

import COM.TIBCO.hawk.console.security.HsException;
import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsFrameworkException;
import COM.TIBCO.hawk.console.security.HsGroupOperation;
import COM.TIBCO.hawk.console.security.HsNode;
import COM.TIBCO.hawk.console.security.HsNodeOperation;
import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.serialize.Serialization;

import java.io.IOException;
import java.io.Serializable;

/**
 * Command to invoke a micro agent method.
 * This class wraps and encrypts the micro agent specific calls to 
 * the Hawk security plug-in mechanism
 */
public class CmdInvokeMicroagentMethod implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = -494360642052299418L;
	
	// MicroAgent ID
	MicroAgentID id;
	
	// MethodInvocation
	MethodInvocation mi;
	
	// Packed Operation to verify security 
	byte[] packedOps = null;
	
	// Indicate if this is a group operation
	boolean isGroupOp;
	
	/**
	 * @param id
	 * @param mi
	 * @param security
	 * @param isGroupOp
	 * @throws MicroAgentException
	 */
	public CmdInvokeMicroagentMethod(MicroAgentID id, MethodInvocation mi,
			boolean security, boolean isGroupOp) throws MicroAgentException {
		this.id = id;
		this.mi = mi;
		this.isGroupOp = isGroupOp;
		
    // Without security, packedOps stays null, and receivers see an unpacked command.
    if (security) {
    	try {
    		HsOperation nodeOperation;
    		
    		// A group operation wraps the single target agent in a one-element node array, while a
    		// node operation uses the node directly.
    		if (isGroupOp) {
    			nodeOperation = new HsGroupOperation(
    	    		new HsNode[] {
    	    			new HsNode(id.getAgent().getName(), 
    	    					id.getAgent().getDns(),
    	    					id.getAgent().getHawkDomain())
    	    		},
    	    		id.getName(),
    	    		mi.getMethodName(),
    	    		0,
    	    		Serialization.serialize(this, false)) ;
    			
    		} else {
	    		nodeOperation = new HsNodeOperation(
	    	    		new HsNode(id.getAgent().getName(), 
	    	    				id.getAgent().getDns(),
	    	    				id.getAgent().getHawkDomain()),
	    	    		id.getName(),
	    	    		mi.getMethodName(),
	    	    		0,
	    	    		Serialization.serialize(this, false)) ;
    		}
      // encrypt needs the console side of HsFramework to be initialized; otherwise it throws
      // HsFrameworkException, which is rethrown below as MicroAgentException.
      HsPackedOperation packedOperation = HsFramework.encrypt(nodeOperation);
     	// The command keeps only the packed bytes, not the HsPackedOperation wrapper.
     	packedOps = packedOperation.contents;
     	
    	} catch (IOException ioe) {
        throw new MicroAgentException("Error serializing field " 
        		+ ioe.toString());
    	} catch (HsException hse) {
        throw new MicroAgentException("Security plug-in error: " 
        		+ hse.toString());            		
      } catch (HsFrameworkException hsfe) {
        throw new MicroAgentException("Security framework error: " 
        		+ hsfe.toString());            		
      }       
		}
	}

	/**
	 * @return the id
	 */
	public MicroAgentID getId() {
		return id;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(MicroAgentID id) {
		this.id = id;
	}
	
	/**
	 * @return the mi
	 */
	public MethodInvocation getMi() {
		return mi;
	}
	
	/**
	 * @param mi the mi to set
	 */
	public void setMi(MethodInvocation mi) {
		this.mi = mi;
	}
	
	/**
	 * @return the packedOps
	 */
	public byte[] getPackedOps() {
		return packedOps;
	}
	/**
	 * @return the isGroupOp
	 */
	public boolean isGroupOp() {
		return isGroupOp;
	}
	/**
	 * @param isGroupOp the isGroupOp to set
	 */
	public void setGroupOp(boolean isGroupOp) {
		this.isGroupOp = isGroupOp;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CmdInvokeMicroagentMethod [id=" + id + ", mi=" + mi
				+ ", isGroupOp=" + isGroupOp + "]";
	}

}
