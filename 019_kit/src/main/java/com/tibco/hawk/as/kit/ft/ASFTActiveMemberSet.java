/*
 * Serializable set of active FT members, stored as a blob in the shared FT space. Lookup and
 * removal go by member id with a linear scan, and the least-weight query picks the member to
 * preempt.
 */
package com.tibco.hawk.as.kit.ft;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ASFTActiveMemberSet implements Serializable
{
	private static final long serialVersionUID = -6861866698795305004L;
	
	private Set<ASFTMember> members = new HashSet<ASFTMember>();
	
	public void addMember(ASFTMember member)
	{
		members.add(member);
	}
	
	public void removeMember(String id)
	{
		ASFTMember mem = getMember(id);
		if(mem != null)
		{
			members.remove(mem);
		}
	}
	
	public boolean isMemberPresent(String id)
	{
		for(ASFTMember member : members)
		{
			if(member.getId().equals(id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public ASFTMember getMember(String id)
	{
		for(ASFTMember member : members)
		{
			if(member.getId().equals(id))
			{
				return member;
			}
		}
		
		return null;
	}

	public int getActiveCount()
	{
		return members.size();
	}
	
	/**
	 * Returns null when the set is empty; on equal weights, the first member met in hash-set
	 * iteration order is kept.
	 */
	public ASFTMember getLeastWeightActiveMember()
	{
		ASFTMember leastWeightMemb = null;
		
		for(ASFTMember member : members)
		{
			if(leastWeightMemb == null){
				leastWeightMemb = member;
			}
			else if(member.getWeight() < leastWeightMemb.getWeight())
			{
				leastWeightMemb = member;
			}
		}
		
		return leastWeightMemb;
	}

	@Override
	public String toString() {
		return "ASFTActiveMemberSet [members=" + members + "]";
	}
	
}
