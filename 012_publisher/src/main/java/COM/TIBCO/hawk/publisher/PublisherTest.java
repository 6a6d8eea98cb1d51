package COM.TIBCO.hawk.publisher;

import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiSessionFactory;
import COM.TIBCO.hawk.ami.AmiTrace;
import COM.TIBCO.hawk.console.hawkeye.AgentID;
import COM.TIBCO.hawk.utilities.command.Argument;
import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.command.CommandException;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.RvSessionParameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;
import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This is a test class provided to test the Publisher.  It creates an
 * instance of the Publisher and attempts to start it.  Successfully
 * starting the Publisher verifies that the packages which make up the
 * Publisher are all available and accessible.
 */

final class PublisherTest implements PublisherListener {
    /**
     * Used both in trace banners and in the startup failure message that main prints to stderr.
     */
    static final String ApplicationName =
            "Hawk Alert Publisher Test Application";

    /**
     * ********************************************************************
     * Trace Attributes
     * ********************************************************************
     */
    private static final String sTraceTag = "PUBTEST";
    private static final String sTraceLabel = "Publisher Test";
    private static final String sTraceHelp =
            "This trace level enables tracing of the publisher package test routine. This level produces log entries which aid in determining whether the publisher package is operating correctly.";

    /**
     * ********************************************************************
     * Command Parameters
     * ********************************************************************
     */
    private static final String AMI_RVD_SESSION = "-ami_rvd_session";
    /**
     * If this parameter is given it takes precedence, and the rvd session parameter is then
     * ignored in createAmiSession.
     */
    private static final String AMI_AS_SESSION = "-ami_as_session";
    /**
     * The rvd parameter defaults to service "7474", an empty network and daemon "tcp:7474". The AS
     * parameter is optional and takes four string arguments.
     */
    private static final Parameter[] sParameters =
            {
                    /*
                    * ************************************************************************
                    * -AMI_RVD_SESSION
                    * ************************************************************************
                    */
                    new RvSessionParameter(
                            AMI_RVD_SESSION,
                            "Specifies the connection parameters for the TIBCO Rendezvous rvd daemon to be used by the Publisher test program for AMI communication with the TIBCO Hawk agent.",
                            "7474", "", "tcp:7474"),
                    /*
                    * ************************************************************************
                    * -AMI_AS_SESSION
                    * ************************************************************************
                    */
                    new Parameter(
                            AMI_AS_SESSION,
                            false,
                            "Specifies the AMI connection parameters for the Active Spaces to be used by the alert publisher for monitoring the desired TIBCO Hawk domain.",
                            1, new Argument[]{new StringArgument("listenUrl",
                            null, "AS Listen URL"),
                            new StringArgument("discoveryUrl", null,
                                    "AS discovery URL"),
                            new StringArgument("protocolTimeout", null,
                                    "AS protocol timeout"),
                            new StringArgument("agentname", null,
                                    "Agentname to connect")
                    })
            };

    /**
     * ********************************************************************
     * Trace State
     * ********************************************************************
     */
    private AmiTrace mTrace = null;
    /**
     * Starting value 8 is only used until the constructor replaces it with the category that
     * setUserLevel registers.
     */
    private int mPubTraceCategory = 8;

    /**
     * This method returns a boolean indicating whether tracing of a given
     * category has been enabled.
     *
     * @param inCode Trace category of interest.
     * @return True if tracing is enabled; otherwise false.
     */
    boolean tracing(int inCode) {
        // Trace calls made before the constructor creates mTrace are dropped without error rather
        // than throwing.
        if (mTrace == null) {
            return false;
        } else {
            return mTrace.isLevelOn(inCode);
        }
    }

    /**
     * This method is invoked to output a trace message.
     *
     * @param inCode    Trace category of interest.
     * @param inMessage Trace message to be logged.
     */
    void trace(int inCode, String inMessage) {
        if (tracing(inCode)) {
            mTrace.log(inCode, inMessage);
        }
    }

    /**
     * This method is invoked to output a trace message.
     *
     * @param inCode      Trace category of interest.
     * @param inException An exception to be logged.
     */
    void trace(int inCode, Exception inException) {
        if (tracing(inCode)) {
            mTrace.log(inCode, inException);
        }
    }

