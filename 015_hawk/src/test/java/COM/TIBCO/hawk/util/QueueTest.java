/*
 * Starts two consumers blocked in waitForElement on an empty Queue, enqueues two items inside one
 * synchronized block, and expects each consumer to finish within five seconds.
 */
package COM.TIBCO.hawk.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Consumers waiting on an empty Queue.
 */
public class QueueTest {

    @Test
    public void twoItemsEnqueuedAtOnceWakeBothWaitingConsumers() throws Exception {
        final Queue q = new Queue();
        Thread[] consumers = new Thread[2];
        for (int i = 0; i < consumers.length; i++) {
            consumers[i] = new Thread(() -> q.waitForElement());
            consumers[i].setDaemon(true);
            consumers[i].start();
        }
        // Waits until both threads are WAITING, so the enqueues surely happen after both have
        // blocked.
        for (Thread t : consumers)
            while (t.getState() != Thread.State.WAITING)
                Thread.sleep(10);
        // Holding the queue's monitor across both enqueues means no consumer can run between them.
        synchronized (q) {
            q.enqueue("a");
            q.enqueue("b");
        }
        for (Thread t : consumers) {
            t.join(5000);
            assertFalse("a consumer still waits with an element queued", t.isAlive());
        }
    }
}
