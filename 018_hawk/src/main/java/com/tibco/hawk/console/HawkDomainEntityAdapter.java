package com.tibco.hawk.console;

import com.tibco.administrator.EntityAdapter;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.pof.authorization.AuthenticationContext;

/**
 * Read-only view of a hawk domain: it is never new or mutable, apply and breakLock do nothing, and
 * store only reports errors gathered through addError.
 */
public class HawkDomainEntityAdapter implements EntityAdapter {

    /**
     * Constructs the entity adapter object for a given <code>hawk domain</code>.
     *  
     * @param domain the hawk domain for which an entity adapter is to be
     *               created.
     */
    public HawkDomainEntityAdapter(HawkDomain domain) {
        m_hawkDomain = domain;
    }


    public void apply(AuthenticationContext context) throws EntityException {
    }


    public boolean isMutable() {
        return false;
    }


    public boolean isNew() {
        return false;
    }


    public Object getEntity() {
        return m_hawkDomain;
    }


    public void breakLock(AuthenticationContext context) throws EntityException {
    }


    public String getName() {
        return m_hawkDomain.getHawkDomainName();
    }


    public void addError(String error) {
        if (m_error == null) {
            m_error = new StringBuffer();
        }
        
        // Every message, the first included, gets a leading "<br>", so two errors "a" and "b"
        // yield "<br>a<br>b".
        m_error.append("<br>");
        m_error.append(error);
    }


    public EntityAdapter getMutableClone(AuthenticationContext context)
        throws EntityException {
        
        // The adapter holds no editable copy, so it hands back itself as the mutable clone.
        return this;
    }


    public void store(AuthenticationContext context) throws EntityException {
    	// report any errors collected via addError and reset them
        if (m_error != null) {
            String errorMessage = m_error.toString();
            // Errors are cleared before the throw, so the next store succeeds unless new errors
            // are added.
            m_error = null;
            throw new EntityException(errorMessage);
        }
    }


    public void release() {
    }
    
    public void refresh() {
    }


    private HawkDomain m_hawkDomain;
    private StringBuffer m_error;
}
