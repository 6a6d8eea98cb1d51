package COM.TIBCO.hawk.talon;

import java.io.Serializable;
import java.util.zip.CRC32;

/**
 * Describes metadata about a microagent.
 */
public class MicroAgentDescriptor implements Serializable {
	static final long serialVersionUID = 8557890575834005235L;

	/** The microagent name, which uniquely identifies the microagent */
	private String name;

	/** The microagent localized name */
	private String displayName;

	/** The human-readable description of the microagent */
	private String desc;

	/** Description of all methods this microagent supports */
	private MethodDescriptor[] methods;

	/** The checksum which uniquely identifies this microagent type */
	private long checksum;

	/** Sorted methods */
	private transient MethodDescriptor[] sortedMethods = null;

	/**
	 * Constructs a microagent descriptor.
	 *
	 * @param name the microagent name, which uniquely identifies the
	 * microagent
	 * @param displayName the localized microagent name
	 * @param description the human-readable description of the microagent
	 * @param methods description of any methods this microagent supports
	 * @exception IllegalArgumentException if the name is null or an empty
	 * string, methods is null or of zero length, any array element of methods
	 * is null or the method names are not unique
	 */
	public MicroAgentDescriptor(String name, String displayName,
			String description, MethodDescriptor[] methods) {
		// The name must be present before it is fed into the checksum below.
		if (name == null || name.equals("")) {
			throw new IllegalArgumentException("microagent name cannot be null "
							+ "or empty string");
		}
		this.name = name;
		this.displayName = displayName;
		this.desc = description;
		if (methods == null || methods.length == 0) {
			throw new IllegalArgumentException("method descriptor array must " +
					"contain at least one element");
		}
		// Null elements are rejected before sorting and checksumming dereference them.
		for (int i = 0; i < methods.length; ++i) {
			if (methods[i] == null) {
				throw new IllegalArgumentException("method descriptor array contains null element");
			}
		}
		// Kept as a copy, so later changes to the caller's array cannot alter the methods or the
		// checksum.
		this.methods = new MethodDescriptor[methods.length];
		System.arraycopy(methods, 0, this.methods, 0, methods.length);

		// The checksum covers the name, then each method's checksumString in sorted order. It
		// therefore ignores the order the methods were given, and ignores the display name and
		// description.
		CRC32 cs = new CRC32();
		cs.update(name.getBytes());

		// This also fills the sortedMethods cache.
		MethodDescriptor[] sorted = getSortedMethods();
		for (int i = 0; i < sorted.length; ++i) {
			cs.update(sorted[i].checksumString().getBytes());
		}
		// A CRC32 value fits in 32 bits, so the checksum is never negative and its upper 32 bits
		// are zero.
		checksum = cs.getValue();

		// Duplicate names are found by comparing each sorted entry with its neighbour. A duplicate
		// aborts construction even though the checksum has already been computed.
		for (int i = 1; i < sorted.length; ++i) {
			if (sorted[i].getName().equals(sorted[i-1].getName())) {
				throw new IllegalArgumentException("all method names in " +
						"method descriptor are not unique");
			}
		}
	}

	/**
	 * Returns the microagent name that uniquely identifies the microagent.
	 *
	 * @return the microagent name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the microagent name that uniquely identifies the microagent.
	 *
	 * @param name the microagent name
	 */
	public void setName(String name) {
		// The checksum is not recomputed here; it still reflects the name given to the
		// constructor.
		this.name = name;
	}

	/**
	 * Returns the localizable name of the microagent.
	 * If a null or empty localized name is given, returns the microagent
	 * name instead.
	 *
	 * @return the microagent localized name
	 */
	public String getDisplayName() {
		// An empty display name falls back as well, unlike MicroAgentID, which falls back only on
		// null.
		if (displayName == null || displayName.equals("")) {
			return name;
		}
		return displayName;
	}

	/**
	 * Sets the localized microagent name.
	 *
	 * @param displayName the microagent name
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Returns the human-readable description of the microagent.
	 *
	 * @return the human-readable description of the microagent
	 */
	public String getDescription() {
		return desc;
	}

