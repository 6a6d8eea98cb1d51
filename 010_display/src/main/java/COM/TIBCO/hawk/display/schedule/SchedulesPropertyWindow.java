/*
 * Shows a modal dialog with the author and last-modified stamp of a Schedules set and lets the
 * user edit its comment. The constructor stores the parent list window and the schedules, builds
 * the panel tree with the author panel on top and the comment panel below, and then shows the
 * dialog. On OK, the text area's contents are written into the schedules' attributes and the
 * parent window is told. On Cancel, the dialog is hidden and the parent is told, and nothing is
 * written. The comment text area is the only state shared between building the panels and handling
 * OK.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectAttributes;
import COM.TIBCO.hawk.config.rbengine.schedule.Attributes;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

//----------------------SchedulesPropertyWindow--------------------------------------------------------------

public class SchedulesPropertyWindow extends JPanel implements ModalDialogListener {
    static final String CNAME = SchedulesPropertyWindow.class.getName();

    private ModalDialog _dlg;
    private ScheduleListWindow _scheduleListWindow;
    private Schedules _schedulesList;

    private String author;
    private String lastModification;
    private String comment;

    /**
     * Created in createCommentPanel and read by onOk and getComment, so both of those need the
     * panels to have been built first.
     */
    private JTextArea _textComment;

    //-------------------------------------------------------------------------------------------
    public SchedulesPropertyWindow(
            ScheduleListWindow parent,
            Schedules schedulesList
    ) {
        _scheduleListWindow = parent;
		_schedulesList = schedulesList;
        // createInformationPanel runs as an argument here, before _dlg exists. It reads
        // _schedulesList, and createAuthorPanel also calls _scheduleListWindow, so the two
        // assignments above must stay ahead of this line.
        _dlg = new ModalDialog(parent.getFrame(), "Schedules Properties", createInformationPanel(), this);
        _dlg.setLocation(40, 40);
        _dlg.setPreferredSize(550, 325);
        _dlg.center();
        _dlg.setVisible(true);
    }

    //-------------------------------------------------------------------------------------------
    public JPanel createInformationPanel() {
        JPanel summaryPanel = new JPanel();
        summaryPanel.setLayout(new BorderLayout());
        summaryPanel.setBackground(Color.lightGray);
        summaryPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Summary"));

        // BorderLayout gives the author panel its preferred height in the north and lets the
        // comment panel take the remaining space.
        summaryPanel.add("North", createAuthorPanel());
        summaryPanel.add("Center", createCommentPanel());

        return summaryPanel;
    }

    //-------------------------------------------------------------------------------------------
    public JPanel createAuthorPanel() {
        String author = _schedulesList.getAttributes().getAuthor();
        String lastModification = _schedulesList.getAttributes().getLastModification();

        // If no author is stored, a freshly built change stamp is shown instead. It is only
        // displayed and is not written back to the attributes.
        if (author == null) author = RBEConfigObjectAttributes.constructChangedStamp();
        // A new stamp replaces the stored one when none exists or when the parent window reports
        // pending changes. The dialog therefore shows when the unsaved edits would be stamped, but
        // only the comment is saved on OK.
        if (lastModification == null || _scheduleListWindow.anyThingChanged()) 
            lastModification = RBEConfigObjectAttributes.constructChangedStamp();

        StaticLabel labelAuthor = new StaticLabel("Author:");
        // The 1024-pixel width is wider than the 325-pixel centre panel, so FlowLayout puts each
        // value label on its own row, lined up with its caption on the left.
        StaticLabel textAuthor = new StaticLabel(author, new Dimension(1024, 25));

        StaticLabel labelLastMod = new StaticLabel("Last Modified:");
        StaticLabel textLastMod = new StaticLabel(lastModification, new Dimension(1024, 25));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setBackground(Color.lightGray);
        leftPanel.setBorder(null);
        // A height of 60 fits two 25-pixel rows with FlowLayout's default 5-pixel vertical gaps: 5
        // + 25 + 5 + 25 = 60. The 100-pixel width equals the caption label width, so each caption
        // also wraps to its own row.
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
        p.add("West", leftPanel);
        p.add("Center", centerPanel);

        return p;
    }

    //-------------------------------------------------------------------------------------------
    public JPanel createCommentPanel() {
        String comment=_schedulesList.getAttributes().getComment();
        _textComment = new JTextArea();
        _textComment.setBackground(Color.white);
        // If the stored comment is null, setText leaves the area empty rather than failing.
        _textComment.setText(comment);
        _textComment.setVisible(true);
        _textComment.setEditable(true);

        JScrollPane scrollPanel = new JScrollPane(_textComment);
        scrollPanel.setBorder(DisplayDefines.lightLoweredBorder);
        scrollPanel.setPreferredSize(new Dimension(350, 75));

        // Overriding getInsets gives a 5-pixel margin around the caption and the scroll pane
        // without adding a border.
        JPanel p = new JPanel() {
            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };

        p.setLayout(new BorderLayout());
        p.setBackground(Color.lightGray);
        p.setPreferredSize(new Dimension(675, 125));
        p.add("North", new StaticLabel("Comment:"));
        p.add("Center", scrollPanel);

        return p;
    }

    //-------------------------------------------------------------------------------------------
    public boolean onOk() {
        Attributes attributes;
        // The attributes are set back explicitly with setAttributes, so saving does not depend on
        // whether getAttributes hands out the live object or a copy.
        attributes=_schedulesList.getAttributes();
        attributes.setComment(_textComment.getText());
        _schedulesList.setAttributes(attributes);
        // The parent is notified only after the new comment is stored, so it sees the updated
        // attributes.
        _scheduleListWindow.clickedOKInPropertyWindow();
        _dlg.setVisible(false);
        return true;
    }

    //-------------------------------------------------------------------------------------------
    public void onCancel() {
        // Any edits in the text area are dropped here; the schedules' attributes are not touched.
        _dlg.setVisible(false);
        _scheduleListWindow.clickedCancelInPropertyWindow();
    }

    //-------------------------------------------------------------------------------------------
    public String getComment() {
        // Returns the live text, which may differ from the saved comment until OK is pressed.
        return _textComment.getText();
    }

    //-------------------------------------------------------------------------------------------
    public TopLevelFrame getFrame() {
        return _dlg.getFrame();
    }

    //-------------------------------------------------------------------------------------------
    private class StaticLabel extends JLabel {
        StaticLabel(String x) {
            this(x, new Dimension(100, 25));
        }
        StaticLabel(String x, Dimension dim) {
            super(x);
            setVerticalTextPosition(JLabel.TOP);
            setPreferredSize(dim);
            setBackground(Color.lightGray);
        }
    }
}
