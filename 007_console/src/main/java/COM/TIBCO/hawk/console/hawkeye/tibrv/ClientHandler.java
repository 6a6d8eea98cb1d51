/*
 * Waits for one MicroAgent reply and hands the outcome to a blocked caller through a shared
 * one-element array: the reply message, a TibrvException, or a TimedOutException is stored in slot
 * 0 and the array's monitor is notified. A reply made of the single string field "refresh" instead
 * restarts a 10-second timer on the given queue, and onTimer reports a timeout if nothing arrives.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.util.tibrv.TimedOutException;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTimer;
import com.tibco.tibrv.TibrvTimerCallback;

// This class listens for a response from a MicroAgent.
class ClientHandler implements TibrvMsgCallback, TibrvTimerCallback {

   final static boolean DEBUG = false;
   TibrvTimer _timer = null;
   /**
    * The caller waits on this array's monitor; slot 0 receives the result.
    */
   Object [] _shuttle;
   TibrvQueue _tq;
   

   ClientHandler (Object [] shuttle, TibrvQueue queue) {
      _tq = queue;
      _shuttle = shuttle;
   }


   public void onMsg (TibrvListener l, TibrvMsg msg) {

      TibrvMsgField f = null;

      try {
         // Only single-field messages can be a refresh.
         if (msg.getNumFields() == 1) {
            f = msg.getFieldByIndex(0);
         }
      } catch (TibrvException te) {}
      
      if( f != null && f.data instanceof String && f.data.equals("refresh") ) {
         try{
            startTimer(10);
            return;
         }catch(TibrvException te) {
            synchronized (_shuttle) {
               _shuttle[0] = te;
               _shuttle.notify();
               return;               
            }     
         }
      }
      
      // Destroying the pending timer stops it from posting a timeout after the real reply.
      if( _timer != null ){
         _timer.destroy();
         this._timer = null;
      }
      
      synchronized (_shuttle) {
         _shuttle[0] = msg; // this is a reply
         _shuttle.notify(); // notify client
      }
   }

   public void onTimer(TibrvTimer t) {
       t.destroy();
       _timer = null;
       synchronized (_shuttle) {
          _shuttle[0] = new TimedOutException();
          _shuttle.notify();            
       }
   }
   
   
   
   
   /**
    * Replaces any running timer; the timeout is in seconds, and zero or negative values fall back
    * to 10 seconds.
    */
   void startTimer(int timeout) throws TibrvException{
      if( _timer instanceof TibrvTimer){
         _timer.destroy();
      }
      
      if(timeout > 0){
         _timer = new TibrvTimer(_tq, this , timeout, null);
      } else {
         _timer = new TibrvTimer(_tq, this , 10.0, null);         
      }
         
   }
}
