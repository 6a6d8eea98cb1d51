/*
 * Connects the command manager to the display: it builds the manager from the configuration, hands
 * it out as the cluster selection listener, and on the first display call builds a dialog around
 * the manager's list control. The dialog is stored in the manager, so later calls reactivate the
 * same dialog and the manager can retitle it when the selection changes.
 */
package COM.TIBCO.hawk.display.tekmon;

import COM.TIBCO.hawk.display.DisplayConfig;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.event.ClusterContentSelectionListener;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.Color;

import javax.swing.JScrollPane;

public class Tekmon implements ModalDialogListener
{
    static final String CNAME = Tekmon.class.getName();
    private HawkDisplay         _display;
    private WorkspaceManager    _desktopManager;
    private AgentCommandManager _agentCommandManager;

    // ------------------------------------------------------------
    // CONSTUCTORS
    // ------------------------------------------------------------
    public Tekmon (HawkDisplay display, WorkspaceManager desktopManager,
                       DisplayConfig displayConfig)
    {
        _display = display;
        _desktopManager = desktopManager;
        // Loading in the constructor means hasCommands is known before display is ever called.
        _agentCommandManager = new AgentCommandManager( displayConfig );
    }

    // ------------------------------------------------------------
    // hasCommands
    // ------------------------------------------------------------
    public boolean hasCommands()
    {
        return (_agentCommandManager.hasCommands());
    }

    // ------------------------------------------------------------
    // getContentSelectionListener
    // ------------------------------------------------------------
    public ClusterContentSelectionListener getContentSelectionListener(){
        // The list follows the cluster selection only if the caller registers this listener.
        return _agentCommandManager;
    }

    // ------------------------------------------------------------
    // display
    // ------------------------------------------------------------
    public void display()
    {
        // No dialog is shown when the command file gave no definitions.
        if (!hasCommands()) {
            return;
        }
        ModalDialog _frame = _agentCommandManager.getFrame();
        // Built once; storing it in the manager lets resetCommandList update its title, and later
        // calls just reactivate it.
        if (_frame == null) {
            JScrollPane scrollPanel = new JScrollPane(_agentCommandManager.getCommandControl());
            scrollPanel.setBackground(Color.white);
            scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
            _frame = new ModalDialog(new TekmonFrame(),"Commands", scrollPanel, this, false, false);
            _agentCommandManager.setFrame(_frame);
        }
        _frame.activate(0,0,275,225);
    }

    // ------------------------------------------------------------
    // onOk
    // ------------------------------------------------------------
    public boolean onOk() {
        return true;
    }

    // ------------------------------------------------------------
    // onCancel
    // ------------------------------------------------------------
    public void onCancel() {
    }

    /**
     * The dialog's parent frame; it honours setVisible(true) only while a dialog is current and
     * stays hidden otherwise.
     */
    class TekmonFrame extends TopLevelFrame 
    {
        public void setVisible (boolean visible)
        {
            if (getCurrentDialog() == null)
                super.setVisible(false);
            else
                super.setVisible(visible);
        }
    }
}
