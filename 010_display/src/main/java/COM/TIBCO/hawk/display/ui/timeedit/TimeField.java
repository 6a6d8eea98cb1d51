/*
 * A time-of-day editor built on the spinner. The mask is hours:minutes, with or without an AM/PM
 * marker, and the time is held as minutes since midnight in m_nTime. Typed characters are vetted
 * per position, then insertChar reparses the text into m_nTime and rolls back with a beep if the
 * time leaves the limits. The spin buttons step m_nTime by an hour, a minute or twelve hours,
 * clamped to the limits, and setValue rebuilds m_nTime and the text. Limits come from setLimits or
 * from other TimeFields given to setMinMaxReference, so two fields can bound each other.
 */
package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

public class TimeField extends SpinnerEdit {
	public static final String HH_MM_AP = "##:## ??";
	public static final String HH_MM = "##:##";

	public static final String[] TEMPLATES = { HH_MM_AP, HH_MM };

	public TimeField() {
		this(HH_MM_AP);
	}

	public TimeField(String sMask) {
		super(sMask);
		setMaskTemplates(TEMPLATES);

		// The mask is compared ignoring case, and any mask other than the two templates is
		// rejected.
		if (getMask().equalsIgnoreCase(HH_MM_AP) || getMask().equalsIgnoreCase(HH_MM)) { 
		}
		else
			throw new IllegalArgumentException("Invalid mask. Must use TimeField.HH_MM or TimeField.HH_MM_AP");

		// The data holds only the data positions, because the literals ':' and space come from the
		// mask.
		if (getMask().equalsIgnoreCase(HH_MM))
			setData("0000");
		else
			setData("0000AM");
	}


	int m_nTime = 0;
	int m_nMinTime = 0;
	/**
	 * 1439 minutes is 23:59.
	 */
	int m_nMaxTime = 24 * 60 - 1;

	// fields whose times act as the lower and upper limit
	TimeField	m_refMin, m_refMax;

	public int getTime() {
		return m_nTime;
	}

	public int getHour() {
		return getHour(m_nTime, getMask());
	}

	public int getMinute() {
		return getMinute(m_nTime, getMask());
	}

	public String getAMPM() {
		return getAMPM(m_nTime);
	}

	public boolean isAM() {
		return (m_nTime < 12 * 60) ? true : false;
	}

	public static int getHour(int time, String sMask) {
		// In the 12-hour mask the time is taken modulo 720. For example, 810 (13:30) gives hour 1
		// and minute 30, while the 24-hour mask gives 13 and 30. Hour 0 is shown as 12, so time 15
		// displays as 12:15.
		int minuteInTime = (sMask.equals(HH_MM)) ? 24 * 60 : 12 * 60;

		int h = (time % minuteInTime) / 60;

		if (sMask.equals(HH_MM))
			return h;

		return (h == 0) ? 12 : h;
	}

	public static int getMinute(int time, String sMask) {
		int minuteInTime = (sMask.equals(HH_MM)) ? 24 * 60 : 12 * 60;
		return ((time % minuteInTime) % 60);
	}

	public String getAMPM(int time) {
		if (getMask() == HH_MM)
			return "";
		return (time < 12 * 60) ? "AM" : "PM";
	}

	// upper limit, taken from the reference field if set
	int getMaxTime() {
		// The referenced field's time is read on every call, so a change there moves this limit at
		// once.
		if (m_refMax != null)
			return m_refMax.getTime();
		return m_nMaxTime;
	}

	int getMinTime() {
		if (m_refMin != null)
			return m_refMin.getTime();
		return m_nMinTime;
	}

	/**
	 * Either argument may be null, and that side then uses the values from setLimits.
	 */
	public void setMinMaxReference(TimeField refMin, TimeField refMax) {
		m_refMin = refMin;
		m_refMax = refMax;
	}

	public void setLimits(int min, int max) {
		m_nMinTime = min;
		m_nMaxTime = max;
	}

	public void setTime(int nTime) {
		m_nTime = nTime;
		resetData();
	}

	public void resetData() {
		int iHour = getHour();	
		int iMinute = getMinute();

		// Both parts are padded to two digits. For example, 545 in the 12-hour mask gives
		// "0905AM".
		String hour = (iHour < 10) ? ("0" + iHour) : ("" + iHour);
		String minute = (iMinute < 10) ? ("0" + iMinute) : ("" + iMinute);
		setData(hour + minute + getAMPM());
	}

	protected void parseTime(int nHour, int nMinute, boolean bAM) {
		if ((getMask()).equalsIgnoreCase(HH_MM_AP)) {
			// 12 AM maps to hour 0 and 1 to 11 PM gain 12, so 12:30 PM stays 750 minutes and 12:30
			// AM becomes 30.
			if (bAM && nHour == 12)
				nHour = 0;
			if (!bAM && nHour < 12)
				nHour += 12;
		}

		m_nTime = nHour * 60 + nMinute;
	}

