/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

/**
 * An XML field value: the document as bytes.
 */
public class TibrvXml
{
    private byte[]	bytes;

    public TibrvXml(byte[] bytes)
    {
	// Keeps the given array itself; later changes to it show through.
	this.bytes = bytes;
    }

    public byte[]	getBytes()
    {
	return bytes;
    }

    public String	toString()
    {
	// Decoded with the platform default charset.
	return new String(bytes);
    }
}
