/*
 * Runs a dialog whose content is one container that holds one table panel at a time, either the
 * agent-to-groups panel or the group-members panel. It builds its own action manager in
 * group-table mode on the main rulebase map window's data model, so edits made here change that
 * same model. displayGroupPanel and displayHostPanel first create and show the dialog and only
 * then swap in the matching panel, because the new panel takes the dialog's frame. OK and Cancel
 * both refresh the main window's table, and the other edit actions are passed on to the main
 * window.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Dialog for editing group definitions of the rulebase map
 **/
public class RBMGroupWindow
    implements ModalDialogListener, RBMTableProvider
{
    static final String CNAME			= RBMGroupWindow.class.getName();
    
    private ModalDialog     _dlg;

    RuleBaseMapWindow ruleBaseMapWindow;
    private JPanel rbmTableContainer;
    private RBMTablePanel rbmTablePanel;

	private RBMActionManager _actionManager;

    public RBMGroupWindow (RBMActionManager actionManager)
    {
        ruleBaseMapWindow = actionManager.getRuleBaseMapWindow();

        // The manager passed in is used only to reach the main window, and a separate manager
        // bound to this window drives the group tables.
        _actionManager = new RBMActionManager(this, RBMActionManager.showGroupTables);
        _actionManager.setRuleBaseMapDataModel(ruleBaseMapWindow.getRuleBaseMapDataModel());

        rbmTableContainer = new JPanel();
		rbmTableContainer.setLayout(new BorderLayout());
		rbmTableContainer.setBorder(null);
		rbmTableContainer.setBackground(Color.lightGray);

        // No panel exists until one of the edit methods runs.
        rbmTablePanel = null;
    }

	public void displayGroupPanel()
	{
		displayPanel(rbmTablePanel);
		editGroupMember();
	}

	public void displayHostPanel()
	{
		displayPanel(rbmTablePanel);
		editHostGroup();
	}

	public void displayPanel(RBMTablePanel tp)
	{
        // Each call creates a new dialog around the same shared container.
        _dlg = new ModalDialog(ruleBaseMapWindow.getFrame(), "Rulebase Map - Group Editor", rbmTableContainer, this, false, false);
        _dlg.doLayout();
        _dlg.center(425, 375);
        _dlg.setVisible(true);
    }

    public boolean onOk()
    {
		// Returning true lets the dialog close, and the main table is refreshed because the shared
		// model may have changed.
		_actionManager.getRuleBaseMapWindow().refreshTable();
        return true;
    }

    public void onCancel()
    {
		_actionManager.getRuleBaseMapWindow().refreshTable();
    }

	public RuleBaseMapWindow getRuleBaseMapWindow()
	{
		return ruleBaseMapWindow;
	}

	public TopLevelFrame getFrame()
	{
		// Reads _dlg, so it works only after displayPanel has run.
		return _dlg.getFrame();
	}

	public void editHostRuleBase()
	{
		ruleBaseMapWindow.editHostRuleBase();
	}

	public void editGroupRuleBase()
	{
		ruleBaseMapWindow.editGroupRuleBase();
	}

	public void editGroupExternalCommand()
	{
		ruleBaseMapWindow.editGroupExternalCommand();
	}

	public void editRuleBaseMember()
	{
		ruleBaseMapWindow.editRuleBaseMember();
	}

	public void editHostGroup()
	{
		// The old panel is hidden and detached before its replacement is built, and removeAll then
		// clears anything else left in the container.
		if (rbmTablePanel != null)
		{
            rbmTablePanel.setVisible(false);
            rbmTableContainer.remove(rbmTablePanel);
		}
        rbmTablePanel = new RBMHostGroupPanel(
            _actionManager.getRuleBaseMapDataModel(),
			_actionManager
        );

        // Needs the dialog to exist already, since the frame comes from it.
        rbmTablePanel.setParentFrame(_dlg.getFrame());
        rbmTableContainer.removeAll();
        rbmTableContainer.add(rbmTablePanel);
        rbmTableContainer.doLayout();

        Rectangle r = _dlg.getBounds();
		
        // resize back and forth to force a relayout of the dialog
        _dlg.setBounds(r.x, r.y, r.width-1, r.height-1);
		_dlg.setBounds(r.x, r.y, r.width, r.height);

        rbmTablePanel.resizeAndRepaint();

	}

	public void editGroupMember()
	{
        // Performs the same swap as editHostGroup, except that the panel is repainted before the
        // dialog is resized, not after.
        if (rbmTablePanel != null)
        {
            rbmTablePanel.setVisible(false);
            rbmTableContainer.remove(rbmTablePanel);
        }
        rbmTablePanel = new RBMGroupMemberPanel(
            _actionManager.getRuleBaseMapDataModel(),
            _actionManager
        );

        rbmTablePanel.setParentFrame(_dlg.getFrame());
        rbmTableContainer.removeAll();
        rbmTableContainer.add(rbmTablePanel);
        rbmTableContainer.doLayout();

        rbmTablePanel.resizeAndRepaint();

        Rectangle r = _dlg.getBounds();
		
        // resize back and forth to force a relayout of the dialog
        _dlg.setBounds(r.x, r.y, r.width-1, r.height-1);
		_dlg.setBounds(r.x, r.y, r.width, r.height);
	}
}
