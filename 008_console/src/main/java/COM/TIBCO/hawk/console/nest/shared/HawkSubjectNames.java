package COM.TIBCO.hawk.console.nest.shared;

import COM.TIBCO.hawk.talon.Agent;

import java.util.Vector;

/**
 * Utility class for generating TIBCO Rendezvous subject names.
 */
public class HawkSubjectNames  {

    //
    // Producer-Agent subject version.  Hard-coded into all subject names.
    // It is now set as "p1" meaning version 1 of PA subject versions
    //
    static String PA_VERSION = "p1";


    /**
     *  Get the subject to which the Agent will publish its heart-beats:
     *                 "_HAWK".domain.nl.pa.p1.agent4.hb.dns.name
     * @param aid The AgentID of the Agent
     *  
     * @return String  The subject
     * */
    public static String getAgentHBSubject4(AgentID aid) {
        // Subjects built from an AgentID carry the Hawk domain, DNS and name as separate elements.
        // Any of them being null or empty makes makeSubject throw.
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");


        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "agent4",
                                        "hb",
                                        aid.getDns(),
                                        aid.getName()});
    }
    
    /**
     * Get the subject to which the Agent will publish its heart-beats
     * If domain == X.Y.Z our subject will be:
     *                 "_HAWK".X.nl.pa.p1.agent.hb.Y.Z
     *  otherwise it will be                      
     *                 "_HAWK".domain.nl.pa.p1.agent.hb.>
     * @param domain The fully-qualified domain string from an Agent
     *  
     * @return String  The subject
     
     * */
    public static String getAgentHBSubject3(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");
        String s; 

        // Split into 3 pieces
        String parts[] = split(domain, '.');
        // A split of "x.y.z" gives ["x","y","z"]. An empty element such as the middle of "x..z"
        // still counts toward the three, and makeSubject will then reject it.
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "hb",
                                            parts[1],
                                            parts[2]});

        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "hb"});
            // The wildcard is appended after makeSubject on purpose, because makeSubject would
            // replace '>' with '_'.
            s = s+".>";
        }
        return s;
    }

    /**
     * Get the subject to which the Agent will publish its heart-beats
     * If domain == X.Y.Z our subject will be:
     * "_HAWK".X.nl.pa.p1.agent4.hb.Y.Z
     * otherwise it will be
     * "_HAWK".domain.nl.pa.p1.agent4.hb.>
     * @param domain The fully-qualified domain string from an Agent
     *
     * @return String  The subject
     
     * */
    public static String getAgentHBSubject4(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");
        String s;
        // Split into 3 pieces
        String parts[] = split(domain, '.');
        // Same rule as getAgentHBSubject3, but it uses the "agent4" element.
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                          parts[0],
                                          "nl",
                                          "pa",
                                          PA_VERSION,
                                          "agent4",
                                          "hb",
                                          parts[1],
                                          parts[2]});

        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                          domain,
                                          "nl",
                                          "pa",
                                          PA_VERSION,
                                          "agent4",
                                          "hb"});
            s = s+".>";
        }
        return s;
    }

    /**
     * Generate a subject name for the given AgentID on which the
     * Agent initial update record is to be published.
     */
    public static String getAgentInitialSubject(AgentID aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");

        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "console",
                                        "init",
                                        aid.getDns(),
                                        aid.getName()});
    }


    /**
     * Generate a subject name for the given AgentID on which the
     * Agent should transmit a re-transmission of all alert information stored
     * at the agent
     */
    public static String getRetransmitAlertsSubject(AgentID aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");

        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "console",
                                        "ra",
                                        aid.getDns(),
                                        aid.getName()});
    }


    /**
     * Get the subject to which the Agent will publish the rule base events:
     *                 "_HAWK".domain.nl.pa.p1.agent5.rbevent.dns.name
     * @param aid The AgentID of the Agent
     *  
     * @return String  The subject
     * */
    public static String getRBEventSubject5(AgentID aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");


        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "agent5",
                                        "rbevent",
                                        aid.getDns(),
                                        aid.getName()});
    }

    
    /**
     * Get the subject to which the Agent will publish the rule base events:
     *                 "_HAWK".domain.nl.pa.p1.agent4.rbevent.dns.name
     * @param aid The AgentID of the Agent
     *  
     * @return String  The subject
     * */
    public static String getRBEventSubject4(AgentID aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");


        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "agent4",
                                        "rbevent",
                                        aid.getDns(),
                                        aid.getName()});
    }
    
    /**
     * Get the subject to which the Agent will publish the rule base events.
     * If domain == X.Y.Z our subject will be:
     *                 "_HAWK".X.nl.pa.p1.agent.rbevent.Y.Z
     *  otherwise it will be                      
     *                 "_HAWK".domain.nl.pa.p1.agent.rbevent.>
     * @param domain The fully-qualified domain string from an Agent
     *  
     * @return String  The subject
     
     * */
    public static String getRBEventSubject3(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");
        String s; 

        // Split into 3 pieces
        String parts[] = split(domain, '.');
        // Same three-part rule as getAgentHBSubject3, with "rbevent" in place of "hb".
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "rbevent",
                                            parts[1],
                                            parts[2]});

        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "rbevent"});
            s = s+".>";
        }
        return s;
    }

    
    /**
     * Get the subject to which the Agent will publish the rule base events.
     * If domain == X.Y.Z our subject will be:
     *                 "_HAWK".X.nl.pa.p1.agent5.rbevent.Y.Z
     *  otherwise it will be                      
     *                 "_HAWK".domain.nl.pa.p1.agent5.rbevent.>
     * @param domain The fully-qualified domain string from an Agent
     *  
     * @return String  The subject
     * */
    public static String getRBEventSubject5(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");


        // Split into 3 pieces
        String s; 
        String parts[] = split(domain, '.');
        // Three-part domains map to ".y.z" leaves. Anything else ends in the ".>" wildcard added
        // after makeSubject.
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent5",
                                            "rbevent",
                                            parts[1],
                                            parts[2]});

        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent5",
                                            "rbevent"});
            s = s+".>";
        }
        return s;
    }

    
    /**
     * Get the subject to which the Agent will publish the rule base events.
     * If domain == X.Y.Z our subject will be:
     *                 "_HAWK".X.nl.pa.p1.agent4.rbevent.Y.Z
     *  otherwise it will be                      
     *                 "_HAWK".domain.nl.pa.p1.agent4.rbevent.>
     * @param domain The fully-qualified domain string from an Agent
     *  
     * @return String  The subject
     * */
    public static String getRBEventSubject4(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");


        // Split into 3 pieces
        String s; 
        String parts[] = split(domain, '.');
        // Same three-part rule, using "agent4" and "rbevent".
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent4",
                                            "rbevent",
                                            parts[1],
                                            parts[2]});

        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent4",
                                            "rbevent"});
            s = s+".>";
        }
        return s;
    }

    /**
     * Get the subject to which the Agent will publish the micro agent events:
     *                 "_HAWK".domain.nl.pa.p1.agent4.maevent.dns.name
     * @param aid The AgentID of the Agent
     *  
     * @return String  The subject
     * */

    public static String getMAEventSubject4(AgentID aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");

        return makeSubject(new String[]{"_HAWK",
                                        aid.getHawkDomain(),
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "agent4",
                                        "maevent",
                                        aid.getDns(),
                                        aid.getName()});
    }

    /**
     * Micro agent event subject for the "agent" element. Only a three-part domain "x.y.z" yields a
     * fixed ".y.z" ending; any other domain gives a ".>" wildcard.
     */
    public static String getMAEventSubject3(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");

        // Split into 3 pieces
        String s; 
        String parts[] = split(domain, '.');
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "maevent",
                                            parts[1],
                                            parts[2]});
        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent",
                                            "maevent"});
            s = s+".>";
        }
        return s;
    }

    /**
     * As getMAEventSubject3, but it uses the "agent4" element.
     */
    public static String getMAEventSubject4(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");

        // Split into 3 pieces
        String s; 
        String parts[] = split(domain, '.');
        if (parts.length == 3){
            // Three parts: the first is the domain, the other two
            // end the subject.
            s =  makeSubject(new String[]{"_HAWK",
                                            parts[0],
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent4",
                                            "maevent",
                                            parts[1],
                                            parts[2]});
        } else {
            // Any other format: use the whole domain and put ".>"
            // on the subject
            s =  makeSubject(new String[]{"_HAWK",
                                            domain,
                                            "nl",
                                            "pa",
                                            PA_VERSION,
                                            "agent4",
                                            "maevent"});
            s = s+".>";
        }
        return s;
    }


    /**
     * Generate a subject name for console sent messages destined for
     * a particular agent.
     */
    public static String getRemoteAccessSubject(String domain, Agent aid) {
        if (aid == null) throw new IllegalArgumentException(
                                           "AgentID may not be null");
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");

        // Split into 3 pieces
        String parts[] = split(domain, '.');
        // Only a three-part domain is reduced to its first part. Any other domain is kept whole
        // and has its dots replaced with '_' by makeSubject.
        if (parts.length == 3){
            domain = parts[0];  // Keep only the first part
        }

        return makeSubject(new String[]{"_HAWK",
                                          domain,
                                          "nl",
                                          "pa",
                                          PA_VERSION,
                                          "console",
                                          "mas",
                                          aid.getDns(),
                                          aid.getName(),
                                          String.valueOf(aid.getStartTime())});
    }


    /**
     * Generate a subject name for console sent messages destined for
     * all agents in a domain
     */
    public static String getGroupOpSubject(String domain) {
        if (domain == null) throw new IllegalArgumentException(
                                           "domain may not be null");

        String parts[] = split(domain, '.');
        // Reduces a three-part domain to its first part, the same way the per-agent subjects do,
        // so group operations use the same domain element.
        if (parts.length == 3){
            domain = parts[0];  // Keep only the first part
        }

        return makeSubject(new String[]{"_HAWK",
                                        domain,
                                        "nl",
                                        "pa",
                                        PA_VERSION,
                                        "console",
                                        "go"});
    }


    /**
     * Generate a bogus subject to prefix other subjects so they
     * won't match console subscriptions.  (Agent quirk).
     */
    public static String getSubPrefix(String domain, Agent aid) {
        // Cleanup domain.
        if (domain != null) {
            String parts[] = split(domain, '.');
            if (parts.length == 3){
                domain = parts[0];  // Keep only the first part
            }
        }

        // Unlike the other builders, domain may be null here. A null domain then fails inside
        // makeSubject with IllegalArgumentException. aid is dereferenced without a check.
        return makeSubject(new String[]{"_HAWK",
                                          domain,
                                          "nl",
                                          "pa",
                                          PA_VERSION,
                                          "agent",
                                          "sub",
                                          aid.getDns(),
                                          aid.getName(),
                                          String.valueOf(aid.getStartTime())});
    }


    /**
     * Convenience function to generate the name of the subject
     * to send duplicate-IP-Check requests on.  (Producers use this)
     */
    public static String getDuplicateAgentCheckSubject(Agent aid) {
        // The DUPCHECK subject starts with "_LOCAL" and "_HAWK" and does not use PA_VERSION.
        return makeSubject(new String[] {"_LOCAL",
                                           "_HAWK",
                                           "DUPCHECK",
                                           aid.getHawkDomain(),
                                           aid.getDns(),
                                           aid.getName()
                                          });
    }

    /**
     * Convenience function to generate the name of the subject
     * to send duplicate-IP-Check requests for Event service on.  (Producers use this)
     */
    public static String getDuplicateEventServiceCheckSubject(String fqn,
                                                               String hawkdomain) {
        // Neither argument is checked here. makeSubject rejects a null or empty fqn or hawkdomain.
        return makeSubject(new String[] {"_LOCAL",
                                           "_HAWK",
                                           "EVTDUPCHECK",
                                           hawkdomain,
                                           fqn
                                          });
    }

    /**
     * Combine some subject fragments into a valid TIB/RV subject name.
     * Fragments are seperate by the '.' character.  Null or the empty
     * string are not valid.  Embeded '.', '*' and '>' characters are
     * replaced with '_' charactes.
     */
    static String makeSubject(String[] parts) {
        // Elements of the caller's array are rewritten in place when '.', '*' or '>' are replaced.
        if (parts == null) throw new IllegalArgumentException(
                                          "parts array may not be null");

        if (parts.length == 0) throw new IllegalArgumentException(
                                          "parts array may not be empty");


        // Do parts verification and clean up
        for (int i=0; i<parts.length; i++) {
            if (parts[i] == null) throw new IllegalArgumentException(
                                          "Subject name component may not be null");

            if (parts[i].equals("")) throw new IllegalArgumentException(
                                          "Subject name component may not be empty string");

            // Replace TIB/RV characters that have special meaning or
            // can't be used in rv names
            if (parts[i].indexOf(".") != -1) {
                parts[i] = parts[i].replace('.', '_');
            }

            if (parts[i].indexOf("*") != -1) {
                parts[i] = parts[i].replace('*', '_');
            }

            if (parts[i].indexOf(">") != -1) {
                parts[i] = parts[i].replace('>', '_');
            }
        }

        // With a single element there is nothing to join.
        if (parts.length == 1) return new String(parts[0]);

        StringBuffer sb = new StringBuffer(parts[0]);
        for (int i=1; i<parts.length; i++) {
            // Example: {"_HAWK","d","nl"} joins to "_HAWK.d.nl".
            sb.append("."+parts[i]);
        }
        return new String(sb);
    }


    /**
     * Returns an array of Strings representing the parts of the
     * string <b>s</b> separated by the character <b>c</b>, in the
     * order in which they occur.  Empty parts are kept.
     * <pre>
     * If <b>s</b> <b>is</b>                  <b>then</b>
     * "aaa" + c + c + "x"              "aaa', "", "x"
     * "aaa" + c + c                    "aaa", "", ""
     * </pre>
     */
    public static String[] split(String s, char c) {

        // s must not be null. An empty s returns one empty element, and a trailing c yields a
        // trailing empty element.
        Vector pvector = new Vector();
        int i = 0;

        while (true) {
            if ((i = s.indexOf(c)) == -1) {
                pvector.addElement(s);
                break;
            }
            pvector.addElement(s.substring(0,i));
            // indexOf never returns a value at or past the length, so this check never breaks the
            // loop. The loop ends only through the -1 branch.
            if (i >= s.length()) break;
            s = s.substring(i+1);
        }
        String[] parts = new String[pvector.size()];
        pvector.copyInto(parts);
        return parts;
    }

    /**
     * Simple test function
     */
    public static void main(String[] args) {

        // Test makeSubject
        System.out.println(makeSubject(args));

        // Test AgentID utilities
        AgentID aid = new AgentID("host1",
                                  "tibco",
                                  "default");

        System.out.println(getAgentHBSubject4(aid));
        System.out.println(getRBEventSubject4(aid));
        System.out.println(getMAEventSubject4(aid));
        System.out.println(getAgentInitialSubject(aid));
        System.out.println(getGroupOpSubject("default"));
        
    }
    
    /**
     * Replaces '.', '>' and '_' characters in the string with '-'.
     */
    public static String replaceSpecialCharsWith_(String str) {
        // The '_' replacement runs last, so '.', '>' and any original '_' all end up as '-'. For
        // example, "a.b>c_d" becomes "a-b-c-d".
        return str.replace('.', '_').replace('>', '_').replace('_', '-');
    }

}
