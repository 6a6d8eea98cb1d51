/*
 * Holds the space shared by the kit's services and the means to reach it. The constructor stores
 * the factory, metaspace, space name and role flags, and init must run before anything uses the
 * space field, since only createSpace fills it. createSpace describes a distributed space with the
 * envelope fields and defines it through the factory as a seeder or not. Listeners registered here
 * are remembered with their space so destroy can stop each one. getInvokeOptions builds the
 * options that route an envelope to InvocableWrapper on the invoked members.
 */
package com.tibco.hawk.as.kit;

import com.tibco.as.space.ASException;
import com.tibco.as.space.FieldDef;
import com.tibco.as.space.FieldDef.FieldType;
import com.tibco.as.space.InvokeOptions;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.SpaceDef.DistributionPolicy;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.Listener;
import com.tibco.as.space.listener.SpaceMemberListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CommonService{
	public static String CNAME = CommonService.class.getName();
	public static boolean DEBUG = true;
	 
	protected static long requestId = 0;

	protected Space space;
    protected String spaceName;
    protected ASResourceFactory resourceFactory;
    protected boolean  hasStarted;
	/**
	 * Maps each listener to the space it was opened on; destroy stops each one but leaves the
	 * entries in the map.
	 */
	protected Map<Listener, Space> allListeners = new HashMap<Listener, Space>();
	protected boolean isSeeder;
	protected boolean shouldWait;
	protected Metaspace metaspace;

	public CommonService(ASResourceFactory resourceFactory, String spaceName, boolean isSeeder, boolean shouldWait) {
	   	this.resourceFactory = resourceFactory;
	   	this.metaspace = resourceFactory.getMetaspace();
	   	this.isSeeder = isSeeder;
	   	this.spaceName = spaceName;
	   	this.shouldWait = shouldWait;
	}

    public void init() {
    	createSpace(isSeeder);
    }
    
	public Space getSpace() {
    	return space;
    }

    public String getSpaceName() {
    	return spaceName;
    }

    public void registerSpaceMemberListener(SpaceMemberListener lsnr) {
    	try {
			// Listens on this service's space by name, so init must already have run; on failure
			// the error is printed and no listener is recorded.
			Listener l = resourceFactory.getMetaspace().listenSpaceMembers(space.getName(), lsnr);
			allListeners.put(l, space);
		} catch (ASException e) {
			e.printStackTrace();
		}
    }

    public void destroy() {
		Iterator<Entry<Listener, Space>> it = allListeners.entrySet().iterator();
		while (it.hasNext()) {
		   Entry<Listener, Space> e = it.next();
		   try {
			   e.getValue().stopListener(e.getKey());
		   } catch (ASException e1) {
			   e1.printStackTrace();
		   }
		}
    }

    private void createSpace(boolean isSeeder) {
    	try {
    		SpaceDef spacedef = SpaceDef.create();
    		spacedef.setName(spaceName);
    		spacedef.setVirtualNodeCount(resourceFactory.getVirtualNodeCount());
    		spacedef.setReplicationCount(1);
    		spacedef.setDistributionPolicy(DistributionPolicy.DISTRIBUTED);
    		spacedef.putFieldDef(FieldDef.create(TupleNames.ID, FieldType.LONG));
    		spacedef.putFieldDef(FieldDef.create(TupleNames.REQUEST_TO, FieldType.STRING));
    		spacedef.putFieldDef(FieldDef.create(TupleNames.SOURCE, FieldType.STRING));
    		spacedef.putFieldDef(FieldDef.create(TupleNames.CONTEXT, FieldType.STRING));
    		spacedef.putFieldDef(FieldDef.create(TupleNames.APP_NAME, FieldType.STRING));
    		spacedef.putFieldDef(FieldDef.create(TupleNames.PAYLOAD, FieldType.BLOB));
    		spacedef.setKey(new String[] {TupleNames.ID});
    		spacedef.setKey(new String[] {TupleNames.REQUEST_TO});
    		spacedef.setKey(new String [] {TupleNames.SOURCE});
    		spacedef.setKey(new String [] {TupleNames.CONTEXT});
    		spacedef.setKey(new String [] {TupleNames.APP_NAME});

    		// Any ASException from building or defining the space is rethrown unchecked, so init
    		// fails rather than returning with space still null.
    		space = resourceFactory.defineSpace(spaceName, spacedef, isSeeder, shouldWait);
    	}
    	catch (ASException e) {
    		throw new RuntimeException(e);
    	}
    }

	/**
	 * The invocable is fixed to InvocableWrapper, which dispatches on the CONTEXT field of the
	 * tuple given here; the timeout is passed through unchanged.
	 */
	public InvokeOptions getInvokeOptions(Tuple tuple, long timeout) {
        InvokeOptions invokeOptions = InvokeOptions.create();
        invokeOptions.setInvocable(InvocableWrapper.CNAME);
        invokeOptions.setContext(tuple);
        invokeOptions.setTimeout(timeout);
	    return invokeOptions;
	}

}
