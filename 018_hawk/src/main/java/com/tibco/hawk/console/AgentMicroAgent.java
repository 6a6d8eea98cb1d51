package com.tibco.hawk.console;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.uac.monitor.AlertValue;

/**
 * This class represents an agent-microagent pair
 */
public class AgentMicroAgent {

    /**
     * Name of AgentMicroAgent
     */
    protected String mName;

    /**
     * Agent portion of AgentMicroAgent
     */
    protected Agent mAgent;

    /**
     * MicroAgent portion of AgentMicroAgent
     */
    protected MicroAgent mMicroAgent;

    /**
     * Constructor that sets AgentMicroAgent name.
     *
     * @param name name of this AgentMicroAgent
     */
    public AgentMicroAgent( String name ) {
        // Only the name is set here; agent and microagent stay null, so the agent getters return
        // null or zero.
        this.mName = name;
    } // ctor

    /**
     * Parameterised construtor. Creates AgentMicroAgent based <code>Agent</code> (may be null) and <code>MicroAgent</code> (may be null)
     *
     * @param agent the agent
     * @param ma the microagent
     */
    public AgentMicroAgent( Agent agent, MicroAgent ma ) {
        // The name starts empty rather than null, so with a null agent the microagent name is
        // appended as ":name", and with both arguments null the name stays empty.
        mName = new String(  );

        if ( agent != null ) {
            mName = agent.getName(  );

            mAgent = agent;
        }

        if ( ma != null ) {
            // Names take the form "agent:microagent", for example "host1:Self"; while a
            // microagent is set, getName returns its display name instead of this field.
            mName = mName + ":" + ma.getName(  );

            mMicroAgent = ma;
        }
    } // ctor

    /**
     * Get display name of the microagent, or the name this object was built with if there is none.
     */
    public String getName(  ) {
        // Without a microagent this returns the stored name: the one given to the name-only
        // constructor, else the agent name or an empty string.
        if ( mMicroAgent != null ) {
            return mMicroAgent.getDisplayName(  );
        }

	return mName;
    } // getName

    /**
     * Returns name of agent.
     */
    public String getAgentName(  ) {
        if ( mAgent != null ) {
            return mAgent.getName(  );
        }

        return null;
    } // getAgentName

    /**
     * Returns name of micro agent.  This "real" name might differ from the micro
     * agent's display name.
     */
    public String getMicroAgentName(  ) {
        if ( mMicroAgent != null ) {
            return mMicroAgent.getName(  );
        }

        return null;
    } // getMicroAgentName

    /**
     * Returns <code>Agent</code>
     */
    public Agent getAgent(  ) {
        return mAgent;
    } // getAgent

    /**
     * Returns <code>MicroAgent</code>
     */
    public MicroAgent getMicroAgent(  ) {
        return mMicroAgent;
    } // getMicroAgent

    /**
     * Set agent to new value
     *
     * @param agent the new agent
     */
    public void setAgent( Agent agent ) {
        this.mAgent = agent;
    } // setAgent

    /**
     * Set microagent to new value
     *
     * @param ma the new microagent
     */
    public void setMicroAgent( MicroAgent ma ) {
        this.mMicroAgent = ma;
    } // setMicroAgent

    /**
     * Returns agent's domain name
     */
    public String getHawkDomain(  ) {
        if ( mAgent != null ) {
            return mAgent.getHawkDomain(  );
        }

        return null;
    } // getHawkDomain

    /**
     * Returns the agent's cluster name
     */
    public String getHawkClusterName(  ) {
        if ( mAgent != null ) {
            return mAgent.getHawkClusterName(  );
        }

        return null;
    } // getHawkClusterName

    /**
     * Returns the number of rulebases available on agent
     */
    public int getNumberOfRulebases(  ) {
        if ( mAgent != null ) {
            // Returns 0 when no agent is set, so callers cannot tell an empty agent from a missing
            // one.
            return mAgent.getNumberOfRulebases(  );
        }

        return 0;
    }

    /**
     * Returns the 'real' microagent name. This value may differ from the microagent's
     * displayed name.
     */
    public String getRealMicroAgentName(  ) {
        if ( mMicroAgent != null ) {
            return mMicroAgent.getName(  );
        }

        return null;
    } // getRealMicroAgentName

    /*
     * Get the highest alert value of the agent
     */
    public AlertValue getHighestAlertValue(  ) {
        if ( mAgent != null ) {
            return mAgent.getHighestAlertValue(  );
        }

        return null;
    } // getHighestAlertValue

    /**
     * Get the operating system version of the agent.
     */
    public String getOSVersion(  ) {
        // Like the other agent getters, this one returns null when no agent is set.
        if ( mAgent != null ) {
            return mAgent.getOsVersion(  );
        }

        return null;
    } // getOSVersion

    /**
     * Get the uptime of the agent.
     */
    public Long getUptime(  ) {
        if ( mAgent != null ) {
            return mAgent.getUptime(  );
        }

        return null;
    } // getUptime

    /**
     * Returns strings representation of object.
     */
    public String toString(  ) {
        return getName(  );
    } // toString

    /**
     * Compares against another object based on name.
     *
     * @param obj object to compare this one to
     *
     * @return true if equal, false if not
     */
    public boolean equals( Object obj ) {
        if ( obj instanceof AgentMicroAgent ) {
            // Equality compares getName only, so pairs on different agents with the same
            // microagent are equal; hashCode is not overridden to match.
            return ( ( AgentMicroAgent ) obj ).getName(  ).equals( getName(  ) );
        }

        return false;
    } // equals
}
