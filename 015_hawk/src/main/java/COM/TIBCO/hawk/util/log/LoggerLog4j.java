/*
 * Adapts the Hawk logging interface to log4j. initialize configures log4j once per JVM, either
 * with a basic console setup or from a properties file whose rolling appender may be pointed at a
 * Hawk-supplied file name, and then maps a numeric Hawk level onto the root logger. Each message
 * method checks a per-type switch in on, forwards the text to the log4j logger named by cname, and
 * hands it to listeners registered for that type. The on switches, listeners and initialized are
 * static, so every instance shares them; per-class DEBUG fields are toggled by reflection.
 */
package COM.TIBCO.hawk.util.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

public class LoggerLog4j implements LoggerHawk5x {
    
    public static String CNAME = LoggerLog4j.class.getName();

    //Message types
    public static final int INFO=0;
    public static final int WARNING=1;
    public static final int DEBUG=2;
    public static final int ERROR=3;
    public static final int EVENT=4;
    public static final int EXCEPTION=5;

    //Switches for message types
    static boolean[] on = {true, true, true, true, true, true};
   
    //Listeners for messages
    static Vector[] listeners = new Vector[on.length];

 
    /**
     * Static, so once any instance finishes initialize, later calls on any instance return at once
     * and their arguments are ignored.
     */
    private static boolean initialized = false;

    /**
     * Applied to every root appender in the console branch only; it prints the date with zone and
     * offset, the level, thread, logger name and message.
     */
    private final String DEFAULT_LOG_PATTERN = "%d{dd MMM yyyy HH:mm:ss,SSS zzz Z} %p %t [%c] - %m%n";
 
    public void initialize(int dest) { initialize(dest,null,null,null, 0,0);}    
    public void initialize(int dest, 
                           String logDir,
                           String logPrefix, String logSuffix, 
                           long maxLFSize, int maxLFCount){
	initialize(dest,logDir,logPrefix,logSuffix,maxLFSize,maxLFCount,null,null,Log.MSG_FORMAT_DEFAULT);
    }
 
    public void initialize(int dest, 
                           String logDir, String logPrefix, String logSuffix, 
                           long maxLFSize, int maxLFCount,
                           String appName, String moduleName, int msgFormat) {
	// A log level of 0 is passed on, which setLevel turns into 7, the INFO setting.
	initialize(dest,logDir,logPrefix,logSuffix,maxLFSize,maxLFCount,0,appName,moduleName,msgFormat);
    }

