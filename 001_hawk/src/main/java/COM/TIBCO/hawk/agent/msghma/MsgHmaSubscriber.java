/*
 * Runs subscription methods. invoke handles start and stop commands from an async context,
 * creating or tearing down a GenericRvSubscriber kept in the shared subscriber list under that
 * context. Each delivered message or timeout returns through processMsg, which may echo the
 * message to its reply subject, counts consecutive timeouts per context in the shared timeout
 * tracker, and sends a result row to the context. getResult, also used for RPC replies, maps
 * return descriptors to factory columns such as timeout and subjects and to message fields, either
 * fixed or positional for the DS handler type.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.ami.AmiTraceInterface;
import COM.TIBCO.hawk.util.pmloader.MethodParameterDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoader;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoaderAsyncContext;
import COM.TIBCO.hawk.util.pmloader.PluginMaLoaderDescriptor;
import COM.TIBCO.hawk.util.pmloader.PluginMaMethodDescriptor;

import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;
import com.tibco.tibrv.TibrvXml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of asynchronous (subscription) MsgHMA methods.
 */
public class MsgHmaSubscriber {

    /**
     * Object fields.
     */    
    private MsgHma mMsgHma;
    private TibrvTransport mTransport;
    private TibrvQueue mQueue;

    private PluginMaLoaderDescriptor mPluginMaLoader = null;
    private java.util.Hashtable mTypeHashtable = null;
    private AmiTraceInterface mLogger;
    private String mHandlerType = null;
    private Vector mRet=null;
    /**
     * Set from the method name or first argument in the constructor and fixed afterwards.
     */
    private boolean mIsTibrvecho = false;
    private boolean mIsOnTimeout = false;
    /**
     * True when the first argument names the subject or topic, so start takes the subject from
     * that argument.
     */
    private boolean mDynamicSubject = false;

    public MsgHmaSubscriber(MsgHma msghma, TibrvTransport tp, TibrvQueue rvq, PluginMaMethodDescriptor mdesc, AmiTraceInterface logger) {
        mMsgHma = msghma;
        mTransport = tp;
        mQueue = rvq;
        mLogger = logger;
        mPluginMaLoader = mdesc.getAmiImpl();
        mTypeHashtable = mPluginMaLoader.getTypeHashtable();

        if(mdesc.getName().equals("onTimeout")) {
            mIsOnTimeout = true;
        }else if(mdesc.getName().equals("tibrvecho") || mdesc.getName().equals("echoMessage")) {
            mIsTibrvecho = true;
        }

        mHandlerType = mdesc.getHandlerType();
        mRet = mdesc.getReturns();


        Vector arg = null;
        int arg_cnt = 0;

        arg = mdesc.getArguments();
        arg_cnt = arg.size();
        
        if(arg_cnt > 0) {
            MethodParameterDescriptor a1 = (MethodParameterDescriptor)arg.elementAt(0);
            if(a1.getName().equals(MsgHma.MSGHMA_SUBJECT_PARAM) || a1.getName().equals(MsgHma.MSGHMA_TOPIC_PARAM)) {
                mDynamicSubject = true;
            }
        }
    }

    /**
     * Builds a single row: every return column whose aux name is Timeout gets true and every other
     * column gets the count, so a Timeout column and one other column with count 3 give {true, 3}.
     */
    public Vector buildTimeoutResult(Integer count) throws Exception {
        Vector result = null;
        result = new Vector();
        Object[] row = new Object[mRet.size()];
    
        int i=0;
        Enumeration e = mRet.elements();
        while(e.hasMoreElements()) {
            MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();

            Object[] pauxdata = (Object[])pdesc.getAuxData();
            
            String fn = (String)(pauxdata)[0];

            if(fn.equals("Timeout")) {
                row[i] = new Boolean(true);
            } else {
                row[i] = count;
            }
            i++;
        }
        result.addElement(row);
        return result;
    }

