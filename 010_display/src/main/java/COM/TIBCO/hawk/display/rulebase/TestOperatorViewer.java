/*
 * Shows an operator's text, read-only, in a modal dialog owned by a TestEditor's frame. The
 * constructor only stores the editor and the operator. display creates the dialog, fills this
 * panel with a help text area holding the operator's toString, then centers and shows it. The
 * inner dialog adds a single OK button, whose click closes the dialog through ModalDialog's ok.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TestOperatorViewer extends JPanel {
    static final String CNAME = TestOperatorViewer.class.getName();

    private TestEditor _testEditor;
    private TestOperatorViewerDialog _dlg;
    private Operator _operator;

    public TestOperatorViewer(TestEditor ruleBaseEditor, Operator op) {
        _testEditor = ruleBaseEditor;
        _operator = op;
    }

    /**
     * Each call creates a new dialog owned by the editor's top-level frame and adds another text
     * area to this panel.
     */
    public void display() {
        _dlg = new TestOperatorViewerDialog( _testEditor.getFrame() );

        HelpTextArea textArea = new HelpTextArea();
        textArea.setText(_operator.toString());

        setLayout( new BorderLayout() );
        setBorder( DisplayDefines.emptyBorder5 );
        setBackground( Color.lightGray );
        add( "Center", textArea );

        // The dialog is centered at 325 by 245 before it is made visible.
        _dlg.center( 325, 245 );
        _dlg.setVisible(true);
    }

    public boolean onOk() {
        return true;
    }

    private class TestOperatorViewerDialog extends ModalDialog implements ActionListener {

        TestOperatorViewerDialog( TopLevelFrame parentFrame ) {
            // Passes this viewer as the dialog's content panel.
            super( parentFrame, "Test Operator", TestOperatorViewer.this, null, true, true );
        }

        protected void constructBottoms( JPanel bottomPanel ) {
            JButton okButton = new JButton("OK");
            okButton.setPreferredSize( DisplayDefines.BUTTONSIZE_75 );
            okButton.setMargin( new Insets(5, 5, 5, 5) );
            okButton.setBackground( Color.lightGray );
            okButton.setBorder( DisplayDefines.raisedBorder );
            okButton.addActionListener(this);
            bottomPanel.add(okButton);
        }

        /**
         * The OK button is the only component this listener is attached to, so any action it
         * receives closes the dialog through ModalDialog's ok.
         */
        public void actionPerformed(ActionEvent e) { super.ok(); }
    }
}
