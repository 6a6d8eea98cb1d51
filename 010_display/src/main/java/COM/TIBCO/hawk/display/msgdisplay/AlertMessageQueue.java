/*
 * Hands alerts and clears from producer threads to the Swing event thread in arrival order through
 * a singly linked FIFO. Producers call enqueue; once started, the queue's own thread waits while
 * the queue is empty, dequeues one element and posts it with SwingUtilities.invokeLater to
 * MessageDisplayHandler. An element with cleared set carries clear data and goes to
 * dispatchClearReceived; otherwise its AlertDisplayData goes to dispatchMsgReceived. Every access
 * to the list goes through synchronized methods.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.AgentIdentifier;
import COM.TIBCO.hawk.display.RuleBaseID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import javax.swing.SwingUtilities;

/**
 * Simple queue that has the ability for another thread to wait for the first element
 * of the queue
 */
final class AlertMessageQueue extends Thread {
    static final String CNAME = AlertMessageQueue.class.getName();

    public static boolean DEBUG = false;
    public static int ALERT = 1;
    public static int CLEAR = 2;

	/**
	 * One queued item; the constructor that built it decides whether it is an alert or a clear.
	 */
	private class AlertMsgElement {
		AlertMsgElement next = null;
		AlertDisplayData alert = null;
		AgentIdentifier id = null;

		//Clear data
		Long alertID = null;
		String reason = null;
		RuleBaseID rID = null;
		boolean cleared = false;
		AlertMsgElement(AgentIdentifier id, AlertDisplayData alert) {
			this.id = id;
			this.alert = alert;
		}

		AlertMsgElement(AgentIdentifier id, Long alertID, String reason, RuleBaseID rid) {
			this.id = id;
			this.alertID = alertID;
			this.reason = reason;
			this.rID = rid;
			cleared = true;
		}

		public String toString() {
			return "AlertMsgElement["+id+"]";
		}	
	}

	AlertMsgElement first = null;
	AlertMsgElement last = null;

	int count = 0;

	MessageDisplayHandler _messageDisplayHandler;

	public AlertMessageQueue(MessageDisplayHandler messageDisplayHandler) {
		super("AlertMessageQueueDispatcher");
		_messageDisplayHandler = messageDisplayHandler;
	}

	public void enqueue(AgentIdentifier id, AlertDisplayData alert) {
		enqueue(new AlertMsgElement(id,alert));
	}	

	public void enqueue(AgentIdentifier id, Long alertID, String reason, RuleBaseID rid) {
		enqueue(new AlertMsgElement(id,alertID,reason,rid));
	}	

	/**
	 * Notifies only on the step from empty to non-empty, because the dispatcher waits only while
	 * first is null.
	 */
	synchronized void enqueue(AlertMsgElement msgElement) {
		if (first == null) {
			first = msgElement;
			last = first;
			notifyAll();
		} else {
			last.next = msgElement;
			last = last.next;
		}
		count++;
		
  		if (DEBUG)
			Log.debug(CNAME,MsgId.MSG_ID_01,"Added message " + msgElement.toString()+" to Alert Queue");		
	}

	synchronized AlertMsgElement dequeue() {
		if (first == null)
			return null;

		AlertMsgElement msgElement = first;
		// With a single element, last.next is null, so both ends become null and the queue is
		// empty again.
		if (last == first)
			last = last.next;
		first = first.next;

		count--;	

		if (DEBUG)
			Log.debug(CNAME,MsgId.MSG_ID_02,"Removed message from " + msgElement.toString()+" from Alert Queue");

		return msgElement;
	}	

	public void run() {
		// Never exits; with one consumer, an element seen by isEmpty or waitForMessage is still
		// present when dequeue runs.
		while (true) {
			if (isEmpty())
				waitForMessage();
			dispatch(dequeue());
		}			
	}	
		
	private void dispatch(AlertMsgElement msg) {
		if (DEBUG)
			Log.info(CNAME,MsgId.MSG_ID_03,"Dispatching "+msg.toString()+" to Alert Queue");		

		// invokeLater runs posted tasks in order, so the handler receives messages in queue order.
		final AlertMsgElement msgIL = msg;

		Runnable updateTable = new Runnable() {
   			public void run() {
				if (!msgIL.cleared)
					_messageDisplayHandler.dispatchMsgReceived(msgIL.id, msgIL.alert);
				else
					_messageDisplayHandler.dispatchClearReceived(msgIL.id, msgIL.alertID, msgIL.reason, msgIL.rID);
   			}
   		};
   	
		SwingUtilities.invokeLater(updateTable);
	}	
	
	synchronized boolean isEmpty() {
		if (first == null)
			return true;
		return false;
	}	

	synchronized void waitForMessage() {
		if (first == null) {
		   	try {
		   		wait();
		   	} catch (InterruptedException ie) {}
		}
	}

	synchronized void waitForMessage(long timeout) {
		if (first == null) {
		   	try {
		   		wait(timeout);
		   	} catch (InterruptedException ie) {}
		}
	}

	/**
	 * Drops every pending element by unlinking both ends of the list.
	 */
	synchronized void purgeAllMessages() {
		first = null;
		last = first;
	}	
}
