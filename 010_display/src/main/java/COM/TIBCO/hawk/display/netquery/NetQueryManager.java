/*
 * Builds and drives a Swing window that sends one microagent method to a list of agent hosts and
 * sorts their replies. run lays out a request panel (target list and data window), a reply window,
 * and a bottom bar with a status area and Send Query and Done buttons. Send Query checks the
 * targets and the selected method, clears old replies, disables the controls and hands the work to
 * a NetQueryReplyHandler on its own thread through sendRequest. That handler fills the six public
 * reply vectors held here, then calls onCompletion or onError, which re-enable the controls.
 * onCompletion also copies the vectors into the reply window tabs.
 */
package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.StatusProgressPanel;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Runnable so the window is built by calling run, which must happen before any other method here
 * because it creates every component those methods use.
 */
public class NetQueryManager implements Runnable
{
    /**
     * The name of the class.  Used for logging.
     */
    static final String CNAME = NetQueryManager.class.getName();

    private TopLevelFrame _frame;
    private JButton _sendQueryButton;
    public StatusProgressPanel _statusArea;
    private NetQueryTargetList _netQTargetList;
    private NetQueryDataWindow _netQDataWindow;
    private NetQueryReplyWindow _netQReplyWindow;
    /**
     * Query kinds returned by the data window's getQueryType and passed on to the reply handler.
     * Only TEST carries an expression and is sent to the rule base engine microagent.
     */
    public static final int INFO = 0;
    public static final int ACTION = 1;
    public static final int TEST = 2;

    /**
     * Reply buckets written by NetQueryReplyHandler and read by populateReplyWindow. sendRequest
     * replaces them with fresh vectors for each send, so replies from an earlier query never carry
     * over.
     */
    public Vector errorReplyVector;
    public Vector infoSuccessReplyVector;
    public Vector actionSuccessReplyVector;
    public Vector trueSuccessReplyVector;
    public Vector falseSuccessReplyVector;
    public Vector timeoutReplyVector;

