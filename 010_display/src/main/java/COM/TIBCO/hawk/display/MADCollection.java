package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import java.util.Hashtable;

/**
 * Global store of MicroAgentDescriptors keyed by name.
 *
 */
public final class MADCollection
{
	/**
	 * class name
	 */
	static final String CNAME = MADCollection.class.getName();

	/**
	 * _madCollection hashtable
	 */
	public static Hashtable _madCollection = new Hashtable(30);

	/**
	 * Adds a descriptor under the given name.
	 * 
	 */
	public static void addToCollection(String madName, MicroAgentDescriptor mad)
	{
		// Hashtable rejects null keys and values, so a null name or descriptor throws.
		_madCollection.put(madName, mad);
	}
	/**
	 * Adds a descriptor keyed by the microagent's name and checksum.
	 * 
	 */
	public static void addToCollection(MicroAgentID mic, MicroAgentDescriptor mad)
	{
		// Name and checksum are joined with no separator, and these keys share one table with the
		// plain-name keys.
		_madCollection.put(mic.getName() + mic.getChecksum(), mad);
	}
	
	public static void removeFromCollection(MicroAgentID mic)
	{
	    _madCollection.remove(mic.getName() + mic.getChecksum());
	}

	/**
	 * getDescriptor by name, or null if absent.
	 * 
	 */
	public static MicroAgentDescriptor getDescriptor(String madName)
	{
		if (_madCollection.containsKey(madName))
		{
			return (MicroAgentDescriptor) _madCollection.get(madName);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * getDescriptor by microagent name and checksum, or null if absent.
	 * 
	 */
	public static MicroAgentDescriptor getDescriptor(MicroAgentID mic)
	{
		if (_madCollection.containsKey(mic.getName() + mic.getChecksum()))
		{
			return (MicroAgentDescriptor) _madCollection.get(mic.getName() + mic.getChecksum());
		}
		else
		{
			return null;
		}
	}

	/**
	 * isCollectionEmpty
	 * 
	 */
	public static boolean isCollectionEmpty()
	{
		if (_madCollection.size() > 0)
			return false;
		else
			return true;
	}
	
	/**
	 * getCollection
	 * 
	 */
	protected static Hashtable getCollection()
	{
		// This is the live table, not a copy; changes made through it affect every user.
		return _madCollection;
	}

	/**
	 * clearCollection
	 * 
	 */
	public static void clearCollection()
	{
		_madCollection.clear();
	}

}
