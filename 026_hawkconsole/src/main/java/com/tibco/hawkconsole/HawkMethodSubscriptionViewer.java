/*
 * Shows a live subscription's results, keeping at most maxHistory of the newest result sets. While
 * the subscription reports any status other than Clear, the table is replaced with a status
 * message. The next result to arrive after any status puts the table back.
 */
package com.tibco.hawkconsole;

import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;

import com.tibco.wfc.MessageBox;

public class HawkMethodSubscriptionViewer extends HawkMethodResultsViewer {
    /**
     * Limit passed to setMaxResultSize after each added result; a value below 1 means no trimming.
     */
    private int maxHistory;
    private String subscriptionStatus = null;
    private MicroAgentException subscriptionException = null;

    public HawkMethodSubscriptionViewer(ArgumentsDisplayModel argumentsTableModel, MethodDescriptor methodDescriptor, ConsoleMethodSubscription subscriber, int max) {        
        super(argumentsTableModel, methodDescriptor, subscriber);
        maxHistory = max;
        // The superclass creates the table at once only when given stored results, so the
        // subscription viewer builds it here.
        rebuildTableModel();
    }
    
    protected boolean isSubscription() {
        return true;
    }

    public void addResult(NamedTabularData data) {
        // Any status, Clear included, is remembered until the next result arrives, and that result
        // restores the table in the results section.
        if (subscriptionStatus != null) {
            subscriptionStatus = null;
            resultsSection.setSectionContent(m_table);
        }
        super.addResult(data);
        setMaxResultSize(maxHistory);
    }
    
    /**
     * status must not be null, since equals is called on it. The message is the prefix, the
     * status, a blank line, then the exception text if there is one.
     */
    public void onSubscriptionStatus(String status, MicroAgentException exception) {
        subscriptionStatus = status;
        subscriptionException = exception;
        if (!status.equals("Clear")) {
            String msg = PluginLabel.getString("Subscription_Status.prefix") + " " + status + "\n\n";
            if (subscriptionException != null) {
                msg += subscriptionException.toString();
            }
            MessageBox mb = new MessageBox(msg);
            resultsSection.setSectionContent(mb);
        }
        if (exception != null) {
            // Exceptions are traced whether or not the status is Clear.
            PluginTrace.debug("HawkMethodSubscriptionViewer", "onSubscriptionStatus", exception);
        }
    }
}
