/*
 * Runs one background thread, started by the constructor, that every 10 seconds re-sends a refresh
 * request for each registered subscription and checks one heartbeat listener per subject prefix.
 * register groups subscriptions by prefix under a shared heartbeat entry, and cancel or the run
 * loop removes them; an empty entry is dropped, together with its heartbeat listener, on the next
 * pass. A prefix whose heartbeat stays silent across two checks at least a minute apart has all
 * its subscriptions destroyed and terminated. register, cancel, shutdown and each pass of the loop
 * all lock this object, so they never overlap.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps subscriptions alive by periodically re-sending refresh requests, and
 * terminates them once their data source stops sending heartbeats.
 */
public class RacSubManager implements Runnable {

   public static final boolean DEBUG = false;

   /**
    * Sleep between passes; it is also subtracted from the refresh period below.
    */
   private long _loopInterval = 10 * 1000;
   /**
    * Works out to 110 s: a subscription is refreshed once its last send is older than this, so
    * with 10 s passes each refresh goes out about 110 to 120 s after the previous one.
    */
   private long _refExp = 120 * 1000 - _loopInterval;
   /**
    * Minimum gap between two heartbeat checks of one prefix.
    */
   private long _subExp = 60 * 1000;
   /**
    * Maps each subject prefix to its RasHbSubEntry.
    */
   private Hashtable _rasSubs = new Hashtable();
   private Thread thread;
   /**
    * Volatile so the loop thread sees shutdown(); the loop only exits after its current sleep
    * ends.
    */
   private volatile boolean _shutdown = false;

   public RacSubManager() {
      thread = new Thread(this, "RacSubManager");
      thread.start();
   }

   public synchronized void register(TibrvTransport transport,
                                     String sendSubject,
                                     TibrvListener listener,
                                     SubscriptionHandler handler,
                                     Subscription sub,
                                     long id,
                                     String subPrefix)
      throws TibrvException {

      // The heartbeat entry is created on first use, on the new listener's queue and transport;
      // later registrations with the same prefix reuse it.
      RasHbSubEntry rhse = (RasHbSubEntry)_rasSubs.get(subPrefix);
      if (rhse == null) {
         rhse = new RasHbSubEntry(subPrefix, listener.getQueue(), listener.getTransport());
         _rasSubs.put(subPrefix, rhse);
      }

      // The entry starts with refreshTime 0, so the next pass sends its first refresh; a second
      // register with the same id replaces the earlier entry in the table.
      RacSubEntry e = new RacSubEntry(transport, sendSubject, listener, handler, sub);
      rhse.subs.put(new Long(id), e);
   }

   /**
    * Destroys only the subscription's own listener and leaves an emptied heartbeat entry for the
    * run loop to clean up; an unknown prefix or id is ignored.
    */
   public synchronized void cancel(long id, String subPrefix) {
      RasHbSubEntry rhse = (RasHbSubEntry)_rasSubs.get(subPrefix);
      if (rhse != null) {
         RacSubEntry e = (RacSubEntry)rhse.subs.remove(new Long(id));
         if (e != null) {
            e.l.destroy();
         }
      }
   }
   
   /**
    * Notifies each handler with a termination exception, then empties the table and flags the loop
    * to stop.
    */
   public synchronized void shutdown() {
      for (Enumeration e = _rasSubs.elements(); e.hasMoreElements(); ) {
         RasHbSubEntry rhse = (RasHbSubEntry)e.nextElement();
         for (Enumeration e2 = rhse.subs.elements(); e2.hasMoreElements(); ) {
            RacSubEntry rse = (RacSubEntry)e2.nextElement();
            rse.h.onTermination(rse.sub, new MicroAgentException("Console shutting down."));
         }
      }
      _rasSubs.clear();
      
      _shutdown = true;
   }

