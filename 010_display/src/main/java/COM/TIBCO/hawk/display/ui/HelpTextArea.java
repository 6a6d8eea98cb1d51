package COM.TIBCO.hawk.display.ui;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import COM.TIBCO.hawk.display.DisplayDefines;

/**
 * Read-only, word-wrapping text area in a scroll pane, for help and status text.
 */
public class HelpTextArea extends JScrollPane
{
	static final String CNAME = HelpTextArea.class.getName();

	private JTextArea _textPane;

	public HelpTextArea()
	{
		_textPane = new JTextArea();
		_textPane.setEditable(false);
		_textPane.setLineWrap(true);
		_textPane.setWrapStyleWord(true);
		_textPane.setFont(DisplayDefines.defaultFont);
		setViewportView(_textPane);
		setBorder(DisplayDefines.lightLoweredBorder);
	}

	public JTextArea getTextPane()
	{
		return _textPane;
	}

	/**
	 * Shows the text from its start.
	 */
	public void setText(String text)
	{
		_textPane.setText(text);
		// Without this the caret, and with it the scroll position, may stay at the end of the new
		// text.
		_textPane.setCaretPosition(0);
	}

	public String getText()
	{
		return _textPane.getText();
	}
}
