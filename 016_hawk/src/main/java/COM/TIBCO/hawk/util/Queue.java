/*
 * Synchronized FIFO of objects kept as a singly linked list from first to last. enqueue appends at
 * last, and dequeue takes from first and returns null when the list is empty. Consumers can block
 * in waitForElement, which enqueue wakes when the list goes from empty to non-empty. Every public
 * method except elements locks the queue itself.
 */
package COM.TIBCO.hawk.util;

import java.util.Enumeration;

/**
 * Internal class for queue implementation
 */
public class Queue
{
   public static boolean DEBUG = false;

   class Element
   {
      Element next = null;
      Object data  = null;

      Element(Object data)
      {
         this.data = data;
      }
   }

   Element first = null;
   Element last  = null;

   int count = 0;

   public synchronized void enqueue(Object data)
   {
      if (first == null)
      {
         first = new Element(data);
         last  = first;
         // Only the empty to non-empty transition notifies, and notifyAll wakes every waiter.
         notifyAll();
      }
      else
      {
         last.next = new Element(data);
         last = last.next;
      }
      count++;
   }

   public synchronized Object dequeue()
   {
      if (first == null)
         return null;

      Object data = first.data;

      // With one element left, last.next is null, so last becomes null together with first.
      if (last == first)
         last = last.next;

      first = first.next;
      count--;
      return data;
   }

   public synchronized boolean isEmpty()
   {
      if (first == null)
         return true;

      return false;
   }

   /**
    * Waits at most once, and only if the queue is empty on entry; an interrupt ends the wait
    * silently, so the queue can still be empty on return and dequeue may give null.
    */
   public synchronized void waitForElement()
   {
      if (first == null)
      {
         try
         {
            wait();
         }
         catch (InterruptedException e) { }
      }
   }

   /**
    * The same single wait, bounded by timeout milliseconds; per Object.wait, a timeout of zero
    * waits with no limit.
    */
   public synchronized void waitForElement(long timeout)
   {
      if (first == null)
      {
         try
         {
            wait(timeout);
         }
         catch (InterruptedException e) { }
      }
   }

   /**
    * Purge all elements in the queue
    */
   public synchronized void purgeAllElements()
   {
      first = null;
      last = first;
   }


   /**
    * Returns an enumeration over the elements of the queue
    */
   public Enumeration elements()
   {
      return new QueueEnumerator();
   }

   /**
    * Inner enumeration class for queue iteration
    */
   class QueueEnumerator implements Enumeration
   {
      Element current;


      QueueEnumerator()
      {
         current = first;
      }

      public boolean hasMoreElements()
      {
         if (current == null)
            return false;
         else
            return true;
      }

      public Object nextElement()
      {
         if (current == null)
            return null;
         else
         {
            Object toReturn = current.data;
            current = current.next;
            return toReturn;
         }
      }
   }
}
