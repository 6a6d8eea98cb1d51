package COM.TIBCO.hawk.display;

import java.io.Serializable;

/**
  * This is an ID class for rule base object. It's used not only 
  * at client side, but also at serve side, for indexing the rule bases
  * at user agent. 
  */
public class RuleBaseID implements Serializable {

	/**
	  * Constructor
	  */
	public RuleBaseID(String rbName, long chkSum) {
		_name = rbName;
		_checkSum = chkSum;
		_index = 0;
		_displayName = _name;
	}

	/**
	 * Two ids are equal only when both the name and the checksum match.
	 */
	public boolean equals(Object obj) {
		// the equality depends on the name and the checksum of this rule base
		if(!(obj instanceof RuleBaseID)) return false;
		RuleBaseID rId = (RuleBaseID) obj;
		if (!_name.equals(rId.getName()) || _checkSum != rId.getCheckSum()) 
			return false;
		return true;
	}

	/**
	 * Hashing on the name alone agrees with equals, since equal ids always share a name; ids that
	 * differ only by checksum share a bucket.
	 */
	public int hashCode() {
		return _name.hashCode();
	}

	public String getName() { return _name; }
	public long getCheckSum() {return _checkSum;} 

	public String getDisplayName() {
		if (_displayName == null) _displayName = _name;
		// Index 0 means no number is shown; any other index adds " #n" so that rule bases with the
		// same name can be told apart.
		if (_index == 0)
			return _displayName;
		else
			return _displayName + " #" + _index;
	}

    public int getIndex() { return _index ; }

	public void setIndex(int val) { _index = val; }

	static final long serialVersionUID = -304240448420240859L;
	static final String CNAME = RuleBaseID.class.getName();

	private String _name;
	private long _checkSum;
	/**
	 * The display name and index are transient, so after deserialization the display name is null
	 * and the index is 0.
	 */
	private transient String _displayName;
    private transient int _index;
}