    /**
     * d.msg may be null, leaving numFields at 0. ret is walked in order, filling label[i] and
     * row[i] for each column i.
     */
    static Vector getResult(RvListenCallbackData d, String subSubject, String hType, Vector ret, AmiTraceInterface logger) throws Exception {
        Vector result=null;
        result = new Vector();

        int ret_cnt = ret.size();
        Object[] row = new Object[ret_cnt];
        Object[] label = new Object[ret_cnt];
        boolean needConvert = false;

        boolean dynamicSub = false;
        int factory_param_cnt = 0;
        boolean found_app_param = false;
        int numFields = 0;


        TibrvMsg msg = d.msg;

        if(msg!=null) {
            numFields = msg.getNumFields();
        }
        
        int i=0;
        Enumeration e = ret.elements();
        while(e.hasMoreElements()) {
            MethodParameterDescriptor pdesc = (MethodParameterDescriptor)e.nextElement();
            Object[] pauxdata = (Object[])pdesc.getAuxData();

            String fn = (String)(pauxdata)[0];

            // Factory columns are recognised by aux name only until the first application field is
            // met; later columns with these names are read from the message.
            if(!found_app_param && fn.equals("Timeout")){
                label[i] = fn;
                if(d.timeout) {
                    row[i] = new Boolean(true);
                } else {
                    row[i] = new Boolean(false);
                }
                factory_param_cnt++;
            } else if (!found_app_param && (fn.equals("Subscription Subject") || fn.equals("Subscription Topic"))) {
                label[i] = fn;
                row[i] = (subSubject==null)? "" : subSubject;
                factory_param_cnt++;
            } else if (!found_app_param && (fn.equals("Message Subject") || fn.equals("Message Topic"))) {
                label[i] = fn;
                row[i] = (d.subject==null)? "" : d.subject;
                factory_param_cnt++;
            } else if (!found_app_param && (fn.equals("Reply Subject") || fn.equals("Reply Topic"))) {
                label[i] = fn;
                row[i] = (d.replySubject==null)? "" : d.replySubject;
                factory_param_cnt++;
            } else if (d.timeout) {
                label[i] = fn;
                row[i] = pdesc.getSampleValue();
            } else {
                
                if(pauxdata[2] != null) {
                    needConvert = true;
                }
                
                // found_app_param is set here only when the message has fields, so with an empty
                // message later factory-named columns are still filled as factory columns.
                if(numFields != 0){
                    found_app_param = true;
                }

                if(hType.equals("DS")){ 
                    // With exactly one application column the whole message text goes there and
                    // the loop stops.
                    if(ret_cnt - factory_param_cnt == 1) {
                        row[i]=msg.toString();
                        break;
                    } else if(numFields == 0) {
                        if(!found_app_param) {
                            label[i] = "MSG_CONTENT";
                            row[i] = msg.toString();
                            found_app_param = true;
                        } else {
                            label[i] = "";
                            row[i] = "";
                        }
                    } else {
                        dynamicSub = true;
                        com.tibco.tibrv.TibrvMsgField datum=null;

                        // Columns map to fields by position after the factory columns, which must
                        // come first. With 2 factory columns and 2 fields, column 2 reads field 0,
                        // column 3 reads field 1, and column 4 gets an empty label and value.
                        int j = i - factory_param_cnt;
                        if(j < numFields){
                            datum = msg.getFieldByIndex(j);
                        }

                        if(datum != null) {
                            label[i] = datum.name;
                            // XML field bytes become a String in the platform default charset;
                            // other data uses toString.
                            if(datum.data instanceof com.tibco.tibrv.TibrvXml)
                                row[i] = new String(((com.tibco.tibrv.TibrvXml)datum.data).getBytes());
                            else
                                row[i] = datum.data.toString();
                        } else {
                            label[i] = "";
                            row[i] = "";
                        }
                    }
                } else {

                    Object val = null;

                    MsgHmaFieldInfo f = (MsgHmaFieldInfo)pauxdata[1];

                    // A fresh holder is made for each column, so resolved base messages are not
                    // shared between columns.
                    Hashtable msgHolder = new Hashtable();
                    TibrvMsg root = msg;
                    TibrvMsg m = null;

                    if(f.base!=null) {
                        m = MsgHmaUtil.resolveBase(f.base, root, msgHolder);
                    }else{
                        m = root;
                    }
                    val = MsgHmaUtil.resolveValue(f,m);

                    if(val instanceof com.tibco.tibrv.TibrvXml) {
                        val = new String(((com.tibco.tibrv.TibrvXml)val).getBytes());
                    }
            
                    if(val==null) {
                        if (logger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) logger.log(AmiTraceInterface.AMI_DEBUG,"Unable to find field : '" + fn + "' in message " + root);
                        // A fixed field missing from the message fails the whole result rather
                        // than leaving the column empty.
                        throw new MsgHmaException(MsgHma.MSGHMA_FIELD_ERROR, "Unable to find field : '" + fn + "' in message.");
                    }

                    // A nested message bound to a STRING return is rendered as text.
                    if (val instanceof com.tibco.tibrv.TibrvMsg && pdesc.getType().equals("STRING")) {
                        row[i]=((com.tibco.tibrv.TibrvMsg)val).toString();
                    } else {
                        row[i]=val;
                    }
                }
            }
            i++;
        }
        
        // add the label
        if ( dynamicSub ) {
            // The label row precedes the data row only in the positional DS case, giving a
            // two-element result there and one element otherwise.
            result.addElement(label);
        }
        
        //add the row of data
        result.addElement(row);
        
        return PluginMaLoader.convertResult(result, ret, logger);
    }

