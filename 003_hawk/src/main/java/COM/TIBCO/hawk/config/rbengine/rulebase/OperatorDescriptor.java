package COM.TIBCO.hawk.config.rbengine.rulebase;

/**
 * An OperatorDescriptor defines the signature and 
 * display information for an Operator implementation.  
 * OperatorDescriptors are created and used internally 
 * by RBOperator implementations.
 * <p>
 * OperatorDescriptors have a name property
 * which is set to the classname of the Operator that the 
 * OperatorDescriptor describes. The OperatorDescriptor is
 * composed of the list of operands and the return type. An
 * Operator may have the following types associated with operands:
 * <ul>
 *    <li>fixedList - when we have a series of fixed operands
 *    <li> variableList - when we have a variable number of operands
 *    <li> both - when we have some fixed operands, followed by 
 *         variable number of that same operand type
 * </ul>
 * 
 * OperatorDescriptors provide the display names and descriptions
 * for any Operator implementations.
 *
 * @see		RBOperator
 * @see		OperandDescriptor
 * @see		VariableOperandDescriptor
 */
public class OperatorDescriptor {

    /**
     * Holds the fully qualified class name of this type; it is public and not final.
     */
    public static String CNAME = OperatorDescriptor.class.getName();

    private String name, displayName,
	type, desc; /* type: return type of operator */
    private OperandDescriptor fixedOperands[];
    private VariableOperandDescriptor variableOperands;


    /**
     * create an OperatorDescriptor with the supplied values.
     * @param	name	the operator canonical name (same as class name)
     * @param	displayName name to be used by the UI, defaults to name if null
     * @param	type	the type returned by the operator
     * @param	desc	the operator description
     * @param	fixedOperands an array of non-null OperandDescriptors or
     *	null if the operator supports none
     * @param	variableOperands non-null VariableOperandDescriptors or null if
     *	the operator supports none
     * @exception IllegalArgumentException if name, type or desc is null
     */
    public OperatorDescriptor(String name, String displayName,
				String type, String desc,
                                OperandDescriptor fixedOperands[],
                                VariableOperandDescriptor variableOperands) {
        // displayName and both operand lists may be null. A null displayName falls back to name.
        if (name == null || type == null || desc == null)
            throw new IllegalArgumentException("name, type, desc must be non-null");
        this.name = name;
	this.type = type;
	this.desc = desc;
	if (displayName == null)
	    this.displayName = name;
	else 
	    this.displayName = displayName;
	// The arrays are stored as given, not copied, so later changes by the caller show through.
	this.fixedOperands = fixedOperands;
	this.variableOperands = variableOperands;
    }

    /**
     * return the canonical (fully qualified java class) name
     * of the operator
     */
    public String getName() {
        return name;
    }

    /**
     * return the display name for the operator
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * return the type of the operator (type of returned value)
     */
    public String getType() {
        return type;
    }

    /**
     * return the description of the operator
     */
    public String getDescription() {
        return desc;
    }

    /**
     * return an array of fixed operands supported by the operator.
     * May return null if none are supported.
     */
    public OperandDescriptor[] getFixedOperandDescriptors() {
	// Returns the internal array itself. It may be null, and Operator treats null as zero fixed
	// operands.
	return fixedOperands;
    }


    /**
     * return variable operand description that is supported by the operator.
     * May return null if none are supported.
     */
    public VariableOperandDescriptor	getVariableOperandDescriptor() {
	return variableOperands;
    }

    /**
     * return a readable descriptor of the operator as a String
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("OperatorDescriptor(");
        sb.append("name:"+name);
        sb.append(", displayName:"+displayName);
        sb.append(", type:"+type);
        sb.append(", desc:"+desc);
        sb.append(", fixedOperandDescriptors:[");
        // A null fixed operand list prints as an empty list "[]", the same as an empty array.
        if (fixedOperands != null)
            for (int i=0; i<fixedOperands.length; i++) {
                sb.append(fixedOperands[i].toString());
                sb.append((i==(fixedOperands.length-1))?"":", ");
            }
        sb.append("]");
        sb.append(", variableOperandDescriptor:"+variableOperands);
        sb.append(")");
        return sb.toString();
    }
}
