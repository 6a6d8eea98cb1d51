/*
 * Turns a method call's argument values into a TibrvMsg and publishes it on a subject, either on
 * demand or on a repeating timer. The static buildMsg walks the argument descriptors alongside
 * their values. A leading subject or topic argument may override the subject, and nested fields
 * are assembled through a holder array indexed by segment depth. The constructor reads the default
 * subject and may schedule a heartbeat task that calls invoke with constant sample values. invoke
 * resolves the transport lazily, builds the message and hands it to a GenericRvPublisher that is
 * created once and reused.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.pmloader.MethodParameterDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoader;
import COM.TIBCO.hawk.util.pmloader.PluginMaMethodDescriptor;
import COM.TIBCO.hawk.utilities.misc.ObjChecker;

import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

public class MsgHmaPublisher {

    /**
     * params must hold a value at each index reached while walking arg. subject is a one-element
     * in-out slot, so the caller sees an override made by a leading subject argument.
     */
    static TibrvMsg buildMsg(Vector arg, Vector params, boolean isTibsend, String[] subject, AmiTraceInterface logger) throws Exception {
    
        int num_args = arg.size();
        // Slot 0 is the root message and slot sn holds the value or array pending at segment depth
        // sn, so segment numbers must stay below 128.
        Object[] holder = new Object[128];

        TibrvMsg msg = new TibrvMsg();
        holder[0] = msg;
        TibrvMsg lastMsg = null;


        // State of the previous field, kept so the next field can tell which enclosing levels are
        // finished and the final pass can close the rest.
        MsgHmaFieldInfo last_f = null;
        MsgHmaFieldInfo[] last_fs = null;
        int last_sn = 0;
        short last_RvType = 0;


        int i=0;
        Enumeration e = arg.elements();
        while(e.hasMoreElements()) {

            Object param = params.elementAt(i);
            MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();

            // Only the first argument may carry the subject; a same-named argument later in the
            // list falls through to the field handling below.
            if(i==0 && (pdesc.getName().equals(MsgHma.MSGHMA_SUBJECT_PARAM) || pdesc.getName().equals(MsgHma.MSGHMA_TOPIC_PARAM))){
                subject[0] = PluginMaLoader.parseStrWithSysProperty(((String)param).trim()); 
            } else {
                if(isTibsend) {
                    // The send-style methods put the whole first non-subject value into one _data_
                    // field and ignore any further arguments.
                    msg.add("_data_", param);
                    break;
                } else {
                    Object[] pauxdata = (Object[])pdesc.getAuxData();
                    String fn = (String)(pauxdata)[0];

                    Object val = null;

                    try{
                        // Aux slot 2 holds an optional pattern; when present it drives the
                        // conversion and only the first element of the result is kept.
                        if(pauxdata[2] != null) {
                            Object[] r = PluginMaLoader.convertInputParamWithPattern(param,pdesc.getAppUsageType(),(String)pauxdata[2]);
                            val = r[0];
                        } else {
                            val = PluginMaLoader.convertInputParam(param,pdesc.getAppUsageType());
                        }
                    } catch (Exception err) {
                        // Any conversion failure is reported as a data type error, with the cause
                        // folded into the message text.
                        throw new MsgHmaException(MsgHma.MSGHMA_DATA_TYPE_ERROR, MsgHma.getFormattedString(MsgHma.MSGHMA_FAIL_CONVERT_ARGUMENT, err));
                    }

                    MsgHmaFieldInfo f = (MsgHmaFieldInfo)pauxdata[1];
                    int sn = f.getSegNum();
                    MsgHmaFieldInfo[] fs = f.getSegments();    

                    if(last_f != null) {
                        // Levels of the previous field deeper than the segments it shares with
                        // this one go to addDatum deepest first. With last_sn 3 and a shared count
                        // of 1, addDatum runs for j = 3 then j = 2, and nothing runs when the two
                        // counts are equal.
                        int n = f.getCommonSegNum(last_f);
                        for(int j=last_sn;j>n;j--){
                            if (logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) 
                                logger.log(AmiTraceInterface.AMI_DEBUG,  "addDatum on seg " +j+ " fs.length "+last_fs.length+" leaf type: "+last_RvType+" fs: "+ObjChecker.toString(last_fs[j-1]));
                            MsgHmaFieldInfo.addDatum( j, holder, last_fs, last_RvType);
                        }
                    }

                    // Array elements arrive one argument at a time: the first allocates an array
                    // of getArraySize() at holder[sn], and later ones fill their f.index slot in
                    // that same array.
                    if(f.isArray) {
                        switch((pdesc.getAuxIntValue())) {
                            // integer array types
                            case TibrvMsg.I8ARRAY:
                            case TibrvMsg.U8ARRAY:
                            case TibrvMsg.I16ARRAY:
                            case TibrvMsg.U16ARRAY:
                            case TibrvMsg.I32ARRAY:
                            case TibrvMsg.U32ARRAY:
                            // All integer widths listed here share a long[] and both float widths
                            // a double[]; the declared type code travels separately as last_RvType
                            // for addDatum.
                            case TibrvMsg.I64ARRAY:
                            {
                                    long[] l = null;
                                    if(holder[sn]==null){
                                        l = new long[f.getArraySize()];
                                        holder[sn] = l;
                                    }else{
                                        l = (long[]) holder[sn];

                                    }

                                    l[f.index] = ((Number)val).longValue();

                                    break;
                                }
                            // floating-point array types
                            case TibrvMsg.F32ARRAY:
                            case TibrvMsg.F64ARRAY:
                                {
                                    double[] d = null;
                                    if(holder[sn]==null){
                                        d = new double[f.getArraySize()];
                                        holder[sn] = d;
                                    }else{
                                        d = (double[]) holder[sn];

                                    }

                                    d[f.index] = ((Number)val).doubleValue();

                                    break;                                    
                                }
                            default:{
                                    // Any other type code on an array field is a configuration
                                    // error.
                                    throw new MsgHmaException(MsgHma.MSGHMA_CONFIGURATION_ERROR, "Bad Array data type - Internal error");
                                }
                        }
                    }else{
                        // A scalar replaces whatever is pending at its depth.
                        holder[sn] = val;
                    }

                    last_f = f;
                    last_fs = fs;
                    last_sn = sn;
                    // The aux int value carries the field's TibrvMsg type code.
                    last_RvType = (short)(pdesc.getAuxIntValue());
                }
            }
            i++;
        }


        if(last_f != null) {
            // After the last argument every remaining level down to 1 is closed, so the pending
            // values reach the root message in holder[0].
            for(int j=last_sn;j>0;j--){
                MsgHmaFieldInfo.addDatum( j, holder, last_fs, last_RvType);
            }
        }

        return msg;
    }

    private MsgHma mMsgHma;
    private TibrvTransport mTransport;
    private TibrvQueue mQueue;
    private AmiTraceInterface mLogger;
    /**
     * Built once, either eagerly in the constructor for a CM transport or on the first invoke
     * otherwise, and then reused.
     */
    private GenericRvPublisher mPublisher = null;
    private Vector mArg;
    private String mSubject;
    /**
     * Sample values of the constant parameters, used as the argument list each heartbeat run
     * passes to invoke.
     */
    private java.util.Vector mConstantArgValues;

    /**
     * Set for the tibrvsend and sendMessage methods, selecting buildMsg's single _data_ field
     * form.
     */
    private boolean mIsTibsend = false;
    /**
     * Marks a publisher driven by the heartbeat timer.
     */
    private boolean mIsHeartbeat = false;

    public MsgHmaPublisher(MsgHma msghma, TibrvTransport tp, TibrvQueue rvq, PluginMaMethodDescriptor mdesc, AmiTraceInterface logger) throws Exception{
        mMsgHma = msghma;
        mTransport = tp;
        mQueue = rvq;
        mLogger = logger;
        mdesc.getAmiImpl();

        mArg = mdesc.getArguments();

        if(mdesc.getName().equals("tibrvsend") || mdesc.getName().equals("sendMessage")) {
            mIsTibsend = true;
        }

        Object[]auxData = (Object[])mdesc.getAuxData();
        // Aux slot 22 holds the default subject, with system property references substituted once
        // here.
        mSubject = PluginMaLoader.parseStrWithSysProperty((String)auxData[22]);

        if(mTransport!=null && mTransport instanceof TibrvCmTransport) {
            // Inside this branch the ternary always yields discipline 1.
            mPublisher = new GenericRvPublisher(mTransport, mQueue, mLogger, (mTransport instanceof TibrvCmTransport) ? 1 : 0, mSubject, (String)auxData[25]);
        }

        String handlerType = mdesc.getHandlerType();

        // A handler type of P with a period in aux slot 23 turns the method into a heartbeat.
        if(handlerType.equals("P") && auxData[23] != null) {
            this.mConstantArgValues = new Vector();
            Enumeration e = mdesc.getArguments().elements();
            while(e.hasMoreElements()) {
                MethodParameterDescriptor pdesc=(MethodParameterDescriptor)e.nextElement();
                if(pdesc.isConstant()) {
                    Object arg = pdesc.getSampleValue();
                    mConstantArgValues.add(arg);
                }
            }
            mIsHeartbeat = true;

            java.util.TimerTask timerTask = new java.util.TimerTask() {
                public void run() {
                    try {
                        // Exceptions are caught here because one escaping a TimerTask would end
                        // the shared java.util.Timer thread and stop every other task on it.
                        MsgHmaPublisher.this.invoke(mdesc, mConstantArgValues);
                    } catch (Exception err) {
                    }
                }
            };		

            // Runs at once and then every aux[23] seconds; a value of 30 gives a 30000 ms period.
            mMsgHma.getTimer().schedule(timerTask, 0, ((Number)auxData[23]).intValue() * 1000 );
        }
    }

    public void invoke(PluginMaMethodDescriptor mdesc, Vector args) throws Exception {

        Vector result = null;

        if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "MsgHmaPublisher invoke args:"+args);

        if(mTransport == null) {
            // A heartbeat publisher never looks up the agent transport, so while none is set each
            // call returns without sending.
            if(mIsHeartbeat){
                return;
            }
            // Other calls fall back to the agent transport and cache it for later calls.
            mTransport = mMsgHma.getAgentTransport();
            if(mTransport==null) {
                throw new MsgHmaException(MsgHma.MSGHMA_SEND_MSG_FAILED, MsgHma.getFormattedString(MsgHma.MSGHMA_NO_AGENT_TRANSPORT));
            }
        }

        // One-element array so buildMsg can replace the default subject with a subject argument.
        String subject_param[] = new String[1];
        subject_param[0] = mSubject;

        TibrvMsg msg = buildMsg(mArg, args, mIsTibsend, subject_param, mLogger);

        try{
            if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "Msg to send:" + msg);
            if(mPublisher==null){
                Object[]auxData = (Object[])mdesc.getAuxData();
                // Created with the subject of the first call; later calls still pass their own
                // subject to publish.
                mPublisher = new GenericRvPublisher(mTransport, mQueue, mLogger,
                    (mTransport instanceof TibrvCmTransport) ? 1 : 0,
                    subject_param[0], (String)auxData[25]);
            }
            mPublisher.publish(subject_param[0], msg);
	}catch(Exception ex){
            if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "Publish failed because of", ex);
            // Publisher creation and publish failures surface as a send-failed error that keeps
            // the cause.
            throw new MsgHmaException(MsgHma.MSGHMA_SEND_MSG_FAILED, MsgHma.getFormattedString(MsgHma.MSGHMA_SEND_MSG_FAILED, ex), ex);
	}
        return;
    }
}
