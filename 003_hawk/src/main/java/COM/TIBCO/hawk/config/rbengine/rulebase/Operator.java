package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.operators.RBOperator;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.RDCDependant;

import java.io.Serializable;

/**
 * An operator is a directive that returns a single value. An
 * Operator is typically used as an operand in building Rules. 
 * <p>
 * An Operator is identified by the name parameter passed in
 * the constructor. This is a Java class name of an
 * RBOperator implementation. The constructor verifies that
 * an RBOperator implementation corresponding to the supplied name
 * is available. If the name is not found or if the corresponding
 * class does not implement RBOperator, an IllegalArgumentException
 * is thrown.
 * <p>
 * The getOperatorDescriptors method returns an OperatorDescriptor for
 * each operator defined in this class. The OperatorDescriptor contains
 * the display name, operand and return types, etc.
 *
 * @see		RBOperator
 * @see		OperatorDescriptor
 */
public class Operator implements Serializable {

    public static String CNAME = Operator.class.getName();

    /**
     * Returns an OperatorDescriptor array defining each supported Operator.
     *
     * @exception	OperatorException if a problem occurs
     */
    public static OperatorDescriptor[] getOperatorDescriptors()
	throws OperatorException {
        // Every name must match the name in its class's own descriptor, or getRBOperator fails.
        // The order of this list is the order of the returned array.
        String[] allOperators = {
	    "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Abs",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Add",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.And",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Contains",
	    "COM.TIBCO.hawk.config.rbengine.rulebase.operators.DeltaRuleData",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Div",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsNumber",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsObject",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThan",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThanOrEqualTo",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.InRange",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsFalse",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsTrue",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThan",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThanOrEqualTo",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Mult",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Neg",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Not",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotContains",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsNumber",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsObject",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OneOf",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Or",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OutOfRange",
	    "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PercentDeltaRuleData",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.RuleData",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.StartsWith",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sub",
            "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sum"
        };
        
        // Populate the static odList array (ensures that retry will occur
        // if populate fails).
        if (odList == null) {
            // The array is filled into a temporary first and published only once every entry
            // succeeds. If one lookup throws, odList stays null and the next call retries the
            // whole list.
            OperatorDescriptor tmpOdList[] = new OperatorDescriptor[allOperators.length];
            for (int i = 0; i < allOperators.length; i++) {
                tmpOdList[i] = getRBOperator(allOperators[i]).getDescriptor();
            }
            odList = tmpOdList;
        }
        // The same cached array is returned to every caller, so a change to an element is seen by
        // later callers.
        return odList;
    }

    /**
     * The cache is filled lazily by getOperatorDescriptors and is not synchronized. Two threads
     * may both build it, and whichever assignment comes last wins.
     */
    private static OperatorDescriptor odList[] = null;

    /**
     * 
     * Return the RBOperator corresponding to the specified RBOperator class name.
     *
     * @param str the operator class name
     * @return the RBOperator object
     * @exception	OperatorException if a problem occurs
     */
    private static RBOperator getRBOperator(String str)
	throws OperatorException {
        RBOperator rbo = null;
        Object o = null;
        try {
            // This needs a public no-arg constructor. Reflection errors are turned into
            // OperatorException naming the class.
            Class c = Class.forName(str);
            o = c.newInstance();
        }
        catch (Exception ex) {
            throw new OperatorException("Operator "+str+" not supported, "+ex.toString());
        } catch (NoSuchMethodError ex) {
            throw new OperatorException("Operator "+str+" not supported, "+
				" missing no-arg constructor");
        }
        // isInstance returns false for null, so any object that is not an RBOperator is rejected
        // here.
        if (!RBOperator.class.isInstance(o)) {
            throw new OperatorException("Operator "+str+" not supported, "+
				" doesn't extend RBOperator");
        }
        rbo = (RBOperator)o;
	// The descriptor's name must equal the class name exactly. getOperatorDescriptors and
	// Operator(name, ...) both rely on the name identifying the class.
	if (!rbo.getDescriptor().getName().equals(str))
	    throw new OperatorException("Operator class name mismatch, RBOperator " +
		"class " + str + " contains descriptor with name " + rbo.getDescriptor().getName());
        return rbo;
    }

    private String name;
    private Object[] operands;

    private String displayName;
    private String returnType;
    private RBOperator rbOperator;
    private String[] operandTypes;

