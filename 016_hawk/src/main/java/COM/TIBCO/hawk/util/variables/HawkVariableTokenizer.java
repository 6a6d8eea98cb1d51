package COM.TIBCO.hawk.util.variables;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * HawkVariableTokenizer tokenizes a given string of the format as follows:
 *
 *   ${var1} <non-variable string> ${var2} ${var3}
 */

public class HawkVariableTokenizer implements Enumeration {

    private Vector tokenVector;
    private Enumeration tokenEnumeration;
    private int tokensReadCount = 0;
    private String s;

    /**
     * Constructs with the string containing tokens.
     * @param s string containing tokens
     */
    public HawkVariableTokenizer(String s) {
	this.s = s;
	// With no "${", the whole string, even null, becomes one single token.
	if(s == null || s.indexOf("${") == -1){
	    tokenVector = null;
	    tokenEnumeration = null;
	}else{
	    tokenVector = new Vector(3); //2 to 3 components
	    int currentPos = 0;
	    int i=0;
	    int j=0;
	    while (currentPos < s.length()){
		i = s.indexOf("${", currentPos);
		if(i == -1) {
		    // Get hold of the string from current position
		    // to the end of string
		    tokenVector.addElement(s.substring(currentPos, s.length()));
		    break;
		}else {
		    // Searches from i, so the first "}" after the opening closes the span, even if another
		    // "${" comes in between.
		    j = s.indexOf("}", i);
		    if(j == -1) {
			// malformed string, so just add the string from current position
			// to end of string
			tokenVector.addElement(s.substring(currentPos, s.length()));
			break;
		    } else {
			// Skips the empty literal when a variable starts right at currentPos, as in
			// "${a}${b}".
			if (i > currentPos)
			    tokenVector.addElement(s.substring(currentPos, i));
			// Example: "x${a}y" gives "x", "${a}", "y".
			tokenVector.addElement(s.substring(i,j+1));
			currentPos = j+1;
		    }
		}// end else 1
	    }// end while loop
	    tokenEnumeration = tokenVector.elements();
	}
    }// end constructor

    /**
     * Returns true if there are more tokens to process
     */
    public boolean hasMoreTokens() {
	// The single-token case has no Enumeration, so tokensReadCount tracks whether s has been
	// returned yet.
	if(tokenEnumeration == null){
	    if(tokensReadCount == 0){
		return true;
	    }else{
		return false;
	    }
	}
	return tokenEnumeration.hasMoreElements();
    }

    /**
     * Returns the next string token in the iteration.
     */
    public String nextToken() {
	if(tokenEnumeration == null){
	    if(tokensReadCount > 0 ){
		throw new NoSuchElementException();
	    }
	    tokensReadCount++;
	    return s;
	}

	try {
	    String returnString = (String) tokenEnumeration.nextElement();
	    tokensReadCount++;
	    return returnString;
	}
	catch (NoSuchElementException nsee) { throw nsee; }
    }

    /** Returns true if this enumeration object contain more elements; false otherwise **/
    public boolean hasMoreElements() {
	return hasMoreTokens();

    }

    /** Returns the next element of this enumeration. Calls nextToken().
     */
    public Object nextElement() {
	return nextToken();
    }
    /**
     * Returns the number of elements remaining in the enumeration.
     */
    public int countTokens() {
	if(tokenEnumeration == null){
	    if(tokensReadCount == 0){
		return 1;
	    }else{
		return 0;
	    }
	}
	// Equal to the remaining count only because tokensReadCount goes up once per token returned.
	return tokenVector.size() - tokensReadCount;
    }
}
