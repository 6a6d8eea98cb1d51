package COM.TIBCO.hawk.util.variables;

/**
HawkVariableTokenizer allows an application to break a string containing
Hawk variables '${' and '}' into tokens of Hawk variables and strings.

<p>The HawkVariableTokenizer methods do not distinguish
among strings, and NO use is made of delimiters.

<p>All the HawkVariableTokenizer constructor methods take a
string argument to be parsed.
 */
public class HawkVariableTokenizer implements java.util.Enumeration {


/* Holds list of tokens. */
    private java.util.Vector tokenVector;

    /* Holds list of tokens. */
    private java.util.Enumeration tokenEnumeration;

    /* Holds count of number of tokens returned.*/
    private int tokensReadCount = 0;

    /* Holds string being parsed */
    private String s;

/**
Constructs a HawkVariableTokenizer for the specified string.

<p>The string is split into tokens when the tokenizer is constructed.
The string "a${abc}xyz" yields the tokens {a}, {${abc}}
 and {xyz} separately.

@param str The String to be parsed.
 */
public HawkVariableTokenizer(String str) {
	s = str;
	if ((str == null) || (str.indexOf("${") == -1)) {
	    tokenVector = null;
	    tokenEnumeration = null;
	    return;
	}

	tokenVector = new java.util.Vector(3);
	int currentPos = 0;
	int i,j;
	// Tokens alternate between plain text and "${...}" spans. For "a${b}c${d" the tokens are "a",
	// "${b}", and "c${d", the last kept as text because it has no closing brace.
	while((currentPos < str.length()) && (currentPos != -1)) {
	    i = str.indexOf("${",currentPos);
	    if(i == -1) {
		// add the rest of the string to the vector.
		tokenVector.addElement(str.substring(currentPos,str.length()));
		break;
	    }
	    // The variable ends at the first "}" after "${", so variables do not nest: "${a${b}}"
	    // yields "${a${b}" and "}".
	    j = str.indexOf("}",i);
	    if(j == -1) {
		// no matching '}' => not a valid variable; keep the rest as plain text.
		tokenVector.addElement(str.substring(currentPos,str.length()));
		break;
	    }
	    if(i > currentPos) {
		tokenVector.addElement(str.substring(currentPos,i));
	    }
	    tokenVector.addElement(str.substring(i,j+1));
	    currentPos = j+1;
	}
	tokenEnumeration = tokenVector.elements();
}


/**
Tests if there are more tokens available from this
 HawkVariableTokenizer's string.
@return boolean If this HawkVariableTokenizer hasMoreTokens
method can return another token, true is returned.
@see #nextToken

 */
public boolean hasMoreTokens() {
    // With no "${" in the string, the whole string, even null, is the one token.
    if (tokenEnumeration == null) return (tokensReadCount==0);
    return tokenEnumeration.hasMoreElements();
}

/**
Returns the next token from this HawkVariableTokenizer.
@return String The next token from this HawkVariableTokenizer.
@throws java.util.NoSuchElementException If there are no
more tokens in this HawkVariableTokenizer's string.
 */
public String nextToken() {
    if (tokenEnumeration==null) {
	if(tokensReadCount > 0) {
		throw new java.util.NoSuchElementException();
	}
	// The single token is returned once; later calls throw.
	tokensReadCount++;
	return s;
    }
    try {
	String returnString;
	returnString = (String) tokenEnumeration.nextElement();
	tokensReadCount++;
	return returnString;
    }
    catch(java.util.NoSuchElementException nsee) {
	throw nsee;
    }

}

/**
This is an alias for <code>hasMoreTokens</code>.
@return Whether there are more tokens in the string
being parsed by this tokenizer.
 */
public boolean hasMoreElements() {
	return hasMoreTokens();
}

/**
This is an alias method for <code>nextToken</code>.
@return The next token in the String.
@exception java.util.NoSuchElementException If there are no
more tokens in the String.
 */
public Object nextElement() {
	return nextToken();
}

/**
This method directly returns a count of the number of tokens remaining.

@return int The number of tokens not yet read.
 */
public int countTokens() {
    if(tokenEnumeration == null)
	{
	    if(tokensReadCount == 0) return 1;
	    return 0;
	};
    // Uses the read count, which matches the vector position because every token read goes through
    // nextToken.
    return (tokenVector.size() - tokensReadCount);
}

}
