package COM.TIBCO.hawk.display.ui.timeedit;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

public class MaskEdit extends Text implements Serializable
{
	private String m_strMask = "&&&&&&&&&&";
	private String m_strRawMask  = m_strMask;
	private StringBuffer m_strDisplay = null;
	
	protected StringBuffer   buffer = null;
	protected char             m_chPrompt = ' ';
	private boolean            m_bKeyProcessed = false ;
	private boolean            m_bInsert = false;
	private boolean			   m_bAllowSpaces = false;
	protected boolean          m_bAlwaysShowMaskCharacters = true;
	protected	int[]			   m_nShownPositions;
	
	protected int			   firstDataPos = 0;
	protected int			   lastDataPos = 0;
	protected int              m_nNumberDigits = 0;

	protected int              LITERAL_SENTINEL = 128;

	public  final String DATA_FILLED   = "Data_Filled";
 	
	protected Vector strMaskTemplates = new Vector();
  	protected int nMaskTemplate = 0;

	boolean m_bRestoreDataWhenFail = false; 
	/**
	  * MaskEdit constructor comment.
	  */
	
	public MaskEdit ()
	{
		super ();  
		setMask (m_strMask);
		setAllowEnter (false);
		setAutoWrap (false);
		setVAlign(3);
		String [] sTemplates = {"###-##-####", "(###)###-####"};
		setMaskTemplates(sTemplates); 
	}

	/**
	  * MaskEdit constructor comment.
	  * @param String Mask
	  */
	public MaskEdit (String Mask)
	{
		super();
 		String mask = Mask;
		if (mask == null)
			mask = m_strMask;
		 
		setMask (mask);
		setAllowEnter (false);
		setAutoWrap (false);
		setVAlign(3);
		m_nShownPositions = new int [10];
	}

	/**
	  * Sets the edit data type. e.g. number/string/date (not yet implemented)
	  * @param int nType
	  */
	public void setDataType (int nType)
	{
	}
	
		
	public void setRestoreDataWhenFail (boolean bRestore) {
		m_bRestoreDataWhenFail = bRestore;
	}

	public boolean getRestoreDataWhenFail () {
		return m_bRestoreDataWhenFail;
	}
	
		
	/**
	  * Sets the data and verifies that Data matches the edit mask. Note: the
	  * data is only inserted up till the mask length.
	  * @param String Data
	  */
	public boolean setData (String sData) {
		return setData(sData, true);
	}
	
	/**
	 * bRawData true means sData holds only data chars. False means it is laid out like the mask,
	 * with literal chars in place, and each one must equal the mask literal exactly or the whole
	 * call fails. Chars go in from the first data position on, and stop at the first rejection.
	 */
	public synchronized boolean setData (String sData, boolean bRawData)
	{
		// loop and verify mask characters else don't insert
		if (sData.length() > m_strMask.length())
			return false;

 		setCursorPos (getFirstDataPos ());
 		String oldData  = getText();
		boolean bSuccess = true;
		for (int i = 0; i < sData.length (); i++)
		{
			char ch = sData.charAt (i);

			if (bRawData == false && isLiteralChar (m_strMask.charAt (i)))
			{
 				if (m_strMask.charAt (i) != ch) {
					bSuccess = false;
					break;
				}
			}
			else if (insertChar (ch, true, false) == false) {
				bSuccess = false;
				break;
			}
		}
		
		if (bSuccess) {
			update ();
		}
		else if (m_bRestoreDataWhenFail) {
			this.m_strDisplay = new StringBuffer (oldData);
			updateDisplay (); 
 		}
		return bSuccess;
	}

	/**
	  * Returns the edit data.
	  */
	public Object getData ()
	{
		int nLeft = 0;
		int nRight = m_strMask.length();
		if (!isLiteralChar(m_strMask.charAt(0)))
			nLeft = 0;
		else nLeft = getNextDataPos(0); 
		
		String temp = new String();
		// The walk stops at the first slot whose content fails isCharValid, such as an unfilled
		// prompt or a char a subclass rejects, so the result is the leading run of valid data.
		// Literals are never included. nLeft and nRight are computed but not used.
		for (int i=firstDataPos; 
				i<=lastDataPos && isCharValid(i, buffer.charAt(i));
					i=getNextDataPos(i)) { 
			if (buffer.charAt(i) != m_chPrompt) {
				temp += buffer.charAt(i);
			}
		}
		return temp;

	}