	protected void parseTime() {
		int nHour = 0, nMinute = 0;

		Integer i = new Integer("0");

		nHour = ((Integer)getValue(0)).intValue();
		nMinute = ((Integer)getValue(1)).intValue();

		// AM/PM comes from the text being parsed when the mask has a marker.
		boolean bAM = getMask().equalsIgnoreCase(HH_MM_AP) ? ((String)getValue(2)).startsWith("A") : isAM();
		parseTime(nHour, nMinute, bAM);
	}

	static Dimension defaultSize = new Dimension(110, 25);
	
	/**
	 * Fixed at 110 x 25, regardless of font or text.
	 */
	public Dimension getPreferredSize() {
		return defaultSize; 
	}
	
	protected void setValue(String newValue, int nField)
	{
		// The old hour is captured before writing so a step across 11 and 12 can be detected.
		String oldValue = getValue(nField).toString();
		super.setValue(newValue, nField);

		if ((nField == 0) && getMask().equalsIgnoreCase(HH_MM_AP)) {
			// Stepping the hour from 11 to 12 flips AM to PM, and from 12 to 11 flips PM to AM.
			// For example, 11:30 AM up gives 12:30 PM.
			if ((oldValue.equals("11") && newValue.equals("12")) && (getValue(2).equals("AM")))
				super.setValue("PM", 2);
			if ((oldValue.equals("12") && newValue.equals("11")) && (getValue(2).equals("PM")))
				super.setValue("AM", 2);
		}

		int nHour = 0;
		int nMinute = 0;

		// The edited field takes its number from the argument, and the other fields are read back
		// from the text.
		if (nField == 0)
			nHour = Integer.parseInt(newValue);
		else
			nHour = ((Integer)getValue(0)).intValue();

		if (nField == 1)
			nMinute = Integer.parseInt(newValue);
		else
			nMinute = ((Integer)getValue(1)).intValue();

		if (getMask().equalsIgnoreCase(HH_MM_AP)) {
			String ampm;

			if (nField == 2)
				ampm = newValue;
			else
				ampm =  (String)getValue(2);

			boolean bAM = ampm.equals("AM");

			if (bAM && nHour == 12)
				nHour = 0;
			if (!bAM && nHour < 12)
				nHour += 12;
		}
		m_nTime = nHour * 60 + nMinute;

		// The text is regenerated from m_nTime so that all fields agree with the stored time.
		resetData();

		if (textListener != null)
			textListener.textValueChanged(textEvent);

		super.setValue(newValue, nField);
	}

	protected Object getNextValue(Object currentValue) {
		// Stepping starts from m_nTime; the text argument is not used.
		int nTime = m_nTime;
		// current field: 0 = hour, 1 = minute, 2 = am/pm
		switch (getCurrentField()) {
			case 0:
				nTime += 60;
				// A step past the maximum is undone. For example, at 23:30 with max 1439, 1410 +
				// 60 = 1470 is rejected and hour 23 is returned again.
				if (nTime > getMaxTime()) nTime -= 60;
				return new Integer(getHour(nTime, getMask()));

			case 1:
				nTime ++;
				if (nTime > getMaxTime()) nTime --;
				return new Integer(getMinute(nTime, getMask()));

			case 2:
				// Adding 720 minutes switches the marker, unless that passes the maximum.
				nTime += 12 * 60;
				if (nTime > getMaxTime()) nTime -= 12 * 60;
				return getAMPM(nTime);

			default:
				return getValue(getCurrentField());
		}
	}

	protected Object getPrevValue(Object currentValue) {
		int nTime = m_nTime;

		// current field: 0 = hour, 1 = minute, 2 = am/pm
		switch (getCurrentField()) {
			case 0:
				nTime -= 60;
				// With min 0 and time 0:30, 30 - 60 is below the minimum, so 30 is kept and the
				// 12-hour mask shows hour 12.
				if (nTime < getMinTime()) nTime += 60;
				return new Integer(getHour(nTime, getMask()));
			case 1:
				nTime --;
				if (nTime < getMinTime()) nTime ++;
				return new Integer(getMinute(nTime, getMask()));
			case 2:
				nTime -= 12 * 60;
				if (nTime < getMinTime()) nTime += 12 * 60;
				return getAMPM(nTime);
			default:
				return getValue(getCurrentField());
		}
	}

	static Integer iTmp = new Integer(0);

