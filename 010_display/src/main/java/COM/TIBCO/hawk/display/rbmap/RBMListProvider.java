/*
 * Collects member names typed by the user: displayListProvider opens a modal dialog around a text
 * area, and on OK the text is split into lines and passed to the requester's returnedList. The
 * requester supplies the parent frame and the word used in the title and help labels. Each call
 * replaces the stored requester, panel and dialog, so a provider serves one open dialog at a time.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RBMListProvider
    implements RBMMemberListProvider, ModalDialogListener
{
    static final String CNAME = RBMListProvider.class.getName();
    
    private ModalDialog	  _dlg;
    private MemberListPanel _memberListPanel;
    private RBMMemberListRequester  _mlr;
    private String	_forItem;

    public void displayListProvider(RBMMemberListRequester mlr)
    {
	_mlr = mlr;
	// The member panel must exist before MemberMainPanel is built, because that constructor adds
	// _memberListPanel; _forItem likewise feeds its labels.
	_memberListPanel = new MemberListPanel();
	_forItem	 = mlr.getRequestReason();
	_dlg = new ModalDialog(mlr.getFrame(),
				   "Add " + _forItem + " to list ",
				   new MemberMainPanel(),
				   this);
	_dlg.setBounds(0, 0, 285, 275);
	_dlg.center();
	_dlg.setVisible(true);
    }

    ///////////////////////////////////////////////////////////////////
    // Button Callback
    ////////////////////////////////////////////////////////////////////

    public boolean onOk()
    {
	// The typed lines are sent even when the text area is empty, in which case an empty array is
	// passed.
	_mlr.returnedList( _memberListPanel.getMemberList() );
	return true;
    }

    /**
     * Cancel discards the typed text, and nothing is returned to the requester.
     */
    public void onCancel()
    {
	// Do nothing.
    }

    ///////////////////////////////////////////////////////////////////
    // MemberMainPanel
    //////////////////////////////////////////////////////////////////

    private class MemberMainPanel extends JPanel 
    {
	MemberMainPanel()
	{
	    setLayout( new BorderLayout() );
	    setBorder(DisplayDefines.emptyBorder5);
	    setBackground(Color.lightGray);

	    String topHelp = "Enter " + _forItem + "(s) to be included:";
	    String btnHelp = _forItem + " should be entered one per line.";

	    add("North", new JLabel(topHelp));
	    add("Center", _memberListPanel);
	    add("South", new JLabel(btnHelp));
	}

    }


    ///////////////////////////////////////////////////////////////////
    // MemberListPanel
    //////////////////////////////////////////////////////////////////

    //  
    // Does not use DialogControlPanel, since the ModalDialog will 
    // provide the buttons.  
    //

    private class MemberListPanel extends JPanel
    {
	JTextArea   list;
	MemberListPanel()
	{
	    setLayout( new BorderLayout() );
	    setBorder(DisplayDefines.emptyBorder5);
	    setPreferredSize( new Dimension(225, 275) );
	    setBackground(Color.lightGray);

	    list = new JTextArea();
	    list.setBackground(Color.white);
	    JScrollPane sp = new JScrollPane(list);
	    sp.setPreferredSize( new Dimension(225, 275) );
	    sp.setBackground(Color.white);
	    sp.setBorder(DisplayDefines.lightLoweredBorder);

	    add("Center", sp);
	}

	String[] getMemberList()
	{
	    return tokenize( list.getText() );
	}

        protected String[] tokenize (String input) 
        { 
            Vector  v = new Vector(); 
            // StringTokenizer skips empty lines and trim strips spaces and carriage returns, so
            // "a\n\n b \r\n" gives [a, b]; a line of only spaces still gives an empty string.
            StringTokenizer t = new StringTokenizer(input, "\n"); 
            while (t.hasMoreTokens()) { 
                v.addElement(t.nextToken().trim());
            } 
            String cmd[] = new String[v.size()]; 
            for (int i = 0; i < cmd.length; i++) { 
                cmd[i] = (String)v.elementAt(i); 
            }
            return cmd; 
        } 
    }
}
