package COM.TIBCO.hawk.config.rbengine.rulebase;

/**
 * An OperandDescriptor defines the signature of a single
 * operand. OperandDescriptors are created and used internally by Operator
 * implementations.
 * <p>
 * OperandDescriptors have three properties. The name and
 * description properties identify the operand. The type property of
 * the operand describes what type of operand is required.
 */
public class OperandDescriptor
{
    /**
     * Holds the fully qualified class name of this type; it is public and not final, so any caller
     * can reassign it.
     */
    public static String CNAME = OperandDescriptor.class.getName();

    private String name, type, desc;

    /**
     * Create an OperandDescriptor with the supplied values.
     * 
     * @param name
     *                the operand name
     * @param type
     *                the operand type
     * @param desc
     *                the operand description
     * @throws IllegalArgumentException
     *                 if any argument is null
     */
    public OperandDescriptor(String name, String type, String desc)
    {
        // Each argument is checked separately so that no descriptor is ever built with a null
        // field. The message is the same whichever one is null.
        if (name == null) {
        	throw new IllegalArgumentException("all arguments must be non-null");
        } else if (type == null) {
        	throw new IllegalArgumentException("all arguments must be non-null");
        } else if (desc == null) {
        	throw new IllegalArgumentException("all arguments must be non-null");
        }
        this.name = name;
        this.type = type;
        this.desc = desc;
    }

    /**
     * Return the name of the operand.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return the type of the operand.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Return the operand description.
     */
    public String getDescription()
    {
        return desc;
    }

    /**
     * Return a String representation of the object.
     */
    public String toString()
    {
        // Null fields cannot occur here, since the constructor rejects them. The output has the
        // form OperandDescriptor(name:n, type:t, desc:d).
        StringBuffer sb = new StringBuffer("OperandDescriptor(");
        sb.append("name:" + name);
        sb.append(", type:" + type);
        sb.append(", desc:" + desc);
        sb.append(")");
        return sb.toString();
    }
}
