/*
 * Renders a line of text in table cell colours, turning each match of HyperlinkedTextArea's URL
 * pattern into underlined blue HTML and escaping the rest.
 */
package COM.TIBCO.hawk.display.ui;

import java.util.regex.Matcher;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Label showing a line of text with its URLs underlined in blue, in list or table colours for
 * selected and unselected rows.
 */
public class HyperlinkedLabel extends JLabel
{
	static final String CNAME = HyperlinkedLabel.class.getName();

	public HyperlinkedLabel()
	{
		setOpaque(true);
	}

	public void setLabel(String text, boolean isSelected)
	{
		setBackground(UIManager.getColor(isSelected ? "Table.selectionBackground" : "Table.background"));
		setForeground(UIManager.getColor(isSelected ? "Table.selectionForeground" : "Table.foreground"));
		if (text == null)
		{
			setText("");
			return;
		}
		Matcher m = HyperlinkedTextArea.URL_PATTERN.matcher(text);
		// Text without URLs stays plain, so no HTML rendering is used.
		if (!m.find())
		{
			setText(text);
			return;
		}
		// nobr keeps the HTML text on one line instead of wrapping.
		StringBuffer sb = new StringBuffer("<html><nobr>");
		int last = 0;
		do
		{
			// Escaping keeps characters such as < in the text from being read as HTML tags.
			sb.append(escape(text.substring(last, m.start())));
			sb.append("<u><font color=\"blue\">").append(escape(m.group())).append("</font></u>");
			last = m.end();
		}
		while (m.find());
		sb.append(escape(text.substring(last))).append("</nobr></html>");
		setText(sb.toString());
	}

	private static String escape(String s)
	{
		// The ampersand is replaced first so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