    /**
     * This method determines whether tracing is enabled for the test category.
     *
     * @return True if the test category is traced; otherwise false.
     */
    boolean tracingTest() {
        //	Do we want tests?

        return (tracing(mPubTraceCategory));
    }

    /**
     * This method is invoked to trace a test category message.
     *
     * @param inMessage Message to be logged.
     */
    void traceTest(String inMessage) {
        //	Trace our message with the Publisher category.

        trace(mPubTraceCategory, inMessage);
    }

    /**
     * This method is invoked to trace a test category exception.
     *
     * @param inException Exception to be logged.
     */
    void traceTest(Exception inException) {
        //	Trace our exception with the Publisher category.

        trace(mPubTraceCategory, inException);
    }

    /**
     * Constructor for PublisherTest.
     *
     * @param inArgs Command line arguments passed to the test application.
     */
    public PublisherTest(String[] inArgs)
            throws Exception {
        //	Build our command parameters.

        Command theCommand =
                new Command(
                        "PublisherTest",
                        "This command executes the Hawk Alert Publisher Test Application.",
                        sParameters, null);

        //	Add the publisher parameters.

        theCommand.addParameters(new PublisherCommand());

        //	Parse the command parameters.

        theCommand.parse(inArgs, true);

        //	Create our trace object.

        mTrace = new AmiTrace(0, ".", "Publisher.log", 10L * 1024 * 1024, 4L);

        //	Attempt the startup processing.

        try {
            //	Add the publisher test category.

            mPubTraceCategory =
                    mTrace.setUserLevel(sTraceTag, sTraceLabel, sTraceHelp);

            //	Enable the new trace category and indicate that the test program
            //	is starting up.

            mTrace.setLevel(mPubTraceCategory);
            // These banner lines are written only because setLevel has just turned the test
            // category on.
            traceTest("********************************************************************************");
            traceTest("**** " + ApplicationName);
            traceTest("**** Successfully started.");
            traceTest("********************************************************************************");

            //	Create the Publisher.

            Publisher thePublisher = new Publisher(theCommand, this, mTrace, null);

            //	Create our AMI session object.

            AmiSession theSession = createAmiSession(theCommand);

            //	Register the Publisher and Trace as AMI objects.

            theSession.addMethods(thePublisher);
            // The trace object is registered with the AMI session next to the publisher, so trace
            // levels can also be reached through that session.
            theSession.addMethods(mTrace);

            //	Announce our presence to the world.

            theSession.announce();
        } catch (Exception caughtException) {
            //	Log the failure.

            trace(4,
                    ApplicationName + " failed to start.");
            // The failure is logged under category 4 and then rethrown, so main also reports it
            // and exits with status 1.
            trace(4, caughtException);
            throw caughtException;
        }
    }

    /**
     * This method is used to create the ami transport session.
     *
     * @return ami transport session
     */
    private AmiSession createAmiSession(Command inCommand)
            throws CommandException, AmiException {
        //	Create our configuration map.

        Map config = new HashMap();

        //	Retrieve the session specification.
        Object asSessionArgValue = inCommand.get(AMI_AS_SESSION);
        // Only an Object[] value is used; any other non-null value leaves config empty for the AS
        // transport.
        if (asSessionArgValue != null) {
            String[] asSessionArgs = new String[0];
            if (asSessionArgValue instanceof Object[]) {
                asSessionArgs =
                        new String[((Object[]) asSessionArgValue).length];
                for (int i = 0; i < ((Object[]) asSessionArgValue).length;
                     i++) {
                    // Each element is cast to String, so a non-String argument throws
                    // ClassCastException.
                    asSessionArgs[i] = (String) ((Object[]) asSessionArgValue)[i];
                }
                Properties asProps = new Properties();
                // Properties extends Hashtable, so if any of these command values is null, put
                // throws NullPointerException.
                asProps.put("transport_timeout", inCommand.get(PublisherCommand.HAWK_PROP_TRANSPORT_TIMEOUT));
                asProps.put("as_receive_buffer_size", inCommand.get(PublisherCommand.HAWK_AS_RECEIVE_BUFFER_SIZE));
                asProps.put("as_virtual_node_count", inCommand.get(PublisherCommand.HAWK_AS_VIRTUAL_NODE_COUNT));
                asProps.put("as_worker_thread_count", inCommand.get(PublisherCommand.HAWK_AS_WORKER_THREAD_COUNT));
                ConfigHelper.setASTransportProps(config, (String) inCommand.get(PublisherCommand.HAWK_DOMAIN), asSessionArgs, asProps);

            }
        } else {
            // When neither the AS nor the rvd session is given, an empty config is passed on to
            // the session factory.
            Object[] AmirvArgs =
                    (Object[]) inCommand.get(AMI_RVD_SESSION);
            if(AmirvArgs != null) {
                ConfigHelper.setRVTransportProps(config, (String) inCommand.get(PublisherCommand.HAWK_DOMAIN), AmirvArgs);
                // The trace object is put into config only on the rvd path; the AS path never gets
                // it.
                config.put("ami_trace", mTrace);
            }
        }

        //	Create the session object.

        return AmiSessionFactory.getInstance().getAmiSession(
                config, "COM.TIBCO.hawk.publisher.test",
                "PublisherTest",
                "This microagent tests the publisher package.");

    }

