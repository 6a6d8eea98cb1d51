package COM.TIBCO.hawk.util.log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Hawk logging communication.
 * Provides an interface to standard output and the file system
 * for all Hawk log messages.
 */

public class DefaultLogger4x implements LoggerHawk5x {
  public static String CNAME=DefaultLogger4x.class.getName();

  /**
   * All logger state is static, so every instance shares one destination, stream, switches and
   * listener lists.
   */
  static int destination;
  static OutputStream log=System.out;
  public static final int INFO=0;
  public static final int WARNING=1;
  public static final int DEBUG=2;
  public static final int ERROR=3;
  public static final int EVENT=4;
  public static final int EXCEPTION=5;
  //
  public static int MSG_FORMAT_DEFAULT=0;
  public static int MSG_FORMAT_AE4=1;

  private static String _appName=null;
  private static String _appInstance=null;
  //in general defines output log of the message
  private static int _msgFormat=Log.MSG_FORMAT_DEFAULT;

  /**
   * Indexed by the message type constants INFO through EXCEPTION; a type outside 0..5 throws
   * ArrayIndexOutOfBoundsException.
   */
  static boolean[] on={true,true,true,true,true,true};     
  static Vector[] listeners=new Vector[on.length];
  /**
   * Hours of daylight saving read once at class load; for example a 3600000 ms offset becomes 1.
   */
  static int _dst_offset=Calendar.getInstance().get(Calendar.DST_OFFSET)/(60000*60); //offset to compute daylight saving time offset
  static int _gmt_offset=(Calendar.getInstance().get(Calendar.ZONE_OFFSET)/(60000*60))+_dst_offset; //computes the offset (+/-) related to diff from GMT include DST offset
  /**
   * The pattern ends in a Z zone such as +0100, which ae4FormatMsg turns into +01:00.
   */
  static  SimpleDateFormat _formatter=new SimpleDateFormat("yyyy MMM dd HH:mm:ss:SSS 'GMT' Z");
  
  //flag to log thread name
  private static boolean isLogThreadName=("true".equalsIgnoreCase(System.getProperty("LogThreadName","false"))?true:false);
  
  
  /**
   * Registration of log listeners per message type.
   */
  
