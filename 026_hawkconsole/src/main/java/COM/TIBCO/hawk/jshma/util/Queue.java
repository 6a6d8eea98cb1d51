package COM.TIBCO.hawk.jshma.util;

/**
 * A first-in first-out queue of work items; dequeue returns null when it is empty. Hands on to
 * the utilities queue.
 */
public class Queue
{
    private COM.TIBCO.hawk.utilities.misc.Queue mQueue;

    public Queue(int size)
    {
        mQueue = new COM.TIBCO.hawk.utilities.misc.Queue(size);
    }

    public void enqueue(Object o)
    {
        mQueue.enqueue(o);
    }

    /**
     * Null means the queue held nothing; callers must check before using the item.
     */
    public Object dequeue()
    {
        return mQueue.dequeue();
    }
}
