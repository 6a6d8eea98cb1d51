/*
 * Exposes an info-type management method that reports the publisher's currently active alerts,
 * filtered by alert type, agent host name and agent DNS name. getArguments and getReturns describe
 * the call's inputs and outputs to the AMI framework. onInvoke reads the three arguments by
 * position, turns "ALL" or empty name filters into wildcards, and asks the Publisher for matching
 * alerts. addAlertReturns then turns each alert into eleven named values and appends them to one
 * shared result list, so the list holds every alert's values one after another. The Publisher
 * reference given to the constructor is the only instance state, and without it the call returns
 * null.
 */
package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

final class methodGetActiveAlerts extends AmiMethod
{
   // Definitions for arguments
   private	static final	String		sStringType	= "";
   private	static final	String 		sALL		= "ALL";
   private	static final	String 		sOK		= "OK";
   private	static final	String 		sINFORMATION	= "INFORMATION";
   private	static final	String 		sALERTLOW	= "ALERT LOW";
   private	static final	String 		sALERTMEDIUM	= "ALERT MEDIUM";
   private	static final	String 		sALERTHIGH	= "ALERT HIGH";
   private	static final	String 		sAGENTDEAD	= "AGENT DEAD";
   private	static final	String 		sUNAVAILABLE	= "<unavailable>";
   /**
    * These four strings are set as the legal choices of the Alert Type argument, and onInvoke maps
    * each one to a numeric category.
    */
   private	static final	String[] 		sLegalChoices	= { sALL, sALERTHIGH, sALERTMEDIUM, sALERTLOW };
   /**
    * ALL is the single entry offered through setValueChoices for the host name and DNS name
    * arguments.
    */
   private	static final	String[] 		sValueChoices	= { sALL };

   // Definitions for the method
   private	static final	String	sNameMethod	= "getActiveAlerts";
   private	static final	String	sNameIndex	= "Index";
   private	static final	String	sNameHostName	= "Host Name";
   private	static final	String	sNameDNSName	= "Host DNS Name";
   private	static final	String	sNameHostIP	= "Host IP";
   private	static final	String	sNameHostState	= "Host State";
   private	static final	String	sNameStartTime	= "Start Time";
   private	static final	String	sNameAlertID	= "Alert ID";
   private	static final	String	sNameAlertText	= "Alert Text";
   private	static final	String	sNameRulebase	= "Rulebase";
   private	static final	String	sNameAlertType  = "Alert Type";
   private	static final	String	sNameTimeCreated	= "Time Created";
		
   // Description for the method
   private	static final	String	sHelpMethod		= "This method returns the active alerts for the "
   + "specified alert type, agent host name, and agent host DNS name. Select "
   + "ALL to get alerts for all types, all host names, and/or all host DNS "
   + "names, respectively.";
   private	static final	String	sHelpIndex		= "This is an identifier for the alert which is unique across all Hawk agents. It is the cancatenation of the originating Hawk agent's host name and DNS name along with the alert ID. The alert ID alone is not unique across all Hawk agents.";
		
   // Descriptions for the arguments
   private	static final	String	sHelpParmHostName	= "This parameter specifies the host name of "
   + "the Hawk agent for which active alerts are to be returned. Select "
   + "ALL to retrieve active alerts for all Hawk agents regardless of host name.";
   private	static final	String	sHelpParmDNSName	= "This parameter specifies the host DNS name of "
   + "the Hawk agent(s) for which active alerts are to be returned. Select "
   + "ALL to retrieve active alerts for all Hawk agents regardless of host DNS name.";
   private	static final	String	sHelpParmAlertType	= "This parameter indicates which type of Hawk alerts are to be "
   + "retrieved. Only active alerts of the specified type will be returned. "
   + " Select ALL to retrieve all active alerts regardless of type.";

