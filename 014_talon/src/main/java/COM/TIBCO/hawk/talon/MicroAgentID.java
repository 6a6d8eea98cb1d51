package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * Identifies an instance of the microagent.
 */
public class MicroAgentID implements Serializable {
	static final long serialVersionUID = 6627017200264147596L;

	/** The name of the microagent */
	private String name;

	/** The localized name of the microagent */
	private String displayName;

	/**
	 * The instance of the microagent
	 * that uniquely identifies the microagent on an agent
	 */
	private String instance;

	/** The checksum of the type of this microagent */
	private long checksum;

	/** Indicates if this microagent is a service */
	private boolean isService;

	/**
	 * The agent info object.
	 * If this object is null, it means that this microagent is local.
	 */
	private Agent agent;

	/** The hash code for this object. */
	private int hash;

	/**
	 * Constructs a microagent identifier.
	 *
	 * @param name the microagent name
	 * @param displayName the localized microagent name
	 * @param instance the microagent instance identifer
	 * @param checksum the microagent checksum
	 * @param isService true if this microagent is a service
	 * @param agent the agent hosting the microagent
	 * @exception IllegalArgumentException if the name or instance is null
	 */
	public MicroAgentID(String name, String displayName, String instance,
			long checksum, boolean isService, Agent agent) {
		this.name = name;
		this.displayName = displayName;
		this.instance = instance;
		this.checksum = checksum;
		this.isService = isService;
		// The fields are assigned before these checks, but a throw still aborts construction.
		if (name == null) {
			throw new IllegalArgumentException("name may not be null");
		}
		if (instance == null) {
			throw new IllegalArgumentException("instance may not be null");
		}
		this.agent = agent;
		// The hash is computed once, from the checksum and agent only. Equals requires both to
		// match, so equal IDs hash alike. For example, checksum 0x100000002 gives 2 ^ 1 = 3 before
		// the agent's hash.
		if (agent != null) {
			hash = ((int)checksum) ^ ((int)(checksum >> 32)) ^ agent.hashCode();
		} else {
			hash = ((int)checksum) ^ ((int)(checksum >> 32));
		}
	}

	/**
	 * Returns the microagent name
	 *
	 * @return the microagent name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the microagent localized name.
	 * If the localized name is not specified, returns the microagent name
	 * instead.
	 *
	 * @return the microagent localized name
	 */
	public String getDisplayName() {
		// Only null falls back; an empty display name is returned as is.
		if (displayName == null) {
			return name;
		}
		return displayName;
	}

	/**
	 * Returns the microagent instance.
	 *
	 * @return the microagent instance
	 */
	public String getInstance() {
		return instance;
	}

	/**
	 * Returns the microagent checksum.
	 *
	 * @return the microagent checksum
	 */
	public long getChecksum() {
		return checksum;
	}

	/**
	 * Returns if the microagent is a service.
	 *
	 * @return if the microagent is a service
	 */
	public boolean isService() {
		return isService;
	}

	/**
	 * Returns the agent associated with the microagent.
	 *
	 * @return the agent if this microagent is remote; null if this microagent
	 * is local
	 */
	public Agent getAgent() {
		return agent;
	}

	/**
	 * Checks if the microagent id is equal to this microagent id.
	 *
	 * @param obj the microagent id
	 * @return true if the microagent id is equal to this microagent id,
	 * false otherwise.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof MicroAgentID)) {
			return false;
		}
		MicroAgentID d = (MicroAgentID) obj;

		// Cheapest field compared first, as an early reject.
		if (checksum != d.checksum) {
			return false;
		}
		if (! name.equals(d.name)) {
			return false;
		}
		if (! instance.equals(d.instance)) {
			return false;
		}
		// Null-safe: two local IDs (both agents null) match, while a local and a remote ID never
		// do.
		if (d.agent != null ? ! d.agent.equals(agent) : agent != null) {
			return false;
		}
		if (isService != d.isService) {
			return false;
		}
		// Raw fields are compared, so a null display name does not equal one set to the name,
		// though getDisplayName returns the same for both.
		if (displayName != null) {
			if (! displayName.equals(d.displayName)) {
				return false;
			}
		} else {
			if (d.displayName != null) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Return the hash code of the microagent id.
	 *
	 * @return the hash code of the microagent id
	 */
	public int hashCode() {
		return hash;
	}

	/**
	 * Return the string representation of the microagent id.
	 *
	 * @return the string representation of the microagent id
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MicroAgentID{");
		sb.append("name=" + name);
		sb.append(", displayName=" + getDisplayName());
		sb.append(", instance=" + instance);
		sb.append(", isService=" + isService);
		sb.append(", checksum=" + checksum);
		// A local microagent prints an empty hostingAgent.
		sb.append(", hostingAgent=" + (agent!=null ? agent.toString() : ""));
		sb.append("}");
		return sb.toString();
	}
}
