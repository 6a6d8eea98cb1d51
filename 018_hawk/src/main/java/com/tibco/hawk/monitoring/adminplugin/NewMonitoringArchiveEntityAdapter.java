package com.tibco.hawk.monitoring.adminplugin;

import com.tibco.administrator.EntityAdapter;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.pof.authorization.AuthenticationContext;
import com.tibco.pof.entity.EntityInvalidSyntaxException;
import com.tibco.pof.entity.build.MutableDomain;
import com.tibco.pof.log.Logger;

/**
 * This adapter is never mutable and hands out itself as its mutable clone. Changes persist only by
 * committing the domain set through setDomain.
 */
public class NewMonitoringArchiveEntityAdapter implements EntityAdapter 
{
  /** The wrapped monitoring application. */
  private MutableMonitoringApplication m_application;
  
  /** The mutable domain whose changes are committed on store. */
  private MutableDomain        m_mutableDomain;
  
  /** Name of the application archive. */
  private String               m_appName;
  
  /** True if this entity is mutable, true means the entity can be changed, false means otherwise. */
  private boolean              m_mutable;
  
  /** True if this adapter was created for uploading a MAR file. */
  private boolean m_calledFromUploadMarFile       = true;
  
  /**
   * This is only recorded and returned, never read inside this adapter.
   */
  private String  m_currentSelectedDomain;

  /**
   * Constructor.
   * @param appName Name of the application archive
   */
  public NewMonitoringArchiveEntityAdapter(String appName, boolean calledFromUploadMarFile)
  {
    m_appName = appName;
    m_calledFromUploadMarFile = calledFromUploadMarFile;
    
    // Always false, so the detail pane builds its tabs read-only.
    m_mutable = false;
  }
  
  public NewMonitoringArchiveEntityAdapter(
      String appName, boolean calledFromUploadMarFile, Object application, String currentSelectedDomain)
  {
    m_appName = appName;
    m_calledFromUploadMarFile = calledFromUploadMarFile;
    
    m_mutable = false;
    
    // The application argument must be a MutableMonitoringApplication or null, otherwise the cast
    // throws.
    m_application = (MutableMonitoringApplication)application;
    
    m_currentSelectedDomain = currentSelectedDomain;
  }

  /**
   * @see com.tibco.administrator.EntityAdapter#refresh()
   */
  public void refresh()
  {

  }
  
  /**
   * Commits and destroys the mutable domain, if one is set.
   */
  public void store(AuthenticationContext authenticationContext) throws EntityAdapter.EntityException
  {
    try
    {
      if (m_mutableDomain != null)
      {
        // The domain is committed, destroyed and cleared, so a second store call does nothing. On
        // a syntax error it is logged and reported as an EntityException, and the domain is left alive
        // and still set.
        m_mutableDomain.commit();
        m_mutableDomain.destroy();
        m_mutableDomain = null;
      }
    }
    catch (EntityInvalidSyntaxException e)
    {
      Logger.getLogger().debug("errorRole", MonitoringConsole.MONITORING_CONSOLE_LOG_IDENTIFIER, Logger.getExceptionStackTrace(e), null);
      throw new EntityAdapter.EntityException(e.getMessage());
    }
  }
  
  /**
   * Does nothing.
   */
  public void apply(AuthenticationContext authenticationContext) throws EntityAdapter.EntityException
  {
  }
  
  /** @see com.tibco.administrator.EntityAdapter#isMutable() */
  public boolean isMutable()
  {
    return m_mutable;
  }
  
  public boolean isNew()
  {
    // An adapter with no application yet is reported as not new.
    return m_application != null ? m_application.isNew() : false;
  }
  
  /** 
   * @see com.tibco.administrator.EntityAdapter#getEntity()
   */
  public Object getEntity()
  {
    return m_application;
  }
  
  public void setDomain(MutableDomain domain)
  {
    m_mutableDomain = domain;
  }
  
  public MutableDomain getDomain()
  {
    return m_mutableDomain;
  }
  
  /**
   * 
   * @see com.tibco.administrator.EntityAdapter#breakLock(com.tibco.pof.authorization.AuthenticationContext)
   */
  public void breakLock(AuthenticationContext authenticationContext) throws EntityAdapter.EntityException
  {
    // Not implemented
  }
  
  /** 
   * @see com.tibco.administrator.EntityAdapter#release()
   */
  public void release()
  {
    // This destroys the domain without clearing the field, so a later store would commit a
    // destroyed domain.
    if (m_mutableDomain != null)
      m_mutableDomain.destroy();
  }

  /** 
   * @see com.tibco.administrator.EntityAdapter#getName()
   */
  public String getName()
  {
    // Before an application is set, the name given at construction stands in for it.
    if (m_application == null)
      return m_appName;    
    return m_application.getName();
  }
    
  /**
   * Returns <code>this</code> entity adapter.
   *
   * @return <code>this</code> entity adapter.
   */
  public EntityAdapter getMutableClone(AuthenticationContext authenticationContext) throws EntityAdapter.EntityException
  {
    // Callers get this same instance back, so edits made through the "clone" affect the original.
    return this;
  }

  public void setEntity(MutableMonitoringApplication app)
  {
    m_application = app;
    // The stored name is re-synced from the application; a null app throws here.
    m_appName = app.getName();
  }

	public boolean isCalledFromUploadMarFile()
	{
		return m_calledFromUploadMarFile;
	}

	public String getCurrentSelectedDomain()
	{
		return m_currentSelectedDomain;
	}
}