    /**
     * Create an operator with the supplied name and operands.
     * The operands may correspond to any of the supported Java 
     * primitives as well as any object type and operator 
     * types (i.e. RuleData, PostedCondition, GreaterThan, etc.).
     *
     * @param name  the RBOperator class name
     * @param operandList the operator operands
     */
    public Operator(String name, Object operandList[]) {
        // A null operand list is treated as zero operands. Null elements within the list are
        // rejected.
        if (name == null)
            throw new IllegalArgumentException("name may not be null");
        this.name = name;
	if (operandList == null)
	    operands = new Object[0];
	else
	    operands = operandList;

        for (int j = 0; j < operands.length; j++)
            if (operands[j] == null)
                throw new IllegalArgumentException(id() + "Operand at position " + j + " is null");

	// A lookup failure is rethrown as an unchecked IllegalArgumentException, so construction never
	// throws the checked exception.
	try {
	    rbOperator = getRBOperator(name);
	} catch (OperatorException oe) {
	    throw new IllegalArgumentException(oe.getMessage());
	}
	// all the operator data that is required is in the descriptor
	OperatorDescriptor desc = rbOperator.getDescriptor();
	displayName = desc.getDisplayName();
	returnType = desc.getType();
	OperandDescriptor[] fixed = desc.getFixedOperandDescriptors();
	VariableOperandDescriptor var = desc.getVariableOperandDescriptor();
        
        // the following code validates the arguments
        // get the # of fixed and var operands
        // number or max of operators reported by operator
        int fixedNum = 0;
        int varMin = 0;
        int varMax = 0;
        int min = 0;
        int max = 0;
        int opNum = operands.length;

	if (fixed != null)
	    fixedNum = fixed.length;
	if (var != null) {
	    varMin = var.getMin();
	    varMax = var.getMax();
	}

	// calculate min/max for this operator descriptor
	min = fixedNum + varMin;
	if (varMax == Integer.MAX_VALUE) {
	    max = Integer.MAX_VALUE;
	} else {
	    max = fixedNum + varMax;
	}

	// validate operator count
	if (min == max) {
	    if (opNum != min)
		throw new IllegalArgumentException(id() +
		    "Operator " + name + " requires " + min + " operands, received " + opNum);
	} else {
	    if (opNum < min) {
		throw new IllegalArgumentException(id() +
		    "Operator " + name + " requires at least " + min + 
			" operators, received " + opNum);
	    }
	    if (opNum > max) {
		throw new IllegalArgumentException(id() +
		    "Operator " + name + " requires a max of " + max + 
			" operators, received " + opNum);
	    }
	}
	// validate the operand types and keep track of the expected
	// type which is used to validate the evaluation result.

	// the descriptor array will contain only the fixed operands if
	// var is null, otherwise it contains fixed operands followed
	// by the var operand descriptor
	int descCount = (var == null) ? fixedNum : fixedNum + 1;
	OperandDescriptor descriptors[] = new OperandDescriptor[descCount];
	if (fixedNum != 0)
	    for (int i=0; i<fixedNum; i++)
		descriptors[i] = fixed[i];
	if (var != null)
	    descriptors[descCount-1] = var;

	int descIndex = 0;
        operandTypes = new String[operands.length];
	for (int i=0; i<operands.length; i++) {
	    // descIndex stops growing at descCount-1, so every extra operand is checked against the
	    // trailing descriptor.
	    if (i < descCount)
	    	descIndex = i;
	    // validate the operand type against the descriptor
	    String descType = descriptors[descIndex].getType();
	    // The expected type is recorded per operand so that evaluate can check nested results at
	    // run time.
	    operandTypes[i] = descType;
	    Object op = operands[i];
	    String opType;
	    if (op instanceof Operator) {
		opType = ((Operator)op).getType();
	    } else {
		opType = op.getClass().getName();
	    }

	    // types must match or object/operator combo
	    if (!opType.equals(descType) &&
	        !(op instanceof Operator &&
		opType.equals(Object.class.getName()))) {
		try {
		    // Both type names must be loadable classes. A subtype is accepted when the types
		    // differ, for example Integer where Number is required.
		    boolean canConvert = Class.forName(descType).
			isAssignableFrom(Class.forName(opType));
		    if (!canConvert) {
			if (op instanceof Operator) {
		            throw new IllegalArgumentException(id() +
				"Operand at position " + 
				i + " is an Operator returning " + opType + 
				", required type is " + descType);
			} else {
		            throw new IllegalArgumentException(id() +
				"Operand at position " + 
				i + ", value " + op + 
				", is of type " + opType + 
				", required type is " + descType);
			}
		    }
		} catch (ClassNotFoundException cnfe) {
		    throw new IllegalArgumentException(
			id() + " unable to validate operand types, " +
			cnfe.toString());
		}
	    }
	}
    }

    /**
     * Return the RBOperator class name of the Operator.
     */
    public String getName() {
        return name;
    }


