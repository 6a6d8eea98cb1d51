package COM.TIBCO.hawk.agent.mafactories;

/**
 * An AMI message is not in the form the protocol requires.
 */
public class AmiMsgFormatError extends Exception {

    /**
     * AmiASService logs these with toString, so the message text appears in its log lines.
     */
    public AmiMsgFormatError(String msg) {
        super(msg);
    }
}
