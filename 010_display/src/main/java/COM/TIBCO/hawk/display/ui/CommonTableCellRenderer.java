/*
 * Shows one table cell's value as read-only text in a scrollable hyperlinked text area. setValue
 * converts the value to a string, and reset restores a prompt telling the user to click a cell.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

public class CommonTableCellRenderer extends JScrollPane
{
    static final String CNAME = CommonTableCellRenderer.class.getName();
   
    private HyperlinkedTextArea helpPanel;
    private DefaultStyledDocument helpDocument;
    private Style defaultStyle;

    public
    CommonTableCellRenderer()
    {
        UrlStyleContext styles = new UrlStyleContext();
        defaultStyle = styles.getStyle(StyleContext.DEFAULT_STYLE);

        helpPanel = new HyperlinkedTextArea();

        helpPanel.setEditable(false);
        helpPanel.setOpaque(true);

        setViewportView(helpPanel);
        setPreferredSize(new Dimension(150,50));
        setMinimumSize(new Dimension(150,25));
        setBorder(DisplayDefines.lightLoweredBorder); 
        // Calling reset here means the area shows the prompt before any cell has been clicked.
        reset();
        setEnabled(true);
    }

    public void
    reset()
    {
        setText("Click a cell to display its value in this area!");
    }

    public void
    setText(String t)
    {

       helpPanel.setText(t);
    }
   

    // Update the renderer with the new value

    public void
    setValue(Object value)
    {
        // A null value shows an empty area rather than the text "null". Any other value is shown
        // through its toString.
        setText(value == null ? "" : value.toString());
    }

}
