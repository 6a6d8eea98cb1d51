/*
 * Adds up and down arrow buttons to a masked text editor and uses them, the arrow keys and mouse
 * clicks to step the numeric value of one field of the mask. A field is a run of data positions
 * between literal characters of the parsed mask. getValue, setValue, selectField and the
 * field-navigation methods each find a field's bounds by walking the mask from the first data
 * position. m_nCurrentField is the shared state: clicks and left/right keys set it, and the
 * up/down buttons or keys read it. The up/down path computes the next or previous value, writes it
 * back zero-padded, reselects the field and fires a VALUE_CHANGED action event. Subclasses
 * override getNextValue and getPrevValue to change the stepping rule.
 */
package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

/**
 * SpinnerEdit<br>
 * 
 */

public class SpinnerEdit extends MaskEdit
	implements ActionListener, Serializable {
	// Event
	static public final String VALUE_CHANGED = "VALUE_CHANGED";

	// Arrows
	protected Arrow			up, down;
	protected boolean		m_bShowButton = true;
	/**
	 * The button width is also reserved from the text width through the width offset, and
	 * setButtonSize and setShowButton keep that offset in step.
	 */
	protected int			m_nButtonSize = 16;

	/**
	 * Index of the field the spin buttons act on, counted from 0 by literal separators. A click
	 * coming from a different control sets it to -1 so that onLocateField sees a change.
	 */
	protected int			m_nCurrentField = 0;
	/**
	 * Set when a mouse press selected a new field, so that the matching release is swallowed
	 * instead of reaching the base class.
	 */
	protected boolean		bLocateField = false;

	/**
	 * Constructor
	 */
	public SpinnerEdit(String sMask) {
		super(sMask);

		// Reserves room for the buttons so text is not laid out underneath them.
		setWidthOffset(m_nButtonSize);

		up = new Arrow(Arrow.UP);
		down = new Arrow(Arrow.DOWN);

		up.setActionCommand("up");
		up.addActionListener(this);
		up.setContinueType(true);
		
		down.setActionCommand("down");
		down.addActionListener(this);
		down.setContinueType(true);

		add(up);
		add(down);
	}

	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent ae) {
		String	command = ae.getActionCommand();
		
		// Both the source and the command must match, so only the two arrows trigger stepping and
		// any other action is ignored.
		if (ae.getSource() == up && command.equalsIgnoreCase("up"))
			onUpButton();
		else if (ae.getSource() == down && command.equalsIgnoreCase("down"))
			onDownButton();
	}

	/**
	 * doLayout
	 */
	public synchronized void doLayout() {
		Dimension d = getSize();

		if (m_bShowButton) {
			// For border styles 1 and 2 the buttons are inset to sit inside the border. For
			// example, height 20 gives up at y=2 and down at y=11, each 9 high. Otherwise up is at
			// y=0 and 11 high, and down is at y=11 and 10 high.
			if (getBorderStyle() == 2 || getBorderStyle() == 1) {
				up.setBounds(d.width - m_nButtonSize - 1, 2, m_nButtonSize, d.height / 2 - 1);
				down.setBounds(d.width - m_nButtonSize - 1, d.height / 2 + 1, m_nButtonSize, d.height / 2 - 1);
			}
			else {
				up.setBounds(d.width - m_nButtonSize, 0, m_nButtonSize, d.height / 2 + 1);
				down.setBounds(d.width - m_nButtonSize, d.height / 2 + 1, m_nButtonSize, d.height / 2);
			}

			up.setVisible(true);
			down.setVisible(true);
		}
		else {
			up.setVisible(false);
			down.setVisible(false);
		}
	}

	/**
	 * getButtonSize
	 */
	public int getButtonSize() {
		return m_nButtonSize;
	}

	/**
	 * getCurrentField
	 */
	public int getCurrentField() {
		return m_nCurrentField;
	}

	/**
	 * getNextValue
	 */
	protected Object getNextValue(Object currentValue) {
		// Non-numeric text, including an empty field since parseInt throws, yields null, and
		// onUpButton treats null as leaving the field unchanged.
		String data = (String)currentValue;
		int n;

		try {
			n = Integer.parseInt(data);
			return new Integer(n + 1);
		}
		catch (Exception ex) {
		}

		return null;
	}

	/**
	 * getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		Dimension	d = getSize();

		// A component that already has a size reports that size, so the text measurement below
		// runs only before the first layout.
		if (d.width > 0 && d.height > 0)
			return d;
		else {
			try {
				int nButtonSize = getButtonSize();
				int nMargin = 10;
				String	text = getDisplayString();
				FontMetrics	fm = getFontMetrics(getFont());
				int	textH = fm.getHeight();
				int	textW = fm.stringWidth(text);

				// Width is a 10-pixel margin on each side plus the text plus the button, and
				// height is the text height plus 10. For example, text 40 wide and 15 high gives
				// 76 x 25.
				return new Dimension(nMargin + nMargin + textW + nButtonSize, nMargin + textH);
			}
			catch (Exception ex) {
				return getMinimumSize();
			}
		}
	}

	/**
	 * getPrevValue
	 */
	protected Object getPrevValue(Object currentValue) {
		String data = (String)currentValue;
		int n;

		try {
			n = Integer.parseInt(data);
			return new Integer(n - 1);
		}
		catch (Exception ex) {
		}

		return null;
	}

	/**
	 * getValue
	 * Returns the text of the given field without prompt characters
	 */
	protected Object getValue(int nField) {
		String strMask = parseMaskString(getMask());
		int nSize = strMask.length();
		// Each pass scans from nLeft to the next literal, then moves nLeft to the first data
		// position after it, counting one field per literal.
		int nLeft = getFirstDataPos(), nRight = 0;
		int nCount = 0, i;

		// skip to the start of the requested field
		while (nCount < nField) {
			for (i = nLeft + 1; i < nSize;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			if (i < nSize) {
				nCount++;
				nLeft = getNextDataPos(i);
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		// nRight is inclusive, the last data position before the literal or the mask end. A field
		// spanning positions 3 and 4 gives nRight 4.
		nRight = i - 1;

		String		buffer = getText();
		char		chPrompt = getPromptChar();
		String		temp = new String();

		// Prompt characters are dropped, so a half-filled field such as "0_" with prompt '_'
		// yields "0".
		for (i = nLeft; i <= nRight; i++) {
			if (buffer.charAt(i) != chPrompt)
				temp += buffer.charAt(i);
		}

		return temp;
	}

	/**
	 * isShowButton
	 */
	public boolean isShowButton() {
		return m_bShowButton;
	}

	/**
	 * onFieldChanged
	 */
	protected synchronized void onFieldChanged(Object oldValue, Object newValue, int nField) {
		String sNewValue = newValue.toString();

		// The field is reselected after the write because processKeyEvent only spins with a
		// non-empty selection, so repeated up/down keys keep working.
		setValue(sNewValue, nField);
		selectField(nField);

		// Listeners registered through processActionEvent receive VALUE_CHANGED as the action
		// command.
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, VALUE_CHANGED));
	}

	/**
	 * onUpButton
	 */
	protected synchronized void onUpButton() {
		try {
			// Any exception here is printed and swallowed, leaving the text as it was.
			String value = getValue(m_nCurrentField).toString();
			Object o = getNextValue(value);

			if (o == null)
				return;

			onFieldChanged(value, o.toString(), m_nCurrentField);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * onDownButton
	 */
	protected synchronized void onDownButton() {
		try {
			String  value = getValue(m_nCurrentField).toString();
			Object o = getPrevValue(value);

			if (o == null)
				return;

			onFieldChanged(value, o, m_nCurrentField);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * onLocateField
	 */
	protected boolean onLocateField(int x, int y) {
		String strMask = parseMaskString(getMask());
		int nSize = strMask.length();
		// The field is found from the caret position, not from x and y. processMouseEvent has
		// already let the base class move the caret to the click.
		int nPos = getSelectionStart();
		int nLeft = getFirstDataPos(), nRight = 0;
		int nField = 0, i = 0;

		while (i < nPos) {
			for (i = nLeft + 1; i < nPos;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			// a literal before the cursor, or right at it, starts a new field
			if (i < nPos || (i == nPos && i < nSize && isLiteralChar(strMask.charAt(i)))) {
				nField++;
				nLeft = getNextDataPos(i);
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		// nRight here is exclusive, the literal position or the mask length, unlike the inclusive
		// end used in getValue and setValue.
		nRight = i;

		// The field is selected only when the index changed. The true result makes
		// processMouseEvent swallow the following release.
		if (m_nCurrentField != nField) {
			m_nCurrentField = nField;
			select(nLeft, nRight);
			return true;
		}

		return false;
	}

	/**
	 * onNextField
	 */
	protected boolean onNextField() {
		// The walk stops once it reaches field m_nCurrentField + 1. On the last field it runs to
		// the mask end, finds the same index, and returns false without moving.
		String strMask = parseMaskString(getMask());
		int nSize = strMask.length();
		int nLeft = getFirstDataPos(), nRight = 0;
		int nField = 0, i = 0;

		while (i < nSize) {
			for (i = nLeft + 1; i < nSize;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			if (i < nSize && isLiteralChar(strMask.charAt(i))) {
				nField++;
				nLeft = getNextDataPos(i);
				if (nField == m_nCurrentField + 1)
					break;
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		nRight = i;

		if (m_nCurrentField != nField) {
			m_nCurrentField = nField;
			select(nLeft, nRight);
			return true;
		}

		return false;
	}

	/**
	 * onPrevField
	 */
	protected boolean onPrevField() {
		// The first field has no previous field, so the method returns at once.
		if (m_nCurrentField == 0)
			return false;

		String strMask = parseMaskString(getMask());
		int nSize = strMask.length();
		int nLeft = getFirstDataPos(), nRight = 0;
		int nField = 0, i = 0;

		while (i < nSize) {
			for (i = nLeft + 1; i < nSize;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			// This check comes before the advance so that a target of field 0 stops on the first
			// field without crossing any literal.
			if (nField == m_nCurrentField - 1)
				break;

			if (i < nSize && isLiteralChar(strMask.charAt(i))) {
				nField++;
				nLeft = getNextDataPos(i);
				if (nField == m_nCurrentField - 1)
					break;
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		nRight = i;

		if (m_nCurrentField != nField) {
			m_nCurrentField = nField;
			select(nLeft, nRight);
			return true;
		}

		return false;
	}

	/**
	 * processKeyEvent
	 */
	protected void processKeyEvent(KeyEvent e) {
		// Arrow keys act on fields only while a selection exists. With a bare caret they fall
		// through to the base class for ordinary cursor movement.
		if (e.getID() == KeyEvent.KEY_PRESSED) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_DOWN:
					if (getSelectionStart() != getSelectionEnd()) {
						onDownButton();
						e.consume();
					}
					break;
				case KeyEvent.VK_UP:
					if (getSelectionStart() != getSelectionEnd()) {
						onUpButton();
						e.consume();
					}
					break;
				case KeyEvent.VK_LEFT:
					if (getSelectionStart() != getSelectionEnd()) {
						onPrevField();
						e.consume();
					}
					break;
				case KeyEvent.VK_RIGHT:
					if (getSelectionStart() != getSelectionEnd()) {
						onNextField();
						e.consume();
					}
					break;
			}
		}

		// Keys handled above are consumed so the base class does not also move the caret.
		if (!e.isConsumed())
			super.processKeyEvent(e);
	}

	/**
	 * processMouseEvent
	 */
	protected void processMouseEvent(MouseEvent e) {
		int w = getSize().width, h = getSize().height;
		Point p = e.getPoint();

		switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
					boolean resetField = false;
					// If clicked on different control, select field 0
					if (lastFocusControl != this)
						resetField = true;
					// lastFocusControl is static, so this compares against the last SpinnerEdit
					// pressed in any instance.
					lastFocusControl = this;

					// On click event, get focus anyway.
					super.processMouseEvent(e);

					if (resetField)
						m_nCurrentField = -1;

					bLocateField = onLocateField(p.x, p.y);
					// A double click drops the field selection to the caret and calls the base
					// start() for typing.
					if (e.getClickCount() == 2) {
						resetSelectionToCursor();
						super.start();
					}
					break;

			case MouseEvent.MOUSE_RELEASED:
					if (bLocateField) {
						bLocateField = false;
						break;
					}

				// otherwise, fall through
			default:
				super.processMouseEvent(e);
		};
	}

	/**
	 * processMouseMotionEvent
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		int w = getSize().width, h = getSize().height;
		Point p = e.getPoint();

		switch (e.getID()) {
			// Moves are passed to the base class's mouse handler, while drags and other motion
			// events are dropped so the base never sees them.
			case MouseEvent.MOUSE_MOVED:
				super.processMouseEvent(e);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				break;
		};
	}

	/**
	 * Shared by all instances; see processMouseEvent.
	 */
	static SpinnerEdit lastFocusControl = null;

	/**
	 * selectField
	 */
	protected void selectField(int nField) {
		String 	strMask = parseMaskString(getMask());
		int	nSize = strMask.length();
		int	nLeft = getFirstDataPos(), nRight = 0;
		int	nCount = 0, i;

		// skip to the start of the requested field
		while (nCount < nField) {
			for (i = nLeft + 1; i < nSize;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			if (i < nSize) {
				nCount++;
				nLeft = getNextDataPos(i);
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		// Exclusive end, as select expects, for example 3 to 5 for a field at positions 3 and 4.
		nRight = i;

		select(nLeft, nRight);
	}

	/**
	 * setBounds
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		doLayout();

		// Each paragraph gets the component width minus the width offset while buttons show, so
		// text stops before them.
		for (int i = 0; i < m_vParagraphs.size(); i ++) {
			Paragraph p = (Paragraph)m_vParagraphs.elementAt(i);
			if (m_bShowButton)
				p.setWidth(w - getWidthOffset());
			else
				p.setWidth(w);
		}
	}

	/**
	 * setButtonSize
	 */
	public void setButtonSize(int nSize) {
		// The offset is shifted by the size difference. For example, offset 16 with size 16
		// becomes 20 after setButtonSize(20).
		setWidthOffset(getWidthOffset() + (nSize - m_nButtonSize));
		m_nButtonSize = nSize;
		repaint();
	}

	/**
	 * setShowButton
	 */
	public void setShowButton(boolean bShowButton) {
		// The early return stops a repeated call from adding or removing the button width twice.
		if (bShowButton == m_bShowButton)
			return;
		m_bShowButton = bShowButton;

		if (m_bShowButton)
			setWidthOffset(getWidthOffset() + m_nButtonSize);
		else
			setWidthOffset(getWidthOffset() - m_nButtonSize);

		doLayout();
	}

	/**
	 * setSize
	 */
	public void setSize(int w, int h) {
		super.setSize(w, h);

		for (int i = 0; i < m_vParagraphs.size(); i ++) {
			Paragraph p = (Paragraph)m_vParagraphs.elementAt(i);
			if (m_bShowButton)
				p.setWidth(w - getWidthOffset());
			else
				p.setWidth(w);
		}
	}

	/**
	 * setValue
	 * Writes the value into the given field, padded with leading zeros
	 */
	protected void setValue(String sValue, int nField) {
		String 	strMask = parseMaskString(getMask());
		int	nSize = strMask.length();
		int	nLeft = getFirstDataPos(), nRight = 0;
		int	nCount = 0, i;

		// skip to the start of the requested field
		while (nCount < nField) {
			for (i = nLeft + 1; i < nSize;) {
				if (isLiteralChar(strMask.charAt(i)))
					break;
				i++;
			}
			if (i < nSize) {
				nCount++;
				nLeft = getNextDataPos(i);
			}
		}

		for (i = nLeft + 1; i < nSize;) {
			if (isLiteralChar(strMask.charAt(i)))
				break;
			i++;
		}
		nRight = i - 1;

		// Short values are left-padded to the field width, so "7" in a two-position field becomes
		// "07".
		int nZero = nRight - nLeft + 1 - sValue.length();
		for (i = 0; i < nZero; i ++)
			sValue = "0" + sValue;

		String buffer = getText();
		// The field's positions nLeft to nRight are spliced out and replaced by the padded value.
		buffer = buffer.substring(0, nLeft) + sValue + buffer.substring(nRight + 1);
		setData(buffer, false);
	}

	/**
	 * setVisible
	 */
	public void setVisible(boolean b)
	{
		// The arrows follow the component's visibility, although the next doLayout sets them from
		// m_bShowButton again.
		super.setVisible(b);
		up.setVisible(b);
		down.setVisible(b);
	}
}
