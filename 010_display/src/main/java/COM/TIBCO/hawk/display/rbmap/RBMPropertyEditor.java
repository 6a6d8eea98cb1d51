/*
 * Shows a modal dialog for viewing and editing a rulebase map's properties, and hands the result
 * back to the RuleBaseMapWindow. The constructor takes a working copy of the model's Attributes,
 * builds the panels from that copy, and opens the dialog. The author and last-modified values are
 * read-only labels. Only the comment text and the external command-mapping checkbox can be
 * changed. onOk writes those two values into the copy and passes it to the window. onCancel hides
 * the dialog and notifies the window without writing anything back.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.Attributes;
import COM.TIBCO.hawk.config.rbengine.rbmap.impl.RBMapUiModel;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * panel for rule base map properties editor
 */
public class RBMPropertyEditor extends JPanel implements ModalDialogListener
{
	static final String CNAME = RBMPropertyEditor.class.getName();
	
	private ModalDialog _dlg;
	private RuleBaseMapWindow _ruleBaseMapWindow;
	/**
	 * Working copy that the dialog edits and that onOk passes to the window. If cloning fails,
	 * this is the model's own Attributes object, so edits then apply to the model directly.
	 */
	private Attributes _editedProperties;
	
	private JTextArea _textComment;
	private JCheckBox _customChoice;
	private JTextField _textScript;
	public RBMPropertyEditor(RuleBaseMapWindow parent, RBMapUiModel rbmDataModel)
	{
		_ruleBaseMapWindow = parent;
		try{
			// Cloning keeps changes out of the model until the user confirms with OK.
			_editedProperties = (Attributes)rbmDataModel.getAttributes().clone();
		}
		catch (Exception e){
			_editedProperties = rbmDataModel.getAttributes();
		}
		// Only an empty author is replaced with a new changed stamp. A null author is left null,
		// and a non-empty author is kept.
		if(_editedProperties.getAuthor() != null && _editedProperties.getAuthor().length() == 0){
			_editedProperties.setAuthor(Attributes.constructChangedStamp());
		}
		
		// createInformationPanel must run after _editedProperties is set, because every field it
		// builds reads its initial value from that copy.
		_dlg = new ModalDialog(parent.getFrame(), "Rulebase Map Properties",createInformationPanel(),this);
		_dlg.setLocation(40,40);
		_dlg.setPreferredSize(550, 400);
		_dlg.setVisible(true);
	}
	public JPanel createInformationPanel()
	{
		JPanel summaryPanel = new JPanel(); 
		summaryPanel.setLayout(new BorderLayout());
		summaryPanel.setBackground(Color.lightGray);
		summaryPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),"Summary"));
		summaryPanel.add("North", createAuthorPanel());
		summaryPanel.add("Center", createCommentPanel());
		
		_textScript = new JTextField();
		_customChoice = new JCheckBox("Use group's external command mapping to generate rulebase list");
		// The checkbox starts from the current command-mapping flag. onOk reads it back with
		// isSelected.
		_customChoice.setSelected(_editedProperties.usingCommandMapping());
		JPanel externalPanel = new JPanel(){
            public Insets getInsets()
            {
                return new Insets(15,15,15,15);
            }                       
		};
		externalPanel.setLayout(new BorderLayout());
		externalPanel.setBackground(Color.lightGray);
		externalPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),"External"));
		externalPanel.add("Center", _customChoice);
		
		
		JPanel infoPanel = new JPanel(); 
		infoPanel.setLayout(new BorderLayout());
		infoPanel.setBackground(Color.lightGray);
		infoPanel.add("Center",summaryPanel);
		infoPanel.add("South",externalPanel);
		return infoPanel;
	}
	public JPanel createAuthorPanel()
	{
		StaticLabel labelAuthor = new StaticLabel("Author:");
		// Value labels are 1024x25, while captions use StaticLabel's default size of 100x25.
		StaticLabel textAuthor = new StaticLabel(_editedProperties.getAuthor(),new Dimension(1024, 25));
		StaticLabel labelLastMod = new StaticLabel("Last Modified:");
		StaticLabel textLastMod = new StaticLabel(_editedProperties.getLastModification(),new Dimension(1024, 25));
		
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftPanel.setBackground(Color.lightGray);
        leftPanel.setBorder(null);
        leftPanel.setPreferredSize(new Dimension(100, 60));
        
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		centerPanel.setBackground(Color.lightGray);
        centerPanel.setBorder(null);
        centerPanel.setPreferredSize(new Dimension(325, 60));
        
        leftPanel.add(labelAuthor);
        leftPanel.add(labelLastMod);
        centerPanel.add(textAuthor);
        centerPanel.add(textLastMod);
        
        
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.setBackground(Color.lightGray);
        p.add("West",leftPanel);
        p.add("Center",centerPanel);
        return p;
	}
	
	public JPanel createCommentPanel()
	{
		// _textComment is created here and read later by getComment, so this panel must be built
		// before onOk runs.
		_textComment = new JTextArea();
		_textComment.setBackground(Color.white);
    	_textComment.setText(_editedProperties.getComment());
    	_textComment.setVisible(true);
    	_textComment.setEditable(true);
    	JScrollPane scrollPanel = new JScrollPane(_textComment);
		scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
    	scrollPanel.setPreferredSize(new Dimension(350, 75));
        JPanel p = new JPanel(){
            public Insets getInsets()
            {
                return new Insets(5,5,5,5);
            }                       

        };
        p.setLayout(new BorderLayout());
		p.setBackground(Color.lightGray);
    	p.setPreferredSize(new Dimension(475,125));
    	p.add("North",new StaticLabel("Comment:"));
    	p.add("Center",scrollPanel);
    	return p;
	}
	/**
	 * Because checkOK returns true, OK always applies the edits. It then hides the dialog and
	 * returns true.
	 */
	public  boolean onOk()
	{
		if(checkOK())
		{
			// The edited values are copied into the attributes before clickedOKInAdvancedEditor,
			// so the window receives the final comment and checkbox state.
			_editedProperties.setComment(getComment());
	    	_editedProperties.setUseCommandMapping(_customChoice.isSelected(),false);
	    	_ruleBaseMapWindow.clickedOKInAdvancedEditor(_editedProperties);
	    	_dlg.setVisible(false);
	    	return true;
		}
		return false;
	}
	public boolean checkOK()
	{
		return true;
	}
	/**
	 * Only hides the dialog and notifies the window; the working copy is dropped.
	 */
	public void onCancel()
	{
		_dlg.setVisible(false);
		_ruleBaseMapWindow.clickedCancelInAdvancedEditor();
	}
	public String getComment()
	{
		return _textComment.getText();
	}
	public TopLevelFrame getFrame()
	{
		return _dlg.getFrame();
	}
	/**
	 * Caption label with a fixed preferred size. The one-argument form defaults to 100x25.
	 */
	private class StaticLabel extends JLabel
	{
		StaticLabel(String x)
		{
			this(x,new Dimension(100, 25));
		}
		StaticLabel(String x, Dimension dim)
		{
			super(x);
	    	setVerticalTextPosition(JLabel.TOP);
	    	setPreferredSize(dim);
	    	setBackground(Color.lightGray);
		}
	}
	
}
