package COM.TIBCO.hawk.talon;

import java.io.Serializable;

/**
 * Describes a  microagent data object.
 */
public class MicroAgentData implements Serializable {
	static final long serialVersionUID = -6046733836377873175L;

	/** Source of the data. */
	private MicroAgentID source;

	/** Data object. */
	private Object data;

	/**
	 * Constructs a microagent data object.
	 *
	 * @param source the source of the data
	 * @param data the data returned by the method
	 */
	public MicroAgentData(MicroAgentID source, Object data) {
		// Neither value is checked, so both may be null.
		this.source = source;
		this.data = data;
	}

	/**
	 * Returns the source of the data.
	 * The source is the ID of the microagent that produced the data object
	 * or throws an exception.
	 *
	 * @return the source of the data
	 */
	public MicroAgentID getSource() {
		return source;
	}

	/**
	 * Returns the data object.
	 *
	 * @return the object
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Returns a string representation of the microagent data object.
	 *
	 * @return a string representation of the microagent data object
	 */
	public String toString() {
		// Null fields are printed as "null" by string concatenation.
		return "MicroAgentData [source=" + source + ", data=" + data + "]";
	}
}
