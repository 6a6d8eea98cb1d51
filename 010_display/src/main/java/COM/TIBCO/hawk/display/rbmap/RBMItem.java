/*
 * Defines what the item editor needs from an entry: a name, one editable Vector list, and the
 * object to store when editing ends.
 */
package COM.TIBCO.hawk.display.rbmap;

import java.util.Vector;

public interface RBMItem
{
    public void setName (String name);
    public void setList (Vector v);
    public String getName();
    public Vector getList ();
    public Object getUpdatedItem();
}
