/*
 * Wraps a Hawk domain name as an administrator entity, so a detail pane can be opened for that
 * domain. The name is both its name and its entity, and getMutableClone returns this same
 * instance. Errors given to addError pile up until store throws them all once as a single
 * EntityException. The lifecycle methods apply, refresh, breakLock and release do nothing.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityAdapter;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.entity.build.MutableDomain;

/**
 * Entity adapter wrapping a Hawk domain name.
 * @see     EntityAdapter
 */
public class MonitoringArchiveHDEntityAdapter implements EntityAdapter {

	// local data
	private String m_hawkDomain;
    /**
     * Stays null until the first addError call; store resets it to null after throwing.
     */
    private StringBuffer m_error;
    private MutableDomain m_mutableDomain;

	public MonitoringArchiveHDEntityAdapter(String domain)
	{
		 this.m_hawkDomain = domain;
	}

	public String getName()
	{
		return m_hawkDomain;
	}

    /**
     * Puts "<br>" before each message, so two errors "a" and "b" become "<br>a<br>b".
     */
    public void addError(String error){
        if (m_error == null){
            m_error = new StringBuffer();
        }
        m_error.append("<br>");
        m_error.append(error);
    }

	public EntityAdapter getMutableClone(AuthenticationContext context)
    throws EntityAdapter.EntityException
    {
        return this;
    }

    public Object getEntity()
    {
        return m_hawkDomain;
    }

    public boolean isNew()
    {
        return false;
    }

    public boolean isMutable()
    {
        return true;
    }

    public void apply(AuthenticationContext context)
    throws EntityAdapter.EntityException
    {
    }

    /**
     * With no pending errors this returns normally; otherwise it clears the buffer and then
     * throws, so a second store succeeds.
     */
    public void store(AuthenticationContext context) throws EntityAdapter.EntityException
    {
        if ( m_error != null ){
            String errorMessage = m_error.toString();
            m_error = null;
            throw new EntityAdapter.EntityException(errorMessage);
        }
    }

    public void refresh()
    {
    }

    public void breakLock(AuthenticationContext context)
    throws EntityAdapter.EntityException
    {
    }

    public void release()
    {
    }

    public void setDomain(MutableDomain domain)
    {
		m_mutableDomain = domain;
    }

	public MutableDomain getDomain() {
		return m_mutableDomain;
	}
}
