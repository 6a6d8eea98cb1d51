/*
 * Tracks active micro agent subscriptions in a map keyed by subscription id. Each entry holds the
 * subscription, its handler, the micro agent id, the method subscription and the ids of the
 * members sharing it. generateId reuses an existing id for the same micro agent and method, so
 * several consoles share one subscription. register adds an entry only for a new id, and addMember
 * attaches a member to it. onMemberDrop and onCancelSubscription detach members and cancel a
 * subscription once none is left. Methods that change entries lock on the manager, while the
 * concurrent map lets ASRasSubHandler read entries without that lock.
 */
package COM.TIBCO.hawk.console.nest.agent.tibas;

import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ASRasSubManager {
    public static String CNAME = ASRasSubManager.class.getName();
    public static boolean DEBUG = false;

    Map<String,SubEntry> subscriptionMap = new ConcurrentHashMap<String,SubEntry>();

    ASRemoteAccessServer remoteAccessServer;
    /**
     * The counter is static, so suffixes are unique across all manager instances, not per prefix.
     */
    private static long _subId = 0;
    /**
     * Synchronized static methods lock on the class, separate from the instance lock held by
     * generateId.
     */
    private synchronized static String nextIdSuffix() {
        return String.valueOf(_subId++);
    }

    ASRasSubManager(ASRemoteAccessServer remoteAccessServer) {
        this.remoteAccessServer = remoteAccessServer;
    }

    /**
     * A linear scan finds an existing entry for the same micro agent and method. For example, if
     * "p.3" holds (M, S), then calling with (M, S, "q") returns "p.3". With no match and the
     * counter at 7, it returns "q.7".
     */
    synchronized String generateId( MicroAgentID mid, MethodSubscription sub, String idPrefix) {

        for ( Map.Entry<String, SubEntry> e : subscriptionMap.entrySet()) {

            String key = e.getKey();
            SubEntry value = e.getValue();

            if ( value.mid.equals( mid) && value.msub.equals( sub))
                return key;
        }
        return idPrefix + "." + nextIdSuffix();
    }
    /**
     * If the id is already registered, the first entry is kept and the new subscription and
     * handler are not stored.
     */
    synchronized void register(String id, Subscription s, ASRasSubHandler h, MicroAgentID mid, MethodSubscription msub) {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_84, "register() registering [" + id + "] subscription " + s + " with handler " + h);
        }
        SubEntry se = subscriptionMap.get(id);
        if (se == null) {
            se = new SubEntry(s, h, mid, msub);
            subscriptionMap.put(id, se);
        }
    }

    /**
     * Adding a member to an unknown id does nothing. The set ignores duplicates, so re-adding is
     * harmless.
     */
    synchronized void addMember(String id, String member) {
        SubEntry e = subscriptionMap.get(id);
        if (e != null) {
            e.memberSet.add(member);
        }
    }

    public synchronized void onMemberDrop(String member) {
        //loop thru subcription list
        //find all subscriptions with member id
        //remove member, cancel and drop the subscription if now empty
        Iterator<Map.Entry<String, SubEntry>> i = subscriptionMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, SubEntry> entry = i.next();
            SubEntry e = entry.getValue();
            if (e.memberSet.contains(member)) {
                e.memberSet.remove(member);
                // Cancel happens only when the last member leaves, because one subscription can
                // serve several consoles.
                if ( e.memberSet.size() == 0) {
                    try {
                        System.out.println("Cancelling subscription " + e.msub + " for member: " + member);
                        e.s.cancel();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        // The finally block drops the entry even if cancel throws, so a failed
                        // cancel never leaves an empty entry behind.
                        i.remove();
                    }
                }
            }
        }
    }

    /**
     * This works like onMemberDrop but matches only entries whose micro agent id and method
     * subscription also equal the arguments.
     */
    public synchronized void onCancelSubscription(String member, MicroAgentID microAgentID, MethodSubscription methodSubscription) {
        //loop thru subcription list
        //find all subscriptions with member id and method subscription
        //remove member, cancel and drop the subscription if now empty
        Iterator<Map.Entry<String, SubEntry>> i = subscriptionMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, SubEntry> entry = i.next();
            SubEntry e = entry.getValue();
            if (e.memberSet.contains(member) && e.mid.equals(microAgentID) && e.msub.equals(methodSubscription)) {
                e.memberSet.remove(member);
                if (e.memberSet.size() == 0) {
                    try {
                        System.out.println("Cancelling subscription " + e.msub + " for member: " + member);
                        e.s.cancel();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        i.remove();
                    }
                }
            }
        }
    }

    synchronized boolean exists(String id) {
        return subscriptionMap.containsKey(id);
    }




    /**
     * One shared subscription and the member ids that receive it. The set starts empty until
     * addMember runs.
     */
    class SubEntry {
        Subscription s;
        ASRasSubHandler h;
        MicroAgentID mid;
        MethodSubscription msub;
        Set<String> memberSet = new HashSet<String>();

        /**
         * @param s the subscription, cancelled when no member is left
         * @param h handler that sends the subscription data to the members
         * @param mid MicroAgentID of the subscription
         * @param msub MethodSubscription of the subscription
         */
        SubEntry(Subscription s, ASRasSubHandler h, MicroAgentID mid, MethodSubscription msub) {
            this.s = s;
            this.h = h;
            this.mid = mid;
            this.msub = msub;
        }
    }
}
