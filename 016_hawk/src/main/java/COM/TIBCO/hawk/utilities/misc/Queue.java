package COM.TIBCO.hawk.utilities.misc;

import java.util.Hashtable;

/**
 * A Queue object supports FIFO and FILO with size-limits.
 *
 * <p>WARNING:
 *  For efficiency reason, there is no range checking when an external 
 *  program tries to modify a queue entry. Therefore, extreme care
 *  should be given when you do modification through getList() method.</p>
 *
 */
public final class Queue
{
    public final static int FIFO = 0;
    public final static int FILO = 1;

    /**
     * Maps Long indexes from mTop to mBottom to the entries. Both pointers are -1 only while the
     * queue is empty.
     */
    private Hashtable mQueue;
    private int mDiscipline = FIFO;
    private long mTop = -1;        /* pointer to the head of queue */
    private long mBottom = -1;     /* pointer to the bottom of queue */
    /**
     * A limit of zero or less is stored as Integer.MAX_VALUE, which means no limit.
     */
    private int mMaxKeep = 0;      /* max num of entries kept in a queue */

    /**
     * Class constructor.
     */
    public Queue ( int size )
    {
        // This calls the void method Queue below, which does all initialization; it is a method
        // call, not constructor chaining.
        Queue ( size, FIFO, Integer.MAX_VALUE );
    }

    /**
     * Class constructor.
     */
    public Queue ( int size, int discipline )
    {
        Queue ( size, discipline, Integer.MAX_VALUE );
    }

    /**
     * Class constructor.
     */
    public Queue ( int size, int discipline, int maxKeep )
    {
        Queue ( size, discipline, maxKeep );
    }

    /**
     * Internal construction method.
     */
    public void Queue ( int size, int discipline, int maxKeep )
    {
        mQueue = new Hashtable(size);
        mDiscipline = discipline;

        if ( maxKeep <= 0 )
            mMaxKeep = Integer.MAX_VALUE;
        else
            mMaxKeep = maxKeep;
    }

    /**
     * Add an object to Queue.
     */
    public void enqueue ( Object obj )
    {
        if ( obj == null )
            throw new IllegalArgumentException ( 
                "Null object can not be enqueued." ); 

        /* do nothing if trying to add an entry to a full FILO */
        if ( mDiscipline == FILO && mQueue.size() >= mMaxKeep )
            return;

        synchronized(this) {
            mQueue.put ( new Long(++mBottom), obj );
            // Indexes restart at 0 only after the queue drains, because emptying resets mBottom to
            // -1 and the first entry then sets mTop.
            if ( mTop == -1 ) mTop = 0;
        }

        // Under FIFO an overflow drops the oldest entry. With maxKeep 2, adding a, b, c leaves b
        // and c at indexes 1 and 2.
        if ( mQueue.size() > mMaxKeep ) dequeue();
    }


    /**
     * pop out the object on top of Queue.
     */
    synchronized public Object dequeue ()
    {
        Long   idx;
        Object result;

        // FIFO takes from mTop (oldest) and FILO from mBottom (newest). Emptying either way resets
        // both pointers to -1.
        if ( mDiscipline == FIFO ) {
            if ( mTop == -1 ) return null;   /* queue is empty */
            idx    = new Long(mTop);
            result = mQueue.remove(idx);
            mTop++;
            if ( mTop > mBottom )
                mTop = mBottom = -1;
        } else { /* FILO */
            if ( mBottom == -1 ) return null;   /* queue is empty */
            idx    = new Long(mBottom);
            result = mQueue.remove(idx);
            mBottom--;
            if ( mTop > mBottom )
                mTop = mBottom = -1;
        }

        return result;
    }

    /**
     * return length of the queue.
     */
    public int length ()
    {
        return mQueue.size();
    }

    /**
     * return the contents of the queue.
     * @return an array of objects stored in the queue.
     */
    synchronized public Object[] getList ()
    {
        long  i;
        Long  idx;
        int   j, length;
        Object[] result;

        length = mQueue.size ();
        // An empty queue yields null, not an empty array.
        if ( length <= 0 ) return null;
        result = new Object[length];
        j = 0;

        synchronized(this) {
            // FIFO lists newest first (bottom to top); FILO lists oldest first (top to bottom).
            if ( mDiscipline == FIFO ) {
                /* i points to the bottom of queue */
                for ( i = mBottom; i >= mTop; )
                {
                    idx = new Long(i--);
                    result [j++] = mQueue.get(idx);
                }
            } else { /* FILO */
                /* i points to the top of queue */
                for ( i = mTop; i <= mBottom; )
                {
                    idx = new Long(i++);
                    result [j++] = mQueue.get(idx);
                }
            }
        }

        return result;
    }


    /**
     * set MaxKeep and remove queue entries accordingly if needed.
     */
    public void setMaxKeep ( int maxKeep )
    {
        // Shrinking the limit drops entries through dequeue: the oldest under FIFO, the newest
        // under FILO.
        if (maxKeep > 0)
            mMaxKeep = maxKeep;
        else
            mMaxKeep = Integer.MAX_VALUE;

        while (mQueue.size() > mMaxKeep) dequeue();
    }
}
