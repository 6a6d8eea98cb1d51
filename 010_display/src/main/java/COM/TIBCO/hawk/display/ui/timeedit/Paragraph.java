package COM.TIBCO.hawk.display.ui.timeedit;

import java.io.Serializable;

/**
 * One line of the text of a Text component, with the width it may be drawn in.
 */
public class Paragraph implements Serializable
{
	private String m_strText;
	private int m_nWidth;

	public Paragraph(String text, int width)
	{
		m_strText = text;
		m_nWidth = width;
	}

	public String getText()
	{
		return m_strText;
	}

	public void setText(String text)
	{
		m_strText = text;
	}

	public int getWidth()
	{
		return m_nWidth;
	}

	public void setWidth(int width)
	{
		m_nWidth = width;
	}

	public int length()
	{
		// Text adds one per paragraph for its line break when mapping positions; the text must not
		// be null here.
		return m_strText.length();
	}
}
