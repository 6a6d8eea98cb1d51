/*
 * Orders Attribute objects by their keys, delegating the string comparison to a StringComparator
 * built with the given order.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.util.sort.Comparator;
import COM.TIBCO.hawk.util.sort.StringComparator;

class ActionPropertiesComparator implements Comparator
{
    StringComparator sc;

    public ActionPropertiesComparator(int order)
    {
        sc = new StringComparator(order);
    }

    public int compare(Object a, Object b)
    {
        // Arguments that are not Attribute objects fail this cast.
        return compare((Attribute) a, (Attribute) b);
    }

    public int compare(Attribute a, Attribute b)
    {
        return sc.compare(a.getKey(), b.getKey());
    }

}