	/**
	 * Indexes the raw mask, so once a backslash escape comes before pos, the positions no longer
	 * match the parsed mask.
	 */
	public char getPromptChar (int pos) 
	{
		// can return any character as well controlled by the parameters
		return m_strRawMask.charAt(pos) ;
	}
	
	public String getDisplayString (){
		return new String(buffer);
	}
 
	/**
	  * Returns the edit mask as it was set
	  */
	public String getMask ()
	{
		return m_strRawMask;
	}
  

	/**
	  * Change the edit mask. 
	  */
	public void setMask (String lpszMask)
	{
		if (lpszMask == null)
			return ;

		if (lpszMask.length () == 0)
			return ;

		// The raw mask is kept for getMask and getPromptChar(int). The parsed copy drives
		// validation, so the two differ in length when escapes are used.
		m_strRawMask = lpszMask;
		// Parse the new mask to remove \\ from it, to specify
		// literal characters.
		m_strMask = parseMaskString (lpszMask);
		updateDisplayStr();
		updateDisplay ();
		setCursorPos (firstDataPos);
		setCursorAt (getCursorPos ());
	}

	/**
	  * Get the MaskTemplates used in dialog.
	  */
	public synchronized	int getMaskTemplateCount ()
	{
		return strMaskTemplates.size();
	}

	/**
	  * Get the position of the selected mask template.
	  */
	public int getMaskTemplatePosition ()
	{
		 return nMaskTemplate;
	}

	/**
	  * Get the MaskTemplates used in dialog.
	  */
	public synchronized String[] getMaskTemplates ()
	{
		String[] s = new String[getMaskTemplateCount()];
		strMaskTemplates.copyInto(s);
		return	s;
	}

	/**
	  * Use the mask template at position nMask as the edit mask.
	  * @param int nMask
	  */
	public void setMaskTemplatePosition (int nMask)
	{
		if (nMask >= 0 && nMask < getMaskTemplateCount ())
		{
			setMask ((String)strMaskTemplates.elementAt (nMask));
			nMaskTemplate = nMask ;
		}
	}

	/**
	  * Set the MaskTemplates used in dialog.
	  * @param String[] New Lookup Value Templates
	  */
	public synchronized void setMaskTemplates (String[] s)
	{
		
		// The Vector is resized first so the indexed setter's bounds check passes for every index.
		strMaskTemplates.setSize(s.length);
		for (int i = 0; i < s.length; i++)
		{
			try
			{
				setMaskTemplates (i, s[i]);
			}
			catch (ArrayIndexOutOfBoundsException e) 
			{
			}
		}
	}

	/**
	  * Set the MaskTemplates used in dialog.
	  * @param String Lookup Value Template
	  */
	public synchronized void setMaskTemplates (int index, String sMaskTemplate)
	throws ArrayIndexOutOfBoundsException
	{
		// Make sure index is within bounds
		if (!(index >=0 && index < getMaskTemplateCount()))
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		strMaskTemplates.setElementAt(sMaskTemplate, index);
	}

	/**
	  * Get the LookupTemplate used in dialog.
	  * @param String Lookup Value Template
	  */
	public synchronized String getMaskTemplates (int index)
	throws ArrayIndexOutOfBoundsException
	{
		// Make sure index is within bounds
		if (!(index >=0 && index < getMaskTemplateCount()))
		{
			throw new ArrayIndexOutOfBoundsException();
		}

		return ((String)strMaskTemplates.elementAt(index));
	}

	/**
	  * Disallows programmatic changes to the edit text
	  * @param String text ignored
	  */
	public void setText (String text)
	{
		// Removed functionality, shouldn't be able to do this!!!
		// based on the mask, setting the text would truncate the value
		// safer to use the getData method and then set the data
	}

	/**
	  * Sets the character to use in the edit for indicating where
	  * data are to be entered.
	  * @param char ch
	  */
	public void setPromptChar (String ch)
	{
		if (ch.length () == 0)
			return;

		// as a character
		m_chPrompt = ch.charAt (0);

		// do this now, or wait until later and let Text work
		// it out????
		repaint ();
	}

	public void setPromptChar (char ch)
	{
 		m_chPrompt = ch;

		// do this now, or wait until later and let Text work
		// it out????
		repaint ();
	}

	
	public char getPromptChar () {
		return m_chPrompt;
	}	
		

	public void setAlwaysShowMaskCharacters (boolean b) {
		m_bAlwaysShowMaskCharacters = b;
		setMask(getMask());
	}
	
	public boolean getAlwaysShowMaskCharacters () {
		return m_bAlwaysShowMaskCharacters;
	}	

