package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * Describes a microagent method invocation.
 */
public class MethodInvocation implements Serializable {
	static final long serialVersionUID = -8675045393927188673L;

	private String method;

	private DataElement[] args;

	/**
	 * Constructs a method invocation.
	 *
	 * @param methodName the method name
	 * @param args the method arguments
	 * @exception IllegalArgumentException if the method name is null or empty
	 * string
	 */
	public MethodInvocation(String methodName, DataElement[] args) {
		if (methodName == null || methodName.equals("")) {
			throw new IllegalArgumentException(
					"method name may not be null or empty string");
		}
		method = methodName;
		if (args == null) {
			// A null argument array becomes an empty one, so args is never null and equals and
			// toString can read args.length without a check.
			this.args = new DataElement[0];
		} else {
			// The caller's array is kept as given, not copied, so later changes to it show through
			// getArguments and equals.
			this.args = args;
		}
	}

	/**
	 * Returns the method name.
	 *
	 * @return the method name
	 */
	public String getMethodName() {
		return method;
	}

	/**
	 * Returns the method arguments.
	 *
	 * @return the method arguments
	 */
	public DataElement[] getArguments() {
		return args;
	}

	/**
	 * Returns the value of a named argument.
	 * If there are two arguments with the same name, the later element will
	 * be returned, i.e. the element with the larger index.
	 *
	 * @param argName the argument name
	 * @return the value of the named argument, or null if the named argument
	 * is not found.
	 */
	public Object getArgumentValue(String argName) {
		Object argValue = null;
		if (args != null) {
			for (int i = 0; i < args.length; ++i) {
				// The loop never stops early, so the match with the highest index wins.
				if (args[i].getName().equals(argName)) {
					argValue = args[i].getValue();
				}
			}
		}
		return argValue;
	}

	/**
	 * See if the method signature object is equal to this object.
	 *
	 * @param obj the object
	 * @return true if the method signature object is equal to this object,
	 * false otherwise.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof MethodInvocation)) {
			return false;
		}
		MethodInvocation d = (MethodInvocation) obj;

		if (! method.equals(d.method)) {
			return false;
		}

		if (args.length != d.args.length) {
			return false;
		}

		if (args.length > 0) {
			// Sorted copies make equality ignore argument order while the stored order stays
			// intact.
			DataElement[] thisSorted = new DataElement[args.length];
			DataElement[] thatSorted = new DataElement[args.length];
			System.arraycopy(args, 0, thisSorted, 0, args.length);
			System.arraycopy(d.args, 0, thatSorted, 0, d.args.length);
			TalonUtil.sort(thisSorted);
			TalonUtil.sort(thatSorted);

			for (int i = 0; i < thisSorted.length; ++i) {
				if (! thisSorted[i].equals(thatSorted[i])) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Return the hash code of the method signature.
	 *
	 * @return the hash code of the method signature
	 */
	 public int hashCode() {
	 	 // Only the name is hashed; equals also requires equal names, so equal invocations always
	 	 // hash alike.
	 	 return getMethodName().hashCode();
	 }

	/**
	 * Returns a string represenatation of the method signature.
	 *
	 * @return a string represenatation of the method signature
	 */
	public String toString() {
		// Printed in sorted order so invocations differing only in argument order print the same.
		DataElement[] sorted = new DataElement[args.length];
		System.arraycopy(args, 0, sorted, 0, args.length);
		TalonUtil.sort(sorted);

		StringBuffer sb = new StringBuffer();
		sb.append(method);
		sb.append("(");
		for (int i=0; i<sorted.length; i++) {
			sb.append(sorted[i] + (i == sorted.length-1 ? "" : ", "));
		}
		sb.append(")");
		return sb.toString();
	}
}
