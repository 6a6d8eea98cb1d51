/*
 * Exposes an argument-free info method that reports four publisher event counters: current event
 * queue size, events queued, events processed and alerts processed. getReturns declares the four
 * integer values, and onInvoke reads them from the Publisher given to the constructor and returns
 * them in the same order. When no Publisher is held, the counters are reported as zero rather than
 * left out.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

final class methodGetStatistics extends AmiMethod
   {
      // Definitions for the method
      private	static final	String	sNameMethod		= "getEventStatistics";
      
      // Definitions for the properties
      private	static final	String	sNameEventQueueSize	= "Event Queue Size";
      private	static final	String	sNameEventsQueued	= "Events Queued";
      private	static final	String	sNameEventsProcessed	= "Events Processed";      
      private	static final	String	sNameAlertsProcessed	= "Alerts Processed";      

      //
      // Description for the method
      //
      private	static final	String	sHelpMethod		= "This method returns statistics related to monitored Hawk events.";

      //
      // Description for the properties
      //
      private	static final	String	sHelpEventQueueSize	= "The current size of Hawk event queue.";
      private	static final	String	sHelpEventsQueued= "The count of Hawk events queued.";
      private	static final	String	sHelpEventsProcessed	= "The count of Hawk events processed.";
      private	static final	String	sHelpAlertsProcessed	= "The count of Hawk alerts processed.";
		
      /**
       * Set once by the constructor; when it is null, onInvoke still answers, with all four
       * counters at zero.
       */
      private	Publisher		mPublisher	= null;
		
      //
      // public AmiParameterList getArguments
      //
      public	AmiParameterList getArguments()
         {
            // Returning null declares that the method takes no arguments, and onInvoke never reads
            // inParms.
            return null;
         };

      
      //
      // public methodGetStatistics
      //
      public methodGetStatistics(Publisher inPublisher, 
                                 int timeout)
         {
            // Unlike methodGetActiveAlerts, no index name is passed to the superclass here.
            super(sNameMethod, sHelpMethod, AmiConstants.METHOD_TYPE_INFO, timeout);
            mPublisher = inPublisher;
         };
   
      //
      // public getReturns
      //
      public	AmiParameterList getReturns()
         {
            AmiParameterList	theReturns	= new AmiParameterList();
            
            // Passing 0 as the value selects the int-valued constructor, so each declared return
            // carries an int.
            theReturns.addElement(new AmiParameter(sNameEventQueueSize, 
                                                   sHelpEventQueueSize, 0));
            
            theReturns.addElement(new AmiParameter(sNameEventsQueued, 
                                                   sHelpEventsQueued, 0));
            
            theReturns.addElement(new AmiParameter(sNameEventsProcessed, 
                                                   sHelpEventsProcessed, 0));

            theReturns.addElement(new AmiParameter(sNameAlertsProcessed,
                                                   sHelpAlertsProcessed, 0));

            return theReturns;
         };

      
      //
      // public onInvoke
      //
      // This method returns statistics related to
      // monitored Hawk events.
      //
      public	AmiParameterList onInvoke(AmiParameterList inParms)
         throws AmiException
         {
            AmiParameterList	theValues	= null;

            try
               {
                  // These zero defaults are what the caller sees when no publisher is set.
                  int EventQueueSize = 0;
                  int EventsQueued = 0;
                  int EventsProcessed = 0;
                  int AlertsProcessed = 0;
                  
                  if (mPublisher != null)
                     {
                        // The four counters are fetched in separate calls, in the same order they
                        // are later appended to the result.
                        EventQueueSize   = mPublisher.getEventQueueSize();
                        EventsQueued = mPublisher.getEventsQueued();
                        EventsProcessed  = mPublisher.getEventsProcessed();
                        AlertsProcessed  = mPublisher.getAlertsProcessed();
                     }
                  
                  // The list is always built, so a successful call never returns null, unlike
                  // methodGetActiveAlerts.
                  theValues = new AmiParameterList();
                  
                  theValues.addElement(new AmiParameter(sNameEventQueueSize,
                                                        EventQueueSize));
                  
                  theValues.addElement(new AmiParameter(sNameEventsQueued,
                                                        EventsQueued));

                  theValues.addElement(new AmiParameter(sNameEventsProcessed,
                                                        EventsProcessed));

                  theValues.addElement(new AmiParameter(sNameAlertsProcessed,
                                                        AlertsProcessed));

                  return theValues;
	
               } catch (Exception caughtException)
                  {
                     // Any exception from the publisher getters is rethrown as AmiException 5003
                     // carrying only the original message.
                     throw new AmiException(5003, caughtException.getMessage());
                  }
         };

   };
