/*
 * Checked exception that getVariableName throws for strings not shaped ${name}; evaluate catches
 * it and returns the string unchanged.
 */
package COM.TIBCO.hawk.util.variables;

public class InvalidHawkVariableSyntaxException extends Exception {

    public InvalidHawkVariableSyntaxException(String s) { 
	super(s); 
    }

    public InvalidHawkVariableSyntaxException() { 
	super(); 
    }
}
