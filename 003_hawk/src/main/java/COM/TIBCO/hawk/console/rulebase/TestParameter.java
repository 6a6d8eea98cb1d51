/*
 * Holds a test parameter's name, type and help text, all set once in the constructor without
 * checks and exposed only through getters.
 */
package COM.TIBCO.hawk.console.rulebase;

public class TestParameter
{
    public static String CNAME = TestParameter.class.getName();
    
    private String 		parameterName;
    private Class		parameterType;
    private String		parameterHelpString;
    
    public TestParameter(String name, Class type, String helpStr) {
        parameterName = name;
        parameterType = type;
        parameterHelpString = helpStr;
    }
    
    /**
     * Returns only the name, so a displayed list of parameters shows their names alone.
     */
    public String toString() {
	    return parameterName;
    }
	
    public String getName() {
        return parameterName;
    }
    
    public String getHelpString() {	    
	    return parameterHelpString;
    }
    
    public Class getClassType() {	    
	    return parameterType;
    }
}
