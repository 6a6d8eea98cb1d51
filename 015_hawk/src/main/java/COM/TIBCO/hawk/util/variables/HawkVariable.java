package COM.TIBCO.hawk.util.variables;

/** This class provides utility methods for determining if a string represents a Hawk variable,
obtaining the name of a variable, and resolving variables.
*/
public class HawkVariable {

/**
Determines if a string is a Hawk variable (that follows the syntax ${VAR_NAME}).

@param s String to be checked.
@return boolean true if it is, false if not.
*/
public static boolean isVariable(String s) {
    // Throws NullPointerException on null. "${}" counts as a variable, with an empty name.
    return(s.startsWith("${") && s.endsWith("}"));
}

/**
Returns the name portion of a Hawk variable String.

@param s String variable to be parsed.
@return String name of the Hawk variable.
@throws InvalidHawkVariableSyntaxException If the string is not a Hawk variable.
*/
public static String getVariableName(String s) 
throws InvalidHawkVariableSyntaxException {
    if(!isVariable(s)) {
	throw new InvalidHawkVariableSyntaxException();
    }
    // A length below 4 here can only be "${}", so the name is empty.
    if(s.length() < 4) {
	return(new String(""));
    }
    return(s.substring(2, s.length()-1));
}

/**
Returns the value of a Hawk variable.

@param s String variable to be evaluated.
@param h VariableDictionary to retrieve variable from.
@return String value of the Hawk variable.
If not a Hawk variable string, then it returns the string unchanged.
*/
public static String evaluate(String s,VariableDictionary h) {
    Object value;
    try {
	// The dictionary is expected to return null for unknown names; the text is then kept as
	// written, e.g. "${X}" stays "${X}".
	value=h.getVarValue(getVariableName(s));
    }
    catch (InvalidHawkVariableSyntaxException e) {
	return s;
    }
    if (value != null) {
	return(value.toString());
    }
    else return s;
}

/**
Returns a String with all Hawk variables resolved based on the current variables set in VariableDictionary. 

@param s String containing variables.
@param h VariableDictionary to retrieve variable values from.
@return String with all Hawk variables resolved.
*/
public static String resolveVariables(String s,VariableDictionary h) {

       // Strings with no "${" skip tokenizing and are returned as the same object.
       if(s.indexOf("${") == -1) {
           return s;
       }
 	HawkVariableTokenizer tok = new HawkVariableTokenizer(s);
	StringBuffer sb = new StringBuffer();
       while(tok.hasMoreTokens()) {
	   String token = tok.nextToken();
	   if(isVariable(token)) {
	       sb.append(evaluate(token,h));
	   }
	   else {
	       sb.append(token);
	   }
       }
       return sb.toString();
}
}
