/*
 * A ModalDialog variant whose bottom row holds OK, Advanced... and Cancel buttons. OK and Cancel
 * go to the inherited ok and cancel. Advanced... calls onAdvance on the dialog's listener, but
 * only when that listener implements AdvanceModalDialogListener. The Advanced button exists only
 * after constructBottoms has run, and setAdvanced can then toggle it.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.HawkDisplay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**------------------------------------------------------------------------
 *
 * AdvanceModalDialog
 *
 * This handles the modal dialog that includes an Advance... button
 *
 *----------------------------------------------------------------------*/

public class AdvanceModalDialog extends ModalDialog
{
    static final String CNAME = AdvanceModalDialog.class.getName();
    /**
     * Assigned in constructBottoms and null before that, which is why setAdvanced checks it before
     * use.
     */
    JButton advanceButton;

    /**
     * Constructor using the top level frame of the display.
     */
    public AdvanceModalDialog(String title, JPanel dlgPanel,
        AdvanceModalDialogListener dialogListener) {
        // see ModalDialog
        super(HawkDisplay.getTopLevelFrame(), title, dlgPanel, dialogListener);
    }

    /**
     * Constructor using the given frame and modality.
     */
    public AdvanceModalDialog(TopLevelFrame frame, String title,
        JPanel dlgPanel, AdvanceModalDialogListener dialogListener,
        boolean modal) {
        // see ModalDialog
        super(frame, title, dlgPanel, dialogListener, true, modal);
    }

    public void advanced()
    {
        // A listener that implements only ModalDialogListener fails this test, so pressing
        // Advanced... then does nothing.
        if (_dialogListener instanceof AdvanceModalDialogListener) {
            ((AdvanceModalDialogListener)_dialogListener).onAdvance();
        }
    }

    public void setAdvanced(boolean enabled)
    {
        if (advanceButton != null) {
		    advanceButton.setEnabled(enabled);
		}
    }

    /**
     * constructBottoms: This generates the bottom region controls
     */
    protected void constructBottoms(JPanel bottomPanel)
    {
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        // All three buttons are built first and then added in the order OK, Advanced..., Cancel.
        JButton okButton = constructBottom("OK", okListener);

        ActionListener advanceListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                advanced();
            }
        };
        advanceButton = constructBottom("Advanced...", advanceListener);
        // Each build of the bottom row starts with Advanced... enabled; setAdvanced can disable it
        // afterwards.
        advanceButton.setEnabled(true);

        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        JButton cancelButton = constructBottom("Cancel", cancelListener);
        bottomPanel.add(okButton);
        bottomPanel.add(advanceButton);
        bottomPanel.add(cancelButton);
    }
}