    public void run(){

        _frame = new TopLevelFrame("Network Query / Network Action");

        _netQTargetList = new NetQueryTargetList(_frame);
        _netQDataWindow = new NetQueryDataWindow(this, _frame);
        _netQReplyWindow = new NetQueryReplyWindow(this, _frame);

        JPanel requestPanel = new JPanel(true);
        requestPanel.setLayout(new BorderLayout());
        requestPanel.add("West",_netQTargetList);
        requestPanel.add("Center",_netQDataWindow);
        requestPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),"REQUEST"));

        JPanel replyPanel = new JPanel(true);
        replyPanel.setLayout(new BorderLayout());
        replyPanel.add("Center",_netQReplyWindow);

        JPanel panel = new JPanel(true);
        panel.setLayout(new BorderLayout());
        panel.add("North",requestPanel);
        panel.add("Center",replyPanel);
        panel.add("South",constructBottomPanel());

        //initialize reply list vectors
        errorReplyVector = new Vector();
        infoSuccessReplyVector = new Vector();
        actionSuccessReplyVector = new Vector();
        trueSuccessReplyVector = new Vector();
        falseSuccessReplyVector = new Vector();
        timeoutReplyVector = new Vector();

        _frame.getContentPane().add("Center",panel);
        _frame.activate(0,0,700,600);
    }

    /**
     * Returns the bottom bar: a status and progress area above a centered row of Send Query and
     * Done buttons with 10 pixel gaps. It also assigns _sendQueryButton and _statusArea, which
     * sendQuery, onCompletion and onError rely on, so it must run before them.
     */
    public JPanel constructBottomPanel(){

        JPanel bottomContainer = new JPanel();
        bottomContainer.setLayout(new BorderLayout());
        bottomContainer.setBorder(DisplayDefines.lightLoweredBorder);
        bottomContainer.setBackground(Color.lightGray);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
        bottomPanel.setBorder(DisplayDefines.lightLoweredBorder);
        bottomPanel.setBackground(Color.lightGray);


        _sendQueryButton = new JButton("Send Query");
        _sendQueryButton.setPreferredSize(DisplayDefines.BUTTONSIZE_125);
        _sendQueryButton.setMargin(new Insets(5,5,5,5));
        _sendQueryButton.setBackground(Color.lightGray);
        _sendQueryButton.setBorder(DisplayDefines.raisedBorder);

        //ActionListener
        ActionListener sendQueryListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // sendQuery returns as soon as it has started the handler thread, so this listener
                // does not block while hosts reply.
                sendQuery();
            }
        };

        _sendQueryButton.addActionListener(sendQueryListener);

        JButton doneButton = new JButton("Done");
        doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_125);
        doneButton.setMargin(new Insets(5,5,5,5));
        doneButton.setBackground(Color.lightGray);
        doneButton.setBorder(DisplayDefines.raisedBorder);

        //ActionListener
        ActionListener doneListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Done goes through TopLevelFrame.close, while done() is the separate path that
                // disposes the frame.
                _frame.close();
            }
        };

        doneButton.addActionListener(doneListener);

        bottomPanel.add(_sendQueryButton);
        bottomPanel.add(doneButton);

        _statusArea = new StatusProgressPanel(300,350);

        _statusArea.setUpdateImmediately(true);
        bottomContainer.add("North",_statusArea);
        bottomContainer.add("South", bottomPanel);

        return bottomContainer;
    }

    public HawkHostNode getSelectedHost(){
        return _netQTargetList.getSelectedHost();
    }

    public NetQueryDataWindow getDataWindow(){
        return _netQDataWindow;
    }

    /**
     * Validates, then starts a query. Order matters: a null or empty target list, or a missing
     * method, shows a warning and returns before any control is disabled, so the user can correct
     * the input. Only a valid request clears old replies, locks the target list, data window and
     * button, and starts the progress bar. onCompletion or onError later undo those steps.
     */
    public void sendQuery(){

        //get all the hawk hosts in the target list
        //check for errors: select one parameter, ensure target list is not empty
        Vector hostNodeVec = _netQTargetList.getAllHostsInList();
        if(((hostNodeVec == null)) || (hostNodeVec.size() == 0)){
            JOptionPane.showMessageDialog(_frame,
                    "Target List cannot be empty !",
                    "Warning",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        //initialize
        HawkTestExpression expr = null;

        MethodInvocation mi = _netQDataWindow.getMethodInvocation();
        MicroAgentID maid = _netQDataWindow.getMicroAgentID();

        // Only a TEST query reads an expression. For INFO and ACTION expr stays null and the
        // handler does not use it.
        if(_netQDataWindow.getQueryType() == TEST)
            expr = _netQDataWindow.getExpression();

        //ensure a method is selected
        if(mi == null){
            JOptionPane.showMessageDialog( _frame,
                    "Please select a data source !",
                    "Warning",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        //clear any previous replies
        _netQReplyWindow.clearReplyWindow(_netQDataWindow.getQueryType());

        //disable targetlist and datawindow and button
        _netQTargetList.disableAllControls();
        _netQDataWindow.disableAllControls();
        _sendQueryButton.setEnabled(false);

        // The progress bar started here keeps running until onCompletion or onError stops it.
        _statusArea.writeText("Waiting for hosts to reply ...");
        _statusArea.startProgressBar();

            //build Query and send
            sendRequest(hostNodeVec, _netQDataWindow.getQueryType(), maid, mi, expr);

    }

    /**
     * Disposes the frame directly, unlike the Done button, which calls close.
     */
    public void done(){
        _frame.dispose();
    }

    public void setTargetHostList(Vector hostVec){
        _netQTargetList.populateListElements(hostVec);
    }

    public void setSendButtonText(String text){
        _sendQueryButton.setText(text);
    }

    /**
     * Allocates fresh reply vectors sized to the target count, then starts the handler. The
     * vectors must exist before the handler is built, because its constructor already files
     * expired, unsupported and unmatched hosts into errorReplyVector. The handler runs on a new
     * thread named NetQueryReplyHandler and ends by calling onCompletion or onError.
     */
    public void sendRequest(Vector targets, int reqType, MicroAgentID maid, MethodInvocation m, HawkTestExpression expr){

        int requestType = reqType;

        //initialize the reply vectors
        errorReplyVector = new Vector(targets.size());
        infoSuccessReplyVector = new Vector(targets.size());
        actionSuccessReplyVector = new Vector(targets.size());
        trueSuccessReplyVector = new Vector(targets.size());
        falseSuccessReplyVector = new Vector(targets.size());
        timeoutReplyVector = new Vector(targets.size());

        NetQueryReplyHandler nrh = new NetQueryReplyHandler(this, targets, maid, m, expr, requestType);
        new Thread (nrh, "NetQueryReplyHandler").start();
    }

    /**
     * Called from the handler thread after all replies are sorted. It fills the reply tabs first,
     * then re-enables the button, target list and data window that sendQuery disabled, and stops
     * the progress bar.
     */
    public void onCompletion(){

        //write completion status in status bar
        _statusArea.writeText("Operation Completed. Populating reply Lists....");

        //populate the reply window
        populateReplyWindow();

        _sendQueryButton.setEnabled(true);
        _netQTargetList.enableAllControls();
        _netQDataWindow.enableAllControls();
        _statusArea.writeText("Populating reply Lists ... Done");
        _statusArea.stopProgressBar();
        _frame.doLayout();
        _frame.repaint();
    }

    /**
     * Called when building the test invocation, the group call or the test reply conversion
     * throws. It restores the controls and stops the progress bar, but leaves the reply window as
     * sendQuery cleared it.
     */
    public void onError(String err){
        _sendQueryButton.setEnabled(true);
        _netQTargetList.enableAllControls();
        _netQDataWindow.enableAllControls();
        _statusArea.stopProgressBar();

        JOptionPane.showMessageDialog(_frame,
                    "Unable to perform operation.\n" + err,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Copies the reply vectors into the reply window according to query type. Tab 0 shows the
     * success count, tab 1 errors and tab 2 timeouts. For TEST the success count is true plus
     * false, so 3 true and 2 false replies give "Success : 5". The query type is read again from
     * the data window, which stays disabled during the send, so it matches the request.
     */
    public void populateReplyWindow(){

        if(_netQDataWindow.getQueryType() == INFO){
            _netQReplyWindow.getSuccessList().populateList(infoSuccessReplyVector);
            _netQReplyWindow.getTabbedPane().setTitleAt(0,"Success : " + infoSuccessReplyVector.size());
        }
        else if(_netQDataWindow.getQueryType() == ACTION){
            _netQReplyWindow.getActionList().populateList(actionSuccessReplyVector);
            _netQReplyWindow.getTabbedPane().setTitleAt(0,"Success : " + actionSuccessReplyVector.size());
        }
        else if(_netQDataWindow.getQueryType() == TEST){
            _netQReplyWindow.getTrueList().populateList(trueSuccessReplyVector);
            _netQReplyWindow.getFalseList().populateList(falseSuccessReplyVector);

            int val = trueSuccessReplyVector.size() + falseSuccessReplyVector.size();
            _netQReplyWindow.getTabbedPane().setTitleAt(0,"Success : " + val);
            _netQReplyWindow.getTrueList().setTitle("True Host List: " + trueSuccessReplyVector.size() + " ");
            _netQReplyWindow.getFalseList().setTitle("False Host List: " + falseSuccessReplyVector.size() + " ");
        }

        _netQReplyWindow.getTimeoutList().populateList(timeoutReplyVector);
        _netQReplyWindow.getErrorList().populateList(errorReplyVector);

        _netQReplyWindow.getTabbedPane().setTitleAt(2,"TimeOut : " + timeoutReplyVector.size());
        _netQReplyWindow.getTabbedPane().setTitleAt(1,"Error : " + errorReplyVector.size());

        _netQReplyWindow.getTabbedPane().doLayout();
        _netQReplyWindow.getTabbedPane().repaint();
    }

    /**
     * Successful INFO reply. It keeps the whole MicroAgentData so the returned values can be
     * shown, and it displays as the host's text.
     */
    public static class InfoSuccessReply {
	public HawkHostNode node;
        public MicroAgentData data;
	
        public InfoSuccessReply(HawkHostNode node, MicroAgentData data){
            this.node = node;
            this.data = data;
        }

	public String toString(){
                return node.toString();
           }
        }

    /**
     * Successful ACTION reply, or a TEST reply filed in the true or false list. Only the host and
     * the source microagent id are kept.
     */
    public static class SuccessReply {
	public HawkHostNode node;
	public MicroAgentID id;

	public SuccessReply(HawkHostNode node, MicroAgentID id){
            this.node = node;
            this.id = id;
        }

        public String toString(){
            return node.toString();
        }
    }

    /**
     * Failed host with its error text. id is null when the host was rejected before any microagent
     * was chosen, for example an expired agent.
     */
    public static class ErrorReply {
	public HawkHostNode node;
	public MicroAgentID id;
	public String error;

	public ErrorReply(HawkHostNode node, MicroAgentID id, String error){
            this.node = node;
            this.id = id;
            this.error = error;
        }

        public String toString(){
            return node.toString();
        }
    }
}
