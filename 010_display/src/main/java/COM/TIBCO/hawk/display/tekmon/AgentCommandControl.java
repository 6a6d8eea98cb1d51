/*
 * A Swing list that shows the manager's command model, draws comment rows (text starting with "-")
 * in bold on yellow and command rows in a plain font, and runs a command on a left-button double
 * click by passing it back to the manager. Picking a comment row clears the selection at once, so
 * only commands can stay selected. Fonts are built by resetFont from a name and size. System
 * properties override the static defaults that setFontName and setFontSize change, so a caller
 * that changes the defaults must call resetFont afterwards.
 */
package COM.TIBCO.hawk.display.tekmon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AgentCommandControl extends JList
{
    static final String CNAME = AgentCommandControl.class.getName();
    /**
     * Used only when the TekmonFontName property is unset; setFontName writes this static field,
     * so a change reaches every instance on its next resetFont.
     */
    static String defaultFontName = "Moden";
    static int defaultFontSize = 14;

    AgentCommandManager agentCommandManager;
    /**
     * Both fonts are filled by resetFont; the renderer keeps the label's current font for as long
     * as one is still null.
     */
    Font commentFont = null;
    Font commandFont = null;

    // ------------------------------------------------------------
    // CONSTUCTOR
    // ------------------------------------------------------------
    public AgentCommandControl (AgentCommandManager acm)
    {
        // The list shares the manager's model, so entries that resetCommandList adds or removes
        // appear here without copying.
        super(acm.getCommandList());
        agentCommandManager = acm;

        setBackground(Color.white);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new AgentCellRenderer());
        // Builds the fonts before the first row is drawn; later changes to the defaults take
        // effect only through another resetFont call.
        resetFont();

        ListSelectionListener listSelectionListener =
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    selectionChanged(e);
                }
            };
        // Every selection change, including the one clearSelection fires, goes through
        // selectionChanged.
        addListSelectionListener(listSelectionListener);

        MouseAdapter mouseClickListener =
            new MouseAdapter ()
            {
                public void mouseClicked(MouseEvent e)
                {
                    AgentCommandControl.this.mouseClicked(e);
                }
            };
        // Clicks are forwarded to mouseClicked, which reacts only to double clicks.
        addMouseListener(mouseClickListener);
    }


    // ------------------------------------------------------------
    // resetFont
    // ------------------------------------------------------------
    protected void resetFont ( )
    {
        // Both fonts share one family and size; only the weight tells comments from commands.
        commentFont = new Font(getFontName(), Font.BOLD, getFontSize());
        commandFont = new Font(getFontName(), Font.PLAIN, getFontSize());
    }


    protected void setFontName (String fontName)
    {
        this.defaultFontName = fontName;
    }

    protected String getFontName ( )
    {
        // The property beats defaultFontName, so setFontName has no visible effect while
        // TekmonFontName is set.
        String fontName = System.getProperty("TekmonFontName");
        if (fontName != null) {
            return fontName;
        }
        else {
            return defaultFontName;
        }
    }

    protected void setFontSize (String fontSize)
    {
        if (fontSize != null) {
            try {
                // A value that does not parse, such as "12pt", throws, and the old default is
                // kept.
                Integer integerFont = Integer.valueOf(fontSize);
                this.defaultFontSize = integerFont.intValue();
            }
            catch (Exception e) {
                return;
            }
        }
    }

    protected int getFontSize ( )
    {
        // An unparsable property falls back to the default, so "abc" gives 14 unless setFontSize
        // changed it.
        String fontSize = System.getProperty("TekmonFontSize");
        if (fontSize != null) {
            try {
                Integer integerFont = Integer.valueOf(fontSize);
                return integerFont.intValue();
            }
            catch (Exception e) {
            }
        }
        return defaultFontSize;
    }


    // ------------------------------------------------------------
    // AgentCellRenderer
    // ------------------------------------------------------------
    private class AgentCellRenderer extends DefaultListCellRenderer
    {
        public AgentCellRenderer ( )
        {
        }

        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // For AgentCommandDefinitions this is the display text; comment lines keep their
            // leading "-", which is what the test below checks.
            String line = value.toString();
            setText(line);
            // Comment rows ignore isSelected and always draw yellow, which matches
            // selectionChanged never letting them stay selected.
            if (line.startsWith("-") == false) {
                if (commandFont != null) {
                    setFont(commandFont);
                }

                if (isSelected) {
                    setForeground(Color.white);
                    setBackground(Color.blue);
                }
                else {
                    setForeground(Color.black);
                    setBackground(Color.white);
                }
            }
            else {
                if (commentFont != null) {
                    setFont(commentFont);
                }
                setForeground(Color.black);
                setBackground(Color.yellow);
            }
            // The same label object is returned for every row, with its settings overwritten on
            // each call.
            return this;
        }
    }

    // ------------------------------------------------------------
    // getSelectedObject
    // ------------------------------------------------------------
    protected Object getSelectedObject ()
    {
        // getSelectedIndex gives -1 when nothing is selected, which returns null.
        int i = getSelectedIndex();
        if (i >= 0) {
            return getModel().getElementAt(i);
        }
        return null;
    }

    // ------------------------------------------------------------
    // selectionChanged
    // ------------------------------------------------------------
    protected void selectionChanged (ListSelectionEvent e)
    {
        // clearSelection fires another event; on that pass the index is -1, aco is null and the
        // handler stops there.
        AgentCommandObject aco = (AgentCommandObject)getSelectedObject();
        if (aco != null && aco.isCommand()== false) {
            clearSelection();
        }
    }

    // ------------------------------------------------------------
    // mouseClicked
    // ------------------------------------------------------------
    protected void mouseClicked (MouseEvent e)
    {
        // Only the left button with a click count of exactly 2 acts, so a triple click (count 3)
        // does nothing.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            if (e.getClickCount() == 2) {
                mouseDoubleClicked();
            }
        }
    }

    // ------------------------------------------------------------
    // mouseDoubleClicked
    // ------------------------------------------------------------
    protected void mouseDoubleClicked ()
    {
        // The first click of the double click has already set the selection; a comment row was
        // cleared at once, so it yields null here.
        AgentCommandObject aco = (AgentCommandObject)getSelectedObject();
        if (aco != null && aco.isCommand()== true) {
            agentCommandManager.executeCommand(aco);
        }
    }
}
