/*
 * Non-resizable dialog that hosts a period editor and adds a Reset button after the standard
 * buttons built by ModalDialog. The caller attaches the reset behaviour afterwards through
 * setResetListener.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

class
  PeriodEditorDialog
    extends ModalDialog
{
  JButton _resetButton;
  
  public
    PeriodEditorDialog(TopLevelFrame     frame, 
                              String            title, 
                              JComponent dlgPanel, 
                              ModalDialogListener dialogListener, 
                              boolean             addButtons, 
                              boolean             modal)
  {
    super(frame, title, dlgPanel, dialogListener, addButtons, modal);
    setResizable(false);
  }
  
  protected void
    constructBottoms(JPanel buttonPanel)
  {
    // Reset is added after the base buttons, so it comes last in the row.
    super.constructBottoms(buttonPanel);
    
    _resetButton = new JButton("Reset");
    _resetButton.setBackground(Color.lightGray);
    _resetButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
    _resetButton.setBorder(DisplayDefines.raisedBorder);
    buttonPanel.add(_resetButton);
  }
  
  public void setResetListener(ActionListener resetAction)
  {
    // _resetButton is assigned only in constructBottoms, so this depends on that method having
    // already run.
    _resetButton.addActionListener(resetAction);
  }
}
