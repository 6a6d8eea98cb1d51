/*
 * Fetches the command list of one host's rulebase engine microagent, shows it in a dialog and runs
 * the chosen command through the host's Custom microagent. The constructor creates the dialog
 * first and then calls getCommands. On a null or empty result it returns early, so the panel is
 * never laid out and the dialog never activated. Otherwise it closes the window recorded in the
 * static lastCmdWnd, builds the list, hands the dialog's Execute button to the list, activates the
 * dialog and records itself. Execute and a left double-click both reach executeSelectedCommand,
 * and all messages are shown on their own thread.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GetCommands
    extends JPanel
    implements ModalDialogListener {

    static final String CNAME = GetCommands.class.getName();
    /**
     * Shared by every instance: the last window that was fully built and activated. close() only
     * resets it to null.
     */
    private static GetCommands lastCmdWnd = null;

    private HawkHostNode _hawkHostNode = null;
    private String _hostName;

    private GetCommandDialog _cwDialog;
    private CommandList _cmdList;
    private JButton _okButton;

    /**
     * Lines starting with "Rulebase:" act as headers and are drawn black on yellow whether or not
     * they are selected. Every other line is white on blue when selected and black on white
     * otherwise.
     */
    private class CommandCellRenderer extends DefaultListCellRenderer {
        public CommandCellRenderer() {
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String line = value.toString();
            setText(line);
            if (line.startsWith("Rulebase:") == false) {
                if (isSelected) {
                    setForeground (Color.white);
                    setBackground (Color.blue);
                }
                else {
                    setForeground (Color.black);
                    setBackground (Color.white);
                }
            }
            else {
                setForeground (Color.black);
                setBackground (Color.yellow);
            }
            return this;
        }
    }

    /**
     * Holds the command strings. exButton stays null until setExecuteButton is called, and
     * selectionChanged checks for that.
     */
    private class CommandList extends JList
    {

        JButton exButton;

        private CommandList (Vector commands) {
            super (commands);

            //  list specific
            setBackground(Color.white);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setCellRenderer(new CommandCellRenderer ());

            ListSelectionListener listSelectionListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    selectionChanged(e);
                }
            };
            addListSelectionListener(listSelectionListener);

            MouseAdapter mouseClickListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    mouseClicked_impl(e);
                }
            };
            addMouseListener(mouseClickListener);
        }

        /**
         * Picking a "Rulebase:" header clears the selection at once, so headers can never stay
         * selected. The clear fires this listener again with nothing selected, which leaves
         * Execute disabled. The button state is only written when it differs from the wanted one.
         */
        protected void selectionChanged(ListSelectionEvent e) {
            boolean enableExecuteButton = false;

            String selText = (String) getSelectedObject();

            if (selText != null) {
                if (isCommand(selText)) { //command name
                    enableExecuteButton = true;
                }
                else  {
                    clearSelection();
                }
            }

            if (exButton != null) {
                if (exButton.isEnabled() != enableExecuteButton) {
                    exButton.setEnabled(enableExecuteButton);
                }
            }
        }

        protected void mouseClicked_impl(MouseEvent e) {
            // Only a click count of exactly 2 with the left button runs the command, so a third
            // click in the same burst (count 3) does nothing.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                //left button clicked
                if (e.getClickCount() == 2) {
                    //double-click event
                    executeSelectedCommand ();
                }
            }
        }

        /**
         * Returns null when nothing is selected (getSelectedIndex is -1), and callers rely on that
         * to skip work.
         */
        private Object getSelectedObject() {
            Object value = null;
            int i = getSelectedIndex ();
            if (i >= 0)  {
                value = getModel().getElementAt(i);
            }
            return value;
        }

        /**
         * For example, "restart" counts as a command, while "" and "Rulebase: main" do not.
         */
        private boolean isCommand(String selText) {
            if (selText.length () == 0) return false;
            if (selText.startsWith ("Rulebase:") == true)
                return false;
            return true;
        }

        /**
         * Starts the button disabled, because no command is selected yet. This dereferences the
         * button, so it must already exist.
         */
        private void setExecuteButton(JButton okButton) {
            exButton = okButton;
            exButton.setEnabled(false);
        }

        private void executeSelectedCommand() {
            String selText = (String) getSelectedObject();

            if (selText != null) {
                if (isCommand(selText)) {
                    executeCommand(selText);
                }
            }
        }

        /**
         * Invokes "execute" on the Custom microagent with a single "command" argument holding the
         * trimmed text, while the messages show the text untrimmed. If lookup or invocation
         * throws, an error is shown and mad stays null, so no second message follows. If it
         * returns, a MicroAgentException inside the data is reported as an error; any other data
         * is reported as success.
         */
        private void executeCommand(String cmd)  {
            MicroAgentData mad = null;

            try {
                MicroAgentID maid = _hawkHostNode.getMicroAgentID("COM.TIBCO.hawk.microagent.Custom");
                DataElement[] dataElements;
                dataElements = new DataElement[1];

                dataElements[0] = new DataElement ("command", new String(cmd.trim()));

                MethodInvocation mi =
                    new MethodInvocation ("execute", dataElements);

                mad = _hawkHostNode.invoke(maid, mi);
            }
            catch (Exception exc) {
                showError("Failed to execute: '" + cmd + "' on host '"
                    + _hawkHostNode.getName () + "'!");
            }

            if (mad != null) {
                Object maData = mad.getData();

                if (maData instanceof MicroAgentException)
                {
                    showError("Error executing command: " + cmd + "\n\n"
                        + "Exception: " + ((MicroAgentException)maData).getMessage ());
                }
                else  {
                    showInfo("Command " + cmd + " executed on agent " + _hawkHostNode.getName ());
                }
            }
        }
    }

    /**
     * Titles the dialog "Commands - [hostname]" and builds the Execute and Close buttons through
     * constructBottoms.
     */
    private class GetCommandDialog extends ModalDialog
    {
        JButton okButton;

        GetCommandDialog (
            HawkHostNode hawkHostNode,
            JPanel parent,
            ModalDialogListener listener) {
            super("Commands - [" + hawkHostNode.getName () + "]", parent, listener, true, false);
        }

        /**
         * Execute calls the dialog's ok() and Close calls its cancel(). Execute is kept in
         * okButton so the list can enable and disable it later.
         */
        protected void constructBottoms(JPanel bottomPanel) {
            //Execute button
            ActionListener okListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _cwDialog.ok();
                }
            };

            okButton = new JButton("Execute");
            okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
            okButton.setMargin(new Insets(5, 5, 5, 5));
            okButton.setBackground(Color.lightGray);
            okButton.setBorder(DisplayDefines.raisedBorder);
            okButton.addActionListener(okListener);

            bottomPanel.add(okButton);

            //Close button
            ActionListener closeListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _cwDialog.cancel();
                }
            };

            JButton closeButton = new JButton("Close");
            closeButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
            closeButton.setMargin(new Insets(5, 5, 5, 5));
            closeButton.setBackground(Color.lightGray);
            closeButton.setBorder(DisplayDefines.raisedBorder);
            closeButton.addActionListener(closeListener);

            bottomPanel.add(closeButton);

        }

        /**
         * Returns null until constructBottoms has run.
         */
        JButton getOkButton() {
            return okButton;
        }
    }

    /**
     * Runs the selected command, if any, and returns false.
     */
    public boolean onOk() {
        _cmdList.executeSelectedCommand ();
        return false;
    }

    public void onCancel() {
    }

    public void close() {
        lastCmdWnd = null;
    }

    public GetCommands(HawkHostNode hawkHostNode) {

        _hawkHostNode = hawkHostNode;

        //create the command dialog
        _cwDialog = new GetCommandDialog(hawkHostNode, this, this);

        // getCommands has already shown an error when it returns null, so this returns without
        // another message.
        Vector commands = getCommands ();
        if (commands == null)
            return;

        // An empty list only shows an info message. lastCmdWnd keeps pointing at the previous
        // window.
        if (commands.size() == 0)  {
            showInfo ("Unable to Get Commands from " + _hawkHostNode.getName() + ".\n" +
                "Command List is empty !");
            return;
        }

        // This runs only once a non-empty list has arrived, so a failed fetch leaves the previous
        // window recorded.
        if (lastCmdWnd != null)  {
            lastCmdWnd.close ();
        }

        setLayout(new BorderLayout ());
        setBorder(DisplayDefines.emptyBorder5);
        setPreferredSize(new Dimension (225, 275));
        setBackground(Color.lightGray);

        _cmdList = new CommandList(commands);

        JScrollPane sp = new JScrollPane(_cmdList);
        sp.setPreferredSize(new Dimension (225, 275));
        sp.setBackground(Color.white);
        sp.setBorder(DisplayDefines.lightLoweredBorder);

        add("Center", sp);

        //give the execute button to the command list so that it could
        //control its state (enabled/disabled)!
        _cmdList.setExecuteButton(_cwDialog.getOkButton());

        //activate the command dialog
        _cwDialog.activate(100, 100, 325, 300);

        // The window is recorded only after the dialog has been activated.
        lastCmdWnd = this;
    }

    /**
     * Asks the RuleBaseEngine microagent for "getCommands" with no arguments. The result is an
     * empty vector, a filled vector, or null after an error has been shown. If maid is still null,
     * meaning the lookup threw or returned nothing, the message says no rulebase microagent was
     * found. Otherwise it gives the exception's own message.
     */
    public Vector getCommands ()  {
        Vector commands = new Vector ();
        MicroAgentID maid = null;

        try {
            maid = _hawkHostNode.getMicroAgentID("COM.TIBCO.hawk.microagent.RuleBaseEngine");
            MethodInvocation mi = new MethodInvocation("getCommands",
                null);

            MicroAgentData mad = _hawkHostNode.invoke(maid, mi);
            Object returnData = mad.getData();
            if (returnData instanceof TabularData) {
                TabularData tabData = (TabularData) returnData;

                if (tabData != null) {
                    DataElement[][] de = tabData.getAllDataElements();
                    // A table with no rows yields an empty vector, which the constructor reports
                    // as an empty command list.
                    if ((de != null) && (de.length > 0)) {
                        for (int i = 0; i < de.length; i++) {
                            // Takes the first column of each row as the command or header text.
                            commands.addElement (de[i][0].getValue ());
                        }
                    }
                }
            }
            else {
                // Any data that is not tabular is passed to the transport helper, which fills the
                // same vector.
                TransportHelperFactory fac = TransportHelperFactory.getInstance();
                fac.getTransportHelper ().getCommandList (returnData, commands);
            }
            return commands;
        }
        catch (Exception exc)  {
            String msg = null;
            if (maid == null)  {
                msg = "No rulebase microagent found.";
            }

            showError ("Unable to Get Commands from " + _hawkHostNode.getName() + ".\n" +
                (maid==null ? msg : exc.getMessage ()));
            return null;
        }
    }

    private void showInfo(String msg) {
        showMessageDialog (msg, "GetCommand", JOptionPane.INFORMATION_MESSAGE);
    }

    private void showError(String msg) {
        showMessageDialog (msg, "GetCommand", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the message parented to the dialog's frame, on a new thread named "ShowMessageDialog",
     * so the caller goes on without waiting for the dialog to close.
     */
    private void showMessageDialog (String msg, String title, int msgType) {
        ShowMessageDialog smd = new ShowMessageDialog (_cwDialog.getFrame (),
            msg, title, msgType);
        new Thread (smd, "ShowMessageDialog").start();
    }
}