  public void addLogListener(int msgType,LogListener listener){
    // Registering the same listener twice for a type adds it only once.
    if(listeners[msgType]==null) listeners[msgType]=new Vector();
    if(!listeners[msgType].contains(listener)){ listeners[msgType].addElement(listener);}
  }
  public void removeLogListener(int msgType,LogListener listener){
    // A removal for a type that never had a list only produces a warning.
    if(listeners[msgType]!=null) listeners[msgType].removeElement(listener);
    else warning(CNAME,MsgId.MSG_ID_03,"Attempt to remove an listener that was not registered.");
  }
  /** Set the log destination.
   * Can be one of the following :
   *	0 or 1 (standard output), 2 (standard error), or 3 (rotating log file).
   */
  public void initialize(int destination)
  {
    // Destination 3 with null directory and names and zero limits is passed straight to the
    // rotating stream.
    initialize(destination,null,null,null,0,0);
  }
  public void initialize(int destination, String logDir, String logPrefix,
			 String logSuffix, long maxSize,int maxNum )
  {
    initialize(destination,logDir,logPrefix,logSuffix,maxSize,maxNum,null,null,Log.MSG_FORMAT_DEFAULT);
  }
  public void initialize(int destination, String logDir, String logPrefix,
			 String logSuffix, long maxSize,int maxNum, String appName, String appInstance, int msgFormat)
  {
    // Log level 0 leaves the on/off switches as they are.
    initialize(destination,logDir,logPrefix,logSuffix,maxSize,maxNum,0,appName,appInstance,msgFormat);
  }
  /**
   * Initializes log properties. This method will setup the designated destination for the logs. If destination is the file destination then
   * it will create a RotatingLogFileStream object that will handle the log files.
   * 
   * @param destination int constant representing the log destination.
   * @param logDir String directory for the log files.
   * @param logPrefix String prefix for the log files.
   * @param logSuffix String suffix for the log files.
   * @param maxSize long indicating size limit in bytes for each log file.
   * @param maxNum int indicating maximum number of log files.
   * @param logLevel int indicating the logging level; 4 keeps only errors, events and exceptions, 6 adds warnings,
   *        7 adds info, and anything above 7 enables internal debugging and thread name logging.
   * @param appName Hawk 5.x Application name to be used in AE4 format.
   * @param appInstance Hawk Agent/5.x Application instance to be used in AE4 format.
   * @param msgFormat int selector mode to define general output format: <code>MSG_FORMAT_DEFAULT</code> or <code>MSG_FORMAT_AE4</code>.
   */
  public void initialize(int destination, String logDir, String logPrefix,
      String logSuffix, long maxSize,int maxNum, int logLevel, String appName, String appInstance, int msgFormat) {
      _appName=appName;
      _appInstance=appInstance;
    _msgFormat=msgFormat;
      //negative size is reported and passed on as is
      if (maxSize<0) error(CNAME,MsgId.MSG_ID_01, "Maximum log size cannot be negative. Continuing with default value.");

      //negative count is reported and passed on as is
      if (maxNum<0) error(CNAME,MsgId.MSG_ID_02, "Maximum number of log files cannot be negative. Continuing with default value.");

      //sets up log view
      setDestination(destination,logDir,logPrefix,logSuffix,maxSize,maxNum);
      
      //selector based on logging values
      if(logLevel == 4){
          on[INFO]=on[WARNING]=on[DEBUG]=false;  
      }else if(logLevel == 6){
          on[INFO]=on[DEBUG]=false;  
      }else if(logLevel == 7){
          on[DEBUG]=false;  
      }
      else if(logLevel > 7 ){
          //enable low level debugging 
          enableHawkDebug();
          // Thread names are added after debugging is enabled, whatever the LogThreadName system
          // property says.
          isLogThreadName=true;
      }      
  }
  /** 
   * Method used to enable internal debugging within the Hawk Classes.
   * This method will set the boolean "DEBUG" field for each class 
   * registered in LoggerFactory.Lookup_Classes. 
   * 
   */
  private void enableHawkDebug(){
      Set keySet=LoggerFactory.Lookup_Classes.keySet();
      Iterator iter=keySet.iterator();
      while (iter!=null && iter.hasNext()){
          String className=(String)iter.next();
          try {
              Class cnameClass=Class.forName(className);
              // Sets the public static DEBUG field; classes that lack it or fail to load are
              // skipped without a message.
              cnameClass.getField("DEBUG").setBoolean(null,true);
          } catch (Throwable any){
              //be QUIET about any missed class mapping
          }
      }
      
  }
  /** Set the log destination.
   * Can be one of the following :
   *	0 or 1 (standard output), 2 (standard error), or 3 (rotating log file).
   * @param	_destination	The log destination.
   */
   public void setDestination( int _destination, String dir, String prefix, String suffix, long maxSize, int maxNum) {
     try{
      // Locks the stream that is current on entry; the new stream is then assigned while that old
      // lock is still held.
      synchronized(log){
        // Only a rotating file stream is flushed and closed; System.out and System.err stay open.
        if(destination==Destination.LOGFILE){
          log.flush();
          log.close();
        }

       //
        log=null;
        destination=_destination;

        switch(destination){
          case Destination.CONSOLE: log=System.out; break;
          case Destination.STDOUT: log=System.out; break;
          case Destination.STDERR: log=System.err; break;
          case Destination.LOGFILE: log=new RotatingLogFileStream(dir,prefix,suffix,maxSize,maxNum); break;
          default: break;
        }
      }
    }
	catch(IOException ioe){
      // Only an IOException from creating the rotating file lands here, and the destination field
      // is set to standard output.
      log=null;
      log=System.out;
      destination=Destination.STDOUT;
	  	System.out.println("Setting log destination failed. Reverted logging to System.out.");

 
	}
  }

