package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.msgdisplay.AlertDetailWindow;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;

/**
 * Text pane showing URLs in its text as links. With an alert detail window as owner, the hand
 * cursor shows over a link and a click opens the link in the configured browser.
 */
public class HyperlinkedTextArea extends JTextPane
{
	static final String CNAME = HyperlinkedTextArea.class.getName();

	/** A URL: a scheme followed by non-blank characters. */
	static final Pattern URL_PATTERN = Pattern.compile("\\b(?:https?|ftp|file|mailto):[^\\s<>\"]+");

	private static final String LINK = "link";

	private UrlStyleContext _styles = new UrlStyleContext();
	private AlertDetailWindow _owner;

	public HyperlinkedTextArea()
	{
		this(null);
	}

	public HyperlinkedTextArea(AlertDetailWindow owner)
	{
		_owner = owner;
		// The document is built on _styles so the link styles setText adds belong to it.
		setDocument(new DefaultStyledDocument(_styles));
		setEditable(false);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				String url = linkAt(e);
				// Without an owner links are still styled, but clicks and cursor changes do
				// nothing.
				if (url != null && _owner != null)
					_owner.startBrowser(url);
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e)
			{
				if (_owner != null)
					_owner.setCursor(Cursor.getPredefinedCursor(linkAt(e) != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}
		});
	}

	/**
	 * Shows the text with each URL in the "url" style.
	 */
	public void setText(String text)
	{
		DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
		try
		{
			// Old content is cleared even for null text, which leaves the pane empty.
			doc.remove(0, doc.getLength());
			if (text == null)
				return;
			Style normal = _styles.getStyleOf(null);
			Style url = _styles.getStyleOf("url");
			Matcher m = URL_PATTERN.matcher(text);
			int last = 0;
			while (m.find())
			{
				doc.insertString(doc.getLength(), text.substring(last, m.start()), normal);
				// Each link gets its own child of the "url" style holding its address under LINK,
				// which linkAt reads back.
				Style link = _styles.addStyle(null, url);
				link.addAttribute(LINK, m.group());
				doc.insertString(doc.getLength(), m.group(), link);
				last = m.end();
			}
			doc.insertString(doc.getLength(), text.substring(last), normal);
			setCaretPosition(0);
		}
		catch (BadLocationException e)
		{
			// On a bad offset the text is shown plain, without links.
			super.setText(text);
		}
	}

	/** The URL under the mouse, or null. */
	private String linkAt(MouseEvent e)
	{
		int pos = viewToModel2D(e.getPoint());
		// viewToModel2D answers -1 when the point maps to no position.
		if (pos < 0)
			return null;
		Element el = ((DefaultStyledDocument)getDocument()).getCharacterElement(pos);
		Object link = el.getAttributes().getAttribute(LINK);
		return link == null ? null : link.toString();
	}
}
