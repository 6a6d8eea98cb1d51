package com.tibco.hawk.as.kit.ft;

import COM.TIBCO.hawk.util.ft.FTEventListener;
import COM.TIBCO.hawk.util.ft.FTProvider;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Fault tolerance over the data grid: the members of one group share an FT space named after the
 * group and the domain, and ASFTMemberListener keeps the active goal of 1 filled with the highest
 * weight members, calling back onFtAction.
 */
public class ASFTProvider implements FTProvider, ASFTActionListner {
  public static String CNAME = ASFTProvider.class.getName();
  private FTEventListener lsnr;
  private ASFTMemberListener memberListener;

  /**
   * config carries the transport settings (hawk_domain, as_listen_url, as_discover_url ...). The
   * group serviceName of domain domainName becomes the FT space serviceName_domainName.
   */
  public void initializeFT(Map config, String serviceName, int ftWeight, String domainName, FTEventListener lsnr) {
    // Set before the member listener is given this provider, because onFtAction passes every
    // action on to it.
    this.lsnr = lsnr;
    Log.info(CNAME, MsgId.MSG_ID_09, "Fault Tolerance - [Weight = " + ftWeight + "]");
    // A copy, so the two FT keys are added without changing the caller's map.
    Map<Object, Object> ftConfig = new HashMap<Object, Object>(config);
    // Every member with the same service name and domain joins the same space. For example,
    // HawkEventService in domain d1 gives HawkEventService_d1.
    ftConfig.put(ASFTConstants.AS_FT_SPACE_NAME, serviceName + "_" + domainName);
    // A goal of 1 means one member of the group is to be active.
    ftConfig.put(ASFTConstants.AS_FT_ACTIVE_GOAL, Integer.valueOf(1));
    try {
      Log.info(CNAME, MsgId.MSG_ID_09, "Fault Tolerance - Joining FT space: " + ftConfig.get(ASFTConstants.AS_FT_SPACE_NAME));
      memberListener = new ASFTMemberListener();
      memberListener.initialize(ftConfig, ftWeight, this);
    } catch (Exception e) {
      Log.exception(CNAME, MsgId.MSG_ID_11, "Exception joining fault tolerance group - " + e.getMessage());
      // A member that cannot join the group ends the whole process, with exit status 0.
      System.exit(0);
    }
  }

  public void onFtAction(Object member, String spaceName, int action) {
    Log.debug(CNAME, MsgId.MSG_ID_09, "AS FT callback - member:" + member + " space:" + spaceName + " action:" + action);
    // Any action other than these three is only logged.
    switch (action) {
    case ASFTConstants.PREPARE_TO_ACTIVATE:
      lsnr.prepareToActivate();
      break;
    case ASFTConstants.ACTIVATE:
      lsnr.activate();
      break;
    case ASFTConstants.DEACTIVATE:
      lsnr.deActivate();
      break;
    }
  }

  /**
   * Command-based setup does nothing in this provider.
   */
  public void initializeFT(Command command, Trace trace, FTEventListener lsnr) throws Exception {
  }
}