  /** Deactivate a message type.
   * @param	msgType	The message type to deactivate.
   */
  public void turnOff(int msgType) {
    on[msgType]=false;
  }

  /** Activate a message type.
   * @param	msgType	The message type to activate.
   */
  public void turnOn(int msgType) {
    on[msgType]=true;
  }

  /** Activate all message types.
   */
  public void turnAllOn() {
    for(int i=0;i<on.length;i++) on[i]=true;
  }

  /** Deactivate all message types.
   */
  public void turnAllOff() {
    for(int i=0;i<on.length;i++) on[i]=false;
  }

  /** Check to see if a message type is activated.
   * @param	msgType	The message type to check the status of.
   * @return	True if the message type is on.
   * isOn() => True : message
   * isOn() => False : blocked
   */
  public boolean isOn(int msgType) {
    return on[msgType];
  }

  /** Provide programmatic activation of classes for debugging.
   * @param	classname	Class of which to activate.
   */
  public void activateClass(String classname) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
	Class c=Class.forName(classname);
	Field f=c.getField("DEBUG");   
	f.setBoolean(null,true);
  }

  /** Provide programmatic deactivation of classes for debugging.
   * @param	classname	Class of which to deactivate.
   */
  public void deactivateClass(String classname) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
	Class c=Class.forName(classname);
	Field f=c.getField("DEBUG");   
	f.setBoolean(null,false);
  }

  /** Activation of traces; does nothing in this logger.
   * @param module id of the module to activate.
   */
  public void activateTrace(String module) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
  }

  /** Deactivation of traces; does nothing in this logger.
   * @param module id of the module to deactivate.
   */
  public void deactivateTrace(String module) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
  }

  public void info(String cname,int msgId,String msg) {
   //should be int constant which is index of array
    traceMsg(INFO,cname,msgId,msg);
  }

  public void warning(String cname,int msgId,String msg) {
    traceMsg(WARNING,cname,msgId,msg);
  }

  public void debug(String cname,int msgId,String msg) {
    traceMsg(DEBUG,cname,msgId,msg);
  }

  public void error(String cname,int msgId,String msg) {
    traceMsg(ERROR,cname,msgId,msg);
  }

  public void event(String cname,int msgId,String msg) {
    traceMsg(EVENT,cname,msgId,msg);
  }

  public void exception(String cname,int msgId,String msg) {
    traceMsg(EXCEPTION,cname,msgId,msg);
  }
  /**
   * exception information is captured and placed into the log file/default destination
   * @param cname class information
   * @param msgId message id
   * @param e exception whose stack trace is logged
   */
  public void exception(String cname,int msgId,Throwable e) {
    // The full stack trace is logged as one EXCEPTION message.
    StringWriter sw = new StringWriter();  
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    String stackTrace = sw.toString();
    try{
      sw.close();
      pw.close();
    }catch(Exception ignore){
    }
    traceMsg(EXCEPTION,cname,msgId,stackTrace);
  }
  private static String defaultFormatMsg(int type,String msg){
      
      String prefix="";
      if (type == INFO) prefix = "INFO : ";
      else if (type == WARNING) prefix = "WARNING : ";
      else if (type == ERROR) prefix = "ERROR : ";
      else if (type == DEBUG) prefix = "DEBUG : ";
      else if (type == EVENT) prefix = "EVENT : ";
      else if (type == EXCEPTION) prefix = "EXCEPTION : ";
      else prefix = "UNKNOWN : ";
      
      if(isLogThreadName){
          // The thread name becomes part of the prefix, so the duplicate-prefix check below
          // compares against the same thread name.
          prefix=prefix+getThreadName()+" - ";
      }
      
      //messages that already carry the prefix twice are not shown
      if (msg.startsWith(prefix+prefix)) return null;
      else {
          return new String(prefix + msg + " ## "+new Date()+" ## " +'\n');
      }
  }
  private static String ae4FormatMsg(int type,String cname,int msgId,String msg){
    //
    String time;
    synchronized(_formatter){ time=_formatter.format(new Date()); }
    // Adds a colon to the zone offset, for example "+0100" becomes "+01:00".
    time=time.substring(0,time.length()-2)+":"+time.substring(time.length()-2,time.length());
    String appID=_appName+"."+_appInstance;
    // Message ids outside 0..99 all turn into "99".
    String completeMsgId=MsgId.getMsgId(cname)+twoDig(msgId);
    String category="Application";
    String role=null;
    //
    switch(type){
      case INFO: role="Info"; break;
      case WARNING:role="Warn"; break;
      case DEBUG:role="Debug"; break;
      case ERROR: role="Error"; break;
      case EVENT: role="Info"; break;
      case EXCEPTION: role="Error";break;
      default:role ="Unknown"; break;
    }
    
      if(isLogThreadName){
          return new String(time+" "+appID+" "+role+" ["+category+"]"+" "+getThreadName()+" "+completeMsgId+" "+msg+"\n");
      }else{
          return new String(time+" "+appID+" "+role+" ["+category+"]"+" "+completeMsgId+" "+msg+"\n");
      }     
  }
  private static String getThreadName(){
      return Thread.currentThread().getName();
  }
  /**
   * method performs two digit formating of the msgId
   * @param i message id
   * @return two digit string, "99" for values outside 0..99
   */
  private static String twoDig(int i){
    if(i<0) return "99";
    if(i>99) return "99";
    if(i<10) return "0"+i;
    return new String(Integer.toString(i));
  }
  private void traceMsg(int type,String cname,int msgId,String msg) {
      String logStr=null;
      try {
          // Messages of a type that is switched off skip formatting, writing and listener
          // notification.
          if (!on[type]) return;
          if(_msgFormat==Log.MSG_FORMAT_DEFAULT){
              logStr=defaultFormatMsg(type,msg);
          }else if(_msgFormat==Log.MSG_FORMAT_AE4){
              logStr=ae4FormatMsg(type,cname,msgId,msg);
          }else{
              logStr=defaultFormatMsg(type,msg);
          }
          if(logStr==null) return;
          // Uses the platform default charset.
          byte[] raw=logStr.getBytes();
          //synchronized access to log stream
          synchronized(log){
              log.write(raw);
              // Only ERROR and DEBUG messages flush at once; the other types may stay buffered.
              if (type==ERROR||type==DEBUG) {
                  log.flush();
              }
          }
      }
      catch(IOException ioe){
          // For a failing file the logger falls back to System.out and logs the failure there;
          // writes to the console streams are not redirected.
          if (destination==Destination.LOGFILE){
              log=System.out;
              destination=Destination.STDOUT;
              error(CNAME,MsgId.MSG_ID_04,"Could not write to the log file. Reverted logging to System.out.");
          }
    }finally{
        // Runs even after an early return, so listeners may get a null string for messages that
        // were switched off or dropped as duplicates.
        notifyListeners(type,logStr);
    }
  }
  private static String getStackTrace(){
    StringWriter sw = new StringWriter();  
    PrintWriter pw = new PrintWriter(sw);
    new Throwable().printStackTrace(pw);
    String stackTrace = sw.toString();

    try{
      sw.close();
      pw.close();
    }catch(Exception e){

    }
    //skip the first three lines of the stack trace
    int idx=0;

    // Skips the first three lines so the trace starts at the caller of the logging method.
    for(int i=0;i<3;i++){
        idx=stackTrace.indexOf('\n',idx+1);
    }

    return stackTrace.substring(idx+1,stackTrace.length()).trim();
  }
  private static void notifyListeners(int msgType,String logStr){
    if(listeners[msgType]!=null){
        int len=listeners[msgType].size();
        if(len >0){
            // Called while the caller's logging call is in progress, so a slow listener slows down
            // logging.
            for(int i=0;i<len;i++){
                ((LogListener)listeners[msgType].elementAt(i)).onLogData(msgType,logStr);
            }
        }
    }
  }
  /**
   * The log level is not tracked by this logger.
   * @return always 0
   */
public int getLogLevel() {
    // Always 0; initialize does not keep the level it was given.
    return 0;
}
}