   // Description for the returns
   private	static final	String	sHelpHostName		= "This is the host name of the "
   + "Hawk agent where this alert originated.";
   private	static final	String	sHelpDNSName		= "This is the host DNS name for the "
   + "Hawk agent where this alert originated.";
   private	static final	String	sHelpHostIP		= "This is the IP address of the "
   + "Hawk agent where this alert originated.";
   private	static final	String	sHelpHostState		= "This is the highest alert state currently pending for the "
   + "Hawk agent where this alert originated. The alert states are AGENT DEAD, "
   + "ALERT HIGH, ALERT MEDIUM, ALERT LOW, and OK.";
   private	static final	String	sHelpStartTime		= "This is the time the Hawk agent "
   + "where this alert originated was started.";
   private	static final	String	sHelpLastHeartbeat	= "This is the time the last heartbeat "
   + "was received from the Hawk agent where this alert originated.";
   private	static final	String	sHelpAlertID		= "This is the alert ID assigned by the "
   + "originating Hawk agent. This ID is unique among alerts issued by the "
   + "same Hawk agent (See the Index return value for further information).";
   private	static final	String	sHelpAlertText		= "This is the text describing the alert.";
   private	static final	String	sHelpRulebase		= "This is the name of the "
   + "rulebase which generated this alert.";
   private	static final	String	sHelpAlertType		= "This is the type of the alert. "
   + "The alert types are ALERT HIGH, ALERT MEDIUM, and ALERT LOW.";
   private	static final	String	sHelpTimeCreated	= "This is the time the alert was generated.";
   private	static final	String	sHelpTimeReceived	= "This is the time the Hawk event "
   + "publisher received notification of this alert.";

   /**
    * Set once by the constructor and read by onInvoke and addAlertReturns; when it is null,
    * onInvoke returns null and addAlertReturns appends nothing.
    */
   private	Publisher		mPublisher	= null;
   /**
    * One formatter shared by every instance, giving a short date with a long time in the default
    * locale; it formats both the agent start time and the alert creation time.
    */
   private	static final	DateFormat	sDateFormat = 
   DateFormat.getDateTimeInstance(
                                  DateFormat.SHORT, DateFormat.LONG);

   //
   // public methodGetActiveAlerts
   //
   public methodGetActiveAlerts(Publisher inPublisher, int timeout)
   {
      // "Index" is passed to the superclass as an extra argument after name, help, type and
      // timeout; it is also the name of the per-alert key built in addAlertReturns.
      super(sNameMethod, sHelpMethod, AmiConstants.METHOD_TYPE_INFO, timeout, sNameIndex);
      mPublisher = inPublisher;
   };

   //
   // public getArguments
   //
   public	AmiParameterList getArguments()
   {
      AmiParameterList	theArgs		= new AmiParameterList();
      AmiParameter		theArg		= null;

      // Alert Type must be added first, host name second and DNS name third, because onInvoke
      // reads the values by position 0, 1 and 2.
      theArg = new AmiParameter(sNameAlertType, sHelpParmAlertType, sStringType);
      // Alert type uses setLegalChoices, while the two name arguments below use setValueChoices
      // instead.
      theArg.setLegalChoices(sLegalChoices);
      theArgs.addElement(theArg);

      theArg = new AmiParameter(sNameHostName, sHelpParmHostName, sStringType);
      theArg.setValueChoices(sValueChoices);
      theArgs.addElement(theArg);
		
      theArg = new AmiParameter(sNameDNSName, sHelpParmDNSName, sStringType);
      theArg.setValueChoices(sValueChoices);
      theArgs.addElement(theArg);

      return theArgs;
   };

