package COM.TIBCO.hawk.util.ft.tibrv;

import COM.TIBCO.hawk.util.ft.FTCommand;
import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvFtMember;
import com.tibco.tibrv.TibrvFtMemberCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

/**
 * This class should be used by all assets that will be fault
 * tolerant.  It simply handles all of the RV calls and FT group
 * joining and threading.
 */

public final class FTHawkImplement
  implements TibrvFtMemberCallback {


    /**
     * Passed as the license ticket argument when the Rendezvous transport is built.
     */
    protected static final String HAWK_EMBEDDED_RV_LICENSE_TICKET =
      "YOUR_RV_LICENSE_TICKET";
 
    private Command mCommand=null;
    private FTEventListener mFTListener=null;
    private Trace   mTrace  = null;


    // --------------------------------------------------------------------------
    // * * * * *                   T R A C E    H A N D L I N G                   * * * * *
    // --------------------------------------------------------------------------

  boolean tracing(int inCode) {
    // Without a Trace object every trace call is silently dropped.
    if (mTrace == null) return false;
    return mTrace.isLevelOn(inCode);
  }

  void trace(int inCode, String inMessage) {
    if (tracing(inCode))
      mTrace.log (inCode, inMessage);
  }


  void trace(int inCode, Exception inException) {
    if (tracing(inCode))
      mTrace.log (inCode, inException);
  }

    /**
     * Rendezvous objects created by join(); they stay null if join() fails before reaching them.
     */
    private TibrvFtMember rvftGroupMember =null;
    private TibrvTransport htransport = null;
    private TibrvDispatcher rvDispatcher=null;
    private TibrvQueue FtQueue=null;


  /**
   * This constructor sets up joins the FTGroup.
   */

  public FTHawkImplement(Command inCommand,FTEventListener inFTListener,Trace inTrace)throws Exception {
      mFTListener=inFTListener;
      mCommand=inCommand;
      mTrace = inTrace;
    // Joining runs inside the constructor, so a failure to open Rendezvous propagates out of
    // construction.
    join();
  }

  /**
   * Will get the prescribed fault tolerance parameters and then join
   * the fault tolerant group
   */

  public void join() throws Exception {


    // -----------------------------------------------------------
    //       Assigning Values of Necessary from Hawk Command
    // -----------------------------------------------------------
    Integer   Intweight = (Integer)mCommand.get(FTCommand.FT_HAWK_WEIGHT);
    // Each option must be present in the command as an Integer; a missing one fails here with a
    // NullPointerException before anything is opened.
    int       weight = Intweight.intValue();

    Integer   IntActiveGoal = (Integer)mCommand.get(FTCommand.FT_HAWK_ACTIVEGOAL);
    int       activegoal = IntActiveGoal.intValue();

    Integer   Intheartbeat = (Integer)mCommand.get(FTCommand.FT_HAWK_HEARTBEAT);
    int       heartbeat =  Intheartbeat.intValue();

    Integer   Intprepare = (Integer)mCommand.get(FTCommand.FT_HAWK_PREPARE);
    int       prepareinterval = Intprepare.intValue();

    Integer   Intactivation = (Integer)mCommand.get(FTCommand.FT_HAWK_ACTIVATION);
    int       activationinterval = Intactivation.intValue();

    String    groupName = (String)mCommand.get(FTCommand.FT_HAWK_GROUPNAME);

    // ---------------------------------------------------------------
    //       Assigning Values of Necessary from Hawk Runtime
    // ---------------------------------------------------------------
    Object[]	rvArgs = (Object[])mCommand.get(FTCommand.FT_HAWK_SESSION);

    // ---------------------------------------------------------------
    //                      Opening RV Library
    // ---------------------------------------------------------------

    try{
      // Failures to open the library, create the transport or create the group member are traced
      // and rethrown.
      TibrvProxy.open(Tibrv.IMPL_NATIVE);
    }
    catch(TibrvException rve){
      trace(Trace.ERROR,rve);
      throw rve;
      }

    // --------------------------------------------------------------
    //	      Create a TibrvTransport object
    // --------------------------------------------------------------
    try{
      // The session array is read as service, network and daemon at indexes 0, 1 and 2, all cast
      // to String.
      htransport = new TibrvRvdTransport((String)rvArgs[0], (String)rvArgs[1], (String)rvArgs[2],HAWK_EMBEDDED_RV_LICENSE_TICKET);
    } catch(TibrvException rve) {
      StringBuffer ExceptionBuffer = new StringBuffer();
      ExceptionBuffer.append("Error Creating  \n");
      ExceptionBuffer.append("Fault Tolerant Session. \n");
      ExceptionBuffer.append("\n Service: " +rvArgs[0]);
      ExceptionBuffer.append("\n Newtork: " +rvArgs[1]);
      ExceptionBuffer.append("\n Daemon: " +rvArgs[2]);
      String ExceptionString = new String(ExceptionBuffer);
      trace(Trace.ERROR,ExceptionString);
      trace(Trace.ERROR,rve);
      throw rve;
    }

    // For Tracing/Logging Purpose Only
    StringBuffer sessionInfo = new StringBuffer();
    // This success message is traced only after the transport has been created.
    sessionInfo.append( "Fault Tolerant Session Created with \n following Parameters.    ");
    sessionInfo.append("\n Service :  " +rvArgs[0]);
    sessionInfo.append("\n Network :  " +rvArgs[1]);
    sessionInfo.append("\n Daemon  :  " +rvArgs[2]);
    String InfoString = new String(sessionInfo);
    trace(Trace.ALWAYS, InfoString);

    // ---------------------------------------------------------------
    //                   Creating Queue
    // ---------------------------------------------------------------
    FtQueue = new TibrvQueue();
    // A constructor never returns null, so this check and the one for the dispatcher cannot fire.
    if (FtQueue==null) {
      trace(Trace.ERROR,"Error getting Default Queue");
    }

    // ---------------------------------------------------------------
    //                   Creating Dispatcher Thread
    // ---------------------------------------------------------------
    rvDispatcher = new TibrvDispatcher(FtQueue);
    if (rvDispatcher==null) {
      trace(Trace.ERROR,"Error Creating Dispatcher Thread");
      }

    // ---------------------------------------------------------------
    //      Create FTMember with the rvQueue, rvftCallback object,
    //      rvftTransport, and ftGroup Name
    // ---------------------------------------------------------------
    try{
      // Passing this registers onFtAction as the callback; the three intervals are logged as
      // seconds.
      rvftGroupMember = new TibrvFtMember(FtQueue, this, htransport,
                                          groupName, weight, activegoal,
                                          heartbeat, prepareinterval,
                                          activationinterval, null);

      StringBuffer FTExceptionBuffer = new StringBuffer();
      FTExceptionBuffer.append("Creating Fault Tolerant group. \n");
      FTExceptionBuffer.append("\n Group Name: " +groupName);
      FTExceptionBuffer.append("\n Weight    : " +weight);
      FTExceptionBuffer.append("\n Total Number Of Active Member(s) : " +activegoal);
      FTExceptionBuffer.append("\n HeartBeatInterval (second) : " +heartbeat);
      FTExceptionBuffer.append("\n PreparationInterval (second) : " +prepareinterval);
      FTExceptionBuffer.append("\n ActivationInterval (second) : " +activationinterval);
      String FTExceptionString = new String(FTExceptionBuffer);
      trace(Trace.ALWAYS,FTExceptionString);
      }
    catch(TibrvException rve){
      StringBuffer FExceptionBuffer = new StringBuffer();
      FExceptionBuffer.append("Problem Creating Fault Tolerant group. \n");
      FExceptionBuffer.append("\n Group Name: " +groupName);
      FExceptionBuffer.append("\n Weight    : " +weight);
      FExceptionBuffer.append("\n Total Number Of Active Member(s) : " +activegoal);
      FExceptionBuffer.append("\n HeartBeatInterval (second) : " +heartbeat);
      FExceptionBuffer.append("\n PreparationInterval (second) : " +prepareinterval);
      FExceptionBuffer.append("\n ActivationInterval (second) : " +activationinterval);
      String ExceptionString = new String(FExceptionBuffer);
      trace(Trace.ERROR, ExceptionString);
      trace(Trace.ERROR, rve);
      throw rve;
      }
  }

  /**
   * FT Action is received on this callback for processing
   * @param member  Tibrv Ft Member
   * @param ftgroupname FT group name
   * @param action Coming from Tibrv FT Callback
   */
public void onFtAction(TibrvFtMember member,String ftgroupname,int action){
    //--------------------------------------------
    //       Preparation Callback Received
    //-------------------------------------------
    if (action==TibrvFtMember.PREPARE_TO_ACTIVATE){
      trace(Trace.DEBUG, "Prepare to activate callback received");
      mFTListener.prepareToActivate();

    }
    //--------------------------------------------
    //   DeActivate Callback Received
    //-----------------------------------------------
    else if (action==TibrvFtMember.DEACTIVATE){
      trace(Trace.DEBUG, "Deactivate Callback received");
      mFTListener.deActivate();
    }
    //----------------------------------------------------
    //      Activate Callback Received
    //----------------------------------------------------
    else if (action==TibrvFtMember.ACTIVATE){
       trace(Trace.DEBUG, "Activate Callback received");
       mFTListener.activate();
      }
  }
}