	public void setShownPositions (String []pos) { 
		if (pos.length == 0)
			return ; 
		int pos2 [] = new int [pos.length];
		for (int i=0; i<pos.length; i++) { 
			// Integer.parseInt throws NumberFormatException on a non-numeric entry, and the old
			// positions are then kept.
			pos2 [i] = Integer.parseInt(pos [i]);
		}
		m_nShownPositions = pos2;
	}

	public void setShownPositions (int []pos) { 
		m_nShownPositions = pos;
	}

	public int [] getShownPositions () {   
		return m_nShownPositions;
	}

	/**
	 * A mask position listed here shows its literal even when literals are hidden. The no-arg
	 * constructor leaves the array null, so it has to be set before literals are hidden there.
	 */
	protected boolean isShownPosition (int pos) { 
		boolean res = false;
		for (int i=0; i<this.m_nShownPositions.length; i++) { 
	 		if (pos == this.m_nShownPositions [i]) {
				res = true;
			}
		}
		return res;
	}



	public void setAllowSpaces (boolean b) {
		m_bAllowSpaces = b;
	}
	
	public boolean getAllowSpaces () {
		 return m_bAllowSpaces;
	}

	public int getNumberDigits () {
		return m_nNumberDigits;
	}
	
	/**
	  * Internal function for updating the display data.
	  */
	private void updateDisplay ()
	{
		// Set the buffer
		buffer = new StringBuffer (new String (m_strDisplay)); 

		// Reset the text
		super.setText (new String (m_strDisplay));
		firstDataPos = getFirstDataPos ();
		lastDataPos = getLastDataPos ();
 	 }

	/**
	  * Internal function for checking that a character is a maskable character
	  * @return boolean true if ch is an mask character
	  */
	protected boolean isMaskChar (char ch)
	{
		if (ch == 0)
 			return false;

 		boolean bResult = false;
		
 
		switch (ch)
		{
			case '#': // digit
			case 'A': // alphanumeric
			case '?': // alphabetic
			case 'U': // alphabetic, all uppercase
			case 'L': // alphabetic, all lowercase
			case '&': // any character
				bResult = true;
				break;

		}

		return bResult;
	}

	/**
	  * Internal function that checks to see if ch is valid input at nPos.
	  * @param int nPos
	  * @param char ch
	  * @return boolean true if ch is valid at nPos, false otherwise
	  */  
	protected boolean isCharValid (int nPos, char ch)
	{
		boolean bRet = false;
		int chSpread = ' '; // used to change the case of letters
		
		if (nPos >= m_strMask.length () || nPos < 0)
			return false;
 		char chMask = m_strMask.charAt (nPos);
		
		// Check to see if the mask character is a literal.
		// if so then a valid character should have been passed in
		if (isLiteralChar (chMask))
		{
			bRet = false;
		}
		else {

			// With spaces allowed, a space passes at any data position and skips both the per-type
			// check and isValidData.
			if (m_bAllowSpaces && ch == ' ') {
				return true;
			}
			// chMask is a shifted placeholder here, so subtracting LITERAL_SENTINEL recovers the
			// original mask symbol ('#', 'A', ...). A placeholder with no matching case leaves
			// bRet false.
			switch ((char)(chMask-LITERAL_SENTINEL))
			{
				case '#':
					if (ch >= '0' && ch <= '9')
						bRet = true;
					else bRet = false;
					break;
				case 'A':
					if (ch >= 'a' && ch <= 'z' ||
						ch >= 'A' && ch <= 'Z' ||
						ch >= '0' && ch <= '9')
						bRet = true;
					else bRet = false;
					break;
				case '?':
					if (ch >= 'a' && ch <= 'z' ||
						ch >= 'A' && ch <= 'Z')
						bRet = true;
					else bRet = false;
					break;
				case 'U':
					if (ch >= 'A' && ch <= 'Z')
					{
						if (ch >= 'a' && ch <= 'z')
							ch -= chSpread;
						bRet = true;
					}
					else bRet = false;
					break;
				case 'L':
					if (ch >= 'a' && ch <= 'z')
					{
						if (ch >= 'A' && ch <= 'Z')
							ch += chSpread;
						bRet = true;
					}
					else bRet = false;
					break;
				case '&':
					if (ch < 0 && ch > 128)
						bRet = false;
					else bRet = true;
					break;
			}
		}
		// isValidData is the subclass hook for range checks, such as for dates or times. It only
		// runs after the type check passes, and the case conversion above does not reach it.
		return bRet && isValidData(nPos, ch);
	}

 
	protected boolean isValidData (int n, char ch) { 
		return true;
	}
	
