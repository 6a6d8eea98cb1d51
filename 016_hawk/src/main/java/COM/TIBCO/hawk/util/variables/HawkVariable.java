package COM.TIBCO.hawk.util.variables;

/**
 * HawkVariable is used to evaluate a given string containing variables
 * The format of the variables recognized by the tool are as follows:
 * a) ${var}: evaluate var and return the value
 * b) Other strings: simply return the string as is
 *
 */
public class HawkVariable {
    /**
     * Only checks the outer delimiters, so "${a}${b}" also counts as one variable; a null s throws
     * NullPointerException.
     */
    public static boolean isVariable(String s) {
	if (s.startsWith("${") && s.endsWith("}"))
	    return true;
	else
	    return false;
    }
	
    /**
     *  Extracts the variable name substring from the string s.
     *  s must be in valid variable syntax.
     *  Valid variable syntax: ${Some_Variable_Name}
     * @param s string containing variable
     * @exception InvalidHawkVariableSyntaxException the string does not have the variable
     * @return name for the variable
     */
    public static String getVariableName(String s) throws InvalidHawkVariableSyntaxException {
        if (!isVariable(s))
            throw new InvalidHawkVariableSyntaxException();
        // "${}" has length 3 and yields an empty name.
        if (s.length() < 4)
            return new String("");
        return s.substring(2, s.length()-1);
    }

    /**
     * Evaluates the variable s using the dictionary h and return its value. 
     * If s does not appear to be a valid variable, 
     * simply return the string s. 
     * @param s variable
     * @param h dictionary containing all key-value pairs
     * @return the value for s in dictionary
     */
    public static String evaluate(String s, VariableDictionary h) {

        String varName;
        Object value;

        try {
            varName = getVariableName(s);
        } catch ( InvalidHawkVariableSyntaxException e) {
            // Text that is not in ${...} form is returned unchanged.
            return s;
        }

        // An unknown variable leaves the original ${...} text in the output.
        value = h.getVarValue(varName);
        if (value != null)
            return value.toString();
        else
            return s;
    }
    /**
     * Tokenies the string s with variables and resolves the
     * variables to a return string. It uses the HawkVariable.evaluate()
     * method to look up the values in the dictionary.
     * @param s string with variables
     * @param h variable dictionary
     * @return String with all evaluated substrings from the dictionary.
     */
    public static String resolveVariables(String s, VariableDictionary h){
      //Optimize the case where there is no "${"
      if( s.indexOf("${") == -1 )
         return s;

	// Each token is either a ${...} span or the literal text between spans, so joining the tokens
	// rebuilds s.
	HawkVariableTokenizer tok = new HawkVariableTokenizer(s);
	StringBuffer sb = new StringBuffer();
	while(tok.hasMoreTokens()){
	    String token = tok.nextToken();
	    if(isVariable(token)){
		sb.append(evaluate(token,h));
	    }else{
		sb.append(token);
	    }
	}
	return sb.toString();
    }
}
