/*
 * Tracks named schedules and tells registered Schedulable nodes when each schedule moves in or out
 * of its active time. setSchedules replaces the loaded schedules, storing each one twice, once
 * plain and once negated under a "!"-prefixed name, and then re-evaluates. register attaches a
 * node to a ScheduleState in activeSchedules and at once calls inSchedule or outOfSchedule on it.
 * deregister only nulls the node's entry, and the next evaluateSchedules pass unlinks it. A daemon
 * thread started in the constructor runs evaluateSchedules just after each minute boundary;
 * register, deregister, setSchedules and evaluateSchedules all synchronize on the Scheduler.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class Scheduler implements Runnable {
     
    public static String CNAME=Scheduler.class.getName();
    public static boolean DEBUG=false;

    /**
     * Maps each plain and "!"-prefixed name to its VirtualSchedule; setSchedules swaps in a whole
     * new table rather than editing this one.
     */
    private Hashtable loadedSchedules=new Hashtable();
    /**
     * Maps a schedule name to its ScheduleState from the first register call until an evaluation
     * pass finds its node list empty.
     */
    private Hashtable activeSchedules=new Hashtable();
    private Thread thread;    
    
    /**
     * Holds the last notified in/out state and the loaded flag for one name, plus a singly linked
     * list of registered nodes.
     */
    class ScheduleState {
	String name;
	boolean in_schedule;
	boolean loaded;
	ScheduledNodeList node;

	/**
	 * An unknown name defaults to in schedule, so nodes registered against a schedule that is not
	 * loaded run as if it were always active.
	 */
	ScheduleState(String name) {
	    this.name=name;
	    VirtualSchedule vs=(VirtualSchedule)loadedSchedules.get(name);
	    if (vs==null) {
		// This schedule is not loaded yet, use default val
		in_schedule=true;
		loaded=false;
	    } else {
		loaded=true;
		in_schedule=vs.inSchedule(new Date());
	    }
	}

	/**
	 * Counts every list entry, including deregistered ones whose node is null and not yet purged.
	 */
	int nodeCount() {
	    int count=0;
	    ScheduledNodeList sn=node;
	    while (sn!=null) {
		count++;
		sn=sn.next;
	    }
	    return count;
	}

	public String toString() {
	    StringBuffer sb=new StringBuffer(name+"["+
						  "in_schedule:"+in_schedule+
						  " loaded:"+loaded+
						  		 " nodes:"+nodeCount()+
						  		 " nodeList-->");
	    if (node==null) {
		 sb.append(" NULL ");
	     }  else {
		 sb.append(node.toString());
	    }
	    sb.append("]");
	    return sb.toString();
	}
	
    }

   

  
    
    /**
     * Runs setSchedules with an empty Vector before starting the thread, so the first evaluation
     * sees an empty loaded table. The thread is a daemon and does not keep the JVM alive.
     */
    Scheduler() {
	Vector actual_sched=new Vector();
	setSchedules(actual_sched);
	thread=new Thread(this,"RBEngine Scheduler Thread");
	thread.setDaemon(true); 
	thread.start();
    }

    public synchronized void setSchedules(Vector schedules) {
	loadedSchedules=new Hashtable();
	Enumeration e=schedules.elements();
	while (e.hasMoreElements()) {
	    Schedule s=(Schedule)e.nextElement();
	    // The plain and negated copies share one Schedule; for example, registering against
	    // "!night" gives the opposite state of "night".
	    VirtualSchedule v=new VirtualSchedule(s, false);
			VirtualSchedule not_v=new VirtualSchedule(s, true);
	    loadedSchedules.put(v.getName(),v);
			loadedSchedules.put(not_v.getName(), not_v);
	}
	// Re-evaluates at once, so nodes react to schedules that were added or dropped without waiting
	// for the next minute tick.
	evaluateSchedules();
    }

    synchronized String loadedSchedulesString() {
	StringBuffer sb=new StringBuffer("Loaded schedules: ");
	int size=loadedSchedules.size();
	if (size==0) {
	    sb.append("NONE");
	} else {
	    sb.append(size+" - ");
	    Enumeration e=loadedSchedules.keys();
	    while (e.hasMoreElements()) {
		sb.append(e.nextElement()+" ");
	    }
	}
	return sb.toString();
    }

    synchronized String activeSchedulesString() {
	 StringBuffer sb=new StringBuffer("Active schedules: ");
	 int size=activeSchedules.size();
	 if (size==0) {
	     sb.append("NONE");
	 } else {
	     sb.append(size+" - ");
	     Enumeration e=activeSchedules.elements();
	     while (e.hasMoreElements()) {
		 	ScheduleState ss=(ScheduleState)e.nextElement();
		 	sb.append(ss.toString());
	     }
	 }
	 return sb.toString();
   }

    /**
     * Null or empty arguments throw RBEngineException before any state changes. A duplicate
     * registration is logged and still appended, so the node gets one entry per call.
     */
    synchronized void register(Schedulable node_reg, String scheduleName) throws RBEngineException {
	if (scheduleName==null) throw new RBEngineException("Scheduler.register() - scheduleName is null");
	if (node_reg==null) throw new RBEngineException("Scheduler.register() - node is null");
	if (scheduleName.equals("")) throw new RBEngineException("Scheduler.register() - scheduleName is empty string.");
	ScheduleState ss=(ScheduleState)activeSchedules.get(scheduleName);
	if (ss==null) {
	    ss=new ScheduleState(scheduleName);
	    activeSchedules.put(scheduleName,ss);
	}
	
	// Register node with schedulestate
	if (ss.node!=null) {
	    // Check whether it's already there
	    ScheduledNodeList node=ss.node;
	    // Walks to the tail, checking each entry for the same node, and appends the new entry
	    // there.
	    while (true) {
		if (node.node!=null && node.node.equals(node_reg)) {
		    Log.error(CNAME,MsgId.MSG_ID_01,"Scheduler registering node "+node_reg+" with schedule "+scheduleName+" node already registered.");
		}
		if (node.next!=null) {
		    node=node.next;
		    continue;
		}
		node.next=new ScheduledNodeList(node_reg, null);
		break;
	    }
	} else {
	    ss.node=new ScheduledNodeList(node_reg, null);
	}
	// if this schedule has not been loaded yet, log it.
	if (ss.loaded==false) {
	    Log.warning(CNAME,MsgId.MSG_ID_02,"Schedule "+ss.name+" is not loaded.");
	}
	// Sends the new node the schedule's current state straight away. If inSchedule fails, the
	// entry is nulled through deregister, and the next evaluation purges it.
	if (ss.in_schedule) {
	    // notify inSchedule and propagate exceptions.
	    try {
		node_reg.inSchedule();
	    } catch (RBEngineException rbee) {
		// revert back to original state.
		deregister(node_reg, scheduleName);
		throw rbee;
	    }
	} else {
	    node_reg.outOfSchedule(); // OK if this throws, we just let the exception propagate to caller.
	}
    }

    /**
     * Leaves the list structure unchanged and only clears the first matching entry, so concurrent
     * list walks in evaluateSchedules stay valid. Bad arguments or an unknown schedule are only
     * logged.
     */
    synchronized void deregister(Schedulable node_reg, String scheduleName) {
	if (scheduleName==null || node_reg==null || scheduleName.equals("")) {
	    Log.error(CNAME,MsgId.MSG_ID_03,"Invalid arguments for Scheduler.deregister(), node:"+node_reg+", scheduleName:"+scheduleName);
	    return;
	}
	ScheduleState ss=(ScheduleState)activeSchedules.get(scheduleName);
	if (ss==null) {
	    Log.error(CNAME,MsgId.MSG_ID_04,"Scheduler deregistering node "+node_reg+". Schedule "+scheduleName+" not in active list.");
	    return;
	}
	// Find the node and dereference the underlying runtime node
	ScheduledNodeList snl=ss.node;
	while (snl!=null) {
	    if (snl.node!=null && snl.node.equals(node_reg)) {
		snl.node=null;
		break;
	    }
	    snl=snl.next;
	}
	// snl is null only when the loop ran past the tail without a match.
	if (snl==null) {
	    Log.error(CNAME,MsgId.MSG_ID_05,"Scheduler deregistering node "+node_reg+" with schedule "+scheduleName+", node not found.");
	}	

    }
    

    /**
     * nodeString is captured at construction so toString still names the node after deregistration
     * nulls the node field.
     */
    class ScheduledNodeList {
	Schedulable node;
	String nodeString;
	ScheduledNodeList next;

	ScheduledNodeList(Schedulable node,ScheduledNodeList next) {
	    this.node=node;
	    this.nodeString=node.toString();
	    this.next=next;
	}
	public String toString() {
	    return "node:"+nodeString+" referenced:"+(node!=null)+" next-->"+(next==null ? null : next.toString());
	}
    }



    /**
     * Wraps a Schedule and, when negated, reports the inverse state under a "!"-prefixed name.
     */
    class VirtualSchedule {
	Schedule s;
	boolean negated;	

	VirtualSchedule(Schedule sched, boolean neg) {
	    s=sched;
	    negated=neg;
	}

	String getName() {
	    return negated ? "!"+s.getName() : s.getName();
	}
	boolean inSchedule(Date d) {
	    return negated ? !s.inSchedule(d) : s.inSchedule(d);
	}

	public String toString() {
	    return "VirtualSchedule "+getName()+" encapsulating Schedule "+s.toString();
	} 
    }



    /**
     * For each ScheduleState, compares the stored loaded and in-schedule flags with
     * loadedSchedules and the current time, notifies nodes on a change, then purges nulled entries
     * and drops states left with no nodes.
     */
    private synchronized void evaluateSchedules() {
	Date now=new Date();
	Vector removeList=null;
	if (DEBUG) {
	    Log.debug(CNAME,MsgId.MSG_ID_06,"START - Scheduler evaluating active schedules. "+loadedSchedulesString()+" "+activeSchedulesString());
	}

	// Iterates over a snapshot, so states added by reentrant register calls from node callbacks
	// are not visited until the next pass.
	Vector activeScheduleVector=new Vector(activeSchedules.size());
	Enumeration e=activeSchedules.elements();
	while (e.hasMoreElements()) {
	    activeScheduleVector.addElement(e.nextElement());
	}
	e=activeScheduleVector.elements();
	while (e.hasMoreElements()) {
	    ScheduleState ss=(ScheduleState)e.nextElement();
	    VirtualSchedule vs=(VirtualSchedule)loadedSchedules.get(ss.name);
	    if (vs==null) {
		// Schedule not in list of loaded schedules
		if (ss.loaded) {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_07,"Schedule "+ss.name+" is no longer loaded, it was previously loaded."+
				  " Notifying all outOfSchedule nodes with inSchedule().");
		    }
		    Log.warning(CNAME,MsgId.MSG_ID_08,"Schedule "+ss.name+" is no longer loaded.");
		    if (!ss.in_schedule) {
			for (ScheduledNodeList sn=ss.node; sn!=null; sn=sn.next) {
			    Schedulable snode=sn.node;
			    if (snode!=null) {
				try {
				    snode.inSchedule();
				} catch (RBEngineException rbee) {
				    Log.error(CNAME,MsgId.MSG_ID_09,"In Scheduler.evaluateSchedules() - node "+
					      snode+" threw exception "+rbee+" in response to inSchedule() call."+
					      " Deregistering node from scheduler.");
				    // can't recover - deregister this node. Throwing exception would kill the scheduler thread.
				    sn.node=null; 
				}
			    }
			}
		    }
		    ss.loaded=false;
		    ss.in_schedule=true;
		} else {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_10,"Schedule "+ss.name+" is still not loaded");
		    }
		}
	    } else {
		// Schedule in list of loaded schedules
		if (!ss.loaded) {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_11,"Schedule "+ss.name+" is now loaded, it was previously not loaded");
		    }
		    Log.info(CNAME,MsgId.MSG_ID_12,"Schedule "+ss.name+" is now loaded.");
		    ss.loaded=true;
		} else {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_13,"Schedule "+ss.name+" is still loaded");
		    }
		}
		// For example, if "night" is active now, the "!night" VirtualSchedule returns false; when
		// ss.in_schedule was true, every live node gets outOfSchedule and the flag becomes false.
		boolean in=vs.inSchedule(now);
		if (in!=ss.in_schedule) {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_14,"Schedule "+ss.name+" changed state to:"+in+" notifying registered nodes.");
		    }		
		    for (ScheduledNodeList sn=ss.node; sn!=null; sn=sn.next) {
			Schedulable snode=sn.node;
			if (snode!=null) {
			    if (in) {
				try {
				    snode.inSchedule();
				} catch (RBEngineException rbee) {
				    Log.error(CNAME,MsgId.MSG_ID_15,"In Scheduler.evaluateSchedules() - node "+
					      snode+" threw exception "+rbee+" in response to inSchedule() call."+
					      " Deregistering node from scheduler.");
				    // can't recover - deregister this node. Throwing exception would kill the scheduler thread.
				    sn.node=null; 
				}
			    } else {
				snode.outOfSchedule();
			    }
			}
		    }
		    // The stored state is updated only after every node has been notified, so the next
		    // pass compares against the state the nodes were last told.
		    ss.in_schedule=in;
		} else {
		    if (DEBUG) {
			Log.debug(CNAME,MsgId.MSG_ID_16,"Schedule "+ss.name+" state is still "+in);
		    }
		}
	    }

	    // Purge deregistered nodes from this schedulestate node list
	    if (DEBUG) {
		Log.debug(CNAME,MsgId.MSG_ID_17,"Purging "+ss.name+" of deregistered nodes.");
	    }
	    // Strips dead entries from the head first, leaving ss.node either null or a live node,
	    // which the inner loop below relies on.
	    while (ss.node!=null && ss.node.node==null) {
		if (DEBUG) {
		    Log.debug(CNAME,MsgId.MSG_ID_18,ss.name+" found deregistered node:"+ss.node.nodeString);
		}
		ss.node=ss.node.next; // Purge first element
	    }
	    if (ss.node!=null) { 
		ScheduledNodeList snl=ss.node; // ss.node can't be NULL or inner-while will NullPointerException
		// The cursor advances only past live entries. For example, in A -> dead -> dead -> B, both
		// dead entries are unlinked while snl stays on A, leaving A -> B.
		while (snl.next!=null) {
		    if (snl.next.node==null) {
			if (DEBUG) {
			    Log.debug(CNAME,MsgId.MSG_ID_19,ss.name+" found deregistered node:"+snl.next.nodeString);
			}
			snl.next=snl.next.next;
		    } else {
			snl=snl.next;
		    }
		}
	    } else {
		// This schedule has no nodes, remove the schedule state.
		if (removeList==null) {
		    removeList=new Vector(); // lazy implementation - only allocate as needed.
		}
		removeList.addElement(ss.name);
		if (DEBUG) {
		    Log.debug(CNAME,MsgId.MSG_ID_20,"Schedule "+ss.name+" has no more registered nodes, marked for removal.");
		}
	    }
	}
	// A later register for a removed name builds a fresh ScheduleState, which re-reads the loaded
	// state and current time.
	if (removeList!=null) {
	    // Remove empty schedules from active list
	    Enumeration e2=removeList.elements();
	    while (e2.hasMoreElements()) {
		activeSchedules.remove((String)(e2.nextElement()));
	    }
	    removeList=null;
	}
	if (DEBUG) {
	    Log.debug(CNAME,MsgId.MSG_ID_21,"END - Schedule evaluation. "+activeSchedulesString());
	}
    }



    
    /**
     * Loops forever and never returns.
     */
    public void run() {
	long oneMin=60*1000;
	for (;;) {
	    evaluateSchedules();
	    long now=System.currentTimeMillis();
	    // Example: at now = 10:00:45.300 the next mark is 10:01:00.000, so sleeptime is 14700 +
	    // 2000 = 16700 ms. Rounding gives (16700 + 500) / 1000 * 1000 = 17000 ms, a wake-up at
	    // 10:01:02.300.
	    long nextOneMinMark=(now/oneMin+1)*oneMin;
	    long sleeptime=(nextOneMinMark-now)+2000; // add 2 seconds
	    if (DEBUG) {
		Log.debug(CNAME,MsgId.MSG_ID_22,"Scheduler sleeping for "+(sleeptime/60000)+" minutes, "+(sleeptime%60000)+" millisec at time "+new Date(now).toString());
	    }	    
	    try {
		// round sleeptime to the nearest second.
		sleeptime=((sleeptime+500)/1000)*1000;
		Thread.sleep(sleeptime);
	    } catch (InterruptedException ie) {
		// An interrupt is only logged, and the loop goes on to evaluate again early.
		Log.error(CNAME,MsgId.MSG_ID_23,"InterruptedException in Scheduler sleep "+ie);
	    }
	}
    }
}
