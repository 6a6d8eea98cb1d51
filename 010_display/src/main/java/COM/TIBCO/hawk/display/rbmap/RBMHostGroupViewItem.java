/*
 * Adapts an AgentMapping to RBMItem so the item editor treats the agent's group memberships as its
 * editable list, reading them as a Vector and writing them back with setMembers.
 */
package COM.TIBCO.hawk.display.rbmap;

import COM.TIBCO.hawk.config.rbengine.rbmap.impl.AgentMapping;

import java.util.Vector;

class RBMHostGroupViewItem
    extends AgentMapping
	implements RBMItem
{
    RBMHostGroupViewItem()
    {
    }

    RBMHostGroupViewItem(AgentMapping hgi)
    {
        super(hgi);
    }

    RBMHostGroupViewItem(String h, Vector gl, Vector rbl)
    {
        super(h, gl, rbl);
    }

    public void setList (Vector v)
    {
        setMembers(v);
    }

    public Vector getList ()
    {
        return getMembersAsVector();
    }

    public Object getUpdatedItem()
    {
        return this;
    }
}
