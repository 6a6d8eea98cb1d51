/*
 * Prints level-tagged messages to the console and, when the hawk_console_debug property is true,
 * also turns on debug output in a fixed list of other classes. init must run before debug mode
 * applies, and in debug mode log adds a timestamp and thread name to each message.
 */
package COM.TIBCO.hawk.console.hawkeye;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConsoleLogger
{
  public static boolean DEBUG = false;
  
  private static boolean isInitialized = false;
  
  public static int INFO_LEVEL = 1;
  public static int DEBUG_LEVEL = 2;
  public static int WARN_LEVEL = 3;
  public static int ERROR_LEVEL = 4;
  
  private static SimpleDateFormat dateFormat;
  
  static void init()
  {
    if (!isInitialized)
    {
      // The match ignores case, so "TRUE" also enables debug, and a missing property means debug
      // stays off.
      DEBUG = "true".equalsIgnoreCase(System.getProperty("hawk_console_debug","false"));
      if (DEBUG) 
      {
        log(DEBUG_LEVEL,"Console DEBUG mode is enabled");
        activateDebugMode();
      }
      isInitialized = true;
    }
  }
  
  public static void log(int level, String msg) {
    
    if (DEBUG) {
      msg = dateFormat.format(new Date()) + " "
        + Thread.currentThread().getName() + " - " + msg;
    }
    
    if (level == ERROR_LEVEL) {
      System.err.println("ERROR - " + msg);
      System.out.println("ERROR - " + msg);
    }
    else if (level == WARN_LEVEL) {
      System.out.println("WARN - " + msg);
    }
    else if (level == DEBUG_LEVEL && DEBUG) {
      System.out.println("DEBUG - " + msg);
    }
    else {
      System.out.println("INFO - " + msg);
    }
  }
  
  private static void activateDebugMode()
  {
    Iterator<String> iter = Lookup_Classes.iterator();
    while (iter != null && iter.hasNext())
    {
      String className = iter.next();
      try
      {
        Class<?> cnameClass = Class.forName(className);
        Field cnameField = cnameClass.getField("DEBUG");
        // A null target works because DEBUG is a static field; a class missing from the classpath,
        // or one without a public DEBUG field, is skipped silently by the catch.
        cnameField.setBoolean(null,true);
      }
      catch (Throwable th){}
    }
  }
  
  protected static Set<String> Lookup_Classes = 
    new HashSet<String>(Arrays.asList(new String[] {"COM.TIBCO.hawk.console.hawkeye.tibrv.RVAgentManagerTransport", 
    "COM.TIBCO.hawk.console.hawkeye.tibas.ASAgentManagerTransport", 
    "com.tibco.hawk.persistence.PersistenceManagerImpl" }));
    
    static {
      dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss,SSS zzz");
    }
}