	/**
	 * Parses chars f..l, clipped to the string length, as an int. Returns -1 when they don't form
	 * a number, and that includes the empty range.
	 */
	protected int getIntValue (int f, int l, String string ) { 
		String s = new String ();
		for (int i=f; i<=l && i< string.length(); i++) { 
			s += string.charAt(i);
		}
		try { 
  			return Integer.parseInt(s); 
		}
		catch (NumberFormatException e) { 
		}
		return -1;
	}
	
	
	/**
	 * Rewrites the mask so each placeholder (#, A, ?, U, L, &) becomes its char plus
	 * LITERAL_SENTINEL, while literals and backslash-escaped chars stay below the sentinel. For
	 * example "\#(##)" becomes '#', '(', then '#'+128 twice, then ')'. m_nNumberDigits counts only
	 * the placeholders. A trailing lone backslash is dropped.
	 */
	protected String parseMaskString (String strMask)
	{
		int nCounter		= 0 ;
		int nMaskLen		= 0 ;
		boolean bEscapeChar = false ;
		String strNewMask   = new String () ;
		
		nMaskLen = strMask.length();
		m_nNumberDigits = 0;		

		// Copy the mask to the prompttemplate, converting single chars like
		// meta chars into their literal values

		for (nCounter = 0; (nCounter < nMaskLen); nCounter++)
		{
			char ch = strMask.charAt(nCounter);

			// if its not a maskable character and its not an escape char
			// then copy. If its an escape char then set the escapechar flag
			// so that we know this char should be copied into the promptstring
			// regardless of whatever it might be.
			
			if (!isMaskChar(ch) && bEscapeChar == false)
			{
				if (ch == '\\') {
					bEscapeChar = true;
				}
				else {
    				strNewMask += ch;
				}
			}
			else if (bEscapeChar == true) {
				// an escaped character is copied as a literal
				strNewMask += ch;
				bEscapeChar  = false;
			}
			else {
				// a maskable character so use the sentinal value + ch
				strNewMask += (char)(ch + LITERAL_SENTINEL);	
    			m_nNumberDigits ++;
			}
		}

		return strNewMask;
	}

	private void updateDisplayStr ()
	{
		int nMaskCount = 0;
		int nMaskLen   = 0;
		char ch = 0;

		nMaskLen = m_strMask.length();
		this.m_strDisplay = new StringBuffer ();
		
		for (nMaskCount = 0; nMaskCount < nMaskLen; nMaskCount++)
		{
    			ch = m_strMask.charAt(nMaskCount);

			if (isLiteralChar(ch)  && (m_bAlwaysShowMaskCharacters ||
					this.isShownPosition(nMaskCount))) {
				m_strDisplay.append (ch);
			}
			else {
				m_strDisplay.append (m_chPrompt);
			}
		}
	}

	/**
	  * Utility function to get the next valid position for user input
	  * @param int nOldPos
	  * @return int new position
	  */
	protected int getNextDataPos (int nOldPos)
	{
		int nMaskLen = m_strMask.length ();
		int nNewPos = nOldPos;

		// check if initialized
		if (nMaskLen < 1)
			return nOldPos;

		// skip literal characters
		if (nNewPos < nMaskLen)
		{
			for (nNewPos++; 
				  nNewPos < nMaskLen &&
				  nNewPos >= 0 &&
				  isLiteralChar(m_strMask.charAt(nNewPos));
				  nNewPos++)
				{

				}
		}

		return nNewPos;
	}

	/**
	  * Utility function to get the prev valid position for user input
	  * @param int nOldPos
	  * @return int new position
	  */
	protected int getPrevDataPos (int nOldPos)
	{
		int nMaskLen = m_strMask.length ();
		int nNewPos = nOldPos;
		
		// check if initialized
		if (nMaskLen < 1)
			return nOldPos;
		
		// skip literal characters
		
		for (nNewPos--;
			  nNewPos >= 0  && 
			  isLiteralChar(m_strMask.charAt(nNewPos));
			  nNewPos--)
		{
			
		}
		  
		  return nNewPos;
	}

	/**
	  * Utility function to get the end of data position for user input
	  * @param int nStartPos
	  * @return int new position
	  */
	
