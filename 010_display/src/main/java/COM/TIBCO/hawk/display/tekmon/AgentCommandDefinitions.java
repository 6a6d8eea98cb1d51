/*
 * Parses one line of the command file into display text and an agent list. A line starting with
 * "-" is a comment kept whole; a line starting with a double or single quote takes the quoted text
 * as its command text; any other line takes its first word. Whatever follows becomes the agent
 * list, or "+" if nothing follows. includeAgents then decides whether the command fits a given set
 * of selected display objects.
 */
package COM.TIBCO.hawk.display.tekmon;

import COM.TIBCO.hawk.display.HawkDisplayObject;

import java.util.StringTokenizer;
import java.util.Vector;

public class AgentCommandDefinitions implements AgentCommandObject
{
    static final String CNAME = AgentCommandDefinitions.class.getName();
    private String text;               // - Name to display 
    private String[] agents;
    private boolean isComment;
    private boolean forAll = false;

    // ------------------------------------------------------------
    // CONSTUCTOR
    // ------------------------------------------------------------
    public AgentCommandDefinitions (String line)
    {
        // "+" is the default, so a line with no agent part applies to all agents.
        String agentList = "+";
        isComment = false;
        // charAt(0) needs a non-empty line; the manager skips empty lines before building a
        // definition.
        if (line.charAt(0) == '-') {
            text = line;
            isComment = true;
        }
        else if (line.charAt(0) == '"') {
            // Example: "\"df -k\" hostA;hostB" gives text "df -k" and agentList " hostA;hostB",
            // which the tokenizer below splits into hostA and hostB.
            int endQ = line.indexOf('"', 1);
            text = line.substring(1,endQ);
            agentList = line.substring(endQ+1);
        }
        else if (line.charAt(0) == '\'') {
            // The same parse as the double-quoted form, using a single quote as the delimiter.
            int endQ = line.indexOf('\'', 1);
            text = line.substring(1,endQ);
            agentList = line.substring(endQ+1);
        }
        else {
            int firstSpace = line.indexOf(' ');
            if (firstSpace < 0) {
                text = line;
            }
            else {
                // Example: "uptime hostA" gives text "uptime" and agentList "hostA".
                text = line.substring(0,firstSpace);
            }
            // With no space there is no agent list and the "+" default stays; "ping" applies to
            // every agent.
            if (firstSpace >= 0) agentList = line.substring(firstSpace+1);
        }

        java.util.Vector v = new java.util.Vector();

        // Agents are split on spaces and semicolons; an empty list, or "+", makes the entry apply
        // to all agents, and "+" drops any later tokens.
        StringTokenizer st = new StringTokenizer(agentList, " ;", false);
        forAll = !st.hasMoreTokens();
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("+")) {
                forAll = true;
                break;
            }
            v.addElement(token);
        }

        // The tokens are copied into a fixed array because includeAgents reads them once per
        // selected object.
        agents = new String[v.size()];

        for (int i = 0; i < agents.length; i++) {
            agents[i] = (String)v.elementAt(i);
        }

        v.removeAllElements();
    }


    // ------------------------------------------------------------
    // toString
    // ------------------------------------------------------------
    public String toString ( )
    {
        return getText();
    }

    // ------------------------------------------------------------
    // isCommand
    // ------------------------------------------------------------
    public boolean isCommand ( )
    {
        return !isComment;
    }


    // ------------------------------------------------------------
    // getText
    // ------------------------------------------------------------
    public String getText ( )
    {
        return text;
    }

    // ------------------------------------------------------------
    // includeAgents
    // ------------------------------------------------------------
    public boolean includeAgents (Vector v)
    {
        // match counts name hits over all selected objects; a name listed twice counts twice. With
        // agents {a,b}, the selection [a,b] gives 2 == 2, which is true, and [a,c] gives 1 != 2,
        // which is false. An empty selection returns true.
        int match = 0;
        for (int j = 0; j < v.size(); j++) {
            HawkDisplayObject hdo = (HawkDisplayObject)v.elementAt(j);
            // The container check comes before the forAll test, so a selection holding any
            // container gets no commands, even from "+" entries.
            if (hdo.isContainer()) {
                return false;           // NO Containers
            }
            for (int i = 0; i < agents.length; i++) {
                if (agents[i].equals(hdo.getName())) {
                    match++;
                }
            }
        }
        if (forAll)
            return true;
        if (v.size() == match)
            return true;
        return false;
    }

}