	/**
	 * Returns the descriptions of method supported by the microagent.
	 * The order of the method descriptors in the returned array is exactly
	 * the same as the order in which these methods are specified when
	 * constructing the microagent descriptor.
	 *
	 * @return the descriptors of methods supported by the microagent
	 */
	public MethodDescriptor[] getMethodDescriptors() {
		// A fresh copy in constructor order, so callers cannot reorder or replace the stored
		// descriptors.
		MethodDescriptor[] copy = new MethodDescriptor[methods.length];
		System.arraycopy(methods, 0, copy, 0, copy.length);
		return copy;
	}

	/**
	 * Returns the microagent checksum.
	 *
	 * @return the microagent checksum
	 */
	public long getChecksum() {
		return checksum;
	}

	/**
	 * Checks if two microagent descriptors are equal to each other.
	 *
	 * @return true if two microagent descriptors are equal to each other,
	 * false otherwise.
	 */
	public boolean equals(Object obj) {
		if (! (obj instanceof MicroAgentDescriptor)) {
			return false;
		}
		MicroAgentDescriptor d = (MicroAgentDescriptor) obj;
		// Cheap early reject; equal descriptors always share a checksum.
		if (checksum != d.checksum ) {
			return false;
		}

		if (! name.equals(d.name)) {
			return false;
		}
		// Effective names are compared, so a null or empty display name matches one set explicitly
		// to the name.
		if (! getDisplayName().equals(d.getDisplayName())) {
			return false;
		}
		if (desc != null) {
			if (! desc.equals(d.desc)) {
				return false;
			}
		} else {
			if (d.desc != null) {
				return false;
			}
		}

		if (methods.length != d.methods.length) {
			return false;
		}

		// Sorted comparison makes the constructor's method order irrelevant to equality.
		MethodDescriptor[] thisSorted = getSortedMethods();
		MethodDescriptor[] thatSorted = d.getSortedMethods();
		if (thisSorted.length != thatSorted.length) {
			return false;
		}
		for (int i = 0; i < thisSorted.length; ++i) {
			if (!thisSorted[i].equals(thatSorted[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns a hash code consistent with equals.
	 *
	 * @return the hash code of the microagent descriptor
	 */
	public int hashCode() {
		// With the upper half zero, this equals the low 32 bits of the checksum. It stays
		// consistent with equals, which requires equal checksums.
		return (int) (checksum ^ (checksum >>> 32));
	}

	/**
	 * Return a string representation of the microagent descriptor.
	 *
	 * @return a string representation of the microagent descriptor
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("MicroAgentDescriptor{");
		sb.append("name=" + name);
		sb.append(", display name=" + getDisplayName());
		sb.append(", description=" + desc);
		sb.append(", checksum=" + checksum);
		sb.append(", methods=[");
		for (int i = 0; i < methods.length; ++i) {
			sb.append(methods[i].toString() +
					(i==methods.length-1 ? "]" : ", "));
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns a formatted string representation of the microagent descriptor.
	 *
	 * @return a formatted string representation of the microagent descriptor
	 */
	public String toFormattedString() {
		StringBuffer buf = new StringBuffer();
		buf.append("MicroAgent: ");
		buf.append(getName() + "\n\n");
		buf.append("Display name: ");
		buf.append(getDisplayName() + "\n\n");
		buf.append("Description: ");
		buf.append(getDescription() + "\n\n");

		MethodDescriptor[] meths = getSortedMethods();
		if (meths != null) {
			for (int j = 0; j < meths.length; ++j) {
				buf.append(meths[j].toFormattedString(""));
			}
		}

		return buf.toString();
	}

	/*
	 * Lazily builds and caches a sorted copy of the method descriptors.
	 */
	MethodDescriptor[] getSortedMethods() {
		// The field is transient, so after deserialization it is null and is rebuilt on first use.
		if (sortedMethods != null) {
			return sortedMethods;
		}
		sortedMethods = new MethodDescriptor[methods.length];
		System.arraycopy(methods, 0, sortedMethods, 0, methods.length);
		TalonUtil.sort(sortedMethods);
		return sortedMethods;
	}

}