	private int findLastFilledDataPos (int nStartPos)
	{
		// Returns the position just after the last filled data slot at or before nStartPos. It is
		// clamped back inside the mask when nStartPos equals the mask length, and falls back to
		// the first data position when nothing is filled.
		int nNextPos = 0;
 		if ((nStartPos >= m_strMask.length ()) && 
	 nStartPos != 0)
		{
			if (! isLiteralChar(m_strMask.charAt(nStartPos - 1)) && m_strDisplay.charAt(nStartPos - 1) != m_chPrompt) {
				return nStartPos;
			}
			nStartPos--;
		}

		// get the next data position
		// I.e. if positioned ontop of a prompt character
		// then go back a character so that searching for
		// the prompt character goes ontop of the data pos

		if (isLiteralChar(m_strMask.charAt(nStartPos)))
			nNextPos = getNextDataPos (nStartPos);
		else nNextPos = nStartPos;

		// already positioned on filled data
		if (nNextPos != -1 && m_strDisplay.charAt(nNextPos) != m_chPrompt)
			return nStartPos;

		// move back from beginning of null characters
		if (isLiteralChar(m_strMask.charAt(nStartPos)))
			nStartPos = getPrevDataPos (nStartPos);

		while (nStartPos > 0 && m_strDisplay.charAt(nStartPos) == m_chPrompt)
			nStartPos = getPrevDataPos (nStartPos);

		// If nStartPos <= 0 then use "Start" for data end
		if (nStartPos <= 0 )
		{
			// Special case. There is only one character, and this is it.
			if (nStartPos == 0 && m_strDisplay.charAt (nStartPos) != m_chPrompt)
				nStartPos = 1;
			else nStartPos = getNextDataPos (-1);
		}
		else nStartPos++;

		return nStartPos;
	}

	/**
	  * Utility function to check if input character is a literal character.
	  * @param char ch
	  * @return boolean true if ch is a literal character
	  */ 
	protected boolean isLiteralChar (char ch)
	{
		// Depends on parseMaskString having shifted every placeholder up by LITERAL_SENTINEL. Any
		// mask char below 128 is a literal, so a literal char of code 128 or above in a raw mask
		// would be taken for a placeholder.
		return ch < LITERAL_SENTINEL;
	}

	/**
	  * Utility function for finding the first data position
	  * @return int new position
	  */  
	protected int getFirstDataPos () {
 		if (! isLiteralChar (m_strMask.charAt(0)))
			return 0;
		return getNextDataPos (0);
	}

	/**
	  * Utility function for finding the last data position
	  * @return int new position
	  */
	protected int getLastDataPos ()
	{
		return getPrevDataPos (m_strMask.length ());
	}

	/**
	  * Set the text of the edit, to Buffer. Also updates the cursor.
	  * @param int index
	  */
	protected void setCursorAt (int index) {
		setCursorAt (index, true); 
	}
	
	protected void setCursorAt (int index, boolean bUpdateCursor) {
		setCursorAt (index, bUpdateCursor, true); 
	}
	