	public void initialize(int dest, 
						   String logDir, String logPrefix, String logSuffix, 
						   long maxLFSize, int maxLFCount,int logLevel,
						   String appName, String moduleName, int msgFormat) {
		if(initialized) return;
		// destination 0: console only, basic configuration
		if(Destination.CONSOLE==dest) {
			BasicConfigurator.configure();
			Enumeration<Appender> appenders = Logger.getRootLogger().getAllAppenders();
			while(appenders.hasMoreElements()){
				appenders.nextElement().setLayout(new PatternLayout(DEFAULT_LOG_PATTERN));
			}			
			setLevel(logLevel);
			initialized = true;
			return;
		}
		
		try {
			Properties logProperties = new Properties();
			InputStream in = null;
			// A non-blank log4j.configuration system property names a file on disk; otherwise the
			// properties resource is looked up on the classpath, which yields null when it is
			// absent.
			String configFile = System.getProperty("log4j.configuration");
			if (configFile != null && configFile.trim().length() > 0){
				in = new FileInputStream(configFile);
				System.out.println("Initializing Log with Config File: "+ configFile);
			}else{
				in = LoggerLog4j.class.getClassLoader().getResourceAsStream("Hawk_log4j.properties");
				System.out.println("Initializing Log Config File (Hawk_log4j.properties) from classpath");
			}
			if (in != null) {
				// destination 3: file, with user supplied file name details
				if((dest == Destination.LOGFILE) && (logPrefix != null && logPrefix.trim().length() > 0) 
										   && (logSuffix != null && logSuffix.trim().length() > 0)){
					String logFileName = constructFileNameFromHawkArgs(logDir,
													logPrefix, logSuffix);
					Properties modifiedProps = updatePropsRFAFileDetails(in,
													logFileName,maxLFSize,maxLFCount);
					// Null when no RollingFileAppender is listed on the root logger; then no
					// configuration is applied in this method at all.
					if(modifiedProps != null){
						PropertyConfigurator.configure(modifiedProps);
					}
				} else {
					logProperties.load(in);
					PropertyConfigurator.configure(logProperties);
				}
			} else {
				System.out.println("No Log Config file found, hence initializing log with basic configuration.");
				BasicConfigurator.configure();
			}
		} catch (FileNotFoundException e) {
			// A missing config file is only printed; the method still binds the streams, sets the
			// level and marks itself initialized.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// System.out and System.err are redirected into log4j unless capture_sys_out is set to
		// something other than true.
		if("true".equalsIgnoreCase(System.getProperty("capture_sys_out", "true"))){			
			SystemStreamsLogger.bindSystemStreams();
		}
		
		// Runs after configuration so the Hawk level overrides any root level set in the
		// properties file.
		setLevel(logLevel);

		initialized = true;
	}
    
  /**
   * Log levels : 4-->error, 6-->warn, 7->info, 8-15->debug  16 and above->trace
   * @param logLevel
   */
    private void setLevel(int logLevel){
		// Zero or negative means the default 7. Values 1, 2, 3 and 5 match no branch below and
		// leave both the switches and the root level as they were. The branches only clear
		// switches and never set them, so a lower level cannot re-enable a type turned off
		// earlier.
		if(logLevel<=0){
			logLevel = 7;
		}
		Logger rootLogger = Logger.getRootLogger();
		if(logLevel == 4){
			on[INFO]=false;
			on[WARNING]=false;
			on[DEBUG]=false;
			rootLogger.setLevel(Level.ERROR);
		} else if(logLevel == 6){
			on[INFO]=false;			
			on[DEBUG]=false;
			rootLogger.setLevel(Level.WARN);			
		} else if(logLevel == 7){
			on[DEBUG]=false;			
			rootLogger.setLevel(Level.INFO);			
		} else if((logLevel > 7) && (logLevel < 16)){
			rootLogger.setLevel(Level.DEBUG);
			enableHawkDebug();
		} else if(logLevel >= 16){
			rootLogger.setLevel(Level.TRACE);
			enableHawkDebug();
		}		
	}
	
	/**
	 * For each class name in LoggerFactory.Lookup_Classes, loads the class and checks its logger's
	 * own level, or the root level when it has none. If that level is DEBUG or TRACE, it sets the
	 * class's public static boolean DEBUG field to true. The loaded Class is stored back as the
	 * map value, so activateClass can reuse it. A class that cannot be loaded or lacks such a
	 * field is skipped silently.
	 */
	private void enableHawkDebug() {
		Set<String> keySet = LoggerFactory.Lookup_Classes.keySet();
		Iterator<String> iter = keySet.iterator();
		while(iter != null && iter.hasNext()){
			String className = iter.next();
			try {
				Class<?> cnameClass = Class.forName(className);
				Logger cnameLogger = Logger.getLogger(cnameClass);
				if(getLogLevel(cnameLogger) == Level.DEBUG || getLogLevel(cnameLogger) == Level.TRACE){
					cnameClass.getField("DEBUG").setBoolean(null,true);
				}
				LoggerFactory.Lookup_Classes.put(className, cnameClass);
			} catch (ClassNotFoundException e) {				
			} catch (IllegalArgumentException e) {				
			} catch (SecurityException e) {				
			} catch (IllegalAccessException e) {				
			} catch (NoSuchFieldException e) {				
			} catch (Throwable e) {
			}
		}
	}
	
	
    /**************************************************
	     * Update user specified Hawk Log file name, if the appender in config file
	     * is RollingFileAppender.
	     * 
	     * @param in
	     * @param newFileName
     * @param maxSize 
     * @param maxNum 
	     * @return the updated properties, or null if no RollingFileAppender is configured
	     */
    private Properties updatePropsRFAFileDetails(InputStream in, String newFileName, 
            long maxSize, int maxNum) {
		// Example: log4j.rootLogger=INFO, R with
		// log4j.appender.R=org.apache.log4j.RollingFileAppender splits into INFO and R.
		// log4j.appender.INFO is absent and skipped, and R gets its File, plus MaxFileSize and
		// MaxBackupIndex when the limits are positive. Only the first matching appender is
		// changed, because the method returns on it.
		Properties tempProps = new Properties();
		try {
			tempProps.load(in);
			String rootLogger = tempProps.getProperty("log4j.rootLogger");
			String[] appenders = rootLogger.split(",");
			for (String appender : appenders){
				String appenderString = "log4j.appender."+appender.trim();
				String appenderValue = tempProps.getProperty(appenderString);
				if(appenderValue != null && appenderValue.equals("org.apache.log4j.RollingFileAppender")){
					tempProps.put(appenderString+".File", newFileName);
					// The size is written as a plain byte count, e.g. 5000000.
					if (maxSize > 0) tempProps.put(appenderString+".MaxFileSize", Long.toString(maxSize));
					if (maxNum > 0) tempProps.put(appenderString+".MaxBackupIndex", ""+Integer.toString(maxNum));
					return tempProps;
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
   /**
    * @param logDir
    * @param logPrefix
    * @param logSuffix
    * @return
    */
   private String constructFileNameFromHawkArgs(String logDir, String logPrefix,
			String logSuffix) {
		// Example: dir /opt/x, prefix hawk and suffix log give /opt/x/hawk.log. With no dir, the
		// logs folder under hawk.hawk_root is used only if it exists; otherwise the result is the
		// bare hawk.log, relative to the working directory.
		String fileName = "";
		if(logDir == null || logDir.isEmpty()){
			String hawkRoot = System.getProperty("hawk.hawk_root");
			if(hawkRoot != null){
				try {
					String hawkRootLogDir = hawkRoot + File.separator + "logs";
					File dirFile = new File(hawkRootLogDir);
					if(dirFile.exists()){
					fileName = hawkRootLogDir + File.separator;
				    }	
				} catch (Exception e){
				}			}
		} else {
			fileName = logDir.endsWith(File.separator) ? logDir : (logDir + File.separator);
		}
		fileName +=  logPrefix + "." + logSuffix;
		return fileName;
	}

  /**
   * Checks only this logger's own level and then the root's; levels set on intermediate parent
   * loggers are not consulted.
   */
  private Level getLogLevel(Logger maLogger){
      if(maLogger.getLevel() != null){
          return maLogger.getLevel();
      }
      return Logger.getRootLogger().getLevel();
  }
  
  public void setDestination(int _destination, String dir,
                             String prefix, String suffix,
                             long maxLFSize, int maxLFCount){
  }
  
  public void turnOff(int msgtype){
    // Only the switch changes; the log4j root level stays as it was.
    on[msgtype] = false;
  }

   public void turnOn(int msgtype){
    on[msgtype] = true;
     Logger rootLogger = Logger.getRootLogger();
    // EVENT and EXCEPTION only flip their switch. For the other types the root level is replaced
    // outright: turnOn(ERROR) raises it to ERROR, and log4j then drops INFO output even though
    // on[INFO] may still be true.
    switch(msgtype){
       case INFO:
           rootLogger.setLevel(Level.INFO);
           break;
       case WARNING:
           rootLogger.setLevel(Level.WARN);
           break; 
       case DEBUG:
           rootLogger.setLevel(Level.DEBUG);
           break;   
       case ERROR:
           rootLogger.setLevel(Level.ERROR);
           break;     
      }
  }

  public void turnAllOn(){
    for(int i=0; i<on.length; i++) on[i] = true;
      // TRACE lets log4j pass every level, matching all switches being on.
      Logger.getRootLogger().setLevel(Level.TRACE);
  }

  public void turnAllOff(){
    for(int i=0; i<on.length; i++) on[i] = false;
    // FATAL keeps only fatal records, which none of the methods here emit.
    Logger.getRootLogger().setLevel(Level.FATAL);
  }

  public boolean isOn(int msgtype){
    // msgtype must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
    return on[msgtype];
  }

  public void activateClass(String classname) 
     throws ClassNotFoundException,
            NoSuchFieldException,
            IllegalAccessException {
    // Prefers the Class cached by enableHawkDebug, whereas deactivateClass always loads by name.
    Class maClass = LoggerFactory.Lookup_Classes.get(classname);
    if(maClass==null){
      maClass = Class.forName(classname);
    }
    // The class needs a public static boolean DEBUG field; getField throws NoSuchFieldException
    // otherwise.
    maClass.getField("DEBUG").setBoolean(null,true);
  }

  public void deactivateClass(String classname) 
    throws ClassNotFoundException,
    NoSuchFieldException,
    IllegalAccessException {
      Class.forName(classname).getField("DEBUG").setBoolean(null,false);
  }

  public void activateTrace(String module) 
    throws ClassNotFoundException,
    NoSuchFieldException,
    IllegalAccessException {
  }

  public void deactivateTrace(String module) 
    throws ClassNotFoundException,
    NoSuchFieldException,
    IllegalAccessException {
  }

  /**
   * Each message method returns before touching log4j or listeners when its switch is off; msgId
   * is not used.
   */
  public void info(String cname, int msgId, String msg){
    if (!on[INFO]) return;      
    Logger logger = Logger.getLogger(cname);
    logger.info(msg);
    notifyListeners(INFO, msg);    
  }

  public void warning(String cname, int msgId, String msg){
    if (!on[WARNING]) return;
    Logger logger = Logger.getLogger(cname);
    logger.warn(msg);
    notifyListeners(WARNING, msg); 
  }

  public void debug(String cname, int msgId, String msg){
    if (!on[DEBUG]) return;
    Logger logger = Logger.getLogger(cname);
    logger.debug(msg);
    notifyListeners(DEBUG, msg); 
  }

  public void error(String cname, int msgId, String msg){
    if (!on[ERROR]) return;
    Logger logger = Logger.getLogger(cname);
    logger.error(msg);
    notifyListeners(ERROR, msg); 
  }

  public void event(String cname, int msgId, String msg){
    if (!on[EVENT]) return;
    Logger logger = Logger.getLogger(cname);
    // Events go to log4j at INFO but reach only EVENT listeners.
    logger.info(msg);
    notifyListeners(EVENT, msg); 
  }
  
  public void exception(String cname, int msgId, String msg){
    if (!on[EXCEPTION]) return; 
    Logger logger = Logger.getLogger(cname);
    logger.error(msg);  
    notifyListeners(EXCEPTION, msg);
  }

  public void exception(String cname, int msgId, Throwable e){
      if (!on[EXCEPTION]) return; 
      Logger logger = Logger.getLogger(cname);
      logger.error(e.getMessage(),e);
      // Listeners registered for ERROR, not EXCEPTION, receive this one, and they get the stack
      // frames as text rather than the message.
      notifyListeners(ERROR, Arrays.toString(e.getStackTrace()));
  }

  //messageType is INFO, WARNING, EXCEPTION etc. 
  public void addLogListener(int messageType, LogListener listener){
    // The list for each type is created on first registration; a listener already present is not
    // added again.
    if(listeners[messageType]==null) listeners[messageType] = new Vector();
    if (!listeners[messageType].contains(listener)) 
       listeners[messageType].addElement(listener);
  }
  
  public void removeLogListener(int messageType, LogListener listener){
    // With no list yet for the type, nothing is removed and a warning is logged instead. A list
    // that exists but lacks the listener is left unchanged without a warning.
    if(listeners[messageType] != null) listeners[messageType].removeElement(listener);
    else warning(CNAME, COM.TIBCO.hawk.util.log.MsgId.MSG_ID_03, 
      "Attempt to remove an listener that was not registered.");
  }

 private static void notifyListeners(int messageType, String logStr){
    if(listeners[messageType] != null){
      //Do not synchronize here
      int len = listeners[messageType].size();
      // Listeners run on the logging thread, in registration order.
      if(len > 0) {
        for(int i=0; i<len; i++)
            ((LogListener)listeners[messageType].elementAt(i)).onLogData(messageType, logStr);
      }
    }
  }
  
	/**
	 * Maps the root log4j level back to the message-type constants: ALL or DEBUG give DEBUG, ERROR
	 * or FATAL give ERROR, and WARN gives WARNING. TRACE, OFF and anything else give INFO, so
	 * after setLevel(16) this returns INFO.
	 */
	public int getLogLevel(){
		Level level = Logger.getRootLogger().getLevel();
		int logLevel = INFO;
		if((level == Level.ALL) || (level == Level.DEBUG)){
			logLevel = DEBUG;
        } else if((level == Level.ERROR) || (level == Level.FATAL)){
        	logLevel = ERROR;
        } else if((level == Level.WARN)){
        	logLevel = WARNING;
         } else if(level == Level.INFO){
        	logLevel = INFO;
        }		
		return logLevel;
	}
}
