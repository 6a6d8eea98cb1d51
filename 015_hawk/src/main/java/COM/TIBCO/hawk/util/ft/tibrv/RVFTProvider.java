/*
 * Joins a Rendezvous fault-tolerance group and forwards its prepare, activate and deactivate
 * callbacks to an FTEventListener. The map-based initializer reads service, network and daemon
 * from the config, opens the library, builds a transport and creates a member on the default queue
 * served by a dispatcher thread, after which the library calls onFtAction. The command-based
 * initializer instead hands the command, listener and trace to FTHawkImplement, which joins and
 * dispatches on its own.
 */
package COM.TIBCO.hawk.util.ft.tibrv;

import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.ft.FTProvider;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.tibrv.HawkTransport;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.misc.HawkConstants;
import COM.TIBCO.hawk.utilities.trace.Trace;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvFtMember;
import com.tibco.tibrv.TibrvFtMemberCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Map;

public class RVFTProvider implements FTProvider, TibrvFtMemberCallback{
  public static String CNAME=RVFTProvider.class.getName();
  private String ftService;
  private String ftNetwork;
  private String ftDaemon;
  private FTEventListener lsnr;
  private FTHawkImplement ftHawkImpl;
  private TibrvFtMember self;
  
  
  public void initializeFT(Map config,String serviceName,int ftWeight,String domainName,FTEventListener lsnr){
    ftService=(String)config.get(HawkConstants.RV_FT_SERVICE);
    ftNetwork=(String)config.get(HawkConstants.RV_FT_NETWORK);
    ftDaemon=(String)config.get(HawkConstants.RV_FT_DAEMON);
    this.lsnr=lsnr;
    Log.info(CNAME,MsgId.MSG_ID_09,"Fault Tolerance - [Weight = "+ftWeight+"]");

    TibrvTransport fttransport=null;
    // A failure to open the library is ignored here; the transport step below reports and exits if
    // the library is unusable.
    try{
      TibrvProxy.open();
    } catch (Exception ex) {
    }

    try{
        HawkTransport hawkTransport=new HawkTransport();
        fttransport=hawkTransport.getTibrvRvdTransport(ftService, ftNetwork, ftDaemon);
    } catch (TibrvException rve) {
      // The process exits when no transport can be built, so fttransport is set past this block.
      Log.exception(CNAME,MsgId.MSG_ID_10,"Failed to create FT TibrvRvdTransport - "+rve.getMessage());
      System.exit(0);
    }

    try {
      Log.info(CNAME,MsgId.MSG_ID_09,"Fault Tolerance - Joining FTGroup: "+serviceName+":"+domainName+"  with FT-Transport: "+fttransport);
      TibrvQueue rvQueue=Tibrv.defaultQueue();
      // This dispatcher thread drains the default queue so that FT callbacks are delivered; its
      // reference is not kept.
      new TibrvDispatcher(rvQueue);
      // The group name joins service and domain, e.g. "hawk" and "dom1" give "hawk:dom1"; the
      // active goal is 1.
      self=new TibrvFtMember(rvQueue,this,fttransport,serviceName+":"+domainName,ftWeight,1,1.5,0,5,null);
    } catch (TibrvException rve) {
      Log.exception(CNAME,MsgId.MSG_ID_11,"Exception joining fault tolerance group - "+rve.getMessage());
      System.exit(0);
    }
  }
  
  
  public void onFtAction(TibrvFtMember member,String ftgroupName,int action){
   Log.debug(CNAME,MsgId.MSG_ID_09,"RV FT callback - Member Weight:"+member.getWeight()+" ftgroupName:"+ftgroupName+" action:"+action);
   // With no listener, callbacks are only logged.
   if(lsnr==null) return;
  if(action==TibrvFtMember.PREPARE_TO_ACTIVATE) {
      lsnr.prepareToActivate();
    }
    else if(action==TibrvFtMember.ACTIVATE) {
      lsnr.activate();
    }
    else if(action==TibrvFtMember.DEACTIVATE) {
      lsnr.deActivate();
    }
  }
public void initializeFT(Command command,Trace trace,FTEventListener lsnr)throws Exception{
    // The constructor joins at once, and FTHawkImplement's own onFtAction drives the listener
    // rather than this class.
    ftHawkImpl=new FTHawkImplement(command,lsnr,trace);
  }
}