	protected Object getValue(int nField) {
		// Hour and minute become Integers, while field 2 stays a String. parseInt throws on a
		// field that is empty after prompts are stripped.
		String sValue = super.getValue(nField).toString();

		// field: 0 = hour, 1 = minute, 2 = am/pm
		
		switch (nField) {
			case 0:
			case 1:		return new Integer (Integer.parseInt(sValue));
							
			default:		return sValue;
		}
	}

	protected boolean insertChar(char ch)
	{
		// cannot insert blank
		if (ch == ' ')
			return false;

		// always convert to upper case
		if (ch == 'p') ch = 'P';
		if (ch == 'a') ch = 'A';

		// If there is selection, do not allow insertion.
		if (getSelectionStart() != getSelectionEnd())
			return false;

		// The text is saved so it can be restored if the new time falls out of range.
		String old = (String)getData();
		int ccp = getCursorPos();
		boolean b = true;

		String mask = getMask();

		// Each data position from the caret on takes the character of the next data position,
		// moving the tail one data position toward the caret before the base insertChar runs.
		for (int i = ccp ; i < mask.length() ; i = getNextDataPos(i))
		{
			int temp = getNextDataPos(i);
			if (temp < mask.length())
				buffer.setCharAt(i, buffer.charAt(temp));
		}

		b = super.insertChar(ch);

		// The whole text is reparsed so the range check below sees the time as typed.
		parseTime();
	
		// out of range.
		if (getTime() < getMinTime())
			b = false;
		else if (getTime() > getMaxTime())
			b = false;

		// The text and caret are restored, then reparsed so m_nTime matches the restored text
		// again.
		if (b == false) {
			Toolkit.getDefaultToolkit().beep();
			int x = getCursorPos();
			setData(old);
			setCursorPos(x);
			parseTime();
		}

		// A caret that reached the mask end is put back where typing started.
		if (getCursorPos() == mask.length())
			setCursorPos(ccp);

		if (b && textListener != null)
			textListener.textValueChanged(textEvent);
		return b;
	}

	protected boolean isValidData(int n, char ch)
	{
		int firstDataPos = getFirstDataPos();
		String buffer = getText();

		// Offsets are counted from the first data position. Offsets 2 and 5 fall on the ':' and
		// the space and go to default. Limits over 23:59 are left to insertChar's range check.
		switch (n - firstDataPos) {
			case 0:
				if (getMask().equalsIgnoreCase(HH_MM_AP)) {
					if (ch > '1' || ch < '0')	return false;
				}
				else {
					if (ch > '2' || ch < '0')	return false;
				}
				break;
			case 1:
				if (buffer.charAt(firstDataPos) == '1' && getMask().equalsIgnoreCase(HH_MM_AP)) {
					if (ch > '2')		return false;
				}
				else if (buffer.charAt(firstDataPos) == '2') {
					if (ch > '4')		return false;
				}
				break;
			case 3:
				if (ch > '5' || ch < '0')		return false;
				break;
			case 4:
				if (ch > '9' || ch < '0')		return false;
				break;

			case 6:
				if (getMask() == HH_MM)   return false;
				if (ch != 'a' && ch != 'A' && ch != 'p' && ch != 'P')		return false;
				break;
			case 7:
				if (getMask() == HH_MM)   return false;
				if (ch != 'm' && ch != 'M')		return false;
				break;
			default:
				return false;

		}
		return true;
	}

	protected void processKeyEvent(KeyEvent e)
	{
		boolean switchToEditMode = false;
		int c = e.getKeyCode();
		// Typing a digit or A/P/M over a selected field first collapses the selection to its
		// start, because insertChar refuses input while a selection exists. Edit mode then starts
		// after the base class has handled the key.
		if (((c >= KeyEvent.VK_0 && c <= KeyEvent.VK_9) || c == KeyEvent.VK_A || c == KeyEvent.VK_P || c == KeyEvent.VK_M) && getSelectionStart() != getSelectionEnd()) {
			Paragraph p = (Paragraph)m_vParagraphs.elementAt(cursorPoint.y);
			int pos = getSelectionStart();
			setCursorPos(pos);
			resetSelectionToCursor();
			switchToEditMode = true;
		} 

		if (!e.isConsumed())
			super.processKeyEvent(e);

		if (switchToEditMode)
			super.start();

	}

	/**
	 * Backspace and Delete are ignored so every position of the fixed-width time keeps a
	 * character.
	 */
	protected void onBackspaceKey() { /* Do Nothing */ }

	protected void onDeleteKey() { /* do nothing */ }

	protected synchronized void onFieldChanged(Object oldValue, Object newValue, int nField)	{
		// The textListener is also notified, after the VALUE_CHANGED action event.
		super.onFieldChanged(oldValue, newValue, nField);

		if (textListener != null)
			textListener.textValueChanged(textEvent);
	}
}
