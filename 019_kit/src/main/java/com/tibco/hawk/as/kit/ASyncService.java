/*
 * Carries one-way messages between members of a space. A publishing instance wraps a payload tuple
 * in an envelope holding its own member id, an optional filter string, the encoded payload and the
 * service context id. It then invokes InvocableWrapper on all members, one member or a set of
 * members. On each receiving member, InvocableWrapper finds this object as the handler for the
 * context and calls onInvoke, which hands the envelope to a new thread that decodes the payload
 * and calls each handler subscribed under the envelope's filter. The isSubscriber flag splits the
 * roles: a subscriber never sends, and only a subscriber keeps subscriptions.
 */
package com.tibco.hawk.as.kit;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import com.tibco.as.space.InvokeOptions;
import com.tibco.as.space.Member;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ASyncService extends CommonService implements InvocationHandler {
    public static String        CNAME = ASyncService.class.getName();
    public static boolean       DEBUG = false;

    /**
     * Handlers keyed by the exact filter string; a message reaches a list only when its key equals
     * the filter carried in the envelope, so a handler under "all" gets only messages sent with
     * "all", not messages sent with every filter.
     */
    protected Map<String, ArrayList<ASyncDataHandler>> subscriptions = new ConcurrentHashMap<String, ArrayList<ASyncDataHandler>>();
    /**
     * When true, publish, send and sendToMemberSet return at once without sending; when false,
     * subscribe registers nothing and returns null.
     */
    protected boolean           isSubscriber;


    public ASyncService(ASResourceFactory resourceFactory,
                        String spaceName,
                        boolean  isSubscriber,
                        boolean  isSeeder,
                        boolean  shouldWait) {

        super(resourceFactory, spaceName, isSeeder, shouldWait);
        this.isSubscriber = isSubscriber;
    }

    public void publish(ServiceContext context, Tuple data, long timeout) {
        // Uses the same "all" filter that subscribe(handler) registers under, so default
        // publishers and default subscribers meet.
        publish(context, "all", data, timeout);
    }

    public void publish(ServiceContext context, String filter, Tuple data, long timeout) {
        if (isSubscriber) {
            return;
        }
        try {
            Tuple tuple = Tuple.create();
            // The sender's member id lets InvocableWrapper on each receiver drop envelopes from
            // its own member, and it reaches handlers as the source argument.
            tuple.putString(TupleNames.SOURCE, metaspace.getSelfMember().getId());
            if (filter != null) {
            	tuple.putString(TupleNames.FILTER, filter);
            }
            DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, data);
            tuple.putInt(TupleNames.CONTEXT, context.getId());

            // Unlike send and sendToMemberSet, this call names the invocable directly and builds
            // no InvokeOptions, so the timeout argument is not passed on here.
            space.invokeMembers(InvocableWrapper.CNAME, tuple);

        } catch (Exception e) {
        	// Failures are printed and swallowed; the caller gets no sign that the message was not
        	// sent.
        	e.printStackTrace();
        }
    }

    public void send(Member member, ServiceContext context, String filter, Tuple data, long timeout) {
        if (isSubscriber) {
            return;
        }
        // A null member is logged and dropped rather than handed to the space.
        if (member == null) {
            Log.error(CNAME, 99, "Cannot send to null member");
            return;
        }
        try {
            Tuple tuple = Tuple.create();
            tuple.putString(TupleNames.SOURCE, metaspace.getSelfMember().getId());
            if (filter != null) {
            	tuple.putString(TupleNames.FILTER, filter);
            }
            DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, data);
            tuple.putInt(TupleNames.CONTEXT, context.getId());

            // The envelope travels as the invoke context, with InvocableWrapper as the target and
            // the caller's timeout.
            InvokeOptions invokeOptions = getInvokeOptions(tuple, timeout);

            space.invokeMember(member, invokeOptions);

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public void sendToMemberSet(Set<Member> memberSet, ServiceContext context, String filter, Tuple data, long timeout) {
        if (isSubscriber) {
            return;
        }
        try {
            Tuple tuple = Tuple.create();
            tuple.putString(TupleNames.SOURCE, metaspace.getSelfMember().getId());
            if (filter != null) {
            	tuple.putString(TupleNames.FILTER, filter);
            }
            DefaultTupleCodec.getInstance().putInTuple(tuple, TupleNames.PAYLOAD, data);
            tuple.putInt(TupleNames.CONTEXT, context.getId());

            InvokeOptions invokeOptions = getInvokeOptions(tuple, timeout);

            space.invokeMembers(memberSet, invokeOptions);

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public Subscription subscribe(ASyncDataHandler asyncDataHandler) {
        return subscribe("all", asyncDataHandler);
    }

    /**
     * The list for a new filter is created on first use; adding the same handler twice makes two
     * separate entries, each delivered to.
     */
    public Subscription subscribe(String filter, ASyncDataHandler asyncDataHandler) {
        if (isSubscriber) {
            ArrayList<ASyncDataHandler> handlers = subscriptions.get(filter);
            if (handlers == null) {
                handlers = new ArrayList<ASyncDataHandler>();
                subscriptions.put(filter, handlers);
            }
            handlers.add(asyncDataHandler);

            // The returned handle removes this exact handler instance from this filter's list when
            // stopped.
            return new SubscriptionImpl(this.space, filter, asyncDataHandler, this);
        }
        return null;
    }

    class SubscriptionImpl implements Subscription {

        Space space;
        String filter;
        ASyncDataHandler handler;
        ASyncService asyncService;

        public SubscriptionImpl(Space s, String f, ASyncDataHandler adh, ASyncService as) {
        	space = s;
            filter = f;
            handler = adh;
            asyncService = as;
        }

        /**
         * Removes only the first entry identical (==) to this handler, so a handler added twice
         * needs two stops; the list is present because subscribe created it before returning this
         * object.
         */
        public void stop() {
            List<ASyncDataHandler> l = asyncService.subscriptions.get(filter);
            for (int i = 0; i < l.size(); i++) {
                ASyncDataHandler asdh = l.get(i);
                if (asdh == handler) {
                    l.remove(i);
                    break;
                }
            }
        }

    }

    public interface Subscription {
        void stop();
    }

    /**
     * Returns null at once, so the invoking member gets no reply data; each message gets its own
     * thread, so handlers may run concurrently and see messages out of order.
     */
    public Tuple onInvoke(Space space, Tuple tuple) {
        new Thread(new AsyncServiceThread(space, tuple), "AsyncServiceThread").start();
        return null;
    }

    class AsyncServiceThread implements Runnable {

        Space aspace;
        Tuple tuple;

        AsyncServiceThread(Space space, Tuple tuple) {
            aspace = space;
            this.tuple = tuple;
        }

        public void run() {
            try {
                if(DEBUG){
                    Log.debug(CNAME, MsgId.MSG_ID_99, "ASYNC data: " + aspace.getName() + ", " + tuple );
                }
                String filter = tuple.getString(TupleNames.FILTER);
                String source = tuple.getString(TupleNames.SOURCE);
                List<ASyncDataHandler> subs = subscriptions.get(filter);
                if(subs != null && subs.size() > 0){
                    // The payload is decoded only when someone listens on this filter, and the one
                    // decoded tuple is passed to every handler in turn.
                    Tuple asyncData = DefaultTupleCodec.getInstance().getAsTupleFromTuple(tuple, TupleNames.PAYLOAD);
                    for (ASyncDataHandler adh : subs) {
                        adh.onAsyncData(filter, source, asyncData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
