/*
 * Root of a tree of rulebase nodes: it loads, replaces and removes rulebases, keeps the latest
 * RBStatus for each one, passes alert and clear events to single registered listeners, and
 * resolves ${...} variables in microagent method invocations. addRuleBase first removes any
 * rulebase with the same name, applies the agent's external variables, publishes the status,
 * starts the node and attaches it as a child, and rolls back the status entry if a step fails.
 * sendAlertEvent and sendClearEvent run one at a time on alertLock; they update the engine state
 * and bump per-rulebase five-second alert counters. A daemon thread rolls those counters into
 * twelve-slot ring buffers every five seconds and reports windows of 5 to 60 seconds. rbstatus
 * guards the status table and the status callbacks, and the engine's own monitor guards the child
 * list.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMessage;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.Notification;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.console.nest.agent.AgentConfiguration;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentServer;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.variables.HashVariableDictionary;
import COM.TIBCO.hawk.util.variables.HawkVariable;
import COM.TIBCO.hawk.util.variables.VariableDictionary;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class RBEngine extends RBETreeNode
{
   private final static String RULE_BASE_REMOVED = "RuleBase removed";
   private final static String RULE_BASE_REPLACED = "RuleBase is being replaced";
   public static String CNAME = RBEngine.class.getName();
   public static boolean DEBUG = false; // only for debugging

   /**
    * Serializes sendAlertEvent and sendClearEvent so that the engine state, the status table and
    * the alert counters change together.
    */
   private Object alertLock = null;
   /**
    * Highest severity state across rulebases; sendAlertEvent only raises it, while sendClearEvent
    * recomputes it from the children. lastState is the state left by the previous alert and tells
    * the posted-alert listener whether this alert moved the engine state.
    */
   private int state = 0;
   private int lastState = 0;

   private MicroAgentServer maServer;
   private AgentConfiguration agentConfig;
   private SubscriptionMultiplexer sMux;
   private Scheduler scheduler;
   private Suspender suspender;
   private Arbiter arbiter;
   private Schedules schedulesList;
   private RBEngineListener rbeListener;

   /**
    * Alert count aggregators, keyed by rulebase name.
    */
   private Map<String, AlertCountAggregator> alertCountPerRulebase = new ConcurrentHashMap<String, AlertCountAggregator>();

   /**
    * Key used for defining the ALL RuleBase alerts stats
    */
   private static final String ALL_RULEBASE_STATISTIC_KEY = "ALL_RULEBASE_STATISTIC";

   /**
    * Each of these four slots holds at most one listener; a second add throws
    * TooManyListenersException until the current one is removed by identity.
    */
   private AlertCountListener _acl = null;
   private AlertPostedListener _apl = null;
   private AlertClearedListener _axl = null;
   private RuleDataListener _rdl = null;

   /**
    * Substrings that resolveString and getCommands look for before handing a string to
    * HawkVariable for resolution.
    */
   static final String VAR_PATTERN = "${";
   static final String EXTERN_VAR_PATTERN = VAR_PATTERN + "External.";
   static final String INTERN_VAR_PATTERN = VAR_PATTERN + "Internal.";
   static final String POSTED_VAR_PATTERN = VAR_PATTERN + "Posted.";

   private String agentName;
   /**
    * Maps a rulebase name to its latest RBStatus; it is also the lock held around every
    * RBEngineListener callback, so each snapshot array matches the event it comes with.
    */
   public Hashtable rbstatus = new Hashtable(2);
   /** 
    * external variables of the agent configuration, applied to each rulebase when it is added
    */
   private Properties externalVariablesAsProperties;

   public RBEngine(LocalMicroAgentServer localMaServer,
                   AgentConfiguration agentConfig)
         throws RBEngineException
   {
      super("RBEngine", "Hawk", null);

      this.maServer = localMaServer;
      this.agentConfig = agentConfig;
      // aggregate counter over all rulebases
      alertCountPerRulebase.put(ALL_RULEBASE_STATISTIC_KEY, new AlertCountAggregator(12));

      agentName = agentConfig.getAgentName();
      scheduler = new Scheduler();
      suspender = new Suspender();
      arbiter = new Arbiter();
      alertLock = new Object();

      sMux = new SubscriptionMultiplexer(localMaServer);

      // Fills externalVariablesAsProperties before any rulebase is added, so addRuleBase can apply
      // the variables to the first rulebase.
      updateExternalVariables();

      // Launch the thread which once every 5 seconds records the number of alerts of the last 5 second period
      Thread alertCountStatsThread = new Thread(new Runnable()
         {
            public void run()
            {
            	for (;;) //will run continuously
            	{
            		try 
					{
            			// Each cycle moves the count of the last five seconds into the ring buffer
            			// and resets it, then reports sums over 1, 2, 3, 6 and 12 slots (5, 10,
            			// 15, 30 and 60 seconds). If the newest three periods held 4, 0 and 2
            			// alerts, sumValues(1)=4 and sumValues(3)=6.
            			Thread.sleep(5000);
            			for (Map.Entry<String,AlertCountAggregator> entry : alertCountPerRulebase.entrySet()) 
            			{
            				String ruleName = entry.getKey();
            				AlertCountAggregator agg = entry.getValue();
            				agg.setNextValue(agg.getAlertFiveSecCount());
            				agg.resetAlertFiveSecCount();
            				// With no count listener the buffers still roll, so a listener added
            				// later at once sees the recent history.
            				if (_acl != null)
            				{
            					if(ALL_RULEBASE_STATISTIC_KEY.equals(ruleName))
        						{
            						_acl.onAlertCountStats(agg.sumValues(1), agg.sumValues(2),
            	            				agg.sumValues(3), agg.sumValues(6), agg.sumValues(12));
        						}
            					else
            					{
            						_acl.onAlertCountStatsForRuleBase(ruleName, agg.sumValues(1), agg.sumValues(2),
                  							agg.sumValues(3), agg.sumValues(6), agg.sumValues(12));          						
            					}
            				}
            			}  				
            		}
					catch (InterruptedException ie) 
					{
						// ignored, the thread keeps running
					}              			
            	}
            }
         }, "rulebase-alert-counter-thread");
        
      // Daemon so this endless loop does not keep the JVM from exiting.
      alertCountStatsThread.setDaemon(true);
      alertCountStatsThread.start();
   }

   /**
    * Single-listener registration; removeAlertCountListener below clears the slot only when given
    * the same instance and otherwise does nothing.
    */
   void addAlertCountListener(AlertCountListener arl) 
      throws TooManyListenersException 
   {
      if (_acl != null) 
         throw new TooManyListenersException();
      _acl = arl;
   }

   void removeAlertCountListener(AlertCountListener arl) 
   {
      if (_acl == arl) 
         _acl = null;
   }

   void addAlertPostedListener(AlertPostedListener apl) 
      throws TooManyListenersException 
   {
      if (_apl != null) 
         throw new TooManyListenersException();
      _apl = apl;
   }

   void removeAlertPostedListener(AlertPostedListener apl) 
   {
      if (_apl == apl) 
         _apl = null;
   }

   void addAlertClearedListener(AlertClearedListener axl) 
      throws TooManyListenersException 
   {
      if (_axl != null) 
         throw new TooManyListenersException();
      _axl = axl;
   }

   void removeAlertClearedListener(AlertClearedListener axl) 
   {
      if (_axl == axl) 
         _axl = null;
   }

   void addRuleDataListener(RuleDataListener rdl) 
      throws TooManyListenersException 
   {
      if (_rdl != null) 
         throw new TooManyListenersException();
      _rdl = rdl;
   }

   void removeRuleDataListener(RuleDataListener rdl) 
   {
      if (_rdl == rdl) 
         _rdl = null;
   }

   /**
    * Forwards rule data to the rule-data listener and does nothing when none is registered.
    */
   void onRuleData(String rbName, String ruleName, MethodSubscription sub, MicroAgentData data) 
   {
      if (_rdl != null) 
         _rdl.onRuleData(rbName, ruleName, sub, data);
   }


   public void addRBEngineListener(RBEngineListener rbel)
      throws TooManyListenersException 
   {
      // The listener is set and onInitial is called while rbstatus is held, so no add, remove or
      // alert notification can reach the new listener before its initial snapshot.
      if (rbeListener == null)
      {
         // use a synchronize block to avoid potential conflicts regarding the state of the rbengine
         synchronized (rbstatus) 
         {
            rbeListener = rbel;
            rbeListener.onInitial(getRBStatusArray(),
                                  getState());
         }
      }
      else
      {
         throw new TooManyListenersException();
      }
   }

   public void removeRBEngineListener(RBEngineListener rbel)
   {
      if (rbeListener == rbel)
         rbeListener = null;
   }

   Scheduler getScheduler()
   {
      return scheduler;
   }

   Suspender getSuspender()
   {
      return suspender;
   }

   Arbiter getArbiter()
   {
      return arbiter;
   }

   public final void addRuleBase(Rulebase rb)
         throws RBEngineException
   {
      // Replaces a rulebase when its name is already loaded. Listener order on replace is
      // onRBRemoved(update=true), onRBAdded(update=true), onRBUpdated; if start or addChild fails
      // the status is withdrawn with onRBRemoved(update=false) and the exception is rethrown.
      boolean isUpdateOperation = false;
      if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_04,"In RBEngine.addRuleBase() for "+rb.getName());
      Log.info(CNAME,MsgId.MSG_ID_05," Adding RuleBase "+rb.getName());

      // if removeRuleBase does not return null, then an existing rulebase had been found
      // and should result in a replace operation instead of a regular add rule base operation
      if(removeRuleBase(rb.getName(),RBEngine.RULE_BASE_REPLACED,true) == null)
      {
         isUpdateOperation = false;
      } else
      {
         isUpdateOperation = true;
      }

      // apply the external variables
      try
      {
         // Null when the agent config had no variables; the rulebase is then used unchanged. A
         // failure to apply is only logged, and the rulebase is still added.
         if(externalVariablesAsProperties != null)
         {
            rb.applyVariables(externalVariablesAsProperties);
         }
      } catch (Exception e)
      {
         Log.warning(CNAME,MsgId.MSG_ID_09," Failed to apply variables for "
               +rb.getName()+".");         
      }

      RuleBaseNode rbn = new RuleBaseNode(rb,this,this);
      //first put it into hashtable, clients may ask for it before it is really started 
      synchronized(rbstatus){
         // The status is published before start so clients asking during startup already find the
         // rulebase.
         rbstatus.put(rb.getName(),rbn.getRBStatus()); 
         
         // notify the listener that the rule base was just created
         if(rbeListener != null)
         {
         	rbeListener.onRBAdded(getRBStatusArray(),
                                  getState(),
                                  rbn.getRBStatus(),
                                  isUpdateOperation);
         }
      }
      

      // add the listener notification for the the update operation case
      if(isUpdateOperation)
      {
         synchronized (rbstatus) 
         {
            rbstatus.put(rb.getName(),rbn.getRBStatus());
            if(rbeListener != null)
            {
            	rbeListener.onRBUpdated(getRBStatusArray(),
                                  getState(),
                                  rbn.getRBStatus());
            }
         }
      }
	   
      try {
    	  // If start fails, the node never becomes a child; only its status entry has to be
    	  // undone.
    	  rbn.start();
      }catch (RBEngineException rbee){
    	  synchronized(rbstatus){
    		  rbstatus.remove(rb.getName());
              if (rbeListener != null)
              {
				 rbeListener.onRBRemoved(getRBStatusArray(),
						                 getState(),
						                 rbn.getRBStatus(),
						                 false);
              }
          }
          throw rbee;
      }
            
      // addChild runs under the same monitor as removeChild in removeRuleBase and
      // refreshRulebaseNodes, so the child list is never changed by two of them at once.
      synchronized (this)
      {
         try {
        	 addChild(rbn);
         }catch (RBEngineException rbee){
            rbn.removeHint("Initialization error");
            synchronized(rbstatus){
               rbstatus.remove (rb.getName());
               if (rbeListener != null)
               {
                  rbeListener.onRBRemoved(getRBStatusArray(),
                                          getState(),
                                          rbn.getRBStatus(),
                                          false);                           
               }
            }
            throw rbee;
         }
      }
      
   }

   // a trailing .hrb extension is stripped before comparing with the loaded rulebase names

   boolean isLoaded(String rbname)
   {
      int idx;

      // Strips a trailing ".hrb" before comparing, so "disk.hrb" matches a rulebase named "disk";
      // a name that is exactly ".hrb" gives idx 0 and is compared unchanged.
      if (rbname.endsWith(".hrb")){
         idx = rbname.lastIndexOf(".hrb");
         if (idx != 0)
            rbname = rbname.substring(0,idx);              
      }
      Rulebase [] allLoaded = getRuleBases ();
      for (int i = 0; i < allLoaded.length; i++) {
         if(allLoaded[i].getName().equals(rbname))  {
            return true;
         }
      }
      return false;
   }
   /**
    * Snapshot of the status values in Hashtable order; the lock is reentrant, so callers already
    * holding rbstatus can call it.
    */
   private RBStatus[] getRBStatusArray()
   {
      RBStatus[] rbsArray;
      int i = 0;

      synchronized (rbstatus)
      {
         rbsArray = new RBStatus[rbstatus.size()];
         for(Enumeration e = rbstatus.elements();e.hasMoreElements();i++) 
         {
            rbsArray[i] = (RBStatus)e.nextElement();
         }
      }
      return rbsArray;
   }

   public final Rulebase removeRuleBase(String rb)
   {
      // Removing the RuleBase statistics

      alertCountPerRulebase.remove(rb);
      return removeRuleBase(rb, RBEngine.RULE_BASE_REMOVED,false);
   }

   public final Rulebase removeRuleBase(String rb,String reason,boolean isPartOfUpdateOperation)
   {
      RuleBaseNode n;
      RBStatus removedStatus = null;
      if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_06,"In removeRuleBase() for "+rb);

      // Null from removeChild means no such child, and then neither the status table nor the
      // listener is touched.
      synchronized(this)
      {
         n = (RuleBaseNode) removeChild("RuleBase",rb,reason);         
      }
      if(n == null)
      {
         if (DEBUG) Log.debug(CNAME,MsgId.MSG_ID_07,"RuleBase "+rb+" was not found");
         return null;
      }else
      {
         Log.info(CNAME,MsgId.MSG_ID_08," Removed RuleBase "+rb);
         synchronized (this.rbstatus)
         {
            // The status entry is looked up by the removed rulebase's own name, and the listener
            // is told only if an entry was actually there.
            removedStatus = (RBStatus)rbstatus.remove(n.getRuleBase().getName());
            if((removedStatus != null) && (rbeListener != null))
            {
               rbeListener.onRBRemoved(getRBStatusArray(),
                                       getState(),
                                       removedStatus,
                                       isPartOfUpdateOperation);
            }
         }


         return n.getRuleBase();
      }
      
   }

   /**
    * Updates the external variables and refreshes every rulebase node
    * with the given reason.
    */
   synchronized void refreshRulebaseNodes (String reason) 
      throws RBEngineException 
   {
      // External variables are refreshed first so each node's refresh sees the new values; if the
      // agent config now has no variables, the previous Properties stay in place.
      updateExternalVariables();
      Vector children = getChildren();
      for(Enumeration e = children.elements(); e.hasMoreElements();) 
      {
         // The cast assumes every child of the engine is a RuleBaseNode.
         RuleBaseNode rbn = (RuleBaseNode)e.nextElement();
         rbn.refresh(reason);
      }
   }

   final void suspendRulebaseAlerts(String rbname,
                                    long time,
                                    String reason)
      throws RBEngineException
   {
      RuleBaseNode rbn = (RuleBaseNode)getChild("RuleBase",rbname);

      // An unknown rulebase name throws, while an alert id the suspender does not know is only
      // logged.
      if(rbn == null)
      {
         throw new RBEngineException("RuleBase "+rbname+" does not exist.");
      }
      long id = rbn.getAlertID();
      try
      {
         getSuspender().suspend(id,time,reason);
      }catch(RBEngineException e)
      {
         Log.warning(CNAME,MsgId.MSG_ID_08,"An error while suspending alert, AlertId "+id+" not found.");
      }
   }

   final void suspendAllRulebases(long time, String reason) 
   {

      Vector all = getChildren();
      for(int i = 0; i< all.size(); i++)
      {
         // Children that are not rulebase nodes are skipped; a failed suspension is logged and the
         // loop moves on to the next child.
         if(!(all.elementAt(i) instanceof RuleBaseNode))
         {
            // not a rulebase node
            // do nothing
         }else {
           long id = ((RuleBaseNode)all.elementAt(i)).getAlertID();
            try {
               getSuspender().suspend(id, time, reason);
            } catch (RBEngineException e) {
               Log.warning(CNAME, MsgId.MSG_ID_08, "An error while suspending alert, AlertId " + id + " not found.");
            }
         }
      }
   }

   public final Vector getCommands()
   {
      // Output is a "Rulebase:<name>" header for each rulebase with at least one command, followed
      // by its commands indented by two spaces. A command containing an External reference has
      // only external variables resolved; Internal ones are then left as is.
      Vector commandList = new Vector();
      Rulebase[] rulebases  = getRuleBases ();
      VariableDictionary extern = getExternalVariables();
      // Built with no tree node, so only Internal.Agent Name and Internal.Hawk Domain can resolve
      // here.
      VariableDictionary intern = getInternalVariables(null);

      for (int i=0; i<rulebases.length; i++){
         String[] ruleBaseCommands = rulebases[i].getCommands();

         if (ruleBaseCommands != null) {
            if (ruleBaseCommands.length > 0)
               commandList.addElement("Rulebase:"+rulebases[i].getName());
            for (int k=0; k <ruleBaseCommands.length; k++) {
               String r;

               if (ruleBaseCommands[k].indexOf(EXTERN_VAR_PATTERN) != -1)
                  r = HawkVariable.resolveVariables(ruleBaseCommands[k],extern);
               else if (ruleBaseCommands[k].indexOf(INTERN_VAR_PATTERN) != -1)
                  r = HawkVariable.resolveVariables(ruleBaseCommands[k],intern);
               else
                  r = ruleBaseCommands[k];
               commandList.addElement( "  " + r );              
            }
         }
      }

      return commandList;
   }

   public final Schedules getSchedules()
   {
      return schedulesList;
   }

   public final synchronized void setSchedules(Schedules sl)
   {
      this.schedulesList = sl;
      // The array is copied into a Vector for the scheduler; a null list clears schedulesList but
      // leaves the scheduler's schedules unchanged, unlike removeSchedules, which empties them.
      if (schedulesList != null)
      {
         Schedule [] schedules = schedulesList.getSchedules();
         Vector scheduleVector = new Vector();

         for (int i =0; i< schedules.length;i++){
            scheduleVector.addElement(schedules[i]);
         }
         getScheduler().setSchedules(scheduleVector);
      }
   }

   public final synchronized void removeSchedules()
   {
      this.schedulesList = null;
      this.getScheduler().setSchedules(new Vector());
   }

   public final synchronized Rulebase[] getRuleBases()
   {
      // Runs under the engine monitor, like addChild and removeChild, so the child list is not
      // changed while it is being copied.
      Vector childVector = getChildren();
      Rulebase[] returnArray = new Rulebase[childVector.size()];

      for(int i=0;i<returnArray.length;i++)
         returnArray[i] = ((RuleBaseNode)childVector.elementAt(i)).
            getRuleBase();
      return returnArray;
   }

   // check for rbName in the list of rulebases under the engine.

    synchronized boolean hasRuleBase(String rbname)
   {
      Vector childVector = getChildren();
      for(int i=0;i<childVector.size();i++)
      {
         Rulebase hrb = ((RuleBaseNode)childVector.elementAt(i)).
            getRuleBase();
         if(rbname.equals(hrb.getName()))
            return true;
      }
      return false;
   }

   final MicroAgentServer getMicroAgentServer()
   {
      return maServer;
   }

   final SubscriptionMultiplexer getSubscriptionMultiplexer()
   {
      return sMux;
   }

   final void sendAlertEvent(RBAlert rba,
                             RBStatus rbs,
                             boolean rbStateChanged)
   {
      if (DEBUG) Log.debug(CNAME, MsgId.MSG_ID_07,
                      "sendAlertEvent() RulebaseName=" 
                      + rbs.getName() + " AlertId=" 
                      + rba.getAlertID() + " AlertText="
                      + rba.getText());
    	
//	Increment alert count for that rulebase	  
      synchronized(alertLock)
      {
    	  // The engine state is only raised here. With engine state 1 and a rulebase changed to 3,
    	  // the engine becomes 3 and rbeStateChanged is true; a rulebase at 2 under an engine at 3
    	  // leaves it unchanged.
    	  boolean rbeStateChanged = false;

    	  // set state if rbStateChanged is true and rbState>rbe state  
    	  if(rbStateChanged && (rbs.getState() > getState()))
    	  {
    		  rbeStateChanged = true;
    		  setState(rbs.getState());
    	  }
		  
         synchronized (rbstatus)
         {
            rbstatus.put(rbs.getName(),rbs); 
            if(rbeListener != null)
            {
            	rbeListener.onAlert(getRBStatusArray(),
            	                    getState(),
                                   rbs,
                                   rba,
                                   rbStateChanged,
                                   rbeStateChanged);
            }
            if (_apl != null)
               _apl.onAlert(rbs, rba, getState(), lastState != getState());
            lastState = getState();
         }

        // Increment the Alert Count         
        alertCountPerRulebase.get(ALL_RULEBASE_STATISTIC_KEY).incrementAlertFiveSecCount();
         
        // count per rulebase, creating an aggregator for rulebase names not seen yet
        AlertCountAggregator agg = alertCountPerRulebase.get(rbs.getName());
        // An aggregator is created on the first alert of a rulebase name not seen yet, including a
        // name whose counters were dropped by removeRuleBase.
        if(agg != null) {
        	agg.incrementAlertFiveSecCount();
        } else {
        	agg = new AlertCountAggregator(12);
        	agg.incrementAlertFiveSecCount();
        	alertCountPerRulebase.put(rbs.getName(), agg);
        }
      }
      
   }

   final void sendClearEvent(RBClear rbc,
                             RBStatus rbs,
                             boolean rbStateChanged)
   {
      synchronized(alertLock)
      {
    	  int tmpState=0;
    	  boolean rbeStateChanged = false;
    	  // On a rulebase state change, the engine state becomes the highest child state, starting
    	  // from 0, so it can go down. Children at 0, 2 and 1 give 2.
    	  if (rbStateChanged) {
    		  Enumeration e = getChildren().elements(); 
    		  while(e.hasMoreElements())  {
    			  RuleBaseNode rbn = (RuleBaseNode) e.nextElement();
    			  if(rbn.getState() > tmpState ) {
    				  tmpState = rbn.getState();
    			  }
    		  }

    		  // the engine state becomes the highest rulebase state
    		  if(tmpState != getState()) {
    			  setState(tmpState);
    			  rbeStateChanged = true;
    		  }		
    	  }

         synchronized (rbstatus)
         {
            rbstatus.put(rbs.getName(),rbs);
            if(rbeListener != null)
            { 
            	rbeListener.onClear(getRBStatusArray(),
            	                    getState(),
                                    rbs,
                                    rbc,
                                    rbStateChanged,
                                    rbeStateChanged);
            }
            if (_axl != null)
               _axl.onClear(rbs, rbc);
         }
      }
      
   }

   /**
    * Retrieve the variables from the agent config, and make a Properties object of them.
    * 
    * These will be applied to the rulebases, so they should be up to date each
    * time we refresh.
    */
   private void updateExternalVariables()
   {
      // Copies the agent config's variables into a new Properties; an empty or missing table
      // returns early and keeps whatever Properties were built before, null at first.
      Hashtable ht = agentConfig.getVariables();

      if(ht == null || ht.size() == 0) return;

      externalVariablesAsProperties = new Properties();

      for(Enumeration e = ht.keys();e.hasMoreElements();)
      {
          String varname = (String)e.nextElement();
          externalVariablesAsProperties.put(varname,ht.get(varname));
      }
   }

   /**
    * get external variable dictionary built from the variables of the agent config.
    */
   private VariableDictionary getExternalVariables()
   {
      // A new dictionary is built on each call and is empty when the agent config has no
      // variables.
      if(agentConfig.getVariables() == null)
      {
         return new HashVariableDictionary(new Hashtable());
      }

      return new HashVariableDictionary(agentConfig.getVariables());
   }


   /**
    * Always has the agent name and domain; walking from tn up to the root adds Internal.Current
    * <type> for RuleBase, Rule, Test and Action nodes. An Action "email" under Rule "cpu" in
    * RuleBase "sys" yields Current Action=email, Current Rule=cpu and Current RuleBase=sys. Types
    * are compared by reference, not equals.
    */
   private VariableDictionary getInternalVariables (RBETreeNode tn) 
   {
      Hashtable iv = new Hashtable(5);
      iv.put("Internal.Agent Name", agentName);
      iv.put("Internal.Hawk Domain", agentConfig.getHawkDomain());

      for (; tn != null; tn = tn.getParent()) {
         String ntype = tn.getNodeType();
         String nname = tn.getNodeName();
         if (ntype == "RuleBase" || ntype == "Rule" 
             || ntype == "Test" || ntype == "Action") {
            iv.put("Internal.Current " + ntype, nname);            
            if (ntype == "Action")
               iv.put("Internal.ConditionTrueTime", 
                      ((ActionNode) tn).getConditionTrueTime());
         }
      }
      return new HashVariableDictionary(iv);
   }

   MethodSubscription
   resolveVariables (MethodSubscription ms, 
                     RBETreeNode tn, Hashtable localVars, PostedConditionHandler pch) 
   {
      // The subscription is resolved as a plain invocation; getting the same object back means
      // nothing changed, and the original is returned.
      MethodInvocation mi = (MethodInvocation) ms;
      MethodInvocation miResolved = resolveVariables(mi,tn,localVars,pch);

      if (mi == miResolved) {
         /*
          * if they're pointers to the same object, then no variables were
          * resolved.  
          */ 
         return ms;
      }
      
      /* 
       * Variables were resolved, so a new MethodSubscription
       * is built from the resolved invocation.
       */
      if (ms.isAsync())
         ms = new MethodSubscription(miResolved.getMethodName(), 
                                     miResolved.getArguments());
      else
         ms = new MethodSubscription(miResolved.getMethodName(), 
                                     miResolved.getArguments(),
                                     ms.getInterval());            
      return ms;
   }
   
   boolean hasVariables (MethodInvocation mi)
   {
      // True when any String argument, or the text inside an AlertMessage argument, contains "${".
      DataElement [] args = mi.getArguments();
      
      for (int i=0; i<args.length; i++) {
         Object o = args [i].getValue();
         if (o instanceof AlertMessage)
            o = ((AlertMessage) o).getMessage();
         if (o instanceof String && ((String) o).indexOf(VAR_PATTERN) != -1)
            return true;
      }
      return false;
   }


   MethodInvocation
   resolveVariables (MethodInvocation mi, RBETreeNode tn,
                     Hashtable localVars, PostedConditionHandler pch) 
   {
      // The argument array is copied and a new MethodInvocation is built, so the caller's
      // invocation is never modified. Alert messages are rebuilt with the resolved text and keep
      // their Notification or AlertLow/Medium/High class; a DataElement is replaced only when its
      // value object changed.
      if (hasVariables(mi)) {
         AlertMessage alertMessage = null;
         DataElement [] oldDe = mi.getArguments();
         DataElement [] newDe = new DataElement [oldDe.length];

         for (int i=0; i<oldDe.length; i++)
            newDe [i] = oldDe [i];

         mi = new MethodInvocation (mi.getMethodName(), newDe);

         for (int i=0; i<newDe.length; i++) {
            Object value = newDe [i].getValue();
            alertMessage = null;

            if (value instanceof AlertMessage)
               value = (alertMessage = (AlertMessage) value).getMessage();

            if (value instanceof String)
               value = resolveString((String)value, tn, localVars, pch);

            if (alertMessage != null) {

               if (alertMessage instanceof Notification)
                  value = new Notification((String)value); 
               else if (alertMessage instanceof AlertLow)
                  value = new AlertLow((String)value);
               else if (alertMessage instanceof AlertMedium)
                  value = new AlertMedium((String)value);
               else if (alertMessage instanceof AlertHigh)
                  value = new AlertHigh((String)value);
            }

            if (value != newDe [i].getValue()) {
               newDe [i] = new DataElement(newDe [i].getName(), value);
            }
         }
      }
      return mi;
   }
   
   String resolveString (String value, RBETreeNode tn,
                         Hashtable localVars, PostedConditionHandler pch)
   {
      // Stages run in order: External, Internal for tn, the local table for any remaining "${",
      // then Posted through pch. Each stage runs only if its pattern is still present, so text
      // produced by an earlier stage can be resolved by a later one. Null is returned unchanged.
      if (value == null)
         return value;

         if (getExternalVariables() != null 
             && value.indexOf(EXTERN_VAR_PATTERN) != -1)
            value = HawkVariable.resolveVariables(value, getExternalVariables());
         if (value.indexOf(INTERN_VAR_PATTERN) != -1)
            value = HawkVariable.resolveVariables(value, getInternalVariables(tn));
         if (value.indexOf(VAR_PATTERN) != -1 && localVars != null)
            value = HawkVariable.resolveVariables(value, 
                                    new HashVariableDictionary (localVars));
         if (value.indexOf(POSTED_VAR_PATTERN) !=-1)
                    value = HawkVariable.resolveVariables(value, 
                                                      new PostedVariableDictionary (pch));           
      return value;
   }

   public int getState()
   {
      return state;
   }

   private void setState(int state)
   {
      this.state = state;
   }

   Timer createJavaTimer (final RBTimer timer, 
                          final RBTimerCallback callback,
                          double interval,
                          Object closure) 
   {
      // The interval is in seconds and is used both as the first delay and as the period, e.g. 2.5
      // gives 2500 ms. Below 0.001 it truncates to 0, which Timer.schedule rejects with
      // IllegalArgumentException. The callback runs on the Timer's own thread, and the caller must
      // cancel the returned Timer.
      Timer t = new Timer(); 
      
      t.schedule(new TimerTask() {
            public void run()
            {
               callback.onTimer(timer);
            }
         }, (long) (interval * 1000), (long) (interval * 1000));
     return t;
   }
   
   
   /**
    * Ring buffer of the most recent five-second alert counts plus the counter for the current
    * period.
    */
   class AlertCountAggregator
   {
      AlertCountAggregator(int maxValues)
      {
         // A non-positive size is raised to 1 so the modulo in setNextValue never divides by zero.
         if (maxValues > 0)
            _maxValues = maxValues;
         else
            _maxValues = 1;
         _values = new int [_maxValues];
      }
    
      int getMaxValues()
      {
         return _maxValues;
      }
      
      /**
       * Zeroes the slots but leaves _head as it is, so sumValues keeps walking from the same
       * position.
       */
      void clear()
      {
         for (int i=0; i<_values.length; i++)
            _values [i] = 0;
      }
      
      void setNextValue(int value)
      {
         // The first call moves _head from -1 to 0; once the buffer is full, each call overwrites
         // the oldest slot.
         _head++;
         _head %= _maxValues;
         _values [_head] = value;
      }
      
      int sumValues(int numValues)
      {
         // Before any setNextValue the sum is 0. Unwritten slots hold 0, so asking for more slots
         // than have been filled adds nothing.
         if (_head == -1)
            return 0;
         if (numValues > _maxValues)
            numValues = _maxValues;

         int sum = 0;
         int head = _head;

         // Walks backwards from the newest slot and wraps; with 12 slots and _head 1, sumValues(3)
         // adds slots 1, 0 and 11.
         while (numValues-- > 0) {
            sum += _values [head--];
            if (head == -1)
               head = _values.length - 1;
         }
         return sum;
      }

      int getAlertFiveSecCount()
      {
         return this.alertFiveSecCount;
      }
      
      void resetAlertFiveSecCount()
      {
         this.alertFiveSecCount = 0;
      }

      void incrementAlertFiveSecCount()
      {
         this.alertFiveSecCount++;
      }
      
      private int [] _values;
      private int _maxValues;
      private int _head = -1;
      /**
       * Incremented by sendAlertEvent under alertLock and read and reset by the statistics thread.
       */
      private int alertFiveSecCount = 0;
   }
   
   
}
