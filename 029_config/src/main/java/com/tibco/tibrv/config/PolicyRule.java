/*
 * Stands for one policy rule of a border router, known only by the router name and its from and to
 * interfaces. It reads and changes the rule's allowed subjects by submitting pages through the
 * request handler reached from the border router. No subjects are kept here, so each call to
 * getAllowedSubjects fetches the page again. Adds and removals go through BorderRouter.submit,
 * which checks the answer for errors and logs failures before rethrowing.
 */
package com.tibco.tibrv.config;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A policy rule of a border router: the subjects allowed to flow from one interface to another,
 * split into first-border subjects and the others.
 */
public class PolicyRule {

    BorderRouter parent;
    private String fromInterface;
    private String toInterface;

    PolicyRule(BorderRouter parent, String fromInterface, String toInterface) {
        this.parent = parent;
        this.fromInterface = fromInterface;
        this.toInterface = toInterface;
    }

    public String getFromInterface() {
        return fromInterface;
    }

    public String getToInterface() {
        return toInterface;
    }

    /**
     * Get the subjects allowed as first-border subjects (true) or as the others (false).
     */
    public String[] getAllowedSubjects(boolean isFirstBorder) throws ConfigurationException {
        // The "Policy Subjects" page is read with its first pattern to get the first-border
        // subjects; moving on to the next pattern gives the others instead.
        List list = new LinkedList();
        try {
            // The three parent links lead from the border router up to the object that holds the
            // request handler.
            PageParser parser = parent.parent.parent.requestHandler.submitRequest("Policy Subjects", params());
            parser.nextPattern();
            // the other subjects follow the first-border ones
            if (!isFirstBorder)
                parser.nextPattern();
            Map tokens = null;
            while ((tokens = parser.retrieveNextTokens()) != null) {
                list.add((String) tokens.get("subject"));
            }
        } catch (ConfigurationException e) {
            // Failures are logged through the border router's parent and then rethrown, the same
            // way BorderRouter.submit handles them.
            parent.parent.debug(e);
            throw e;
        }
        return (String[]) list.toArray(new String[0]);
    }

    public PolicyRule addAllowedSubject(String subject, boolean isFirstBorder) throws ConfigurationException {
        Map params = params();
        params.put("subject", subject);
        // The page takes "yes" or "no" for the flag, the same words BorderRouter.toXml writes into
        // its first-border attribute.
        params.put("first_border", isFirstBorder ? "yes" : "no");
        parent.submit("Add Policy Subject", params);
        return this;
    }

    public PolicyRule removeAllowedSubject(String subject) throws ConfigurationException {
        return removeAllowedSubjects(new String[] { subject });
    }

    public PolicyRule removeAllowedSubjects(String[] subjects) throws ConfigurationException {
        LinkedList list = new LinkedList();
        for (int i = 0; i < subjects.length; i++)
            list.add(subjects[i]);
        Map params = params();
        // The subject parameter holds a list rather than one string, so several subjects go out in
        // a single request; removeAllowedSubject wraps its one subject into such a list.
        params.put("subject", list);
        parent.submit("Remove Policy Subjects", params);
        return this;
    }

    /**
     * Remove every allowed subject of this rule.
     */
    public PolicyRule removeAllowedSubjects() throws ConfigurationException {
        // Both kinds of subject, first-border ones first, are gathered into one removal request,
        // which costs two page reads beforehand.
        List all = new LinkedList();
        String[] first = getAllowedSubjects(true);
        for (int i = 0; i < first.length; i++)
            all.add(first[i]);
        String[] notFirst = getAllowedSubjects(false);
        for (int i = 0; i < notFirst.length; i++)
            all.add(notFirst[i]);
        // When the rule has no subjects, nothing is submitted, so an empty rule costs only the two
        // reads.
        if (all.isEmpty())
            return this;
        return removeAllowedSubjects((String[]) all.toArray(new String[0]));
    }

    /**
     * Every request of this rule carries the router name and both interface names. Each call
     * returns a fresh map, so callers can add their own keys to it safely.
     */
    private Map params() {
        Map params = new HashMap();
        params.put("ROUTER_NAME", parent.getName());
        params.put("FROM_INTERFACE", fromInterface);
        params.put("TO_INTERFACE", toInterface);
        return params;
    }
}
