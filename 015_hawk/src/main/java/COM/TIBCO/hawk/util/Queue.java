package COM.TIBCO.hawk.util;

import java.util.Enumeration;

/**
 * This class provides simple Object queue functionality. It supports
 * enqueuing and dequeuing objects and allows waiting for
 * objects to be enqueued as well as iterating over the objects in the Queue.
 */
public class Queue {

    public static boolean DEBUG = false;

    /**
     * Inner class for wrapping an object in the Queue
     */
    class Element {
        Element next = null;
        Object data = null;

        Element(Object data) {
	    this.data = data;
	}
    }

    Element first = null;
    Element last = null;
    int count = 0;

    /**
     * Enqueues an Object into the Queue
     * @param data the Object to be enqueued
     */
    public synchronized void enqueue(Object data) {
	if (first == null)
	{
	    first = new Element(data);
	    last = first;
	    // Notifies only on the empty to non-empty change and wakes every waiter; appends to a
	    // non-empty queue wake no one.
	    notifyAll(); // notify any threads waiting for an object to be enqueued
	}
	else
	{
	    last.next = new Element(data);
	    last = last.next;
	}
	count++;
    }

    /**
     * Dequeues an object from the Queue
     * @return the object or null if Queue is empty
     */
    public synchronized Object dequeue() {
	if (first == null)
	{
	    return null;
	}
	Object data = first.data;

	// With one element, last.next is null, so last and first both become null.
	if (last == first)
	    last = last.next;

	first = first.next;
	count--;

	return data;
    }

    /**
     * Whether the Queue is empty
     */
    public synchronized boolean isEmpty() {
	if (first == null)
	    return true;
	else
	    return false;
    }

    /**
     * Convenience routine to wait for an object to be added to the Queue.
     */
    public synchronized void waitForElement() {
	// Checks once and returns after any wakeup, interrupt included, so callers must test isEmpty()
	// again.
	if (first == null) {
	    try {
		wait();
	    } catch (InterruptedException ie){}
	}
    }

    /**
     * Convenience routine to wait for an object to be added to the Queue.
     * @param timeoutPeriod wait time in milliseconds
     */

    public synchronized void waitForElement(long timeoutPeriod) {
	if (first == null) {
	    try {
		// Under Object.wait, a timeout of 0 waits with no limit; returning does not mean an
		// element arrived.
		wait(timeoutPeriod);
	    } catch (InterruptedException ie){}
	}
    }

    /**
     * Purges all elements from the Queue
     */
    public synchronized void purgeAllElements() {
        first = null;
	last = first;
    }

    /**
     *  Returns an Enumeration of the Queue elements. Note that the validity of the Enumeration
     *  is not guaranteed if modifications to the queue are done.
     *  @return An Enumeration for the Queue elements
     */
    public Enumeration elements() {
        // Not synchronized: the enumerator walks the live links, so concurrent enqueue or dequeue
        // changes what it sees.
        return new QueueEnumerator();
    }

    /**
     * Inner class for implementing enumeration for Queue
     */
    class QueueEnumerator implements Enumeration {

        Element current;

        QueueEnumerator() {
	    current = first;
	}

        /**
	 * Whether there are more elements in the list
	 */
        public boolean hasMoreElements() {
	    if (current == null)
	      return false;
	    else
	      return true;
	}

	/**
         * Get next element in the list.
         * User should call this method only after testing for more elements,
         * it returns null if list is empty.
         * @return returns the next element or null
         */
        public Object nextElement() {
	    if (current == null)
	      return null;

	    Object toReturn = current.data;
	    current = current.next;
	    return toReturn;
	}
    }
}