    /**
     * Callback named to GenericRvSubscriber in invoke; it never throws, and reports failures to
     * the context with sendError instead.
     */
    public void processMsg(RvListenCallbackData d) {

	Vector result=null;

        PluginMaLoaderAsyncContext context = (PluginMaLoaderAsyncContext)d.closure;

        try{

	    // Echo methods resend the received message to its reply subject before any result is
	    // built, so the echo happens even if building the result later fails.
	    if(mIsTibrvecho) {
		if(d.replySubject!=null) {
		    Object data = d.msg;

		    if(data instanceof com.tibco.tibrv.TibrvMsg) {
			com.tibco.tibrv.TibrvMsg msg = (com.tibco.tibrv.TibrvMsg)data;
			msg.setSendSubject(d.replySubject);
			mTransport.send(msg);
		    }
		}
	    }

            if(d.timeout) {
                // The tracker counts consecutive timeouts per context: the first stores 1 and each
                // following one adds 1.
                Integer count = (Integer)(mMsgHma.getTimeoutTracker()).get(context);
                if(count==null){
                    count = new Integer(1);
                }else {
                    count = new Integer(count.intValue()+1);
                }

                (mMsgHma.getTimeoutTracker()).put(context, count);
                
                result = buildTimeoutResult(count);
            } else {
                // A message arrived after earlier timeouts: report it and reset the timeout count.
                if(mHandlerType.equals("T")){
                    // For handler type T nothing is sent unless timeouts were recorded. In that
                    // case a single-column row is sent (false, or 0 for onTimeout) and the counter
                    // is removed.
                    if((mMsgHma.getTimeoutTracker()).get(context)!=null){
                        if(!mIsOnTimeout) {
                            result = new Vector(1);
                            result.addElement(new Object[]{new Boolean(false)});
                        }else{
                            result = new Vector(1);
                            result.addElement(new Object[]{new Integer(0)});
                        }
                        (mMsgHma.getTimeoutTracker()).remove(context);
                    }
                } else {

                    // Other handlers reset an existing counter to 0 but keep the entry, and always
                    // report the message itself.
                    if((mMsgHma.getTimeoutTracker()).get(context)!=null){
                        (mMsgHma.getTimeoutTracker()).put(context, new Integer(0));
                    }

                    GenericRvSubscriber sub = (GenericRvSubscriber)((mMsgHma.getSubscriberList())).get(context);
                    // The subscriber stored under this context supplies the subscription subject
                    // column.
                    result = getResult(d, sub.getSubject(), mHandlerType, mRet, mLogger);
                }
            }
        
            if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "result:" + result);

	    // A null result, as for a T message with no prior timeouts, sends nothing.
	    if(result!=null) {
		context.sendData(result);
	    }

            // A successful delivery clears any error state an earlier failure left on the context.
            if ( context.hasError() ) {
                context.clearError();
            }
        } catch(Exception e) {

            mLogger.log(AmiTraceInterface.AMI_DEBUG,  "processMsg failed because of: ", e);
        
            try{
                context.sendError( MsgHma.getFormattedString(MsgHma.MSGHMA_PROCESS_MSG_FAILED,e) );
            }catch(Exception err){
                // If even the error report fails, it is only logged, at error level.
                mLogger.log(MsgHma.getResourceBundle(), MsgHma.APP_ID, MsgHma.MSGHMA_RETURN_ERROR_FAILED, false,  AmiTraceInterface.AMI_ERROR, null, err);
            }
        }