    /**
     * This method is the entry point for the test application.
     *
     * @param inArgs Command line arguments passed to the test application.
     */
    public static void main(String[] inArgs) {
        //	Attempt to create a test object.

        try {
            //	Create the new test object.  This will attempt to create the
            //	Publisher object, a transport session, and register the Publisher
            //	as an object within that session.

            new PublisherTest(inArgs);
        } //	Did the test application fail to start?

        catch (Throwable caughtThrowable) {
            //	Log the failure.

            System.err.println(
                    ApplicationName + " failed to start.");
            // main catches Throwable rather than Exception, so Errors raised during startup also
            // end in exit code 1.
            caughtThrowable.printStackTrace();

            //	Exit with an error.

            System.exit(1);
        }
    }

    /**
     * This method is called after the Hawk alert publisher has started and
     * is ready to receive alerts.
     */
    public void publisherStartup() {
        //	Log the event.

        traceTest("Publisher Startup");
    }

    /**
     * This method is called when the Hawk alert publisher is shutting down.
     */
    public void publisherShutdown() {
        //	Log the event.

        traceTest("Publisher Shutdown");
    }

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an agent has become active and is now
     * being monitored for publishing of alerts.
     *
     * @param inPublisherAgent An object which identifies the Hawk agent.
     */
    public void publishAgentAlive(PublisherAgent inPublisherAgent) {
        //	Log the event.

        traceTest(
                "Agent Alive: " + inPublisherAgent.mAgentID.getName() + ":" +
                        inPublisherAgent.mAgentID.getDns() + " Alert State[" +
                        inPublisherAgent.mRuleBaseState + "]");
    }

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an agent is no longer being monitored for
     * publishing of alerts.
     *
     * @param inPublisherAgent An object which identifies the Hawk agent.
     */
    public void publishAgentDead(PublisherAgent inPublisherAgent) {
        //	Extract the AgentID from the PublisherAgent.

        AgentID inAgentID = inPublisherAgent.mAgentID;

        //	Build a message describing the event.

        traceTest(
                "Agent Dead:  " + inAgentID.getName() + ":" +
                        inAgentID.getDns());
    }

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an alert has been received from a Hawk agent.
     *
     * @param inPublisherAlert An object which identifies the alert.
     */
    public void publishAlert(PublisherAlert inPublisherAlert) {
        //	Log the event.

        traceTest(
                "Alert:       " + inPublisherAlert.mAgentID.getName() +
                        ":" + inPublisherAlert.mAgentID.getDns() +
                        " Alert[" +
                        new Long(inPublisherAlert.mAlertID).toString() + "]");
    }

    /**
     * This method is called by the Hawk alert publisher to notify the
     * publisher listener that an alert has been cleared by a Hawk agent.
     *
     * @param inAgentID        An object which identifies the Hawk agent
     *                         which raised the alert.
     * @param inPublisherAlert An object which identifies the cleared alert.
     * @param inType           A string which describes the type of clear alert.
     */
    public void publishAlertClear(AgentID inAgentID, PublisherAlert
            inPublisherAlert, String inType) {
        //	Log the event.  A clear alert contains a reference to the original
        //	alert cleared by the agent.

        traceTest(
                "Alert Clear: " + inAgentID.getName() + ":" +
                        inAgentID.getDns() + " Clear Alert[" +
                        new Long(
                                inPublisherAlert.mAlertID).
                                toString() + "]");
    }
}
