package com.tibco.tibrv.config;

import com.tibco.tibrv.config.internal.HtmlCodec;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A border router: a router that in addition holds policy rules telling which subjects may flow
 * from one of its interfaces to another.
 */
public class BorderRouter extends Router {

    /**
     * Creates a handle to a border router; nothing is sent to the daemon here.
     */
    BorderRouter(RvrdFacade parent, String name) throws ConfigurationException {
        super(parent, name);
    }

    BorderRouter(RvrdFacade parent, String name, int localNetworkInterfaceCount, int neighborInterfaceCount) {
        super(parent, name, localNetworkInterfaceCount, neighborInterfaceCount);
    }

    /**
     * Get the policy rules of this border router.
     */
    public PolicyRule[] getPolicyRules() throws ConfigurationException {
        List list = new LinkedList();
        Map params = new HashMap();
        params.put("ROUTER_NAME", getName());
        try {
            // One request per call; every rule is read again from the daemon.
            PageParser parser = parent.parent.requestHandler.submitRequest("Policy Rules", params);
            parser.nextPattern();
            Map tokens = null;
            while ((tokens = parser.retrieveNextTokens()) != null) {
                list.add(new PolicyRule(this, (String) tokens.get("fromInterface"), (String) tokens.get("toInterface")));
            }
        } catch (ConfigurationException e) {
            // Logged, then rethrown unchanged.
            parent.debug(e);
            throw e;
        }
        return (PolicyRule[]) list.toArray(new PolicyRule[0]);
    }

    /**
     * Get the policy rule between two interfaces, or null when there is none.
     */
    public PolicyRule getPolicyRule(String fromInterface, String toInterface) throws ConfigurationException {
        // Exact, case-sensitive match on both names; a null argument never matches.
        PolicyRule[] rules = getPolicyRules();
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getFromInterface().equals(fromInterface) && rules[i].getToInterface().equals(toInterface))
                return rules[i];
        }
        return null;
    }

    /**
     * Add an empty policy rule between two interfaces.
     */
    public PolicyRule addPolicyRule(String fromInterface, String toInterface) throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME", getName());
        params.put("from", fromInterface);
        params.put("to", toInterface);
        // The returned rule is built from the arguments, not read back from the daemon.
        submit("Add Policy Rule", params);
        return new PolicyRule(this, fromInterface, toInterface);
    }

    /**
     * Add a policy rule between two interfaces allowing the given subjects.
     */
    public PolicyRule addPolicyRule(String fromInterface, String toInterface, String[] subjects, boolean isFirstBorder) throws ConfigurationException {
        // An existing rule is reused. Each subject costs one request, so a failure partway leaves
        // the earlier subjects added.
        PolicyRule rule = getPolicyRule(fromInterface, toInterface);
        if (rule == null)
            rule = addPolicyRule(fromInterface, toInterface);
        for (int i = 0; i < subjects.length; i++) {
            rule.addAllowedSubject(subjects[i], isFirstBorder);
        }
        return rule;
    }

    /**
     * Remove the policy rule between two interfaces.
     */
    public BorderRouter removePolicyRule(String fromInterface, String toInterface) throws ConfigurationException {
        Map params = new HashMap();
        params.put("ROUTER_NAME", getName());
        params.put("from", fromInterface);
        params.put("to", toInterface);
        submit("Remove Policy Rule", params);
        return this;
    }

    /**
     * Output XML representation of this element: the router content followed by its policies.
     */
    public String toXml() throws ConfigurationException {
        String router = super.toXml();
        StringBuffer buffer = new StringBuffer();
        // Needs super.toXml() to start with "<router" and end with "</router>". "<router
        // name=\"r\">x</router>" becomes "<border-router name=\"r\">x", keeping the attributes and
        // content.
        buffer.append("<border-router").append(router.substring("<router".length(), router.length() - "</router>".length()));
        // One request for the rules, then two per rule for its subjects.
        PolicyRule[] rules = getPolicyRules();
        for (int i = 0; i < rules.length; i++) {
            // Names are HTML-encoded so a quote cannot end the attribute early.
            buffer.append("<policy from=\"").append(HtmlCodec.htmlEncode(rules[i].getFromInterface()))
                  .append("\" to=\"").append(HtmlCodec.htmlEncode(rules[i].getToInterface())).append("\">");
            String[] first = rules[i].getAllowedSubjects(true);
            for (int s = 0; s < first.length; s++)
                buffer.append("<subject name=\"").append(HtmlCodec.htmlEncode(first[s])).append("\" first-border=\"yes\" />");
            String[] notFirst = rules[i].getAllowedSubjects(false);
            for (int s = 0; s < notFirst.length; s++)
                buffer.append("<subject name=\"").append(HtmlCodec.htmlEncode(notFirst[s])).append("\" first-border=\"no\" />");
            buffer.append("</policy>");
        }
        buffer.append("</border-router>");
        return buffer.toString();
    }

    /**
     * Package-private so PolicyRule sends its changes with the same error check and logging.
     */
    void submit(String page, Map params) throws ConfigurationException {
        try {
            DaemonFacade.checkForErrors(parent.parent.requestHandler.submitRequest(page, params));
        } catch (ConfigurationException e) {
            parent.debug(e);
            throw e;
        }
    }
}
