/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * One field of a message: its name, value, wire type and numeric id.
 */
public class TibrvMsgField
{
    public String	name;
    public Object	data;
    public short	type;
    /**
     * Written into the byte form and read back. add leaves it at 0.
     */
    public int		id;

    public TibrvMsgField()
    {
    }

    public TibrvMsgField(String name, Object data)
    {
	this(name, data, TibrvMsg.DEFAULT);
    }

    /**
     * A type of DEFAULT is stored as given; TibrvMsg.add derives the real one.
     */
    public TibrvMsgField(String name, Object data, short type)
    {
	this.name = name;
	this.data = data;
	this.type = type;
    }

    public String	toString()
    {
	return name + "=" + TibrvMsg.format(data);
    }
}
