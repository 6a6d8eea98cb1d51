/*
 * Adapts a MonitoringApplication, together with the domain selected when it was opened, to the
 * administrator's EntityAdapter contract; MonitoringArchiveDetailPane.init casts its adapter to
 * this type to read both values. The apply, lock-breaking, release and refresh calls do nothing,
 * and getMutableClone returns the same instance. Errors queued through addError collect in one
 * buffer that the next store call throws and then clears.
 */
package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.MonitoringApplication;
import com.tibco.pof.authorization.AuthenticationContext;

/**
 * An entity adapter wrapping a monitoring application and the currently selected domain.
 */
public class MonitoringArchiveEntityAdapter implements EntityAdapter {

   //-----------------------------------------------------------
   // Fields
   //-----------------------------------------------------------
   
   private MonitoringApplication m_mapp;
   private StringBuffer m_error;
   private String m_currentSelectedDomain;  

   //-----------------------------------------------------------
   // Constructors
   //-----------------------------------------------------------
   
   /**
    * Creates a MonitoringArchiveEntityAdapter
    */
   public MonitoringArchiveEntityAdapter(MonitoringApplication mapp, String currentSelectedDomain) {
      m_mapp = mapp;
      m_currentSelectedDomain = currentSelectedDomain;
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
    * Always treated as an existing entity, never a new one.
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
    * Each message gets a "<br>" prefix: addError("x") followed by addError("y") gives
    * "<br>x<br>y".
    */
   public void addError(String message) {
      if(m_error == null) {
         m_error = new StringBuffer();
      }
      m_error.append("<br>");
      m_error.append(message);
   }

   /**
    * Returning this means every caller shares the same application reference and error buffer.
    */
   public EntityAdapter getMutableClone(AuthenticationContext authcontext) throws EntityException {
      return this;
   }

   public void store(AuthenticationContext authcontext) throws EntityException {
      // Clearing the buffer before throwing means each queued batch of errors is reported by
      // exactly one store call.
      if(m_error != null) {
         String message = m_error.toString();
         m_error = null;
         throw new EntityException(message);
      }      
   }

   public void release() {}
   public void refresh() {}
   
   /**
    * Gets the currently selected domain.
    * 
    * @return the currently selected domain
    */
   public String getCurrentSelectedDomain() {
      // Returned exactly as given to the constructor; the detail pane shows it in its domain
      // field.
      return m_currentSelectedDomain;
   }


}
