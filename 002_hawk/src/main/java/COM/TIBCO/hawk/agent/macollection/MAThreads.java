/*
 * Schedules periodic MAWork jobs onto a pool of reusable daemon worker threads. The constructor
 * starts a main thread that wakes about once a second and runs processJobs, which drops invalid
 * jobs and hands each idle, due job to a free Worker or a new one. It then runs processWorkerList
 * with the count of valid jobs to stop surplus idle workers. Workers form a singly linked list,
 * newest first, each parking on its own monitor until setTask wakes it.
 */
package COM.TIBCO.hawk.agent.macollection;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Vector;

public class MAThreads implements Runnable {
    public static String CNAME = MAThreads.class.getName();

    /**
     * New workers are pushed on the front and purging unlinks only entries after the head, so the
     * head is never stopped.
     */
    private Worker _workerList = null;
    private Vector _jobs = new Vector(20);
    private Vector _purgeJobs = new Vector();
    private Thread _thread;
    
    private int _num_workers_created = 0;
    private int _MA_WORKER_RATIO  = 10;
    private int _MIN_THREAD_COUNT = 10;
    private long _maxThreadLimit = AgentArgs.maxThreadLimit;

    /**
     * Set by the Worker constructor when its thread fails to start and cleared when one starts.
     */
    private boolean _fatal_error = false;
    private boolean _warningLogged = false;
    
    public static boolean DEBUG = false;

    MAThreads() {
        _thread = new Thread(this, "MAThreads main thread");
        _thread.setDaemon(true);
        _thread.start();
    }
    
    public void run() {
        int jobs;
        
        while(true) {
            try { Thread.sleep(1000); } catch (InterruptedException ie) {};
            jobs = processJobs();
            processWorkerList(jobs);     
        }
    }

    /**
     * The first scan keeps workers until more than totalJobs/_MA_WORKER_RATIO idle ones are seen;
     * for example, 35 jobs gives 3, so it stops at the fourth idle worker. A later idle worker is
     * stopped only once the running idle count exceeds _MIN_THREAD_COUNT and it has been idle over
     * 120000 ms.
     */
    void processWorkerList(int totalJobs) {
        Worker w;
        int idleCount    = 0;
        int workingCount = 0;
        int purgeCount   = 0;
        long now = System.currentTimeMillis();

        for(w = _workerList; w != null; w = w.next) {
            if(w.working)
                workingCount++;
            else
                idleCount++;

            if(idleCount > (totalJobs / _MA_WORKER_RATIO))
                break;
        }

        if(w != null) {
            while(w.next != null) {
                if(! w.next.working) {
                    idleCount++;
                    if(idleCount > _MIN_THREAD_COUNT
                       && (now - w.next.last_stop) > 120000) { // 2 minutes
                        purgeCount++;
                        w.next.stop();
                        // w stays put after unlinking, so the new w.next is examined on the next
                        // turn.
                        w.next = w.next.next;
                    } else 
                        w = w.next;
                } else {
                    workingCount++;
                    w = w.next;
                }
            }
        }

        if(DEBUG) {
           Log.debug(CNAME, MsgId.MSG_ID_01, " Workers: working:" + workingCount
                    + " idle:" + idleCount
                    + " purged:" + purgeCount
                    + " remaining total:" + (idleCount + workingCount - purgeCount)
                    + " total created:" + _num_workers_created);
        }
    }
    
    /**
     * Returns the number of valid jobs. newThreads counts only thread-start attempts, so reusing
     * an idle worker does not use up the limit of 10 per pass; due jobs beyond it wait for a later
     * pass.
     */
    int processJobs() { 
        int allJobs = 0, invalidJobs = 0, validMaCount = 0;
        int runningJobs = 0, idleJobs = 0,
            servicedJobs = 0, purgedJobs = 0;
        int newThreads = 0;     // max number of threads allocated per second
        
        long now = System.currentTimeMillis();
        
        synchronized(_jobs) {
            allJobs = _jobs.size();
           
            for(int i=0; i<_jobs.size(); i++) {
                MAWork ma = (MAWork)_jobs.elementAt(i);

                if(! ma.isValid()) {
                    invalidJobs++;
                    _purgeJobs.addElement(ma);
                } else {
                    validMaCount++;
                    if(ma.isRunning()) {
                        runningJobs++;
                    } else {
                        idleJobs++;
                        if(ma.requiresService() &&
                           (now - ma.getLastServicedTime()) > ma.getServiceInterval()
                           && newThreads < 10)
                        {
                            // Stamped before assignment, so a job that assignWorker skips still
                            // waits a full interval before its next try.
                            ma.setLastServicedTime(now);
                            if(assignWorker(ma))
                                newThreads++;
                            servicedJobs++;
                        }
                    }
                }
            }
            //now delete invalid jobs
            purgedJobs = _purgeJobs.size();
            for(int i=0; i<_purgeJobs.size(); i++)
                _jobs.removeElement(_purgeJobs.elementAt(i));
            _purgeJobs.removeAllElements();
        }

        if(DEBUG) {
           Log.debug(CNAME, MsgId.MSG_ID_02, " Jobs: total:" + allJobs
                  + " invalid:" + invalidJobs
                  + " purged:" + purgedJobs
                  + " valid:" + validMaCount        // in use, not purged
                  + " running:" + runningJobs       // running
                  + " idle:" + idleJobs             // not running MAs in use by Hawk
                  + " serviced:" + servicedJobs     // requiring service during period
                 );
        }

        return validMaCount;
    }

