/*
 * Forwards the results of one micro agent subscription to the console members attached to it. Each
 * SubscriptionHandler callback wraps its payload in a tuple tagged with the callback's name. The
 * tuple is sent through the async service to the members listed under this handler's token in the
 * manager's subscription map. Member ids are resolved against the live metaspace on every send, so
 * only members still present receive it. The callbacks are synchronized, so one handler's messages
 * go out one at a time, and delivery failures are printed rather than rethrown.
 */
package COM.TIBCO.hawk.console.nest.agent.tibas;

import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import com.tibco.as.space.ASException;
import com.tibco.as.space.Member;
import com.tibco.as.space.Metaspace;
import com.tibco.as.space.Space;
import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.ASResourceFactory;
import com.tibco.hawk.as.kit.ASyncService;
import com.tibco.hawk.as.kit.ServiceContext;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.HashSet;
import java.util.Set;

class ASRasSubHandler implements SubscriptionHandler {
    /**
     * Holds the last reported error. It is set only after the onError message was sent and cleared
     * after onErrorCleared was sent.
     */
    private MicroAgentException error = null;

    private ASRasSubManager rsm;
    private String memberId;
    private String token;
    private ASyncService asyncService;
    private ASResourceFactory resourceFactory;

    /**
     *  Used by ASRasSubManager to construct a handler for a single subscription
     */
    public ASRasSubHandler(String memberId, String token, ASRasSubManager rsm, ASyncService asyncService, ASResourceFactory spaceMapFactory){
        this.memberId = memberId;
        this.token = token;
        this.rsm = rsm;
        this.asyncService = asyncService;
        this.resourceFactory = spaceMapFactory;
    }

    /**
     * Implementation of SubscriptionHandler interface
     */
    @Override
    public synchronized void onData(Subscription s, MicroAgentData data){
        try{
            sendMsg("onData", data);
        }catch(Exception e){
            e.printStackTrace();
            System.err.println( "RasSubHandler error delivering subscription results" + e.toString());
        }
    }

    /**
     * Implementation of SubscriptionHandler interface
     */
    @Override
    public synchronized void onError(Subscription s, MicroAgentException me){
        try{
            sendMsg("onError", me);
            error = me;
        }catch(Exception e){
            e.printStackTrace();
            System.err.println( "RasSubHandler error delivering subscription results" + e.toString());
        }
    }

    /**
     * Implementation of SubscriptionHandler interface
     */
    @Override
    public synchronized void onErrorCleared(Subscription s){
        try{
            sendMsg("onErrorCleared", null);
            error = null;
        }catch(Exception e){
            e.printStackTrace();
            System.err.println( "RasSubHandler error delivering subscription results" + e.toString());
        }
    }

    /**
     * Implementation of SubscriptionHandler interface
     */
    @Override
    public synchronized void onTermination(Subscription s, MicroAgentException me){
        try{
            sendMsg("onTermination", me);
        }catch(Exception e){
            e.printStackTrace();
            System.err.println( "RasSubHandler error delivering subscription results" + e.toString());
        }
    }

    private void sendMsg(String type, Object data) throws Exception{
        // The token must be registered in the manager. Otherwise the lookup returns null and the
        // send fails into the calling callback's catch.
        ASRasSubManager.SubEntry se = rsm.subscriptionMap.get(token);
        // The member set is read at send time, so members added or dropped later are picked up by
        // the next message.
        Set<Member> memberSet = getMembers(asyncService.getSpace(), se.memberSet);
        Tuple wrapper = Tuple.create();
        wrapper.putString("command", type);
        DefaultTupleCodec.getInstance().putInTuple(wrapper, "value", data);
        // The token goes with each send so receivers can tell which subscription the tuple belongs
        // to.
        asyncService.sendToMemberSet(memberSet, ServiceContext.CONSOLE_ASYNC_CHANNEL, token, wrapper, resourceFactory.getTimeout());
    }

    /**
     * Returns the metaspace members whose id is in the name set. If listing members throws
     * ASException, the set may be partial or empty and nothing is sent to the missing members. The
     * space argument is not used.
     */
    private Set<Member> getMembers(Space space, Set<String> memberNameSet) {
        Set<Member> memberSet = new HashSet<Member>();
        try {
            Metaspace ms = resourceFactory.getMetaspace();
            for (Member member : ms.getMetaspaceMembers()) {
                if (memberNameSet.contains(member.getId())) {
                    memberSet.add(member);
                }
            }
        } catch (ASException e) {
            e.printStackTrace();
        }
        return memberSet;
    }

}
