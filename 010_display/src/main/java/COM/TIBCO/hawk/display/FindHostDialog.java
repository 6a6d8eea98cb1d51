/*
 * Finds which host container holds an agent whose name the user types. onOk resolves the name to
 * an AgentIdentifier through the host container collection, then asks the display for the
 * container name. It reports the result and can activate that container's view with the host
 * selected. The inner modal dialog closes only when onOk returns true. The combo box is static, so
 * its history of searched names is shared by every instance.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.EditableComboBox;
import COM.TIBCO.hawk.display.ui.ModalDialog;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Find a published host in any host container
 */

public class FindHostDialog extends DialogControlPanel {

    static final String CNAME = FindHostDialog.class.getName();

    private HawkDisplay _display;
    private FindHostModalDialog _dlg;
    /**
     * Created once, on the first addControls call, and reused afterwards. Its item list acts as a
     * most-recent-first search history.
     */
    private static EditableComboBox _hostCB = null;

    public FindHostDialog(HawkDisplay display) {
        _display = display;
        addControls();
    }

    public void display() {
        _dlg.setBounds(0, 0, 225, 145);
        _dlg.center();
        _dlg.setResizable(false);
        _dlg.setVisible(true);
    }

    public boolean addControls() {
        // The constructor calls addControls, so _dlg exists before display() sizes and shows it.
        _dlg = new FindHostModalDialog();

        if (_hostCB == null) {
            _hostCB = new EditableComboBox();
        }

        add(new JLabel("Agent Name:"), 10, 0, 130, 20);
        add(_hostCB, 10, 30, 200, 25);

        return true;
    }

    public boolean onOk() {
        String result = _hostCB.getText();

        // A null or empty entry only shows a warning and returns false, which keeps the dialog
        // open.
        if ((result != null) && (result.length() > 0)) {
            HostContainerCollection hcc = _display.getEvent().getCollection();
            AgentIdentifier ag = hcc.getAgentIDForHost(result);

            if (ag == null) {
                _display.showWarningMessage("Unable to find agent " + result +
                                                   " in any container.");
                return false;
            }

            String containerName = _display.getContainerName(ag, result);

            if (containerName != null) {
                // move the name to the top of the history
                _hostCB.removeItem(result);
                _hostCB.insertItemAt(result, 0);

                int count = _hostCB.getItemCount();

                // Each search adds at most one entry, so a single removal keeps the history at 16.
                // For example, a 17th name pushes the oldest, now at index 16, out.
                if (count > 16) {
                    _hostCB.removeItemAt(16);
                }

                Object[] message = new Object[2];
                message[0] = "Host " + result + " is in container: " + containerName;
                message[1] = "\nDo you want to activate the container view?";

                String[] options = {"Yes", "No"};
                int option = JOptionPane.showOptionDialog(HawkDisplay.getTopLevelFrame(),
                    message,
                    "Search Result",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    options,
                    options[0]);

                // showOptionDialog returns the chosen option's index, so "Yes" at index 0 equals
                // YES_OPTION. "No" returns 1, and closing the box returns CLOSED_OPTION; both skip
                // activation.
                if (option == JOptionPane.YES_OPTION) {

                    HawkHostNode hhn = hcc.lookUpHostInCollection(ag);
                    HawkNetworkCluster hnc = hhn.getHawkNetworkCluster();

                    if (hnc != null) {
                        _display.activateView(hnc, true);

                        // select the host
                        HawkHostComponent hhc = hhn.getHostComponent();
                        ClusterViewProxy cvp = hhn.getClusterViewFrame();

                        // The host is selected only when its node has a cluster view frame.
                        // Otherwise the view is activated without a selection.
                        if (cvp != null) {
                            ClusterView cv = cvp.getDisplayView(false);

                            cv.selectComponents(hhc, false);
                        }
                    }
                }

                // Returns true whenever a container was found, whichever button was chosen, so the
                // dialog closes.
                return true;
            } else {
                _display.showWarningMessage("Unable to find agent " + result +
                                                   " in any container !");
            }
        } else {
            _display.showWarningMessage("Please enter an agent name!");
        }

        return false;
    }

    ////////////////////////////////////
    // FindHostModalDialog Class     //
    ///////////////////////////////////

    private class FindHostModalDialog extends ModalDialog {

        FindHostModalDialog() {
            super("Find Agent", FindHostDialog.this, null);
        }

        public void ok() {
            // A failed lookup leaves the modal dialog open so the user can correct the name.
            if (FindHostDialog.this.onOk()) { // only closes on success
                super.ok();
            }
        }
    }
}