    /**
     * The last-serviced time is backdated by a random offset in [0, s), so with s = 10000 and an
     * offset of 3000 the job first becomes due just over 7000 ms after being added.
     */
    void addJob(MAWork ma) {
        long now = System.currentTimeMillis();
        long s = ma.getServiceInterval();
        long offset = (long)(Math.random() * s);

        ma.setLastServicedTime(now - offset);
        _jobs.addElement(ma);
    }

    /**
     * Returns false when an idle worker took the job or creation was skipped, and true when a new
     * thread was attempted.
     */
    boolean assignWorker(MAWork ma) {
        for(Worker w = _workerList; w != null; w = w.next) {
            if(! w.working) {
                w.setTask(ma);
                return false;
            }
        }

        if((Thread.activeCount() - 20) >= _maxThreadLimit && !_warningLogged) {
            Log.warning(CNAME, MsgId.MSG_ID_03, "Maximum Thread Limit reached. " +
                               "Increase system resources and restart the Hawk Agent.");
            _warningLogged = true;
        }

        if(_fatal_error && (Thread.activeCount() + 10) < _maxThreadLimit) {
            // wait some time before another thread creation
            return false;
        }

        // The worker is linked into the list only if its thread started.
        Worker newWorker = new Worker(ma);
        
        // _fatal_error here reflects the constructor just run, so a worker whose thread failed to
        // start is dropped.
        if(!_fatal_error) {
            _num_workers_created++;
            newWorker.next = _workerList;
            _workerList = newWorker;
        }

        // returning true will signify that a thread creation was attempted
        return true;
    }
    
    class Worker implements Runnable {
        long last_start;
        long last_stop;
        boolean working;
        Worker next;
        
        private Thread _t;
        private MAWork _ma;

        /**
         * working and the job's running flag are set before start, so neither is picked again; on
         * failure both are cleared.
         */
        Worker(MAWork ma) {
           try {
              _ma = ma;
              _t = new Thread(this, "MAThreads.Worker");
              _t.setDaemon(true);
              last_start = System.currentTimeMillis();
              working = true;
              _ma.setRunning(true);
              _t.start();
              _fatal_error = false;
           } catch(Throwable t) {
              working = false;
              _ma.setRunning(false);
              _fatal_error = true;
              Log.error(CNAME, MsgId.MSG_ID_04, "Fatal error, unable to create a new thread. " +
                      "Increase system resources and restart the Hawk Agent.\n" + t.getMessage());
           }
        }
    
        /**
         * Shares the worker's monitor with the wait in run, so notifyAll wakes the parked thread
         * to run the new job.
         */
        synchronized void setTask(MAWork ma) {
            if(working)
                throw new IllegalStateException(
                    "Worker assigned new task while working");

            working = true;
            _ma = ma;
            _ma.setRunning(true);
            last_start = System.currentTimeMillis();
            notifyAll();
        }
        
        /**
         * Clearing _t makes the run loop condition fail, and the interrupt ends a pending wait.
         */
        void stop() {
            Thread tmp = _t;
            _t = null;
            tmp.interrupt();
        }
    
        /**
         * Loops while this thread is still the worker's current thread, marking itself idle and
         * waiting after each job.
         */
        public void run() {
            Thread myThread = Thread.currentThread();
            while(myThread == _t) {
                _ma.work();
                last_stop = System.currentTimeMillis();
                try {
                    synchronized(this) {
                        working = false;
                        _ma.setRunning(false);
                        wait();
                    }
                } catch(InterruptedException e) {}
            }
        }
    }
}
