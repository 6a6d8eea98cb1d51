/*
 * Edits a small multi-line text drawn by hand: the text lives in a vector of Paragraph lines,
 * while the cursor and the selection are absolute character positions that count one extra for
 * each line break. Every edit rebuilds the whole text with getText, splices it, feeds it back
 * through setText, and then changed() marks it modified, recomputes the cursor's line and column,
 * repaints and notifies the action and text listeners. Key, mouse and focus events arrive through
 * the process...Event overrides, which call the on...Key handlers and start or stop the blinking
 * caret.
 */
package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Lightweight text edit: the text is kept as paragraphs (lines), the cursor as an absolute
 * position, and the selection as a start and end position. Keys and the mouse move the cursor and
 * the selection through the on...Key handlers, which subclasses override; started, the cursor
 * blinks. Interested parties hear of changes through action events and a text listener.
 */
public class Text extends JComponent implements Serializable
{
	/** Action command sent when the cursor tries to leave the text. */
	public final String cursorMovedOutOfBound = "CursorMovedOutOfBound";
	/** Action command sent when the user changed the text. */
	public final String textModified = "TextModified";

	/**
	 * Holds at least one paragraph: the constructor seeds an empty one, and setText adds one per
	 * split line even for empty text.
	 */
	protected Vector m_vParagraphs = new Vector();
	/** Column (x) and paragraph (y) of the cursor. */
	protected Point cursorPoint = new Point(0, 0);
	protected TextListener textListener;
	/**
	 * One event object is reused for every text-change notification.
	 */
	protected TextEvent textEvent = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);

	/**
	 * Counts the characters of earlier lines plus one for each line break before the cursor.
	 */
	private int m_nCursorPos = 0;
	private int m_nSelStart = 0;
	private int m_nSelEnd = 0;
	private boolean m_bModified = false;
	/**
	 * Taken off the component width when paragraph widths are set, and added to the preferred
	 * width.
	 */
	private int m_nWidthOffset = 0;
	private int m_nVAlign = 1;
	private boolean m_bAutoWrap = true;
	private boolean m_bAllowEnter = true;
	private int m_nBorderStyle = 2;
	/**
	 * Transient, so listeners and the timer are not serialized; start() builds a new timer when
	 * the field is null.
	 */
	private transient ActionListener actionListener;
	private transient Timer m_caretTimer;
	/**
	 * Toggled by the timer; the caret is drawn only while this is true.
	 */
	private boolean m_bCaretOn = false;

	public Text()
	{
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setBackground(Color.white);
		setForeground(Color.black);
		setOpaque(true);
		setFocusable(true);
		// Seeds one empty line so paragraph lookups never meet an empty vector before the first
		// setText.
		m_vParagraphs.addElement(new Paragraph("", 0));
		// Enabling these event kinds makes the process...Event overrides receive them even with no
		// listeners registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
			| AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
	}

	// ---- text

	public void setText(String text)
	{
		setText(text, true);
	}

	public void setText(String text, boolean bRepaint)
	{
		m_vParagraphs.removeAllElements();
		// Limit -1 keeps trailing empty strings, so "ab\n" becomes the lines "ab" and "", and
		// getText joins them back into the same text.
		String[] lines = (text == null ? "" : text).split("\n", -1);
		// Widths come from the current size, which is 0 before the component is laid out.
		int width = getSize().width - m_nWidthOffset;
		for (int i = 0; i < lines.length; i++)
			m_vParagraphs.addElement(new Paragraph(lines[i], width));
		// m_nCursorPos is kept as it was; only its line and column are recomputed against the new
		// lines.
		updateCursorPoint();
		if (bRepaint)
			repaint();
	}

	public String getText()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_vParagraphs.size(); i++)
		{
			if (i > 0)
				sb.append('\n');
			sb.append(((Paragraph)m_vParagraphs.elementAt(i)).getText());
		}
		return sb.toString();
	}

	public void setModified(boolean b)
	{
		m_bModified = b;
	}

	public boolean getModified()
	{
		return m_bModified;
	}

	public void setWidthOffset(int n)
	{
		m_nWidthOffset = n;
	}

	public int getWidthOffset()
	{
		return m_nWidthOffset;
	}

	/** Vertical alignment of the text: 3 centres it, anything else puts it at the top. */
	public void setVAlign(int n)
	{
		m_nVAlign = n;
	}

	public void setAutoWrap(boolean b)
	{
		m_bAutoWrap = b;
	}

	public void setAllowEnter(boolean b)
	{
		m_bAllowEnter = b;
	}

	/** Border style: 0 none, 1 line, 2 lowered. */
	public void setBorderStyle(int n)
	{
		m_nBorderStyle = n;
	}

	public int getBorderStyle()
	{
		return m_nBorderStyle;
	}

	// ---- cursor and selection

	public int getCursorPos()
	{
		return m_nCursorPos;
	}

	/** Moves the cursor; the selection stays as it is. */
	public void setCursorPos(int pos)
	{
		m_nCursorPos = pos;
		updateCursorPoint();
		repaint();
	}

	private void updateCursorPoint()
	{
		// A negative cursor counts as the start of the text.
		int pos = Math.max(0, m_nCursorPos);
		int y = 0;
		while (y < m_vParagraphs.size() - 1 && pos > ((Paragraph)m_vParagraphs.elementAt(y)).length())
		{
			pos -= ((Paragraph)m_vParagraphs.elementAt(y)).length() + 1;
			y++;
		}
		cursorPoint = new Point(pos, y);
	}

	/** Puts the cursor, and the end of the selection, at the character under the point. */
	public void setCursorPosition(int x, int y)
	{
		int pos = positionAt(x, y);
		// Only the selection end moves and the start stays where the press put it, so a drag
		// extends a selection from the press point.
		m_nSelEnd = pos;
		setCursorPos(pos);
	}

	public void select(int nStart, int nEnd)
	{
		m_nSelStart = nStart;
		m_nSelEnd = nEnd;
		repaint();
	}

	public int getSelectionStart()
	{
		return m_nSelStart;
	}

	public int getSelectionEnd()
	{
		return m_nSelEnd;
	}

	public boolean isSelected()
	{
		return m_nSelStart != m_nSelEnd;
	}

	public void resetSelectionToCursor()
	{
		m_nSelStart = m_nCursorPos;
		m_nSelEnd = m_nCursorPos;
		repaint();
	}

	public void unselectAll()
	{
		resetSelectionToCursor();
	}

	/** Shows the cursor, blinking, for editing. */
	public void start()
	{
		m_bCaretOn = true;
		// The timer is created once and reused; restart begins a fresh 500 ms period, so the
		// caret, just turned on, stays visible for a full period.
		if (m_caretTimer == null)
		{
			// A javax.swing.Timer, so the toggle and repaint run on the Swing event thread.
			m_caretTimer = new Timer(500, new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					m_bCaretOn = !m_bCaretOn;
					repaint();
				}
			});
		}
		m_caretTimer.restart();
		repaint();
	}

	public void stop()
	{
		if (m_caretTimer != null)
			m_caretTimer.stop();
		m_bCaretOn = false;
		repaint();
	}

	/** Repaints with the current text. */
	public void update()
	{
		repaint();
	}

	// ---- listeners

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	protected void processActionEvent(ActionEvent e)
	{
		if (actionListener != null)
			actionListener.actionPerformed(e);
	}

	public synchronized void addTextListener(TextListener l)
	{
		textListener = AWTEventMulticaster.add(textListener, l);
	}

	public synchronized void removeTextListener(TextListener l)
	{
		textListener = AWTEventMulticaster.remove(textListener, l);
	}

	// ---- editing

	private boolean deleteSelection()
	{
		// Returns whether anything was removed, so the Backspace and Delete handlers know whether
		// to fall back to removing one character.
		if (!isSelected())
			return false;
		int s = Math.min(m_nSelStart, m_nSelEnd);
		int e = Math.max(m_nSelStart, m_nSelEnd);
		String t = getText();
		// Both ends are clamped into the text, so a selection left from a longer text cannot index
		// past its end.
		s = Math.max(0, Math.min(s, t.length()));
		e = Math.max(0, Math.min(e, t.length()));
		// No repaint here; the caller's changed() repaints once.
		setText(t.substring(0, s) + t.substring(e), false);
		// setText kept the old cursor, so this assignment is what moves it to where the removed
		// range began; cursorPoint catches up in changed().
		m_nCursorPos = s;
		resetSelectionToCursor();
		return true;
	}

	private void changed()
	{
		// Text and cursor are updated before the listeners run, so a listener reading the
		// component sees the edited state.
		setModified(true);
		updateCursorPoint();
		repaint();
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, textModified));
		if (textListener != null)
			textListener.textValueChanged(textEvent);
	}

	protected boolean insertChar(char ch)
	{
		// A refused newline changes nothing, not even the selection.
		if (ch == '\n' && !m_bAllowEnter)
			return false;
		deleteSelection();
		String t = getText();
		// Clamped so a cursor past the end inserts at the end; "x" at 2 in "abcd" gives "abxcd"
		// with the cursor at 3.
		int pos = Math.max(0, Math.min(m_nCursorPos, t.length()));
		setText(t.substring(0, pos) + ch + t.substring(pos), false);
		m_nCursorPos = pos + 1;
		resetSelectionToCursor();
		changed();
		return true;
	}

	protected void onBackspaceKey()
	{
		if (!deleteSelection())
		{
			String t = getText();
			int pos = Math.min(m_nCursorPos, t.length());
			// At the start of the text nothing is deleted and changed() is not reached, so no
			// modification is reported.
			if (pos <= 0)
				return;
			setText(t.substring(0, pos - 1) + t.substring(pos), false);
			m_nCursorPos = pos - 1;
			resetSelectionToCursor();
		}
		// Also runs after a selection was deleted.
		changed();
	}

	protected void onDeleteKey()
	{
		if (!deleteSelection())
		{
			String t = getText();
			int pos = Math.max(0, m_nCursorPos);
			// At or past the end there is nothing to delete, and no change is reported.
			if (pos >= t.length())
				return;
			// The cursor stays put and the next character slides under it.
			setText(t.substring(0, pos) + t.substring(pos + 1), false);
		}
		changed();
	}

	/** Moves the cursor; with Shift (modifiers 1) the selection end follows it. */
	private void moveCursor(int pos, int nModifiers)
	{
		// Clamped to 0..text length, so Left at 0 and Right at the end leave the cursor where it
		// is.
		pos = Math.max(0, Math.min(pos, getText().length()));
		setCursorPos(pos);
		// With Shift only the end follows, so from a cursor at 3 with no selection, Shift+Right
		// twice selects 3..5; without Shift the selection collapses to the cursor.
		if (nModifiers == 1)
			m_nSelEnd = pos;
		else
			resetSelectionToCursor();
		repaint();
	}

	protected void onLeftKey(int nModifiers)
	{
		moveCursor(m_nCursorPos - 1, nModifiers);
	}

	protected void onRightKey(int nModifiers)
	{
		moveCursor(m_nCursorPos + 1, nModifiers);
	}

	protected void onHomeKey(int nModifiers)
	{
		moveCursor(0, nModifiers);
	}

	protected void onEndKey(int nModifiers)
	{
		moveCursor(getText().length(), nModifiers);
	}

	protected void gotFocus()
	{
		start();
	}

	protected void lostFocus()
	{
		stop();
	}

	// ---- events

	protected void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
		// Listeners registered on the component see the key first; a key they consume is not
		// handled here.
		if (e.isConsumed() || !isEnabled())
			return;
		// Shift is the only modifier passed on, as 1.
		int mods = e.isShiftDown() ? 1 : 0;
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_LEFT: onLeftKey(mods); e.consume(); break;
			case KeyEvent.VK_RIGHT: onRightKey(mods); e.consume(); break;
			case KeyEvent.VK_HOME: onHomeKey(mods); e.consume(); break;
			case KeyEvent.VK_END: onEndKey(mods); e.consume(); break;
			case KeyEvent.VK_BACK_SPACE: onBackspaceKey(); e.consume(); break;
			case KeyEvent.VK_DELETE: onDeleteKey(); e.consume(); break;
			default: break;
			}
		}
		else if (e.getID() == KeyEvent.KEY_TYPED)
		{
			char c = e.getKeyChar();
			// Inserts printable characters (not control characters or DEL) typed without Ctrl, or
			// a newline when Enter is allowed; other typed keys pass through unconsumed.
			if ((c >= ' ' && c != 127 && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0)
					|| (c == '\n' && m_bAllowEnter))
			{
				insertChar(c);
				e.consume();
			}
		}
	}

	protected void processMouseEvent(MouseEvent e)
	{
		super.processMouseEvent(e);
		if (!isEnabled())
			return;
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			// Taking focus starts the caret through gotFocus; the selection then collapses at the
			// pressed position.
			requestFocus();
			int pos = positionAt(e.getX(), e.getY());
			setCursorPos(pos);
			resetSelectionToCursor();
		}
	}

	protected void processMouseMotionEvent(MouseEvent e)
	{
		super.processMouseMotionEvent(e);
		if (isEnabled() && e.getID() == MouseEvent.MOUSE_DRAGGED)
			setCursorPosition(e.getX(), e.getY());
	}

	protected void processFocusEvent(FocusEvent e)
	{
		super.processFocusEvent(e);
		if (e.getID() == FocusEvent.FOCUS_GAINED)
			gotFocus();
		else if (e.getID() == FocusEvent.FOCUS_LOST)
			lostFocus();
	}

	// ---- drawing

	private int textTop(FontMetrics fm)
	{
		int h = fm.getHeight() * m_vParagraphs.size();
		// Align 3 splits the spare height evenly but never leaves less than a 2 pixel top margin;
		// height 40 with two 15-pixel lines gives a top of 5.
		return (m_nVAlign == 3) ? Math.max(2, (getSize().height - h) / 2) : 2;
	}

	/** The absolute position of the character boundary nearest to the point. */
	protected int positionAt(int x, int y)
	{
		FontMetrics fm = getFontMetrics(getFont());
		// The line under y is clamped to the existing lines, so a click above or below the text
		// picks the first or last line; Math.max(1, ...) keeps a zero font height from dividing by
		// zero.
		int line = Math.max(0, Math.min((y - textTop(fm)) / Math.max(1, fm.getHeight()), m_vParagraphs.size() - 1));
		int pos = 0;
		for (int i = 0; i < line; i++)
			pos += ((Paragraph)m_vParagraphs.elementAt(i)).length() + 1;
		String t = ((Paragraph)m_vParagraphs.elementAt(line)).getText();
		int px = 3;
		int col = 0;
		// Steps over characters while the point lies past a character's midpoint, so the left half
		// of a character places the cursor before it and the right half after it; the text starts
		// 3 pixels in, as when painting.
		while (col < t.length() && px + fm.charWidth(t.charAt(col)) / 2 < x)
		{
			px += fm.charWidth(t.charAt(col));
			col++;
		}
		return pos + col;
	}

	public Dimension getPreferredSize()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int w = 0;
		for (int i = 0; i < m_vParagraphs.size(); i++)
			w = Math.max(w, fm.stringWidth(((Paragraph)m_vParagraphs.elementAt(i)).getText()));
		// Adds 8 pixels across and 6 down around the widest line and the stacked line heights.
		return new Dimension(w + 8 + m_nWidthOffset, fm.getHeight() * m_vParagraphs.size() + 6);
	}

	protected void paintComponent(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(isEnabled() ? getBackground() : SystemColor.control);
		g.fillRect(0, 0, d.width, d.height);
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		int top = textTop(fm);
		int s = Math.min(m_nSelStart, m_nSelEnd);
		int e = Math.max(m_nSelStart, m_nSelEnd);
		int pos = 0;
		for (int i = 0; i < m_vParagraphs.size(); i++)
		{
			String t = ((Paragraph)m_vParagraphs.elementAt(i)).getText();
			int y = top + i * fm.getHeight();
			int x = 3;
			for (int c = 0; c < t.length(); c++)
			{
				int cw = fm.charWidth(t.charAt(c));
				// The selection covers positions from s up to but not including e; break positions
				// are never drawn.
				boolean sel = pos + c >= s && pos + c < e;
				if (sel)
				{
					g.setColor(SystemColor.textHighlight);
					g.fillRect(x, y, cw, fm.getHeight());
				}
				g.setColor(sel ? SystemColor.textHighlightText : (isEnabled() ? getForeground() : Color.gray));
				g.drawString(String.valueOf(t.charAt(c)), x, y + fm.getAscent());
				x += cw;
			}
			// The caret shows only while blinking on, focused and with no selection, on the
			// cursor's line.
			if (m_bCaretOn && hasFocus() && i == cursorPoint.y && s == e)
			{
				// The column is clamped to the line length before measuring the caret's x
				// position.
				int cx = 3 + fm.stringWidth(t.substring(0, Math.min(cursorPoint.x, t.length())));
				g.setColor(getForeground());
				g.drawLine(cx, y, cx, y + fm.getHeight() - 1);
			}
			// One more for the break between lines keeps pos in step with absolute positions.
			pos += t.length() + 1;
		}
		if (m_nBorderStyle == 1)
		{
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
		}
		else if (m_nBorderStyle == 2)
		{
			// A lowered look: gray top and left edges, white bottom and right edges.
			g.setColor(Color.gray);
			g.drawLine(0, 0, d.width - 1, 0);
			g.drawLine(0, 0, 0, d.height - 1);
			g.setColor(Color.white);
			g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
			g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
		}
	}
}
