/*
 * Elects which members of a shared FT space are active, up to a configured goal, preferring higher
 * weights. The state lives in one space record keyed "ActiveMemberSet", whose blob is a serialized
 * ASFTActiveMemberSet. initialize must run first: it stores the weight and listener, registers the
 * listener globally, gets the metaspace, creates the space and subscribes this object to its
 * membership events. onJoin and onLeave each lock the record, deserialize the set, decide whether
 * this member should activate (firing ACTIVATE on the listener), write the set back and unlock. A
 * lower-weight member is preempted by remotely invoking this class on it, whose invoke fires
 * DEACTIVATE.
 */
package com.tibco.hawk.as.kit.ft;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.ASException;
import com.tibco.as.space.FieldDef;
import com.tibco.as.space.Member;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.SpaceDef;
import com.tibco.as.space.Tuple;
import com.tibco.as.space.listener.SpaceMemberListener;
import com.tibco.as.space.remote.MemberInvocable;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ASFTMemberListener implements SpaceMemberListener,
		MemberInvocable {

	private static String CNAME = ASFTMemberListener.class.getName();
	
	private Space space;
	private int weight;
	/**
	 * Default used when the config holds no valid active-goal value.
	 */
	private int activeGoal = 1;
	private String selfMemberId;
	/**
	 * Static, so it is shared with whatever instance runs invoke in this process; it stops this
	 * member from activating twice.
	 */
	private static boolean amIActive = false;

	private ASFTActionListner actionListner;

	private ASResourceFactory resourceFactory;
	private Metaspace metaspace;

	/**
	 * Initialize AS FT Space, Register Space Member listner to listen to
	 * onJoin, onLeave and onUpdate.
	 * Extract number of activation goal from config parameter using
	 * ASFTConstants.AS_FT_ACTIVE_GOAL
	 * 
	 * @param actionListner
	 *            AS FT extension of AS should implement/extend this actionlistner
	 *            to make an activation or deactivation call.
	 * @throws ASException
	 */
	public void initialize(Map<Object, Object> config, int weight,
			ASFTActionListner actionListner) throws ASException {
		this.weight = weight;
		this.actionListner = actionListner;
		// register the actionListener
		ASFTActionListenerRegistry.getInstance().registerListener(actionListner);
		resourceFactory = ASResourceFactory.getInstance(config);
		resourceFactory.init();
	    metaspace = resourceFactory.getMetaspace();
		selfMemberId = metaspace.getSelfMember().getId();
		createFTSpace(resourceFactory,
				(String) config.get(ASFTConstants.AS_FT_SPACE_NAME), true, true, this);

		try {
			// The cast fails for a missing key (null unboxing) or for a non-Integer value such as
			// the string "2"; either way the exception is caught and activeGoal stays 1.
			activeGoal = (Integer) config.get(ASFTConstants.AS_FT_ACTIVE_GOAL);
		} catch (Exception e) {
			Log.info(CNAME, MsgId.MSG_ID_09,
					" FT - ActiveGoal is not a valid parameter, Going with default ActiveGoal value: " + activeGoal);
		}
		
		Log.debug(CNAME, MsgId.MSG_ID_09, " selfMemberId = " + selfMemberId
				+ "  Weight= " + weight + " ActiveGoal= " + activeGoal);

	}

	@Override
	public void onJoin(String spaceName, Member member,
			Member.DistributionRole role) {
		
		ASUtils.sleep();
		Log.debug(CNAME, MsgId.MSG_ID_09, " onJoin! new member joined Id: "
				+ member.getId() + " of Space: " + spaceName);
		
		// Events for other spaces are ignored; only the FT space's membership drives the election.
		if(space.getName().equals(spaceName))
		{
			Tuple tuple = Tuple.create();
			tuple.putString(ASFTConstants.AS_FT_TUPLE_KEY, "ActiveMemberSet");
			boolean toActivate = false;
			try
			{
				// The record is locked for the whole read, decide and write, so joins and leaves
				// handled by different members act on the set one at a time.
				space.lock(tuple);
				Tuple retrievedTuple = space.get(tuple);
				ASFTActiveMemberSet members = null;
				if(retrievedTuple != null)
				{

					byte[] payload = retrievedTuple.getBlob(ASFTConstants.AS_FT_TUPLE_PAYLOAD);
					Object object = getObjectFromBytes(payload);
					
					// A payload that could not be read, or that is of another type, leaves members
					// null, so no activation happens.
					if (object instanceof ASFTActiveMemberSet) {
						members = (ASFTActiveMemberSet) object;

						int activeCount = members.getActiveCount();
						Log.debug(CNAME, MsgId.MSG_ID_09,
								" Before Join, Active members are : " + members);
						if(activeCount < activeGoal)
						{
							//I need to activate more, Activate myself.
							toActivate = true;
						}
						else
						{
							//Hm, the active count is matching the goal.
							//Preempt out lower level active member, if I
							//am higher weight, and I am not active member already.
							
							ASFTMember leastWeightActiveMem = members.getLeastWeightActiveMember();
							// For example, with activeGoal 1 and the set holding A of weight 5, a
							// joining member of weight 10 that is not yet in the set asks A to
							// deactivate and takes its place; at weight 3, nothing changes.
							if(leastWeightActiveMem.getId() != selfMemberId && leastWeightActiveMem.getWeight() < weight && !members.isMemberPresent(selfMemberId))
							{
								//Find that member and stop it.
								Member memberToDeactivate = null;
								for(Iterator iterator = resourceFactory.getMetaspace().getSpaceMembers(space.getName()).iterator(); iterator.hasNext();){
									Member m = (Member) iterator.next();
									if(m.getId().equals(leastWeightActiveMem.getId()))
									{
										memberToDeactivate = m;
										break;
									}
								}
								
								if(memberToDeactivate != null)
								{
									// Runs this class's invoke on the chosen member, which fires
									// DEACTIVATE there and clears its active flag.
									space.invokeMember(memberToDeactivate,
											ASFTMemberListener.class, null);
									members.removeMember(leastWeightActiveMem.getId());
									toActivate = true;
								}
								else
								{
									Log.error(CNAME, MsgId.MSG_ID_11,
											" Error member not found in active members! Member ID:" + leastWeightActiveMem);
								}
								
							}
						}
					}
					
				}
				else
				{
					Log.debug(CNAME, MsgId.MSG_ID_09,
							" No members exists, adding first");
					// No record yet means this member is the first, so it starts an empty set and
					// activates.
					members = new  ASFTActiveMemberSet();
					toActivate = true;
					//I started as first member
				}
				
				// The set is written back only when this member activates here; otherwise the
				// stored record is left as it was.
				if(toActivate && amIActive == false)
				{
					if (members != null) {
						ASFTMember self = new ASFTMember(selfMemberId, true,
								weight);
						members.addMember(self);
						Log.debug(CNAME, MsgId.MSG_ID_09,
								" Taking self activation action! for member: " + self);
						// The action is fired before the updated set is stored.
						actionListner.onFtAction(member, space.getName(),
								ASFTConstants.ACTIVATE);

						// put back
						byte[] load = getBytePayload(members);
						tuple.putBlob(ASFTConstants.AS_FT_TUPLE_PAYLOAD, load);
						space.put(tuple);
						amIActive = true;
					}
				}

				Log.debug(CNAME, MsgId.MSG_ID_09, getCurrentDateTime() + " After Join, Active members : " + members);
				
			} catch (ASException e) {
				Log.exception(CNAME, MsgId.MSG_ID_11,
						" Fault Tolerance, An error occurred, "
								+ e.getMessage());
			}finally{
				try {
					// Unlock runs in finally, so the record is released even when an ASException
					// was logged above.
					space.unlock(tuple);
				} catch (ASException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onLeave(String spaceName, Member member) {
		
		Log.debug(CNAME, MsgId.MSG_ID_09,
				" onLeave, A member left member Id: " + member.getId()
						+ " of Space: " + spaceName);
		
		if(space.getName().equals(spaceName))
		{
			Tuple tuple = Tuple.create();
			tuple.putString(ASFTConstants.AS_FT_TUPLE_KEY, "ActiveMemberSet");

			try
			{
				space.lock(tuple);
				Tuple retrievedTuple = space.get(tuple);
				if(retrievedTuple != null)
				{

					// Take out the object set.
					byte[] payload = retrievedTuple.getBlob(ASFTConstants.AS_FT_TUPLE_PAYLOAD);
					Object object = getObjectFromBytes(payload);
					
					if (object instanceof ASFTActiveMemberSet) {
						ASFTActiveMemberSet members = (ASFTActiveMemberSet) object;

						Log.debug(CNAME, MsgId.MSG_ID_09,
								" Before Leave, Active members : " + members);
						
						//Drop the departed member from the active set.
						members.removeMember(member.getId());
						// For example, with activeGoal 2 and the set {A, B}, when B leaves the
						// count drops to 1, and a member here that is not yet active activates
						// itself.
						int activeCount = members.getActiveCount();
						
						
						if(activeCount < activeGoal && !amIActive)
						{
							//Now I need to activate myself.
							ASFTMember self = new ASFTMember(selfMemberId, true,
									weight);
							members.addMember(self);
							Log.debug(CNAME, MsgId.MSG_ID_09,
									" Taking self activation action! Member: " + self);
							actionListner.onFtAction(member, space.getName(),
									ASFTConstants.ACTIVATE);
							amIActive = true;
						}

						Log.debug(CNAME, MsgId.MSG_ID_09, getCurrentDateTime() + " After Leave, Active members : " + members);
						// Unlike onJoin, the set is always written back here, so the departed
						// member is dropped from the record.
						byte[] load = getBytePayload(members);
						tuple.putBlob(ASFTConstants.AS_FT_TUPLE_PAYLOAD, load);
						space.put(tuple);	
					}
				}
				
			} catch (ASException e) {
				Log.exception(CNAME, MsgId.MSG_ID_11,
						" Fault Tolerance, An error occurred, "
								+ e.getMessage());
			}finally{
				try {
					space.unlock(tuple);
				} catch (ASException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onUpdate(String spaceName, Member member,
			Member.DistributionRole role) {
		
	}

	/**
	 * Defines the FT space with a string key field and a blob payload field, so it holds one
	 * record per key, then subscribes the given listener to its membership events. Needs metaspace
	 * to be set first, as initialize does.
	 */
	private void createFTSpace(ASResourceFactory resourceFactory, String spaceName, boolean isSeeder,
			boolean shouldWait, SpaceMemberListener listner)
			throws ASException {

	    SpaceDef spacedef = SpaceDef.create();
		spacedef.setName(spaceName);
		spacedef.setReplicationCount(1);
		spacedef.setLockWait(-1L);
		spacedef.setDistributionPolicy(SpaceDef.DistributionPolicy.DISTRIBUTED);

	    spacedef.putFieldDef(FieldDef.create(ASFTConstants.AS_FT_TUPLE_KEY, FieldDef.FieldType.STRING));
		spacedef.putFieldDef(FieldDef.create(ASFTConstants.AS_FT_TUPLE_PAYLOAD,FieldDef.FieldType.BLOB));
		spacedef.setKey(new String[] {ASFTConstants.AS_FT_TUPLE_KEY});

		space = resourceFactory.defineSpace(spaceName, spacedef, isSeeder, shouldWait);

	    metaspace.listenSpaceMembers(space.getName(), listner);
	}
	
	// Convert Object to ByteArray
	private byte[] getBytePayload(Object object) {
		ByteArrayOutputStream bos = null;
		ObjectOutput out = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(object);
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				out.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	// Convert ByteArray to Object
	private Object getObjectFromBytes(byte[] bytes) {
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
		Object object = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			in = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// Array class names are reduced to their element class: "[Ljava.lang.String;"
					// loses the leading brackets, the L and the ; to give "java.lang.String",
					// while a primitive array such as "[I" leaves one letter and is resolved
					// directly.
					String name = desc.getName();
					if (name.startsWith("[")) {
						name = name.replaceFirst("^\\[+", "");
						if (name.length() == 1) {
							return super.resolveClass(desc);
						}
						name = name.substring(1, name.length() - 1);
					}
					// Only classes under java.lang., java.util. or this class's own package are
					// resolved; any other class stops the read with InvalidClassException.
					if (!name.startsWith("java.lang.") && !name.startsWith("java.util.")
							&& !name.startsWith(CNAME.substring(0, CNAME.lastIndexOf('.') + 1))) {
						throw new InvalidClassException(name, "Class not accepted in FT payload");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are always rejected.
					throw new InvalidClassException("Proxy classes not accepted in FT payload");
				}
			};
			 object = in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				bis.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	/**
	 * Gives the current date-time as a bracketed string.
	 */
	private String getCurrentDateTime() {
		// Produces a bracketed stamp, with a colon before the milliseconds and a trailing space,
		// used to prefix log messages.
		return "["
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
						.format(new Date()) + "] ";
	}

	/**
	 * Runs on the member being preempted when another member calls invokeMember with this class.
	 * It reads the listener from the static registry and clears the static flag, so it needs no
	 * state from initialize on the instance it runs on. It returns null, so the caller gets no
	 * result tuple.
	 */
	@Override
	public Tuple invoke(Space space, Tuple context) {
		Log.info(CNAME, MsgId.MSG_ID_09,
				" Method invoked, to deactivate self! SpaceName :" + space.getName());
		ASFTActionListenerRegistry.getInstance().getActionListener()
				.onFtAction("", space.getName(), ASFTConstants.DEACTIVATE);
		Log.debug(CNAME, MsgId.MSG_ID_09,
				" Deactivate parameter set!");
		amIActive = false;
		return null;
	}
}
