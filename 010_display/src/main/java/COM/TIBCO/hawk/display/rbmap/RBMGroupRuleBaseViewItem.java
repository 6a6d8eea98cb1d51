/*
 * Adapts a GroupMapping to RBMItem so the item editor can read and replace the group's rulebases
 * as its editable list, and returns itself as the edited result.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.GroupMapping;

import java.util.Vector;

class RBMGroupRuleBaseViewItem
    extends GroupMapping
	implements RBMItem
{
    RBMGroupRuleBaseViewItem()
    {
    }

    RBMGroupRuleBaseViewItem(GroupMapping hgi)
    {
        super(hgi);
    }

    RBMGroupRuleBaseViewItem(String h, Vector gl, Vector rbl)
    {
        super(h, gl, rbl);
    }

    public void setList (Vector v)
    {
        setRulebases(v);
    }

    public Vector getList ()
    {
        return toVector(getRulebases());
    }

    public Object getUpdatedItem()
    {
        return this;
    }
}
