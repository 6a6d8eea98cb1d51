/*
 * Wraps an array of named data elements, either one composite sample or one table row, and offers
 * lookup by name.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.talon.DataElement;

import java.util.Hashtable;

class RBData {

    public static String CNAME = RBData.class.getName();

    DataElement[] data;

    RBData(DataElement[] data) {
        this.data = data;
        // A null array is rejected, so the other methods read data.length without checking.
        if (data == null)
            throw new IllegalArgumentException("RBData constructor: data is null");
    }

    int size() {
        return data.length;
    }

    DataElement[] getElements() {
        return data;
    }

    /**
     * When names repeat, the later element's value replaces the earlier one in the table.
     */
    Hashtable getHashtable() {
        Hashtable h = new Hashtable(data.length);
        for (int i = 0; i < data.length; i++)
            h.put(data[i].getName(), data[i].getValue());
        return h;
    }
    
    public Object getValue(String name) throws RBEngineException
    {
        if (name == null) {
            throw new IllegalArgumentException("RBData.get(): name is null");
        }
        // Linear scan in which the first matching name wins; a missing name throws rather than
        // returning null.
        for (int i = 0; i < data.length; i++) {
            if (name.equals(data[i].getName())) {
                return data[i].getValue();
            }
        }
        throw new RBEngineException("No such data element: " + name);
    }
}
