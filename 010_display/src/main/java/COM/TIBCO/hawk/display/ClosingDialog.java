/*
 * Asks the user to confirm exiting the display, with an optional "Save Display" check box.
 * showDialog keeps the top-level frame always visible, opens a modal dialog labelled Yes and
 * Cancel, and returns whether it ended with OK. This object is passed as the dialog's listener,
 * and onOk and onCancel both clear the always-visible flag. onOk saves when the box is checked,
 * then terminates the display with status 0.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * <P>ClosingDialog is the pop up dialog which we see before
 * the display is terminated.  It gives the user the opportunity
 * to save the display (save all position and sizes of windows,
 * color coding etc.)
 * </p>
 *
 */
public class ClosingDialog extends DialogControlPanel implements ModalDialogListener
{
	static final String CNAME = ClosingDialog.class.getName();
	private HawkDisplay display;
	private ModalDialog _dlg;
	private JCheckBox saveDisplay;
 
	ClosingDialog(HawkDisplay display)
	{
		this.display = display;
		addControls();
	}

	protected boolean addControls()
	{
		saveDisplay = new JCheckBox("Save Display");
		saveDisplay.setBackground(Color.lightGray);
		add(new JLabel("Are you sure you want to Exit ?"),10,5,300,30);
		add(saveDisplay,10,35,275,30);
		return(true);
	}

	public boolean showDialog()
	{
		TopLevelFrame topLevel = HawkDisplay.getTopLevelFrame();
		// Both onOk and onCancel reset this flag, so any new way out of the dialog must reset it
		// too.
		topLevel.setAlwaysVisible(true);

		_dlg = new ModalDialog(HawkDisplay.getTopLevelFrame(),"TIBCO Hawk Display exiting",this,this) {
			public String getOKLabel()
			{
				return "Yes";
			}
			public String getCancelLabel()
			{
				return "Cancel";
			}
		};

		_dlg.setBounds(0,0,275,150);
		_dlg.center();
		_dlg.setVisible(true);
		return _dlg.isOk();
	}

	public boolean onOk()
	{
		TopLevelFrame topLevel = HawkDisplay.getTopLevelFrame();
		topLevel.setAlwaysVisible(false);
		if (saveDisplay.isSelected())
		{
			WorkspaceManager desktopManager = display.getDesktopManager();
			String displayFile = display.getDisplayConfig().getDisplayFile();
			// With no configured display file, the one-argument SaveDisplay constructor is used.
			if (displayFile != null)
			{
				new SaveDisplay(desktopManager, displayFile);
			} else {
				new SaveDisplay(desktopManager);
			}
		}
		// Runs after any save has been built, so the save happens before termination.
		display.terminate(0);
		return true;
	}

	public void onCancel()
	{
		TopLevelFrame topLevel = HawkDisplay.getTopLevelFrame();
		topLevel.setAlwaysVisible(false);
		HawkDisplay.getTopLevelFrame().activate();
	}
}
