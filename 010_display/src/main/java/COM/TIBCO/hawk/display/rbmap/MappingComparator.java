/*
 * Orders NamedObject entries by name for the sort utility. order 1 gives ascending
 * String.compareTo order and any other value reverses it, so "a" comes before "b" only when order
 * is 1. Both arguments must be NamedObject.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.NamedObject;
import COM.TIBCO.hawk.util.sort.Comparator;

class MappingComparator
implements Comparator
{
    int order;

    public MappingComparator(int _order)
    {
        order = _order;
    }

    public int compare(Object first, Object second)
    {
        String firstName = ((NamedObject)first).getName();
        String secondName = ((NamedObject)second).getName();
        // 1 means ascending order
        if (order == 1)
            return firstName.compareTo(secondName);
        else
            return secondName.compareTo(firstName);
    }
}
