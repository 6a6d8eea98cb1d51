/*
 * Defines a text graphic object for the diagram canvas whose text and color the user edits through
 * dialogs. Creating one through copyForCreation opens a modal text dialog at once. The dialog's
 * panel reads the object's current text, and on OK it writes the edited text back and selects the
 * object in its manager. getPersistanceObject copies text, font, color, box and position into a
 * detached instance. The popup menu adds Text... and Color... items that route back to
 * actionPerformed.
 */
package COM.TIBCO.hawk.display.diagram;

import COM.TIBCO.hawk.display.ClusterViewProxy;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.go.GFTextGO;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** 
 * Custom GFTextGO implementation that takes care of model 
 * persistency both at canvas documment restore phase and 
 * populating the comnponent pallate.
 *
 */
public class DiagramTextGO extends GFTextGO 
	implements CanvasPersistanceObject, ActionListener
{
	static final String		CNAME = DiagramTextGO.class.getName();
	private static final String	textCommand = "Text...";
	private static final String	colorCommand = "Color...";

	DiagramTextGO ()
	{
		// Starts with empty text, which the dialog or setText fills in later.
		super("");
	}

	DiagramTextGO (String s)
	{
		super(s);
	}

	public GFGO copyForCreation () 
	{
		DiagramTextGO textGO = new DiagramTextGO();
		// The object is returned whether the dialog is confirmed or cancelled, and after a cancel
		// it keeps its empty text.
		textGO.showPropertyDialog();
		return textGO;
	}

	public CanvasPersistanceObject getPersistanceObject() 
	{
		DiagramTextGO r = new DiagramTextGO();
		r.setText(getText());
		r.setFont (getFont());
		r.setColor(getColor());
		r.reshape (displayBox());	
		r.translateLeftTop (displayLeftTop());	
		return (CanvasPersistanceObject) r;
	}
	
	public Object restorePersistanceObject(ClusterViewProxy hnc)
	{
		return this ;
	}

	public JPopupMenu getPopupMenu()
	{
		JPopupMenu pm = ((DiagramManager)getManager()).createPopupMenu("canvasPO");
		JPopupMenu hostPopup = new JPopupMenu();
		hostPopup.add (new DiagramTextGOMenuItem(textCommand));
		hostPopup.add (new DiagramTextGOMenuItem(colorCommand));
		hostPopup.addSeparator();
		// Each add moves the manager's item out of pm, so index 0 is always the next item to move
		// until pm is empty.
		while (pm.getComponentCount() > 0)
			hostPopup.add(pm.getComponent(0));
		pm = null;
		return hostPopup;
	}
	public void actionPerformed(ActionEvent e)
	{
		// Reference comparison holds because each menu item's action command is one of these same
		// constant strings.
		if (e.getActionCommand() == textCommand)
		{
			showPropertyDialog();
		} 
		else if (e.getActionCommand() == colorCommand)
		{
			JColorChooser colorChosser = new JColorChooser();
			// This edits the text color through getColor and setColor, and a null result from a
			// cancelled chooser leaves that color unchanged.
			Color color = JColorChooser.showDialog(getManager().getCanvas(),
					"Fill Color",getColor());
			if(color != null)
				setColor(color);
			colorChosser = null;
		}
	}

	protected class DiagramTextGOMenuItem extends JMenuItem
	{
		DiagramTextGOMenuItem(String cmd)
		{
			setText(cmd);
			setActionCommand(cmd);
			addActionListener(DiagramTextGO.this);
			setEnabled(true);
		}
	}
	/**
	 * Shows the modal dialog for editing the text of this GO.
	 *
	 * @return boolean true if the user confirmed the dialog.
	 */
	public boolean showPropertyDialog()
	{
		DiagramTextPropertyPanel menuItemDetail = new DiagramTextPropertyPanel();
		// The panel is passed twice. It also implements ModalDialogListener, whose onOk writes the
		// edited text back.
		ModalDialog _dlg = new ModalDialog ("Text Properties", menuItemDetail, menuItemDetail,
									true, true, false);
		_dlg.center(230,250);
		_dlg.activate();
		// The result is read only after activate returns.
		return _dlg.isOk();
	}
	
	private class DiagramTextPropertyPanel extends DialogControlPanel implements ModalDialogListener
	{
		JTextArea	 			goTextArea;
		JRadioButton 			goAsLabelButton;

		public DiagramTextPropertyPanel()
		{
			addControls();
		}

		/**
		 * Public method to add all the controls to the dialog.
		 *
		 * @return boolean true if succeeded.
		 */
		public boolean addControls()
		{
			add(new JLabel("Text:"),8,0,80,20);
			goTextArea = new JTextArea();
			// Prefilled with the object's current text, so the user edits it rather than starting
			// from empty.
			goTextArea.setText(DiagramTextGO.this.getText());
			JScrollPane scrollPane = new JScrollPane(goTextArea);
			scrollPane.setBorder(DisplayDefines.lightLoweredBorder);
			goAsLabelButton = new JRadioButton("As Label");
			add(scrollPane,8,20,200,120);
			add(goAsLabelButton,8,145,165,20);
			
			return true;
		}
		
		/**
		 * Called when user clicks ok button.
		 *
		 * @return boolean
		 */
		public boolean onOk()
		{
			// The text is applied exactly as entered, with nothing trimmed or checked, and empty
			// text is accepted.
			DiagramTextGO.this.setText(goTextArea.getText());
			DiagramTextGO.this.getManager().select(DiagramTextGO.this);
			return true;
		}

		/**
		 * Called when the user clicks the cancel button.
		 */
		public void onCancel()
		{
		}
	}
}