   //
   // public getReturns
   //
   public	AmiParameterList getReturns()
   {
      // Declares the eleven values each alert contributes; addAlertReturns appends these same
      // eleven names for every alert, starting with Index.
      AmiParameterList	theReturns	= new AmiParameterList();

      theReturns.addElement(new AmiParameter(sNameHostName, sHelpHostName, sStringType));
      theReturns.addElement(new AmiParameter(sNameAlertType, sHelpAlertType, sStringType));
      theReturns.addElement(new AmiParameter(sNameAlertID, sHelpAlertID, sStringType));
      theReturns.addElement(new AmiParameter(sNameAlertText, sHelpAlertText, sStringType));
      theReturns.addElement(new AmiParameter(sNameRulebase, sHelpRulebase, sStringType));
      theReturns.addElement(new AmiParameter(sNameTimeCreated, sHelpTimeCreated, sStringType));
      theReturns.addElement(new AmiParameter(sNameHostIP, sHelpHostIP, sStringType));
      theReturns.addElement(new AmiParameter(sNameHostState, sHelpHostState, sStringType));
      theReturns.addElement(new AmiParameter(sNameDNSName, sHelpDNSName, sStringType));
      theReturns.addElement(new AmiParameter(sNameStartTime, sHelpStartTime, sStringType));
      theReturns.addElement(new AmiParameter(sNameIndex, sHelpIndex, sStringType));

      return theReturns;
   };


   //
   // public onInvoke
   //
   // This method returns the active alerts for the specified
   // alert type, agent host name, and agent host DNS name.
   // Select ALL to get alerts for all types, all host names,
   // and/or all host DNS names, respectively.
   //
   public AmiParameterList onInvoke(AmiParameterList inParms) throws 
   AmiException
   {
      // Stays null when there is no publisher or no matching alert, so the caller gets null rather
      // than an empty list.
      AmiParameterList	theValues	= null;

      try
         {
            if (mPublisher != null)
               {
                  PublisherAlert nextAlert = null;
                  // The casts assume each argument value is a String; a wrong type or a missing
                  // argument throws and is reported as AmiException 5003 below.
                  String	theCategory		  = (String)(((AmiParameter)inParms.elementAt(0)).getValue());
                  String	theHostName		  = (String)(((AmiParameter)inParms.elementAt(1)).getValue());
                  String    theDNSName		  = (String)(((AmiParameter)inParms.elementAt(2)).getValue());
                  // Exact, case-sensitive match: ALERT HIGH becomes 4, ALERT MEDIUM 3, ALERT LOW
                  // 2, and ALL or any other text becomes -1, which is the category passed when ALL
                  // is chosen.
                  int		theIntCategory	  = theCategory.equals(sALL) ? -1 :
                     theCategory.equals(sALERTHIGH) ? 4 :
                     theCategory.equals(sALERTMEDIUM) ? 3 :
                     theCategory.equals(sALERTLOW) ? 2 :
                     -1;

                  // An empty host name or ALL in any letter case becomes null before the lookup,
                  // so "all", "ALL" and "" all reach mPublisher.alerts as null.
                  if (theHostName.length() == 0)
                     {
                        theHostName = null;
                     }
                  else if (theHostName.equalsIgnoreCase(sALL))
                     {
                        theHostName = null;
                     }
                     
                  // Same rule for the DNS name, so the two name filters can be wildcarded
                  // independently of each other.
                  if (theDNSName.length() == 0)
                     {
                        theDNSName = null;
                     }
                  else if (theDNSName.equalsIgnoreCase(sALL))
                     {
                        theDNSName = null;
                     }

                  // Host name, DNS name and numeric category go to the publisher, whose
                  // enumeration elements are cast to PublisherAlert below.
                  Enumeration theAlertEnumeration = mPublisher.alerts(theHostName, theDNSName,  theIntCategory);

                  // If the enumeration runs out during iteration, the NoSuchElementException ends
                  // the loop quietly and the alerts gathered so far are returned.
                  try
                     {
                        // The list is created only once at least one alert exists, which keeps the
                        // null result for an empty match.
                        if (theAlertEnumeration.hasMoreElements())
                           {
                              theValues = new AmiParameterList();
                           }

                        while (theAlertEnumeration.hasMoreElements())
                           {
                              // An element that is not a PublisherAlert throws ClassCastException,
                              // which the outer catch turns into AmiException 5003.
                              nextAlert = (PublisherAlert)theAlertEnumeration.nextElement();

                              // Appends this alert's eleven values to the same list, so each
                              // alert's values directly follow those of the previous alert.
                              addAlertReturns(theValues, nextAlert);
                           }
                     } catch(NoSuchElementException caughtException)
                        {
                        }
               }
	
            return theValues;
	
         } catch (Exception caughtException)
            {
               // Any failure, including a null argument value or a cast error, is rethrown as
               // AmiException code 5003 carrying only the original message.
               throw new AmiException(5003, 
                                      caughtException.getMessage());
            }
   };


