package com.tibco.hawk.console;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.Rulebase;
import com.tibco.uac.monitor.AlertValue;

/**
 * This class represents an agent-rulebase pair
 */
public class AgentRulebase {

    /**
     * Name of AgentRulebase
     */
    protected String mName;

    /**
     * Agent portion of AgentRulebase
     */
    protected Agent mAgent;

    /**
     * Rulebase portion of AgentRulebase
     */
    protected Rulebase mRulebase;

    /**
     * Constructor that sets AgentRulebase name.
     *
     * @param name name of this AgentRulebase
     */
    public AgentRulebase( String name ) {
        this.mName = name;
    } // ctor

    /**
     * Parameterised construtor. Creates AgentRulebase based <code>Agent</code> (may be null) and <code>Rulebase</code> (may be null)
     *
     * @param agent the agent
     * @param rb the rulebase
     */
    public AgentRulebase( Agent agent, Rulebase rb ) {
        // With a null agent the name becomes ":rulebase"; with both null it stays empty.
        mName = new String(  );

        if ( agent != null ) {
            mName = agent.getName(  );

            mAgent = agent;
        }

        if ( rb != null ) {
            mName = mName + ":" + rb.getName(  );

            mRulebase = rb;
        }
    } // ctor

    /**
     * Get name of the rulebase, or the name this object was built with if there is none.
     */
    public String getName(  ) {
        // Returns the stored name when no rulebase is set: the one given to the name-only
        // constructor, else the agent name or an empty string.
        if ( mRulebase != null ) {
            return mRulebase.getName(  );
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
     * Returns name of rulebase.
     */
    public String getRulebaseName(  ) {
        if ( mRulebase != null ) {
            return mRulebase.getName(  );
        }

        return null;
    } // getRulebaseName

    /**
     * Returns <code>Agent</code>
     */
    public Agent getAgent(  ) {
        return mAgent;
    } // getAgent

    /**
     * Returns <code>Rulebase</code>
     */
    public Rulebase getRulebase(  ) {
        return mRulebase;
    } // getRulebase

    /**
     * Set agent to new value
     *
     * @param agent the new agent
     */
    public void setAgent( Agent agent ) {
        this.mAgent = agent;
    } // setAgent

    /**
     * Set <code>Rulebase</code> to new value.
     *
     * @param rb the new rulebase
     */
    public void setRulebase( Rulebase rb ) {
        this.mRulebase = rb;
    } // setRulebase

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
            return mAgent.getNumberOfRulebases(  );
        }

        return 0;
    }

    /*
     * Get the alert value for this rulebase
     */
    public AlertValue getHighestAlertValue(  ) {
        // The alert level comes from the rulebase, not from the agent as in AgentMicroAgent.
        if ( mRulebase != null ) {
            return mRulebase.getHighestAlertValue(  );
        }

        return null;
    } // getHighestAlertValue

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
        if ( obj instanceof AgentRulebase ) {
            // Pairs with the same rulebase name on different agents compare equal; hashCode is not
            // overridden.
            return ( ( AgentRulebase ) obj ).getName(  ).equals( getName(  ) );
        }

        return false;
    } // equals

   /**
    * Get the operating system name and version of the agent.
    */
   public String getOSVersion() {
      // With no agent set this returns null; otherwise the OS name and version joined by one
      // space.
      if ( mAgent == null ) {
         return null;
      }
      return mAgent.getOsName()+" "+mAgent.getOsVersion();
   }
}
