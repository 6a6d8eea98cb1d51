/*
 * A singleton factory that lazily builds one shared PersistenceManager, loading the implementation
 * class by name.
 */
package COM.TIBCO.hawk.console.hawkeye;

public class PersistenceManagerFactory 
{
  private static PersistenceManagerFactory instance;
  
  private PersistenceManager manager;
  
  private PersistenceManagerFactory() {}
  
  public static synchronized PersistenceManagerFactory getInstance()
  {
    if (instance == null) {
      instance = new PersistenceManagerFactory();
    }
    return instance;
  }
  
  public synchronized PersistenceManager getPersistenceManager()
    throws Exception
  {
    if (manager == null)
    {
      // A missing class or a failed construction or init throws out of this method before manager
      // is assigned, so manager stays null and the next call tries again.
      Class<?> clazz = Class.forName("com.tibco.hawk.persistence.PersistenceManagerImpl");
      PersistenceManager created = (PersistenceManager)clazz.newInstance();
      created.init();
      manager = created;
    }
    return manager;
  }
}
