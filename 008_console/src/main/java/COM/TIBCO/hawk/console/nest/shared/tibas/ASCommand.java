package COM.TIBCO.hawk.console.nest.shared.tibas;

import com.tibco.as.space.Tuple;

import java.io.Serializable;

/**
 * Daemon Command.
 * This class represents a command sent from a Hawk client to a Hawk server
 */
public class ASCommand implements Serializable {

	/** Serial Version UID */
	private static final long serialVersionUID = -494360642052299418L;

	/** Command Type */
	private String type;

	/** Command Data */
	private Object data;

	/**
	 * Constructs a Hawk daemon command for the specified type and request
	 * 
	 * @param type
	 *          the newly constructed Hawk Daemon Command's type
	 * @param request
	 *          the newly constructed Hawk Daemon Command's data
	 */
	public ASCommand(String type, Object request) {
		// The data is stored as given, so getDataAsTuple works on it only if the caller already
		// passed a byte array.
		this.type = type;
		this.data = request;
	}

	/**
	 * @param type the newly constructed Hawk Daemon Command's type
	 * @param request the newly constructed Hawk Daemon Command's data, stored serialized
	 * @throws Exception if the Tuple cannot be serialized
	 */
	public ASCommand(String type, Tuple request) throws Exception {
		this.type = type;
		// A null Tuple leaves data null, and getDataAsTuple then throws because null is not a byte
		// array.
		if (request != null) {
			// The Tuple is kept as its serialized bytes, which is the form getDataAsTuple expects
			// to rebuild it from.
			this.data = request.serialize();
		}
	}

	/**
	 * Returns the Command's type
	 * 
	 * @return the Command's type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the Command's type
	 * 
	 * @param type the Command's type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the Command's data as an Object
	 * 
	 * @return the Command's data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Returns the Command's data as a Tuple
	 * 
	 * @return the Command's data
	 * @throws Exception if the data is not a serialized Tuple
	 */
	public Tuple getDataAsTuple() throws Exception {
		// Only a byte array can be turned back into a Tuple; any other data, including null,
		// throws below.
		if (data instanceof byte[]) {
			// A fresh empty Tuple is filled from the stored bytes, so each call returns a new
			// Tuple object.
			Tuple t = Tuple.create();
			t.deserialize((byte[]) data);
			return t;
		} else {
			throw new Exception("data is not a byte[] - cannot convert to Tuple");
		}
		
	}
	/**
	 * @param data the data to set
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ASCommand [type=" + type + ", data=" + data + "]";
	}

}
