/*
 * Holds one member's id, active flag and weight, set once in the constructor, with read-only
 * getters and a toString for logging. It is Serializable with a fixed serialVersionUID so it can
 * be stored in the FT space.
 */
package com.tibco.hawk.as.kit.ft;

import java.io.Serializable;

/**
 * One member of the active member set, kept in the FT space.
 */
public class ASFTMember implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private boolean active;
	private int weight;

	public ASFTMember(String id, boolean active, int weight)
	{
		this.id = id;
		this.active = active;
		this.weight = weight;
	}

	public String getId()
	{
		return id;
	}

	public boolean isActive()
	{
		return active;
	}

	public int getWeight()
	{
		return weight;
	}

	@Override
	public String toString() {
		return "ASFTMember [id=" + id + ", active=" + active + ", weight=" + weight + "]";
	}
}
