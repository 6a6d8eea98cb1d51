/*
 * Adapts a MonitoringApplication, paired with a domain name, to the administrator's EntityAdapter
 * contract. Name, entity and mutability come from the wrapped application, while the apply,
 * lock-breaking, release and refresh calls do nothing. The adapter returns itself as its mutable
 * clone, so all callers share one error buffer. Messages queued with addError are thrown together
 * by the next store call.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.pof.authorization.AuthenticationContext;

/**
 * An entity adapter wrapping a monitoring application and a domain name.
 */
public class DeploymentEntityAdapter implements EntityAdapter {

   //-----------------------------------------------------------
   // Fields
   //-----------------------------------------------------------
   
   private MonitoringApplication m_mapp;
   private StringBuffer m_error;
   private String m_domainName;

   //-----------------------------------------------------------
   // Constructors
   //-----------------------------------------------------------
   
   /**
    * Creates a DeploymentEntityAdapter
    */
   public DeploymentEntityAdapter(MonitoringApplication mapp, String domain) {
      m_mapp = mapp;
      m_domainName = domain;
   }

   //-----------------------------------------------------------
   // EntityAdapter interface methods
   //-----------------------------------------------------------
   
   public void apply(AuthenticationContext authcontext) 
      throws EntityException 
   {}
   
   public boolean isMutable() {
      return m_mapp.isMutable();
   }
   
   /**
    * Always reports an existing entity, never a new one.
    */
   public boolean isNew() {
      return false;
   }
   
   public Object getEntity() {
      return m_mapp;
   }
   
   public void breakLock(AuthenticationContext authcontext) 
      throws EntityException {
   }
   
   public String getName() {
      return m_mapp.getName();
   }

   /**
    * Each message gets a "<br>" prefix, so addError("a") followed by addError("b") yields
    * "<br>a<br>b".
    */
   public void addError(String message) {
      if(m_error == null) {
         m_error = new StringBuffer();
      }
      m_error.append("<br>");
      m_error.append(message);
   }

   /**
    * Returns the same instance, so edits and queued errors on the clone are those of the original.
    */
   public EntityAdapter getMutableClone(AuthenticationContext authcontext) throws EntityException {
      return this;
   }

   public void store(AuthenticationContext authcontext) throws EntityException {
      // The buffer is reset before throwing, so a second store after a failure succeeds unless new
      // errors have been queued since.
      if(m_error != null) {
         String message = m_error.toString();
         m_error = null;
         throw new EntityException(message);
      }      
   }

   public void release() {}
   public void refresh() {}
   
   /**
    * Gets the domain name.
    * 
    * @return the domain name
    */
   public String getDomainName() {
      return m_domainName;
   }

}