   /**
    * Turns one alert into eleven name/value pairs appended to inList, which must be non-null
    * whenever the publisher is set; nothing is appended when there is no publisher.
    */
   private void addAlertReturns(AmiParameterList inList, PublisherAlert inAlert)
   {
      if (mPublisher != null)
         {
            String theHostName	= null;
            String theHostIP		= null;
            String theDNSName		= null;
            String theHostState	= null;
            String theStartTime	= null;
            String theLastHBTime	= null;

            // Host and DNS names come from the alert's agent ID, while IP address, rulebase engine
            // state and start time come from its agent instance.
            theHostName	= inAlert.mAgentID.getName();
            theHostIP		= inAlert.mAgentInstance.getIPAddress();
            theDNSName		= inAlert.mAgentID.getDns();

            int agentState = inAlert.mAgentInstance.getRuleBaseEngineState();
            // Engine state 1 maps to OK, 2 to ALERT LOW, 3 to ALERT MEDIUM, 4 to ALERT HIGH and
            // 100 to AGENT DEAD; any other value is reported as OK.
            theHostState	=	(agentState == 1)			? sOK				:
               (agentState == 2)	? sALERTLOW		:
               (agentState == 3)? sALERTMEDIUM	:
               (agentState == 4)	? sALERTHIGH		:
               (agentState == 100)		? sAGENTDEAD	:
               sOK;

            // The start time is treated as milliseconds since the epoch, as java.util.Date
            // requires.
            theStartTime		= sDateFormat.format(new Date(inAlert.mAgentInstance.getStartTime()));

            String theAlertID = new Long(inAlert.mAlertID).toString();

            int alertState = inAlert.mAlertState;
            // Compares against the Publisher state constants; a state matching none of the five is
            // reported as INFORMATION.
            String  theAlertType  = (alertState == Publisher.STATE_INFORMATION)	? sINFORMATION	:
               (alertState == Publisher.STATE_ALERT_LOW)			? sALERTLOW		:
               (alertState == Publisher.STATE_ALERT_MEDIUM)		? sALERTMEDIUM	:
               (alertState == Publisher.STATE_ALERT_HIGH)		? sALERTHIGH		:
               (alertState == Publisher.STATE_DEAD)			? sAGENTDEAD	:
               sINFORMATION;

            String theCreatedTime	= sDateFormat.format(new Date(inAlert.mTimeGenerated));
            // Joins host name, DNS name and alert ID with colons, e.g. host web1, DNS name dns1
            // and alert 42 give "web1:dns1:42"; a null name shows up as the text "null".
            String theIndex			= theHostName + ":" + theDNSName + ":" + theAlertID;

            // Index is appended first for every alert, followed by five host values and then five
            // alert values.
            inList.addElement(new AmiParameter(sNameIndex, theIndex));
            inList.addElement(new AmiParameter(sNameHostName, theHostName));
            inList.addElement(new AmiParameter(sNameDNSName, theDNSName));
            inList.addElement(new AmiParameter(sNameHostIP, theHostIP));
            inList.addElement(new AmiParameter(sNameHostState, theHostState));
            inList.addElement(new AmiParameter(sNameStartTime, theStartTime));

            inList.addElement(new AmiParameter(sNameAlertID, theAlertID));
            inList.addElement(new AmiParameter(sNameAlertText, inAlert.mAlertText));
            inList.addElement(new AmiParameter(sNameRulebase, inAlert.mRuleBaseName));
            inList.addElement(new AmiParameter(sNameAlertType, theAlertType));
            inList.addElement(new AmiParameter(sNameTimeCreated, theCreatedTime));
         }
   }
};
