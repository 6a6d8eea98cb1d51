/*
 * Describes a test operator by its name, result type, optional help text and argument descriptors.
 * Construction rejects a null name or a result type outside a fixed set. The three-argument
 * constructor runs the two-argument checks before it stores the arguments, which can later be
 * replaced or searched by name.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.util.version.Version;

import java.math.BigInteger;

public class TestOperatorDescriptor
{
    public static String CNAME = TestOperatorDescriptor.class.getName();

    static final Version version = new Version(1, 0, 0);
    
    private String        operatorName;
    private String        parameterName;
    private Class           type;
    private String        help;
    private DataDescriptor arguments[];    
    
    public TestOperatorDescriptor(String operatorName, Class type, DataDescriptor [] arguments)
	throws TestExpressionException
    {
	// The checks run first, so an invalid name or type throws before any arguments are stored.
	this(operatorName,type);
	this.arguments = arguments;
    }
	
    public TestOperatorDescriptor(String operatorName, Class type)
	throws TestExpressionException
    {		
	if(operatorName == null) 
	    throw new TestExpressionException("operatorName must not be null");        
		
	this.operatorName = operatorName;
            		            		
	// Result types an operator is allowed to have
	String validTypes[] = { String.class.getName(),
				Boolean.class.getName(),
				Integer.class.getName(),
				Long.class.getName(),
				BigInteger.class.getName(),
				PostedConditionValue.class.getName(),
				Double.class.getName(),
				Short.class.getName(),
                Float.class.getName(),
                Character.class.getName(),
                Byte.class.getName(),
    };
		            
	// Classes are matched by exact name, so a type that is merely related to an allowed class
	// fails; for example Number.class is rejected while Integer.class passes.
	boolean validType = false;
	for(int j=0;j<validTypes.length;j++) {	    
	    if(type.getName().equals(validTypes[j])) {
			validType = true;
			break;
	    }
	}
        
	if(validType==false) {	    
	    // The message names the rejected class and lists every allowed class name, separated by a
	    // comma and newline.
	    StringBuffer sb = new StringBuffer("\n"+"Invalid class type: "+type.getName() + " must be one of: \n");
            
	    for(int k=0;k<validTypes.length;k++) {
			if(k != 0) sb.append(", \n");
			sb.append(validTypes[k]);
	    }
	    throw new TestExpressionException(sb.toString());
	}
	            		           
	// The type is stored only after it has passed the check.
	this.type = type;	            
    }

    public String getName() {
        return operatorName;
    }
	        
    public Class getType() {
        return type;
    }
	
    public void setHelp(String helpString) {
        this.help = helpString;
    }
	
    public String getHelp() {
        return help;
    }
		            
    /**
     * The array is kept as given, so later changes to its elements show through
     * getArgumentDescriptors and findArgumentDescriptor.
     */
    public void setArgumentDescriptors(DataDescriptor[] argDesc) {
        arguments = argDesc;
    }
	
    public DataDescriptor[] getArgumentDescriptors() {
        return arguments;
    }
	
    public DataDescriptor findArgumentDescriptor(String name) {  
        return findDataDescriptor(name,arguments);
    }
	
    /**
     * Searches in order and returns the first descriptor whose name equals the given name, or null
     * when nothing matches or the array is null.
     */
    private DataDescriptor findDataDescriptor(String name,
	    DataDescriptor[] parameters) {
	    DataDescriptor pd = null;
		    
	    if(parameters != null) {		
			for(int i=0;i<parameters.length;i++) {		
			    if(parameters[i].getName().equals(name)) {
					pd = parameters[i];
				    break;
			    }
			}
	    }	    
	    return pd;
    }
}
