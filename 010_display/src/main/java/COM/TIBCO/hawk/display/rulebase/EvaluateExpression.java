/*
 * Opens a modal "Evaluate Test Expression" dialog for a rulebase test operator and disables the
 * builder dialog that launched it. The dialog shows a help text area above a RuleDataList built
 * for the operator. This object is the dialog's listener: Evaluate runs the list's evaluation, and
 * Done calls activate on the builder.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EvaluateExpression extends JPanel implements ModalDialogListener {
    static final String CNAME = EvaluateExpression.class.getName();

    private ModalDialog _ruleTestBuilder;
    private ModalDialog _dlg;
    private RuleDataList _ruleDataList;

    public EvaluateExpression (ModalDialog ruleTestBuilder, Operator op)
    {
        JPanel outerControlPanel = new JPanel();
        outerControlPanel.setLayout(new BorderLayout());
        outerControlPanel.setBorder(DisplayDefines.emptyBorder);
        outerControlPanel.setPreferredSize(new Dimension(675, 545));
        outerControlPanel.setMinimumSize(new Dimension(200, 350));
        outerControlPanel.setBackground(Color.lightGray);

        // Relabels the dialog buttons, so OK reads "Evaluate" and Cancel reads "Done".
        _dlg = new ModalDialog(ruleTestBuilder.getFrame(), 
                               "Evaluate Test Expression",
                               outerControlPanel, this) {
                                   public String getOKLabel() { return "Evaluate"; }
                                   public String getCancelLabel() { return "Done"; }
                               };


        outerControlPanel.add("North", createTopControls(op));
        outerControlPanel.add("Center", createListControls(op));
      
        _dlg.setLocation(40, 40);
        _dlg.setPreferredSize(475, 375);
        _dlg.setVisible(true);

        _ruleTestBuilder = ruleTestBuilder;
        // The builder stays disabled while this dialog is in use; onCancel calls its activate
        // method.
        _ruleTestBuilder.setEnabled(false);
    }

    public JScrollPane createTopControls(Operator op) 
    {
        HelpTextArea _textComment = new HelpTextArea();
        _textComment.setPreferredSize(new Dimension(475, 100));
        _textComment.setVisible(true);
        return _textComment;
    }

    /**
     * Creates the RuleDataList for the operator and keeps it in _ruleDataList, which onOk depends
     * on.
     */
    public JPanel createListControls(Operator op) 
    {
        _ruleDataList = new RuleDataList (this, op);
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.setBackground(Color.white);
        centerPanel.setPreferredSize(new Dimension(475, 275));
        centerPanel.add (_ruleDataList);
        return centerPanel;
    }
    
    /**
     * Runs the evaluation on the list and always returns false, whatever the outcome.
     */
    public boolean onOk()
    {
        _ruleDataList.evaluate();
        return false;
    }    

    public boolean checkOK()
    {
        return true;
    }    

    public void onCancel()
    {
        _ruleTestBuilder.activate();
    }    

    /**
     * Returns the frame of this dialog, not the builder's frame.
     */
    public TopLevelFrame getFrame()
    {
        return _dlg.getFrame();

    }
}
