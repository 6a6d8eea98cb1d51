package COM.TIBCO.hawk.config.rbengine.rulebase;

/**
 * A VariableOperandDescriptor defines the signature of an operand
 * that may be repeated. It follows the fixed operands of an Operator
 * and is given between min and max times.
 *
 * @see		OperandDescriptor
 * @see		OperatorDescriptor
 */
public class VariableOperandDescriptor extends OperandDescriptor
{
    public static String CNAME = VariableOperandDescriptor.class.getName();

    /**
     * Both counts are fixed at construction, since this class has no setters.
     */
    private int min, max;

    /**
     * Create a VariableOperandDescriptor with the supplied values.
     *
     * @param name the operand name
     * @param type the operand type
     * @param desc the operand description
     * @param min the least number of operands, 0 or more
     * @param max the most number of operands, Integer.MAX_VALUE for no limit
     * @throws IllegalArgumentException if any string is null or the counts
     *         are not 0 &lt;= min &lt;= max
     */
    public VariableOperandDescriptor(String name, String type, String desc,
                                     int min, int max)
    {
        super(name, type, desc);
        // Only the counts are checked here. For example, min 0 with max 0 is accepted, while min 3
        // with max 2 or min -1 is rejected.
        if (min < 0 || max < min) {
            throw new IllegalArgumentException("min and max must satisfy 0 <= min <= max");
        }
        this.min = min;
        this.max = max;
    }

    /**
     * Return the least number of operands.
     */
    public int getMin()
    {
        return min;
    }

    /**
     * Return the most number of operands.
     */
    public int getMax()
    {
        return max;
    }

    /**
     * Return a String representation of the object.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("VariableOperandDescriptor(");
        sb.append("name:" + getName());
        sb.append(", type:" + getType());
        sb.append(", desc:" + getDescription());
        sb.append(", min:" + min);
        sb.append(", max:" + max);
        sb.append(")");
        return sb.toString();
    }
}
