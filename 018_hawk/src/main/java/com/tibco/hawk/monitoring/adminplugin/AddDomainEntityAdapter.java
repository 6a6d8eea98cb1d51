/*
 * Wraps a MonitoringApplication as a read-only administrator entity, which the add-domain pane
 * reads through getEntity. It is never mutable or new, getMutableClone returns the same instance,
 * and apply, breakLock, release and refresh do nothing. Messages passed to addError build up until
 * store throws them as one EntityException.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.pof.authorization.AuthenticationContext;

public class AddDomainEntityAdapter implements EntityAdapter {
 		private MonitoringApplication m_mapp;
    	private StringBuffer m_error;

        public AddDomainEntityAdapter(MonitoringApplication mapp){
    		m_mapp = mapp;
        }
        
        public void apply(AuthenticationContext context)
    		throws EntityException{
        }
        
       public boolean isMutable(){
           return false;
        }
    	
    	public boolean isNew(){
            return false;                
    	}
    	
    	public Object getEntity(){
    		return m_mapp;
    	}

    	public void breakLock(AuthenticationContext context)
        	throws EntityException{
        }

        public String getName(){
    		return m_mapp.getName();
        }
    	
        /**
         * Each message is preceded by an HTML line break, so errors X and Y produce "<br>X<br>Y".
         */
        public void addError(String error){
            if ( m_error == null){
                m_error = new StringBuffer();
            }
            m_error.append("<br>");
            m_error.append(error);
        }

        public EntityAdapter getMutableClone(AuthenticationContext context)
    		throws EntityException{
        	return this;
        }
    	
        /**
         * The buffer is cleared before throwing, so the next store succeeds unless new errors are
         * added.
         */
        public void store(AuthenticationContext context)
    		throws EntityException{
            if (m_error != null){
                String errorMessage = m_error.toString();
                m_error = null;
                throw new EntityException (errorMessage);
            }
        }
    	
        public void release(){}

        public void refresh(){}
    }