   public void run() {
      long lastRefreshCheck = 0;
      long lastHbCheck = 0;
      long now = 0;
      Vector cannedRasList = new Vector();

      while (!_shutdown) {
         
         // InterruptedException is swallowed, so an interrupt only shortens the current wait.
         try { Thread.sleep(_loopInterval); }
         catch (InterruptedException ie) { ; }

         now = System.currentTimeMillis();
         long refCutoff = now - _refExp;
         long subCutoff = now - _subExp;

         synchronized(this) {
            // Prefixes with no subscriptions are collected here and removed only after the scan,
            // not while the table is being enumerated.
            for (Enumeration e = _rasSubs.keys(); e.hasMoreElements(); ) {
               String subPrefix = (String)e.nextElement();
               RasHbSubEntry rhse = (RasHbSubEntry)_rasSubs.get(subPrefix);
               if (rhse.subs.size() == 0) {
                  cannedRasList.addElement(subPrefix);
                  continue;
               }
   
               // Expiry takes two stages: the first due check sets expired and stamps the time,
               // and any heartbeat message clears the flag. If the flag is still set at the next
               // check, every subscription is ended. Example: a check at t=0 sets the flag; with
               // 10 s passes the next check falls near t=70 s, and no heartbeat in between ends
               // the prefix.
               if (rhse.lastExpiredCheckTime < subCutoff) {
                  if (rhse.expired) {
                     for (Enumeration e2 = rhse.subs.elements(); e2.hasMoreElements(); ) {
                        RacSubEntry rse = (RacSubEntry)e2.nextElement();
                        rse.l.destroy();
                        rse.h.onTermination(rse.sub, new MicroAgentException("Data source expired"));
                     }
                     rhse.subs.clear();
                  } else {
                     rhse.expired = true;
                     rhse.lastExpiredCheckTime = now;
                  }
               }

               // Runs after the expiry step, when subs may already be empty, so terminated
               // subscriptions are not refreshed.
               for (Enumeration e3 = rhse.subs.keys(); e3.hasMoreElements(); ) {
                  Long subId = (Long)e3.nextElement();
                  RacSubEntry rse = (RacSubEntry)rhse.subs.get(subId);
                  if (rse.refreshTime < refCutoff) {
                     // A failed send leaves refreshTime unchanged, so the refresh is retried on
                     // the next pass.
                     try { rse.refresh(); } 
                     catch (TibrvException rve) {rve.printStackTrace(); }
                  }
               }
            }
            for (int i = 0; i < cannedRasList.size(); i++) {
               RasHbSubEntry rhse = (RasHbSubEntry)_rasSubs.remove(cannedRasList.elementAt(i));
               if (rhse != null)
                  rhse.listener.destroy();
            }
            cannedRasList.removeAllElements();
         }
      }
   }

   class RacSubEntry {
      long refreshTime = 0;
      TibrvTransport t;
      TibrvListener l;
      SubscriptionHandler h;
      Subscription sub;
      TibrvMsg msg;

      RacSubEntry(TibrvTransport transport, String sendSubject,
         TibrvListener listener, SubscriptionHandler handler, Subscription sub)
         throws TibrvException {
         this.t = transport;
         this.l = listener;
         this.h = handler;
         this.sub = sub;
         // The message is built once and resent unchanged: TYPE refresh plus the listener's own
         // subject, addressed to sendSubject.
         msg = new TibrvMsg();
         msg.add("TYPE", "refresh");
         msg.add("subject", this.l.getSubject());
         msg.setSendSubject(sendSubject);
      }
      
      void refresh() throws TibrvException {
         t.send(msg);
         // Stamped only after the send succeeds.
         refreshTime = System.currentTimeMillis();
      }
   }
   
   class RasHbSubEntry {
      
      boolean expired = false;
      String subPrefix;
      Hashtable subs = new Hashtable();
      TibrvListener listener;
      long lastExpiredCheckTime = 0;
      
      RasHbSubEntry(String subPrefix, TibrvQueue q, TibrvTransport transport) throws TibrvException {
         this.subPrefix = subPrefix;
         listener = listener;
         // Listens on every subject under the prefix; any message counts as a heartbeat and clears
         // the expired flag.
         listener = new TibrvListener(q,
                                      new TibrvMsgCallback() {
                                         public void onMsg(TibrvListener listener, TibrvMsg msg) {
                                            expired = false;
                                         }
                                      },
                                      transport,
                                      subPrefix + ".*",
                                      null);
      }
   }

}
