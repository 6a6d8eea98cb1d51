/*
 * Implements the fault-tolerance provider contract without joining any group: the map-based
 * initializer only stores the configuration and listener and logs the weight, while the action
 * callback and the command-based initializer do nothing.
 */
package COM.TIBCO.hawk.util.ft.tibas;

import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.ft.FTProvider;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.util.Map;

public class ASFTProvider implements FTProvider{
  public static String CNAME=ASFTProvider.class.getName();
  private FTEventListener lsnr;
  private Map config;
  
  
  public void initializeFT(Map config,String serviceName,int ftWeight,String domainName,FTEventListener lsnr){
     this.config=config;
    this.lsnr=lsnr;
    // A negative weight skips the log line.
    if(ftWeight>=0){
      Log.info(CNAME,MsgId.MSG_ID_09,"Fault Tolerance - [Weight = "+ftWeight+"]");
    }
  }
  
  public void onFtAction(Object member,String ftgroupName,int action){
  }
public void initializeFT(Command command,Trace trace,FTEventListener lsnr)throws Exception{
  }
}
