package COM.TIBCO.hawk.config.rbengine.rulebase;

/**
 * The OperatorException is thrown (signalled) when an exception occurs
 * as a consequence of an operation on the Operator object.
 * <p>
 * Exceptions of this type are thrown under the following circumstances:
 * </p><ul>
 * <li> When an operator name is specified and
 * 	the corresponding RBOperator class cannot be found or validated.
 * <li> When Operator.getOperatorDescriptors is called and the operator descriptors
 * 	cannot be found or validated
 *  <li> When an Operator's evaluate method is called and evaluation results in
 *   an exception (divide by zero, invalid input data etc.).
 * </ul>
 *
 *
 * @see		Operator
 * @see		OperatorDescriptor
 */
public class OperatorException extends Exception {
    /**
     * Holds the fully qualified class name of this type; it is public and not final.
     */
    public static String CNAME = OperatorException.class.getName();

    /**
     * Creates an operator exception of type OperatorException.
     */
    public OperatorException(String reason) {
      // The reason becomes the message, and Operator prefixes it with the display and class names.
      super(reason);
    }
}