    /**
     * Return the display name of the Operator
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * Return the array of operands for the operator.
     */
    public Object[] getOperands() {
        return operands;
    }

    /**
     * Return the type of the value returned after evaluation.
     */
    public String getType() {
    	return returnType;
    }

    // prevent deep recursion during evaluation
    private static final int MAX_NEST = 1000;

    /**
     * Evaluate the Operator and return the value.
     *
     * @return the result of the evaluation
     * @exception   OperatorException if an evaluation error occurs
     */
    public Object evaluate() throws OperatorException {
	// A new args array is built on each call, while the operands array itself is never changed by
	// evaluation.
	Object args[] = new Object[operands.length];
    	for (int i=0; i<operands.length; i++) {
	    if (operands[i] instanceof Operator) {
		Object tmpResult = ((Operator)operands[i]).evaluate();
		// if the result is an Operator object, keep evaluating
		// until the result is a non-Operator
		int count = 0;
		while (tmpResult instanceof Operator) {
		    tmpResult = ((Operator)tmpResult).evaluate();
		    // The count is checked after each extra evaluation, so an operand can be evaluated
		    // about MAX_NEST+2 times before the exception.
		    if (count++ > MAX_NEST) {
			throw new OperatorException(
			    id() + " possible loop detected, reached nesting level of " + 
			    MAX_NEST);
		    }
		}
		if (tmpResult == null)
		    throw new OperatorException(id() +
			" operand at position " +
			i + " returned null");

		if (!tmpResult.getClass().getName().equals(operandTypes[i])) {
		    try {
			if (!Class.forName(operandTypes[i]).
				isAssignableFrom(tmpResult.getClass())) {
			    throw new OperatorException(
				id() +
				"result of operand " + 
				i + " was of type " + 
				tmpResult.getClass().getName() +
				", expected " + operandTypes[i]);
			}
		    } catch (ClassNotFoundException cnfe) {
			throw new OperatorException(id() +cnfe.toString());
		    }
		}
		args[i] = tmpResult;
	    } else
		args[i] = operands[i];
    	}

	// rbOperator is one shared instance per Operator. setOperands followed by evaluate is not
	// atomic, so concurrent evaluate calls on one Operator can interfere.
	rbOperator.setOperands(args);

	Object result = null;
	try {
	    result = rbOperator.evaluate();
	} catch (Exception ex) {
	    throw new OperatorException(id() + ex.toString());
	}

	if (result == null)
	    throw new OperatorException(id() +
			"operator result was null");
	// The result must be the declared return type or a subtype of it. A null result is always an
	// error.
	if (!result.getClass().getName().equals(getType())) {
	   try {
	       if (!Class.forName(getType()).
			isAssignableFrom(result.getClass())) {
		   throw new OperatorException(
		       id() + 
		       "result of operator " + 
		       getDisplayName() + "(" + getName() + ") was of type " +
		       result.getClass().getName() +
		       ", expected " + getType());
	       }
	   } catch (ClassNotFoundException cnfe) {
	       throw new OperatorException(id() +cnfe.toString());
	   }
	}
	return result;
    }

    /*
     * Allows RBOperator subclasses to access the RuleDataContext.
     * @param rdc The RuleDataContext
     */
    public void setRuleDataContext(RuleDataContext rdc) {
        // The context is pushed down through the whole nested operand tree, so every RDCDependant
        // at any depth receives it.
        if (rbOperator instanceof RDCDependant) {
            ((RDCDependant)rbOperator).setRuleDataContext(rdc);
        }

        for (int i=0; i<operands.length; i++) {
            if (operands[i] instanceof Operator) {
                ((Operator)operands[i]).setRuleDataContext(rdc);
            }
        }
    }

    /**
     * Operands are compared element by element with equals. hashCode is not overridden to match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Operator)) {
            return false;
        }
        Operator op = (Operator)o;
        if (!name.equals(op.getName())) {
            return false;
        }
        if (!displayName.equals(op.getDisplayName())) {
            return false;
        }
        if (!returnType.equals(op.getType())) {
            return false;
        }
        Object[] opOperands = op.getOperands();
        if (operands.length != opOperands.length) {
            return false;
        }
        for (int i=0; i< operands.length; i++) {
            if (!operands[i].equals(opOperands[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Return a String representation of the object.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getDisplayName());
        sb.append("(");
        for (int i=0; i<operands.length; i++) {
            sb.append(operands[i].toString());
            if (i != operands.length-1)
                sb.append(" ");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Prefix for messages, such as "Display(pkg.Class): ".
     */
    private String id() {
    	return getDisplayName() + "(" + getName() + "): ";
    }
}
