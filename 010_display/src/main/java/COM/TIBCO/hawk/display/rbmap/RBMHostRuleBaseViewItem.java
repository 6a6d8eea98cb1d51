/*
 * Adapts an AgentMapping to RBMItem so the item editor treats the agent's rulebases as its
 * editable list, converting them to a Vector on read and replacing them on write.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;

import java.util.Vector;

class RBMHostRuleBaseViewItem
    extends AgentMapping
	implements RBMItem
{
    RBMHostRuleBaseViewItem()
    {
    }

    RBMHostRuleBaseViewItem(AgentMapping hgi)
    {
        super(hgi);
    }

    RBMHostRuleBaseViewItem(String h, Vector gl, Vector rbl)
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
