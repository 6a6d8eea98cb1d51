/*
 * Runs a Hawk microagent that watches log files for subscribers. A new-line subscription creates
 * an LFMonitor, stored in logFiles under its MethodSubscription, and a single ScanThread polls
 * every stored monitor once per scanRate. Monitors report back through onData, onError and
 * onErrorCleared, which forward to the AsyncDataHandler kept for that subscription in
 * subscriptionHandlerList. An onXMLElement subscription instead creates an XMonitor, which is
 * started at once, gets the handler directly and is kept in xMonitors. initializeMicroAgent sets
 * the rates and starts the scan thread, and invokeMethod serves the control methods that list
 * files, re-evaluate names, stop, restart and toggle debugging.
 */
package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.agent.nest.AsyncDataHandler;
import COM.TIBCO.hawk.agent.nest.AsyncMethodHandler;
import COM.TIBCO.hawk.agent.nest.DynamicMicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.agent.nest.MicroAgentContainer;
import COM.TIBCO.hawk.agent.nest.ServiceMicroAgent;
import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

public class LFMicroAgent implements MicroAgent, AsyncMethodHandler,
    DynamicMicroAgent, ServiceMicroAgent {
  public static String     CNAME               = LFMicroAgent.class.getName();
  public static boolean    DEBUG				     = false;
  ScanThread				       thread              = null;
  /**
   * Maps each new-line MethodSubscription to its LFMonitor; the scan thread reads it while
   * subscriptions add and remove entries.
   */
  Hashtable				       logFiles            = new Hashtable(25);
  
  //XMonitor variables & methods
  Map<MethodSubscription, XMonitor> xMonitors = new HashMap<MethodSubscription, XMonitor>();
  
  /**
   * The scan interval in milliseconds, kept as a float so that fractional seconds given in
   * scan_rate survive the conversion.
   */
  float					   scanRate            = 10000; // milli-seconds
  int					     blockSize           = 16000; // bytes
  int					     evalRate            = 5 * 60 * 1000; // 5 minutes

  private MicroAgentDescriptor _descriptor;
  private String               _value;
  private AsyncDataHandler     _asyncValueHandler  = null;
  private MicroAgentID 		     maid;
  /**
   * Maps each MethodSubscription to the AsyncDataHandler that receives its data and status.
   */
  private Hashtable		         subscriptionHandlerList = new Hashtable();
  private MicroAgentContainer  microAgentContainer;

  /**
   * Reads name/value pairs such as "scan_rate 2.5" from args, where a name is followed by its
   * value. Missing or unparseable values become -1 and leave the default in place.
   */
  public void initializeMicroAgent(String[] args) throws MicroAgentException {
    float sr = -1f;
    int bs = -1;
    int er = -1;

    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("scan_rate")) {
        sr = getFloatValue(args, i + 1);
      }
      if (args[i].equals("block_size")) {
        bs = getValue(args, i + 1);
      }
      if (args[i].equals("eval_rate")) {
        er = getValue(args, i + 1);
      }
    }
    if (sr > 0) {
      // Seconds to milliseconds: scan_rate 2.5 gives 2500.
      scanRate = sr * 1000;
    }
    if (bs > 0) {
      // block_size is given in kilobytes of 1000 bytes, so 16 gives 16000.
      blockSize = bs * 1000;
    }
    // eval_rate is only accepted above the current five-minute value: 120 gives 120000, which is
    // below 300000 and is ignored, while 600 gives 600000 and is taken.
    if (er * 1000 > evalRate) {
      evalRate = er * 1000;
    }
    if (Log.isOn(Log.INFO)) {
      Log.info(CNAME, MsgId.MSG_ID_01, "LogFile MicroAgent [Debug] : scan_rate = " + 
              (scanRate/100) + " msecs " + ", block_size = " + (blockSize / 1000) + " KB " +
              ", eval_rate = " + (evalRate/1000) + " secs" );
    }
    
    try {
    	XPathFactoryRegistry.getIntance().registerFactory();
	} 
    
    catch (Exception e) {
    	// A failed factory registration is only logged, and the scan thread is still started
    	// below.
    	Log.error(CNAME, MsgId.MSG_ID_01, "An error occurred while registering XML XPathFactory. " + e.getMessage());
    	e.printStackTrace();
	}
    
    restart();

  }

  /**
   * Returns -1 when no value follows the name or when it does not parse as an integer, and callers
   * treat -1 as "not given".
   */
  private int getValue(String[] args, int i) {
    if (args.length <= i) {
      return -1;
    }
    try {
      return Integer.parseInt(args[i]);
    } catch (Exception e) {
    }
    // Reached only when parsing threw.
    Log.error(CNAME, MsgId.MSG_ID_05, "Failed to parse '" + args[i]
        + "' into an integer.");
    return -1;
  }

  private float getFloatValue(String[] args, int i) {
    if (args.length <= i) {
      return -1;
    }
    try {
      return Float.parseFloat(args[i]);
    } catch (Exception e) {
    }
    Log.error(CNAME, MsgId.MSG_ID_05, "Failed to parse '" + args[i]
        + "' into a float.");
    return -1;
  }


  public MicroAgentDescriptor describeMicroAgent() {

    // A failed load is logged and null is returned, and because the cache stays null the next call
    // tries again.
    if (_descriptor == null) {
      try {
        _descriptor = getMicroAgentDescriptor();
      } catch (MicroAgentException e) {
        Log.exception(CNAME, MsgId.MSG_ID_06, e);
      }
    }

    return _descriptor;
  }

  public void thisMicroAgentAdded(MicroAgentID mid) {
    maid = mid;
  }

  public void thisMicroAgentRemoved() {
  }

  public void startAsyncMethodSubscription(MethodSubscription msub,
      AsyncDataHandler h) {
    // The handler is registered before the monitor starts, so errors reported while starting
    // already find their handler.
    subscriptionHandlerList.put(msub, h);
    startSubscription(msub, h);
  }

  public void stopAsyncMethodSubscription(MethodSubscription msub) {
    // The monitor is stopped before its handler is dropped; reports that arrive afterwards find no
    // handler and are discarded.
    stopSubscription(msub);
    subscriptionHandlerList.remove(msub);
  }

  public Object invokeMethod(MethodInvocation mi) {
    if (DEBUG){
      Log.debug(CNAME, MsgId.MSG_ID_02, "In LFMicroAgent.invokeMethod(),mi: " +
          mi);
    }

    String method = mi.getMethodName();

    // Only two methods return a value: listLogFileNames returns the file table, and every other
    // branch returns null.
    if (method.equals("reEvaluateLogFileNames")) {
      Enumeration e = logFiles.keys();
      while (e.hasMoreElements()) {
        MethodSubscription ms = (MethodSubscription) e.nextElement();
        LFMonitor lfm = (LFMonitor) logFiles.get(ms);
        if (lfm != null) {
          lfm.evaluateFileName();
        }
      }
    } else if (method.equals("listLogFileNames")) {
      Enumeration e = logFiles.keys();
      while (e.hasMoreElements()) {
        MethodSubscription ms = (MethodSubscription) e.nextElement();
        LFMonitor lfm = (LFMonitor) logFiles.get(ms);
        lfm.evaluateFileName();
      }
      return getFileList();
    } else if (method.equals("stop")) {
      thread.terminate();
    } else if (method.equals("restart")) {
      restart();
    } else if (method.equals("turnDebugOn")) {
      Log.turnOn(Log.DEBUG);
      LFMicroAgent.DEBUG = true;
      LFMonitor.DEBUG = true;
      LFStream.DEBUG = true;
      // The list is built after debug is switched on and before it is switched off, so that its
      // per-file debug lines are logged; the returned table is discarded.
      getFileList();
    }
    else if (method.equals("turnDebugOff")) {
      getFileList();
      Log.turnOff(Log.DEBUG);
      LFMicroAgent.DEBUG = false;
      LFMonitor.DEBUG = false;
      LFStream.DEBUG = false;
    }
    return null;

  }

  public void setMicroAgentContainer(MicroAgentContainer c) {
    this.microAgentContainer = c;
  }

  public Subscription subscribe(MicroAgentID id, MethodSubscription msub,
      SubscriptionHandler h, Object handback) throws MicroAgentException {
    return this.microAgentContainer.subscribe(id, msub, h, handback);
  }

  /**
   * When several arguments share the name, the last one wins, and the result is null if none
   * matches.
   */
  protected Object getArg(MethodInvocation mi, String argName) {
    Object argValue = null;
    DataElement[] de = mi.getArguments();

    if (de != null) {
      for (int i = 0; i < de.length; i++) {
        if (de[i].getName().equals(argName)) {
          argValue = de[i].getValue();
        }
      }
    }
    
    return argValue;
  }

  // Stops the current scan thread, if any, and starts a new one.
  void restart() {
    // terminate only sets a flag, so the old thread exits after its current sleep and scan pass,
    // while the new thread starts at once.
    if (thread != null) {
      thread.terminate();
      thread = null;
    }
    thread = new ScanThread("LogFile MicroAgent Thread");
    thread.start();
  }

  MicroAgentData getFileList() {
    if (DEBUG){
      Log.debug(CNAME, MsgId.MSG_ID_12,
                "In LFMicroAgent: Log files count:" + logFiles.size());
    }
    // Builds a one-column table with one row per monitored subscription; two monitors give a 2 by
    // 1 array of file names.
    Object[][] data = new Object[logFiles.size()][1];
    Enumeration e = logFiles.keys();
    int i = 0;
    while (e.hasMoreElements()) {
      MethodSubscription ms = (MethodSubscription) e.nextElement();
      LFMonitor lfm = (LFMonitor) logFiles.get(ms);
      data[i][0] = lfm.getFileName();
      if (DEBUG){
        Log.debug(CNAME, MsgId.MSG_ID_13,
                  "In LFMicroAgent Logfile[" + i + "]: " + data[i][0]);
      }
      i++;
    }
    TabularData td = new TabularData(new String[] { "File Name" }, new String[] { "File Name" }, data);
    return new MicroAgentData(getMicroAgentID(), td);
  }

  public void startSubscription(MethodSubscription s, AsyncDataHandler h) {
    if (DEBUG){
      Log.debug(CNAME, MsgId.MSG_ID_03,
                "In LFMicroAgent.startSubscription(), s: " + s);
    }
    
    XMonitor xmon = null;
    String logFile = null;
    String xpath = null;
    String element = null;
    String method = s.getMethodName();
    String patternFile = null;
    
    // Both new-line variants share one path; for plain onNewLine the pattern file stays null.
    if (method.equals("onNewLine") ||
    		method.equals("onNewLineWithPatternFile"))
    {
    try {
    	logFile = (String)getArg(s, "logfile");
    	if (method.equals("onNewLineWithPatternFile")) {
    		try {
    	        patternFile = (String)getArg(s, "patternfile");
    	        // A missing or empty pattern file is replaced by a fixed placeholder name, which
    	        // is passed on to the monitor.
    	        if(patternFile == null || patternFile.equals(""))
    	        	patternFile = "onNewLineWithPatternFile_error";
    			} 
    		catch (Exception exc1) {
    			onAsyncErrorStatus(s, new MicroAgentException(exc1.getMessage()));
    	        return;
       	      }
    	}
     	// The monitor is stored only if its construction succeeds; otherwise the error goes to the
     	// subscriber and nothing is kept.
     	LFMonitor lfm = new LFMonitor(this, logFile, patternFile, s);
     	logFiles.put(s, lfm); 
     	return;
    }
    catch (Exception exc1) {
    	onAsyncErrorStatus(s, new MicroAgentException(exc1.getMessage()));
        return;
    }
    }
    //XMonitors------
    else if (method.equals("onXMLElement")){

    	logFile = (String)getArg(s, "logfile");
    	xpath = (String)getArg(s, "xpath");
    	element = (String)getArg(s, "element");

    	try{
    	// The XML monitor receives the handler itself rather than going through onData.
    	xmon = new XMonitor(this, s, h, logFile, element, xpath);
    	}
    	catch (XPathExpressionException e) {
    		Log.exception(CNAME, MsgId.MSG_ID_07, e);
    		onAsyncErrorStatus(s, new MicroAgentException(e.getMessage()));
    		return;
    	}
    	catch (ParserConfigurationException e) {
    		e.printStackTrace();
    		Log.exception(CNAME, MsgId.MSG_ID_08, e);
    		onAsyncErrorStatus(s, new MicroAgentException(e.getMessage()));
    		return;
    	}
    	
    	try{
    	xmon.start();
    	}
    	catch (MicroAgentException e) {
    		e.printStackTrace();
			Log.exception(CNAME, MsgId.MSG_ID_09, e);
			onAsyncErrorStatus(s, e);
			return;
		}
    	
    	// The monitor is stored only after start succeeds, so stopSubscription may find no entry.
    	xMonitors.put(s, xmon);
     	
    }
     	
     	
   }
  
  public void onError(Object obj, LFMicroAgentException lfe) {
    if (obj instanceof MethodSubscription) {
      MethodSubscription s = (MethodSubscription) obj;
      onAsyncErrorStatus(s, new MicroAgentException(lfe.getMessage()));
    }
  }

  /**
   * Called by a monitor with its subscription as obj; the Hashtable fields become DataElements
   * wrapped in one CompositeData, and any obj that is not a MethodSubscription is ignored.
   */
  public void onData(Object obj, Hashtable h) {
    if (DEBUG){
      Log.debug(CNAME, MsgId.MSG_ID_14,
              "In LFMicroAgent.onData(), s: " + obj);
    }
    if (obj instanceof MethodSubscription) {
      MethodSubscription s = (MethodSubscription) obj;
      CompositeData cdata = new CompositeData(getData(h));
      onAsyncData(s, cdata);
    }
  }

  public void onErrorCleared(Object obj) {
    if (obj instanceof MethodSubscription) {
      MethodSubscription s = (MethodSubscription) obj;
      onAsyncStatusOK(s);
    }
  }

  public void stopSubscription(MethodSubscription s) {
    if (DEBUG){
      Log.debug(CNAME, MsgId.MSG_ID_15,
              "In LFMicroAgent.stopSubscription(), s: " + s);
    }
    
    if (DEBUG){
        Log.debug(CNAME, MsgId.MSG_ID_03,
                  "In LFMicroAgent.startSubscription(), s: " + s);
      }
      
      String method = s.getMethodName();
     
      // The method name decides the map: XML monitors live in xMonitors, and every other
      // subscription is looked up in logFiles.
      if (method.equals("onXMLElement")) {
    	  XMonitor xmon = xMonitors.get(s);
    	  
    	  // If start failed, no monitor was stored and get returns null here.
    	  if (xmon != null) {
    	    xmon.stop();
    	  }
    	  xMonitors.remove(s);
      } 
      else{ 
    	  LFMonitor lfm = (LFMonitor) logFiles.get(s);
    	  if (lfm != null) {
    		  lfm.stopMonitoring();
    		  logFiles.remove(s);
    		  }
      }
  }

  /**
   * Drops the monitor from logFiles without calling stopMonitoring, unlike stopSubscription.
   */
  public void removeEntry(Object obj) {
    if (obj instanceof MethodSubscription) {
      MethodSubscription s = (MethodSubscription) obj;
      LFMonitor lfm = (LFMonitor) logFiles.get(s);
      if (lfm != null) {

        logFiles.remove(s);
      }
    }
  }

  public MicroAgentID getMicroAgentID() {
    // An ID handed in by thisMicroAgentAdded takes precedence over the one built here.
    if (maid != null) {
      return maid;
    }

    long checksum = 0;
    try {
      // When the descriptor cannot be loaded, the checksum stays 0.
      checksum = getMicroAgentDescriptor().getChecksum();
    } catch (MicroAgentException e) {
    }
    maid = new MicroAgentID("COM.TIBCO.hawk.microagent.Logfile", "Logfile", "0", checksum, true, null);
    return maid;
  }

  private void onAsyncStatusOK(MethodSubscription s) {
    AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList.get(s);
    // Subscriptions whose handler has already been removed are dropped silently.
    if (h == null) {
      return;
    }
    h.onErrorCleared();
  }

  private void onAsyncErrorStatus(MethodSubscription s,
                                  MicroAgentException microAgentException) {
    AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList.get(s);
    if (h == null) {
      return;
    }
    h.onError(microAgentException);
  }

  private void onAsyncData(MethodSubscription s, Object result) {

    AsyncDataHandler h = (AsyncDataHandler) subscriptionHandlerList.get(s);

    if (h == null) {
      return;
    }

    h.onData(result);
  }

  /**
   * Polls every line monitor once per scanRate. A stop request ends this thread quietly; any
   * other Throwable ends it and calls restart.
   */
  private class ScanThread
      extends Thread {
    /**
     * Checked by the scan loop after each sleep and scan pass, so a stop takes effect up to one
     * scan interval later.
     */
    volatile Boolean stop = new Boolean(false);
    public ScanThread(String name) {
      super(name);
    }
    public void terminate() {
      // A new Boolean object is assigned instead of changing the old one; the field is volatile,
      // so the scan loop sees this assignment.
      stop = new Boolean(true);
    }
    public void run() {
      if (Log.isOn(Log.INFO)){
        Log.info(CNAME, MsgId.MSG_ID_15, "In LFMicroAgent: ScanThread started...");
      }
      try {
        for (;;)
        {
          if (DEBUG){
            Log.debug(CNAME, MsgId.MSG_ID_16, "In LFMicroAgent: Scanning ["
                               + logFiles.size() + "] log files...");
          }
          try {
            // The thread sleeps before scanning, so the first pass comes one scanRate after start;
            // an interrupt skips that pass but the stop check still runs.
            Thread.sleep( (long) scanRate);
            
            Enumeration e = logFiles.keys();
            while (e.hasMoreElements()) {
              MethodSubscription ms = (MethodSubscription) e.nextElement();
              LFMonitor lfm = (LFMonitor) logFiles.get(ms);
              if (lfm != null) {
                // A Throwable from any monitor leaves the loop and reaches the outer catch, which
                // logs it and starts a replacement thread.
                lfm.getData();
              }
            }
          }
          catch (InterruptedException ie) {
          }
          
          synchronized(stop) {
            if (stop.booleanValue()) {
              // Stopping ends this thread without reaching the catch below, so no replacement
              // thread is started.
              return;
            }
          }  
        }
      }
      catch (Throwable t) {
        // The stack trace is written into a string so that it can be passed to the logger as a
        // message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        Log.exception(CNAME, MsgId.MSG_ID_10, t.getLocalizedMessage());
        // write the stack trace of "t" into a string buffer
        // and use it as the message argument to the logging API
        try {
          t.printStackTrace(pw);
          pw.close();
          sw.close();
        }
        catch(Exception ioe) {
        }
        Log.exception(CNAME, MsgId.MSG_ID_18,
                      "In LFMicroAgent exception from scan thread: " + sw.toString()); 
       
        Log.warning(CNAME, MsgId.MSG_ID_19,
                "In LFMicroAgent: ScanThread exited...");
        Log.warning(CNAME, MsgId.MSG_ID_21,
                "In LFMicroAgent: Restarting ScanThread...");
        // restart replaces the thread field with a new thread, and this thread then ends.
        restart();
      }
    } //run()
  } //ScanThread class
  void forceException() {
    throw new RuntimeException("Force stop...");
  }
  
  /**
   * Builds one DataElement per entry, in the Hashtable's enumeration order; keys must be Strings
   * or the cast throws.
   */
  public DataElement[] getData(Hashtable h) {
    DataElement[] d = new DataElement[h.size()];
    int i = 0;

    Enumeration e = h.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object value = h.get(key);

      d[i++] = new DataElement( (String)key, value);
    }
    return d;
  }

  public int getScanRate() {
    // Truncates to whole milliseconds: scan_rate 0.0015 gives 1.5 ms, which becomes 1.
    return (int)this.scanRate;
  }

  public float getDetaildScanRate() {
    return this.scanRate;
  }

  public int getEvalRate() {
    return this.evalRate;
  }

  public int getBlockSize() {
    return this.blockSize;
  }

  /**
   * Shared by all instances and loaded once from the classpath on first use.
   */
  public static MicroAgentDescriptor microAgentDescriptor=null;

  public static MicroAgentDescriptor getMicroAgentDescriptor() throws MicroAgentException
  {
    if (microAgentDescriptor == null) {
      try
      {
        String descriptorFileName = "/COM/TIBCO/hawk/agent/mads/LogfileMicroAgent.mad";

        InputStream is = LFMicroAgent.class.getResourceAsStream(descriptorFileName);
        if (is == null) {
          // A missing resource leaves the cache null, so the next call tries the load again.
          throw (new MicroAgentException("Unable to locate "+descriptorFileName));
        }
        Reader r =new InputStreamReader(is); 
        microAgentDescriptor = MicroAgentDescriptorXML.fromXML(r);

      } catch (IOException ioe) {
        throw(new MicroAgentException(ioe.toString()));
      }
    }
    return microAgentDescriptor;
  }
}