	return;
    }

    /**
     * Dispatches on the context's command: stop ends the subscription, start creates it, and
     * anything else is logged and ignored.
     */
    public void invoke(PluginMaLoaderAsyncContext context,  PluginMaMethodDescriptor mdesc, Vector args) throws Exception  {

        GenericRvSubscriber sub = null;

        if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG))
            mLogger.log(AmiTraceInterface.AMI_DEBUG,  "Method "+mdesc.getName()+" received COMMAND: "+context.getCommand());

        if ( context.getCommand().equals("stop") ) {
            // Stop looks up the subscriber saved by the matching start, terminates it, and drops
            // its list entry and timeout counter; a failure while removing the counter is ignored.
            sub = (GenericRvSubscriber)((mMsgHma.getSubscriberList())).get(context);
            sub.terminate();
            (mMsgHma.getSubscriberList()).remove(context);
            sub=null;

            try{
                mMsgHma.getTimeoutTracker().remove(context);
            } catch(Exception e) {}
            
            return;
        } else if ( !context.getCommand().equals("start") ) {
                mLogger.log(AmiTraceInterface.AMI_DEBUG, "**** command unknown");
                return;
        }

        // else "start" command and create a subcription

        if(mTransport == null) {
            // The agent transport is fetched lazily and cached for later starts.
            mTransport = mMsgHma.getAgentTransport();
        }

        if(mTransport==null) {
            throw new MsgHmaException(MsgHma.MSGHMA_SUBSCRIBE_MSG_FAILED, MsgHma.getFormattedString(MsgHma.MSGHMA_NO_AGENT_TRANSPORT));
        }

        String subject;
        Object auxData[]=(Object[])mdesc.getAuxData();

        if(this.mDynamicSubject){
            subject = PluginMaLoader.parseStrWithSysProperty(((String)args.firstElement()).trim());
            // The resolved subject is written back into the descriptor's aux slot 22, the slot
            // read when the subject is not dynamic.
            auxData[22] = subject;
        }else{
            subject = PluginMaLoader.parseStrWithSysProperty((String)auxData[22]);
        }

        int timeout=0;
        boolean repeatTimeoutTimer = false;

        if(mHandlerType.equals("T")) {
            // T handlers take a positive timeout from the second argument; 0 or less is rejected
            // before any subscription exists.
            timeout = ((Integer)args.elementAt(1)).intValue();
            if(timeout<=0){
                throw new MsgHmaException(MsgHma.MSGHMA_INVALID_ARGUMENT_ERROR, "The timeout value specified is invalid.");
            }

            if(mIsOnTimeout) {
                // onTimeout asks the subscriber to keep rearming its timer after each timeout.
                repeatTimeoutTimer = true;
            }
        }

        try{
            int decipline = 0;
            
            // CM transports use discipline 1 and wait one second before the subscriber is created.
            if(mTransport instanceof TibrvCmTransport) {
                decipline = 1;
                Thread.sleep(1000);
            } 

            // The subscriber is told to call processMsg on this object, with the context passed
            // along for processMsg to read back as d.closure. It is then stored under the context
            // for processMsg and stop.
            sub = new GenericRvSubscriber(mTransport, mQueue, mLogger, decipline, subject, "processMsg", this, context, timeout, repeatTimeoutTimer);

            (mMsgHma.getSubscriberList()).put(context, sub);
        } catch (Exception ex){
            if (mLogger.isLevelOn(AmiTraceInterface.AMI_DEBUG)) mLogger.log(AmiTraceInterface.AMI_DEBUG,  "Subscription failed because of", ex);
            throw new MsgHmaException(MsgHma.MSGHMA_SUBSCRIBE_MSG_FAILED, MsgHma.getFormattedString(MsgHma.MSGHMA_SUBSCRIBE_MSG_FAILED, ex), ex);
        }       

        return;
    }
}
