/*
 * Counts how often each condition name has been posted, keyed by name in a Hashtable; each unpost
 * lowers the count by one.
 */
package COM.TIBCO.hawk.agent.rbengine;

import java.util.Hashtable;

class
PCTable
{
    public static String CNAME = PCTable.class.getName();

    Hashtable pcTable;

    PCTable() {
        pcTable = new Hashtable();
    }

    void post(String name) {
        synchronized (pcTable) {
	  // Null names are ignored; a first post stores 1 and later posts add one.
	  if (name == null) return;
	  Integer i = (Integer)pcTable.get(name);
	  if (i == null)
	      pcTable.put(name, new Integer(1));
	  else
	      pcTable.put(name, new Integer(i.intValue()+1));
	}
    }

    void unpost(String name) {
        synchronized (pcTable) {
	  if (name == null) return;
	  Integer i = (Integer)pcTable.get(name);
	  // Unposting a name that was never posted does nothing.
	  if (i == null) return;
	  pcTable.put(name, new Integer(i.intValue()-1));
	}
    }

    synchronized
    Integer get(String name) {
	// Returns null for names never posted, which lets callers fall back to the parent handler.
	if (name == null) return null;
	return (Integer)pcTable.get(name);
    }
}
