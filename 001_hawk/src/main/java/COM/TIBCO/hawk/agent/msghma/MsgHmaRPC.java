/*
 * Performs a request-reply call. The arguments are encoded into a TibrvMsg by the same buildMsg
 * used for publishing and sent as a request on the configured or argument-supplied subject. The
 * reply is then turned into a result row by MsgHmaSubscriber.getResult. The transport falls back
 * to the agent transport on first use and is cached.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.pmloader.PluginMaMethodDescriptor;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Vector;

public class MsgHmaRPC {

    /**
     * Object fields.
     */    
    private MsgHma mMsgHma;
    private TibrvTransport mTransport;
    private TibrvQueue mQueue;
    private AmiTraceInterface mLogger;
    private String mHandlerType = null;
    private Vector mArg;
    private String mSubject;
    private Vector mRet=null;
    /**
     * Request timeout in seconds, derived from the descriptor's timeout in the constructor.
     */
    private double mTimeout;

    public MsgHmaRPC(MsgHma msghma, TibrvTransport tp, TibrvQueue rvq, PluginMaMethodDescriptor mdesc, AmiTraceInterface logger) {
        mMsgHma = msghma;
        mTransport = tp;
        mQueue = rvq;
        mLogger = logger;
        mdesc.getAmiImpl();

        mHandlerType = mdesc.getHandlerType();
        mArg = mdesc.getArguments();

        Object[]auxData = (Object[])mdesc.getAuxData();

        mSubject = (String)auxData[22];

        mRet = mdesc.getReturns();

        int t = mdesc.getTimeout();
        // Timeouts of 10 or more are shortened by 2 and non-positive ones become 8: 30 gives 28.0,
        // 5 gives 5.0, 0 gives 8.0.
        if(t>=10) t = t-2;
        mTimeout = t > 0 ? (double)t : 8.0;
    }

    public Vector invoke(PluginMaMethodDescriptor mdesc, Vector args) throws Exception {
        if(mTransport == null) {
            mTransport = mMsgHma.getAgentTransport();
            if(mTransport==null) {
                throw new MsgHmaException(MsgHma.MSGHMA_SEND_MSG_FAILED, MsgHma.getFormattedString(MsgHma.MSGHMA_NO_AGENT_TRANSPORT));
            }
        }
        
        Vector result = null;

        String subject_param[] = new String[1];
        subject_param[0] = mSubject;

        // Always the field-by-field form; a leading subject argument may still override
        // subject_param[0].
        TibrvMsg msg = MsgHmaPublisher.buildMsg(mArg, args, false, subject_param, mLogger);
        
        TibrvMsg reply = null;

        try{
            if (mLogger.isLevelOn(mMsgHma.getRvTraceCode())) mLogger.log(mMsgHma.getRvTraceCode(),  "RPC Msg to send:" + msg + " on subject:"+subject_param[0]);
            msg.setSendSubject(subject_param[0]);
	    // Blocks until a reply arrives or mTimeout passes; sendRequest returns null when no reply
	    // comes in time.
	    reply = mTransport.sendRequest(msg, mTimeout) ;
            if (mLogger.isLevelOn(mMsgHma.getRvTraceCode())) mLogger.log(mMsgHma.getRvTraceCode(),  "Received RPC reply:" + reply);
        }catch(Exception ex){
            if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "RV sendRequest failed because of", ex);
            throw ex;
	}

        RvListenCallbackData d = null;

        // A missing reply uses the one-argument data form and a reply goes in the message slot.
        // getResult receives no subscription subject, so such columns come back empty.
        if(reply == null) {
            d = new RvListenCallbackData(null);
        } else {
            d = new RvListenCallbackData(null, null, reply, null);
        }

	result = MsgHmaSubscriber.getResult(d, null, mHandlerType, mRet, mLogger);

        return result;
    }
}
