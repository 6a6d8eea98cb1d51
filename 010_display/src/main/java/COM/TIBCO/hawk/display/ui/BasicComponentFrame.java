/*
 * A JPanel base that shows a subclass's content in its own TopLevelFrame, with an OK and Cancel
 * button row. createFrame(title, listener, resizable) is the entry point: it asks the subclass for
 * defaults and a center panel, adds both, then sizes and activates the frame from the panel's
 * preferred size. OK and Cancel consult the optional ModalDialogListener and then close the frame.
 * Closing the window counts as Cancel.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**------------------------------------------------------------------------
 *
 * BasicComponentFrame
 *
 * This is the base class for a frame with OK and Cancel buttons.
 *
 *----------------------------------------------------------------------*/

public abstract class BasicComponentFrame extends JPanel
    implements TopLevelFrameCloser {

    static final String CNAME = BasicComponentFrame.class.getName();

    /**
     * Set by createFrame. ok and cancel call close on it, so createFrame must have run before
     * either button is used.
     */
    private TopLevelFrame _frame;
    /**
     * Optional. When null, OK always closes the frame and Cancel only closes it.
     */
    private ModalDialogListener _mdlParent;
    private JButton _okButton;

    public abstract void setPanelDefaults();

    public abstract JPanel createCenterPanel();

    public void createFrame(String title)
    {
        _frame = new TopLevelFrame(title, this);
    }

    public TopLevelFrame createFrame(String title, ModalDialogListener mdl,
        boolean resizable)
    {
        _mdlParent = mdl;

        // Runs before any child is added, so a subclass can set a layout here. The "South" and
        // "Center" names only place components under a BorderLayout.
        setPanelDefaults();

        // The row is built here without the Advanced... button.
        add("South", createBottomControls(false));
        add("Center", createCenterPanel());

        // Read after both regions are added, so the size covers them; it sets the frame size and
        // is passed on to activate.
        Dimension size = getPreferredSize();

        createFrame(title);
        _frame.setSize(size);
        _frame.setResizable(resizable);

        _frame.getContentPane().add(this);
        _frame.activate(20, 20, size.width, size.height);

        return _frame;
    }

    // Called when the frame is closing
    public void onClosing()
    {
        // treat closing as a cancel
        cancel();
    }

    /**
     * createBottomControls: This generates the button panel as the bottom
     * region of the frame.
     */
    public JPanel createBottomControls(boolean advButton)
    {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        bottomPanel.setBorder(DisplayDefines.lightLoweredBorder);
        bottomPanel.setBackground(Color.lightGray);

        // Replaced on every call, so getOkButton returns the OK button from the latest call.
        _okButton = new JButton(getOKLabel());
        _okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
        _okButton.setMargin(new Insets(0, 0, 0, 0));
        _okButton.setBackground(Color.lightGray);
        _okButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        _okButton.addActionListener(okListener);

        JButton cancelButton = new JButton(getCancelLabel());
        cancelButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
        cancelButton.setMargin(new Insets(0, 0, 0, 0));
        cancelButton.setBackground(Color.lightGray);
        cancelButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(cancelListener);


        JButton advancedButton = null;
        bottomPanel.add(_okButton);
        // When requested, Advanced... sits between OK and Cancel, with 5-pixel margins where the
        // other two have none.
        if (advButton) {
            advancedButton = new JButton(getAdvanceLabel());
            advancedButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
            advancedButton.setMargin(new Insets(5, 5, 5, 5));
            advancedButton.setBackground(Color.lightGray);
            advancedButton.setBorder(DisplayDefines.raisedBorder);
            ActionListener advListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    advanced();
                }
            };
            advancedButton.addActionListener(advListener);
            bottomPanel.add(advancedButton);
        }
        bottomPanel.add(cancelButton);

        return bottomPanel;
    }

    public JButton getOkButton() {
        return _okButton;
    }

    protected String getOKLabel()
    {
        return "OK";
    }

    protected String getCancelLabel()
    {
        return "Cancel";
    }

    protected String getAdvanceLabel()
    {
        return "Advanced...";
    }


    /**
     * cancel: Close this frame
     */

    public void cancel()
    {
        // The listener is told of the cancel before the frame closes.
        if (_mdlParent != null)
            _mdlParent.onCancel();
        _frame.close();
    }

    /**
     * ok: accept changes and close the frame
     */

    public void ok()
    {
        boolean close = true;
        // The frame closes by default; a listener keeps it open by returning false from onOk.
        if (_mdlParent != null)
            close = _mdlParent.onOk();
        if (close)
            _frame.close();
    }

    /**
     * Empty hook that the Advanced... button calls; subclasses override it to react.
     */
    public void advanced()
    {
    }

    public TopLevelFrame getFrame() {
        return _frame;
    }
}
