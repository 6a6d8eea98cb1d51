package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import javax.swing.JPanel;

/**
 * MicroAgentMethodDisplay is the abstract base class for dialogs that
 * select a MicroAgent, method and arguments.
 */
public abstract class MicroAgentMethodDisplay implements ModalDialogListener
{
	/**
	 * class name
	 */
	static final String CNAME = MicroAgentMethodDisplay.class.getName();
	
	protected HawkHostNode _hhn;

	/**
	 * Null until display is called; getFrame, getDialog, onCancel and both showReselectDialog
	 * overloads depend on it.
	 */
	protected ModalDialog _dlg;

	// Each MicroAgentMethodDisplay has its own panel.
	protected MadWindow _madWnd;

	public MicroAgentMethodDisplay(HawkHostNode hhn)
	{
		_hhn = hhn;
	}

	/**
	 * display
	 *
	 */
	public void display(TopLevelFrame frame, String title)
	{
		// A new dialog is built on each call. _madWnd is not set in this class, so a subclass must
		// assign it first.
		_dlg = new MicroAgentMethodDialog(frame, title, _madWnd, this);

		_dlg.setLocation(100, 100);
		_dlg.setPreferredSize(775, 500);
		_dlg.setVisible(true);
	}

	/**
	 * setHawkHostNode ...
	 *
	 * Sets the recipient node
	 */
	public void setHawkHostNode(HawkHostNode hhn)
	{
		_hhn = hhn;
	}

	/**
	 * getHawkHostNode ...
	 *
	 * Gets the recipient node
	 * @return HawkHostNode ...
	 */
	public HawkHostNode getHawkHostNode()
	{
		return _hhn;
	}

	/**
	 * getHostName ...
	 *
	 * @return String ...
	 */
	public String getHostName()
	{
		return _hhn.getName();
	}

	/**
	 * getFrame ...
	 *
	 * @return TopLevelFrame ...
	 */
	public TopLevelFrame getFrame()
	{
		return _dlg.getFrame();
	}

	/**
	 * getDialog ...
	 *
	 * @return ModalDialog ...
	 */
	public ModalDialog getDialog()
	{
		return _dlg;
	}

	/**
	 * getMadWindow ...
	 *
	 * @return MadWindow ...
	 */
	public MadWindow getMadWindow()
	{
		return _madWnd;
	}

	/**
	 * onCancel ...
	 */
	public void onCancel()
	{
		getDialog().setVisible(false);
	}

	public abstract boolean onOk();

	public void showReselectDialog()
	{
		_dlg.getFrame().showWarningDialog("Please select MicroAgent, Method and Arguments");
	}

	public void showReselectDialog(String s)
	{
		_dlg.getFrame().showErrorDialog(s);
	}

	/**
	 * constructBottoms ...
	 *
	 */
	protected void constructBottoms(JPanel bottomPanel)
	{
	}

	/**
	 * MicroAgentMethodDialog
	 */
	protected class MicroAgentMethodDialog extends ModalDialog
	{
		/**
		 * No initializer on purpose: the super constructor calls the override below, which stores
		 * the panel. An explicit initializer would run afterwards and erase it.
		 */
		JPanel bottomPanel;

		public MicroAgentMethodDialog(TopLevelFrame frame, String title, JPanel dlgPanel, MicroAgentMethodDisplay madDisplay)
		{
			super(frame, title, dlgPanel, madDisplay, true, false);

			if (bottomPanel != null)
			{
				madDisplay.constructBottoms(bottomPanel);
			}
		}

		/**
		 * constructBottoms ...
		 *
		 */
		protected void constructBottoms(JPanel bottomPanel)
		{
			super.constructBottoms(bottomPanel);

			this.bottomPanel = bottomPanel;
		}
	}

}
