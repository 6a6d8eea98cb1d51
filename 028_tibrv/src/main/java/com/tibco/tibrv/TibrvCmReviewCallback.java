/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * Receives the ledger items of TibrvCmTransport.reviewLedger; returning true stops the review.
 */
public interface TibrvCmReviewCallback
{
    /**
     * Returning false goes on to the next matching subject.
     */
    boolean	onLedgerMsg(TibrvCmTransport cmTransport, String subject, TibrvMsg msg, Object closure);
}