	protected void setCursorAt (int index, boolean bUpdateCursor, boolean bRepaint)
	{
		try
		{
			super.setText (new String (buffer), bRepaint);
			if (bUpdateCursor)
				setCursorPos (index);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	  * Selects text between start and end
	  * @param int nStart
	  * @param int nEnd
	  */
	public void select (int nStart, int nEnd)
	{
		setCursorPos (nEnd);
		super.select (nStart, nEnd);
	}


	/**
	  * Service to validate wether mouse can select
	  * @param int nX
	  * @param int nY
	  */
	boolean canSelectPos (int x, int y) {
		return true;
	}

	/**
	  * Event handler for mouse drags.
	  * @param MouseEvent e
	  */

	protected void processMouseMotionEvent (MouseEvent e)
	{
		Point p = e.getPoint ();
		if (e.getID () == MouseEvent.MOUSE_DRAGGED)
		{
			if (!canSelectPos(p.x, p.y))
				return ;
		}
		super.processMouseMotionEvent (e);
	}

	/**
	  * Event handler for mouse presses and releases; keeps the cursor on data positions.
	  * @param MouseEvent e
	  */

	protected void processMouseEvent (MouseEvent e)
	{
		Point p = e.getPoint ();

		switch (e.getID ())
		{
			case MouseEvent.MOUSE_PRESSED:
				if (!canSelectPos(p.x, p.y))
					return ;
				
				super.processMouseEvent (e);
				break;

			case MouseEvent.MOUSE_RELEASED:
			
				if (canSelectPos(p.x, p.y))
					super.processMouseEvent (e);
				else
				{
					// The locals hide the fields of the same name and are worked out fresh from
					// the mask.
					int firstDataPos = getFirstDataPos ();
					int lastDataPos = getLastDataPos ();
					setCursorPosition (p.x, p.y);
					int selEnd = getSelectionEnd();
					if (selEnd<firstDataPos)
						selEnd = firstDataPos;
					else
						if (selEnd > lastDataPos)
							selEnd = lastDataPos;
					select (getSelectionStart (), selEnd);
				}
				// A real selection is left as it is. Only a plain click gets its caret snapped to
				// data.
				if (getSelectionStart () != getSelectionEnd ())
					return ;
				int pos = getSelectionStart ();
				if (pos < getFirstDataPos ())
					pos = getFirstDataPos ();
				else
					if (pos > getLastDataPos ())
					{
						// A click past the last data slot moves the caret back to just after the
						// last filled slot, so it can't land beyond entered data.
						for (pos = getLastDataPos (); (pos > getFirstDataPos () && getText ().charAt (pos) == m_chPrompt); pos = getPrevDataPos (pos));
						if (pos > getFirstDataPos ())
							pos = getNextDataPos (pos);
					}
					else 
					{
						// Inside the field, the caret moves back over trailing prompts. Taking
						// next-of-prev then settles it on a data slot rather than a literal.
						for (; (pos > getFirstDataPos () && getText ().charAt (pos) == m_chPrompt); pos = getPrevDataPos (pos));
						pos = getNextDataPos (getPrevDataPos (pos));
					}

				setCursorPos (pos);
				setCursorAt  (pos);
				break;

			default:
				super.processMouseEvent (e);
				break;
		}
	}

	/**
	  * Event handler. Handle Right key.
	  * @param int nModifiers
	  */
	protected void onRightKey (int nModifiers)
	{
		if (getModified () == false)
			setModified (true);

		// shift held
   		if (nModifiers==1)
		{
			super.onRightKey(nModifiers);
			return ;
		}

  		// At the end of the mask the caret can't go further right, so cursorMovedOutOfBound is
  		// fired for the owner instead.
  		if (getCursorPos () != m_strMask.length ())
		{
			setCursorPos (getNextDataPos (getCursorPos ()));
			setCursorAt (getCursorPos ());
		}
  		else
   			processActionEvent (new ActionEvent (this,
						ActionEvent.ACTION_PERFORMED, cursorMovedOutOfBound));
	}

	/**
	  * Event handler. Handle Left key.
	  * @param int nModifiers
	  */
	protected void onLeftKey (int nModifiers)
	{
		if (getModified () == false)
			setModified (true);

		// shift held
		if (nModifiers==1)
		{
			super.onLeftKey(nModifiers);
			return ;
		}

		setCursorPos (getPrevDataPos (getCursorPos ()));

		// getPrevDataPos returns -1 when no data slot exists to the left. The owner is told, and
		// the caret goes back to the first data slot.
		if (getCursorPos () == -1)
		{
			processActionEvent (new ActionEvent (this,
						ActionEvent.ACTION_PERFORMED, cursorMovedOutOfBound));
			setCursorPos (firstDataPos);
			return ;
		}

		setCursorAt (getCursorPos ());
	}

	/**
	  * Event handler. Handle Home key.
	  * @param int nModifiers
	  */
	protected void onHomeKey (int nModifiers)
	{
		int firstDataPos = getFirstDataPos ();
		// shift held
		if (nModifiers == 1)
			select (firstDataPos, getCursorPos ());
		else
		{
			select (firstDataPos, firstDataPos);
			setCursorPos (firstDataPos);
		}
	}

	/**
	  * Event handler. Handle end key.
	  * @param int nModifiers
	  */
	protected void onEndKey (int nModifiers)
	{
		int lastDataPos = getLastDataPos ();
		// shift held
		if (nModifiers == 1)
			select (getCursorPos (), lastDataPos + 1);
		else
		{
			select (lastDataPos + 1, lastDataPos + 1);
			setCursorPos (lastDataPos + 1);
		}
	}
 
	/**
	  * Event handler. Inserts a typed character.
	  * @param char ch
	  */
	protected boolean insertChar (char ch)
	{
		// undefined key character
		if (ch == '\uffff') 
			return false;	
		
		// Any selection is removed before the char goes in. When the caret is at the mask end
		// there is no slot for it, and returning true still counts the key as handled.
		cut ();

		// check an empty edit
		if (getCursorPos () == m_strMask.length ())
			return true;
		
		return insertChar (ch, true);
	}


	protected boolean insertChar (char ch, boolean bUpdateCursor) {
		return insertChar (ch, bUpdateCursor, true);	
	}
	
	protected boolean insertChar (char ch, boolean bUpdateCursor, boolean bRepaint)	
	{
   		// validate character
  		if (isCharValid (getCursorPos (), ch))
		{

			int temp = 0;
			// shift the following data one position to the right
			for (int i = getLastDataPos (); i > getCursorPos (); i = temp)
			{
				temp = getPrevDataPos (i);
				if (temp >= getCursorPos ())
					buffer.setCharAt (i, buffer.charAt (temp));
			}

			buffer.setCharAt (getCursorPos (), ch);
			int oldcursorPos = getCursorPos ();
			setCursorPos (getNextDataPos (getCursorPos ()));
      // When literals are hidden, a literal that the cursor jumps over becomes visible once data
      // reaches past it. For example, typing into position 2 of "##-##" writes '-' at position 3
      // as the cursor moves to 4.
      if (! m_bAlwaysShowMaskCharacters) {
  		 	if (oldcursorPos < getCursorPos () && oldcursorPos + 1 != getCursorPos ()) {
     			for (int j= oldcursorPos + 1; j < getCursorPos (); j ++) {
	 				buffer.setCharAt (j, m_strMask.charAt (j));
				}
			}
			else if ((oldcursorPos > getCursorPos ()) && (oldcursorPos - 1 != getCursorPos ())) {
				for (int j= oldcursorPos - 1; j > getCursorPos (); j --) {
	 				buffer.setCharAt (j, m_strMask.charAt (j));
				}
			}
      }
	
			setCursorAt (getCursorPos (), bUpdateCursor, bRepaint);
			setModified (true);
			
			// DATA_FILLED fires once the data string has as many chars as the mask has
			// placeholders. Prompt chars are left out of getData, so this means every data slot is
			// filled.
			if (((String)getData ()).length () == this.m_nNumberDigits) { 
  				processActionEvent (new ActionEvent (this,
								ActionEvent.ACTION_PERFORMED, DATA_FILLED));
			}
			// textModified is only sent for interactive input. setData and paste pass false, so
			// bulk inserts don't fire one event per char.
			if (bUpdateCursor) 	
				processActionEvent (new ActionEvent (this,
							ActionEvent.ACTION_PERFORMED, textModified));
			return true;
		}
		else return false;
	}

	/**
	  * Event handler. Handle Backspace key.
	  */
	protected void onBackspaceKey ()
	{
   		if (cut ())
	   		return ;
		if (getModified () == false)
			setModified (true);

          	if (getCursorPos () == 0)
  			return ;

		// The char left of the cursor is a literal, so the data slot before that literal is
		// deleted. Later data shifts one data slot left and the last slot becomes a prompt.
		if (isLiteralChar (m_strMask.charAt (getCursorPos () - 1)))
		{
  			int marker = getCursorPos () - 1;
			setCursorPos (getPrevDataPos (getCursorPos ()));
			if (getCursorPos () == -1)
 				setCursorPos (getFirstDataPos ());
			else
			{
				int temp = 0;
				for (int i = getCursorPos (); i < m_strMask.length (); i = temp)
				{
					temp = getNextDataPos (i);
					if (temp < m_strMask.length ())
						buffer.setCharAt (i, buffer.charAt (temp));
				}
			
				buffer.setCharAt (getLastDataPos (), m_chPrompt);
				if (! m_bAlwaysShowMaskCharacters) {
					// leave the literal there
					buffer.setCharAt (marker, m_chPrompt);
				}
				buffer.setCharAt (getCursorPos (), getPromptChar (getCursorPos ()));
			}
			setCursorAt (getCursorPos ());
		}
		else
		{
			int temp = 0;
			// The cursor sits just after a data char. That char and everything after it move one
			// data slot left, then the cursor moves to the previous data slot.
			for (int i = getCursorPos () - 1; i < m_strMask.length (); i = temp)
			{
				temp = getNextDataPos (i);
				if (temp < m_strMask.length ())
					buffer.setCharAt (i, buffer.charAt (temp));
			}
			buffer.setCharAt (getLastDataPos (), m_chPrompt);
			setCursorPos (getPrevDataPos (getCursorPos ()));
			setCursorAt (getCursorPos ());
		}

		processActionEvent (new ActionEvent (this,
					ActionEvent.ACTION_PERFORMED, textModified));

	}

	/**
	  * Event handler. Handle Delete key.
	  */
	protected void onDeleteKey ()
	{
   		if (cut ())
	   		return ;

		if (getModified () == false)
			setModified (true);

   		if (getCursorPos () == m_strMask.length ())
			return ;

      // Pulls the data after the selection start one data slot left and blanks the last data slot.
      // getSelectionStart equals the cursor here, since cut already handled any real selection.
      for (int i = getSelectionStart (); i < m_strMask.length() ; i = getNextDataPos (i)) {
	  			int temp = getNextDataPos (i);
				if (temp < m_strMask.length())
					buffer.setCharAt (i, buffer.charAt(temp));
			}
			buffer.setCharAt(lastDataPos, m_chPrompt);
			if (! m_bAlwaysShowMaskCharacters) {
			  // modify so that the literal character is removed if required
			  // determine the last literal character
			  int lastLiteral = 0;
			  // Finds the highest literal index in the mask. If the remaining data is shorter than
			  // that index, the literal is hidden again.
			  for (int j=0; j<m_strMask.length(); j++) {
  			  if (isLiteralChar(m_strMask.charAt(j))) {
				  lastLiteral = j;	
				}
			  }
			  String data = getData().toString();
			  if (data.length() <lastLiteral) {
			    // last processed data did not fill the string so override this
				  buffer.setCharAt(lastLiteral, m_chPrompt);
 				}		
 		  }

    	setCursorPos(getSelectionStart());
    	setCursorAt(getCursorPos ());

		processActionEvent (new ActionEvent (this,
					ActionEvent.ACTION_PERFORMED, textModified));

	}

	/**
	  * Removes selected characters from edit
	  */
	public boolean cut ()
	{
   		if (! isSelected ())
    		return false;

		int selStart = getSelectionStart ();
		int selEnd = getSelectionEnd ();

		// Something is selected so handle it here
		if (selStart != selEnd)
		{
			if (getModified () == false)
				setModified (true);

			// In this case just check that selStart is less than selEnd, else switch
			// them which clearly works because we are wholey responsible for the
			// selection size
			if (selStart > selEnd)
			{
				int temp = selStart;
				selStart = selEnd;
				selEnd   = temp;
			}

			// Move over one data position from selStart
			String temp = getText ();

			// skip the caret
			for (int i = getNextDataPos (selStart); i < m_strMask.length(); i = getNextDataPos (i))
				buffer.setCharAt (i, m_chPrompt);

			// now move up one data position back
			int k = getNextDataPos (getPrevDataPos(selStart));
			int i = getNextDataPos (getPrevDataPos(selEnd));

			// i grows past the mask length once the source runs out, which ends the copy. k only
			// stays at or above 0 because getNextDataPos never goes lower than its argument.
			while (k >= 0 && i < m_strMask.length()) {
				buffer.setCharAt (k, temp.charAt (i));
				k = getNextDataPos (k);
				i = getNextDataPos (i);
			}
			setCursorPos (getNextDataPos (getPrevDataPos (selStart)));
			selStart = selEnd;
			setCursorAt (getCursorPos ());
			unselectAll();
			processActionEvent (new ActionEvent (this,
							ActionEvent.ACTION_PERFORMED, textModified));
			return true;
		}

		return false;
	}

	/**
	  * Pastes data into edit at position
	  * @param int at
	  * @param String string
	  */
	public boolean paste (int at, String string) {
		// The at argument is ignored. Chars are inserted at the cursor, invalid ones are skipped
		// silently, and the method always returns true.
		for (int i=0; i<string.length(); i++) { 
	 		insertChar (string.charAt(i), false, false);	
		}
		update ();
		return true;
	}
	
	/**
	  * Called by the abstract graphic peer after this MaskEdit becomes
	  * displayable.
	  * Carries out the instantiation of the object.
	  */
	
	public void addNotify ()
	{

		super.addNotify ();
		
		setCursorPos (getFirstDataPos ());
		setCursorAt (getCursorPos ());
	}

	/**
	  * Gets the minimum sizes of this component
	  * @return A dimension object indicating this component's minimum size
	  */
	public Dimension getMinimumSize() {
		// A mask with no placeholders gets a fixed fallback size. Otherwise the width allows the
		// widest glyph for every raw mask char, plus 20 px.
		if (this.m_nNumberDigits == 0)
			return new Dimension (50, 20);
		try {
 			int width = 20;	
  			FontMetrics fm = getFontMetrics(getFont());		
 	  		width += fm.getMaxAdvance() * getMask().length();
  			return new Dimension(width, 20);	
		}
		catch (Exception e) {
			return new Dimension (50, 20);
		}
 	}
		
   /**
	  * Gets the preferred size of this component
	  * @return A dimension object indicating this component's preferred size
	  */
	public Dimension getPreferredSize() {	
      return getMinimumSize();
	}	
	
 	protected void gotFocus() {
		int n = this.getFirstDataPos();
      setCursorPos(n);
   	super.gotFocus();
	}
		
}
