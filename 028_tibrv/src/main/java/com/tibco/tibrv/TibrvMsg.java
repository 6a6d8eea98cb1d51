/* Stand-in for the messaging library's Java API (com.tibco.tibrv): only the members this project calls. */
package com.tibco.tibrv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;

/**
 * A message: an ordered list of fields, with send and reply subjects.
 * Several fields may share a name; they keep the order they were added in.
 */
public class TibrvMsg
{
    /**
     * Wire type codes. Each field stores one of them, write puts it out as a short, and read uses
     * it to choose how to decode the value that follows.
     */
    public static final short	DEFAULT		= 0;
    public static final short	MSG		= 1;
    public static final short	DATETIME	= 3;
    public static final short	OPAQUE		= 7;
    public static final short	STRING		= 8;
    public static final short	BOOL		= 9;
    public static final short	I8		= 14;
    public static final short	U8		= 15;
    public static final short	I16		= 16;
    public static final short	U16		= 17;
    public static final short	I32		= 18;
    public static final short	U32		= 19;
    public static final short	I64		= 20;
    public static final short	U64		= 21;
    public static final short	F32		= 24;
    public static final short	F64		= 25;
    public static final short	IPPORT16	= 26;
    public static final short	IPADDR32	= 27;
    public static final short	I8ARRAY		= 34;
    public static final short	U8ARRAY		= 35;
    public static final short	I16ARRAY	= 36;
    public static final short	U16ARRAY	= 37;
    public static final short	I32ARRAY	= 38;
    public static final short	U32ARRAY	= 39;
    public static final short	I64ARRAY	= 40;
    public static final short	U64ARRAY	= 41;
    public static final short	F32ARRAY	= 44;
    public static final short	F64ARRAY	= 45;
    public static final short	XML		= 47;
    public static final short	STRINGARRAY	= 48;
    public static final short	MSGARRAY	= 49;

    /**
     * getAsBytes writes this first; read rejects any bytes that do not begin with it, which the
     * constructor turns into INVALID_MSG.
     */
    private static final int	MAGIC = 0x52564d31;

    /**
     * The fields in insertion order. Lookups by name scan them from the front, so the earliest
     * field with a given name is the "first" one.
     */
    ArrayList<TibrvMsgField>	fields = new ArrayList<TibrvMsgField>();
    String			sendSubject;
    String			replySubject;
    String			cmSender;
    long			cmSequence;
    TibrvEvent			event;

    public TibrvMsg()
    {
    }

    /**
     * Rebuilds a message from the bytes of getAsBytes().
     */
    public TibrvMsg(byte[] bytes) throws TibrvException
    {
	// Rebuilds fields, subjects and the cm sender and sequence from the bytes. event is not part
	// of the bytes and stays null.
	if (bytes == null)
	    throw new IllegalArgumentException("Null bytes");
	try
	{
	    read(new DataInputStream(new ByteArrayInputStream(bytes)));
	}
	catch (IOException e)
	{
	    // Only IOException is wrapped here, for example truncated bytes or a wrong magic. A
	    // TibrvException from an unknown type code passes through unchanged.
	    throw new TibrvException("Invalid message bytes", TibrvStatus.INVALID_MSG, e);
	}
    }

    // ---------------------------------------------------------------
    // adding, reading, changing fields
    // ---------------------------------------------------------------

    public void		add(String name, Object data) throws TibrvException
    {
	add(name, data, DEFAULT);
    }

    public void		add(String name, Object data, short type) throws TibrvException
    {
	if (data == null)
	    throw new TibrvException("Null field data", TibrvStatus.INVALID_ARG);
	// With DEFAULT the stored type comes from the Java class, for example an Integer becomes I32.
	// With an explicit type, convert first narrows or checks the value.
	fields.add(new TibrvMsgField(name, convert(data, type), type == DEFAULT ? typeOf(data) : type));
    }

    public void		add(TibrvMsgField field) throws TibrvException
    {
	add(field.name, field.data, field.type);
    }

    public void		add(String name, boolean data) throws TibrvException
    {
	add(name, Boolean.valueOf(data), BOOL);
    }

    public void		add(String name, byte data) throws TibrvException
    {
	add(name, Byte.valueOf(data), I8);
    }

    public void		add(String name, short data) throws TibrvException
    {
	add(name, Short.valueOf(data), I16);
    }

    public void		add(String name, int data) throws TibrvException
    {
	// Each primitive overload picks the signed type of the same width, so add("n", 5) stores an
	// Integer as I32.
	add(name, Integer.valueOf(data), I32);
    }

    public void		add(String name, long data) throws TibrvException
    {
	add(name, Long.valueOf(data), I64);
    }

    public void		add(String name, float data) throws TibrvException
    {
	add(name, Float.valueOf(data), F32);
    }

    public void		add(String name, double data) throws TibrvException
    {
	add(name, Double.valueOf(data), F64);
    }

    /**
     * Replaces the data of the first field with this name, or adds the field if there is none.
     */
    public void		update(String name, Object data) throws TibrvException
    {
	update(name, data, DEFAULT);
    }

    public void		update(String name, Object data, short type) throws TibrvException
    {
	if (data == null)
	    throw new TibrvException("Null field data", TibrvStatus.INVALID_ARG);
	TibrvMsgField f = getField(name);
	// No field with that name: update behaves like add, type included.
	if (f == null)
	{
	    add(name, data, type);
	    return;
	}
	// convert runs before either assignment, so a failed conversion leaves the existing field
	// unchanged.
	short t = (type == DEFAULT) ? typeOf(data) : type;
	f.data = convert(data, t);
	f.type = t;
    }

    public void		update(String name, int data) throws TibrvException
    {
	update(name, Integer.valueOf(data), I32);
    }

    public void		update(String name, long data) throws TibrvException
    {
	update(name, Long.valueOf(data), I64);
    }

    public void		update(String name, boolean data) throws TibrvException
    {
	update(name, Boolean.valueOf(data), BOOL);
    }

    /**
     * Returns the data of the first field with this name, or null.
     */
    public Object	get(String name) throws TibrvException
    {
	TibrvMsgField f = getField(name);
	return (f == null) ? null : f.data;
    }

    /**
     * Returns the first field with this name, or null.
     */
    public TibrvMsgField	getField(String name) throws TibrvException
    {
	return getFieldInstance(name, 1);
    }

    /**
     * Returns the n-th (from 1) field with this name, or null when there are fewer.
     */
    public TibrvMsgField	getFieldInstance(String name, int instance) throws TibrvException
    {
	for (TibrvMsgField f : fields)
	{
	    // instance is only decremented on a name match, so instance 2 returns the second match. An
	    // instance of 0 or less never reaches 0 and yields null. A null name matches fields whose
	    // name is null.
	    if ((name == null ? f.name == null : name.equals(f.name)) && --instance == 0)
		return f;
	}
	return null;
    }

    public TibrvMsgField	getFieldByIndex(int index) throws TibrvException
    {
	// The index counts from 0 over every field whatever its name, unlike getFieldInstance, which
	// counts from 1 among fields of one name.
	if (index < 0 || index >= fields.size())
	    throw new TibrvException("Field index out of range: " + index, TibrvStatus.INVALID_ARG);
	return fields.get(index);
    }

    public int		getNumFields()
    {
	return fields.size();
    }

    /**
     * Removes the first field with this name; false if there was none.
     */
    public boolean	removeField(String name) throws TibrvException
    {
	TibrvMsgField f = getField(name);
	// False when there is no field of that name.
	return (f != null) && fields.remove(f);
    }

    /**
     * event is left as it was; only the fields, the subjects and the cm sender and sequence are
     * cleared.
     */
    public void		reset()
    {
	fields.clear();
	sendSubject = null;
	replySubject = null;
	cmSender = null;
	cmSequence = 0;
    }

    public String	getSendSubject()
    {
	return sendSubject;
    }

    public void		setSendSubject(String subject) throws TibrvException
    {
	sendSubject = subject;
    }

    public String	getReplySubject()
    {
	return replySubject;
    }

    public void		setReplySubject(String subject) throws TibrvException
    {
	replySubject = subject;
    }

    /**
     * Returns the listener or other event that dispatched this message, if any.
     */
    public TibrvEvent	getEvent()
    {
	return event;
    }

    void		setEvent(TibrvEvent event)
    {
	this.event = event;
    }

    /**
     * Returns the message handed over under a native dispatch handle.
     */
    static TibrvMsg	getMsg(long handle)
    {
	return TibrvImpl.getMsg(handle);
    }

    public static void	setStringEncoding(String encoding) throws java.io.UnsupportedEncodingException
    {
	Tibrv.setStringEncoding(encoding);
    }

    public static String	getStringEncoding()
    {
	return Tibrv.charsetName;
    }

    public static String	getTypeName(short type)
    {
	switch (type)
	{
	case DEFAULT:	return "DEFAULT";
	case MSG:	return "MSG";
	case DATETIME:	return "DATETIME";
	case OPAQUE:	return "OPAQUE";
	case STRING:	return "STRING";
	case BOOL:	return "BOOL";
	case I8:	return "I8";
	case U8:	return "U8";
	case I16:	return "I16";
	case U16:	return "U16";
	case I32:	return "I32";
	case U32:	return "U32";
	case I64:	return "I64";
	case U64:	return "U64";
	case F32:	return "F32";
	case F64:	return "F64";
	case IPPORT16:	return "IPPORT16";
	case IPADDR32:	return "IPADDR32";
	case I8ARRAY:	return "I8ARRAY";
	case U8ARRAY:	return "U8ARRAY";
	case I16ARRAY:	return "I16ARRAY";
	case U16ARRAY:	return "U16ARRAY";
	case I32ARRAY:	return "I32ARRAY";
	case U32ARRAY:	return "U32ARRAY";
	case I64ARRAY:	return "I64ARRAY";
	case U64ARRAY:	return "U64ARRAY";
	case F32ARRAY:	return "F32ARRAY";
	case F64ARRAY:	return "F64ARRAY";
	case XML:	return "XML";
	case STRINGARRAY:	return "STRINGARRAY";
	case MSGARRAY:	return "MSGARRAY";
	default:	return "UNKNOWN(" + type + ")";
	}
    }

    /** The wire type a value gets when none is given. */
    static short	typeOf(Object data) throws TibrvException
    {
	// The classes are disjoint, so the order of the checks decides nothing. No unsigned type is
	// ever chosen here, and byte[] gets OPAQUE rather than I8ARRAY.
	if (data instanceof String)	return STRING;
	if (data instanceof TibrvMsg)	return MSG;
	if (data instanceof Integer)	return I32;
	if (data instanceof Boolean)	return BOOL;
	if (data instanceof Long)	return I64;
	if (data instanceof Double)	return F64;
	if (data instanceof Float)	return F32;
	if (data instanceof Short)	return I16;
	if (data instanceof Byte)	return I8;
	if (data instanceof byte[])	return OPAQUE;
	if (data instanceof Date)	return DATETIME;
	if (data instanceof TibrvXml)	return XML;
	if (data instanceof InetAddress)	return IPADDR32;
	if (data instanceof short[])	return I16ARRAY;
	if (data instanceof int[])	return I32ARRAY;
	if (data instanceof long[])	return I64ARRAY;
	if (data instanceof float[])	return F32ARRAY;
	if (data instanceof double[])	return F64ARRAY;
	if (data instanceof String[])	return STRINGARRAY;
	if (data instanceof TibrvMsg[])	return MSGARRAY;
	// For example, a Character or a char[] has no default type and fails with INVALID_TYPE.
	throw new TibrvException("Unsupported field data: " + data.getClass().getName(), TibrvStatus.INVALID_TYPE);
    }

    /** Brings a value to the Java class of the wire type. */
    static Object	convert(Object data, short type) throws TibrvException
    {
	try
	{
	    switch (type)
	    {
	    // typeOf is called only to reject an unsupported class; the value itself is returned as
	    // is.
	    case DEFAULT:
		typeOf(data);
		return data;
	    case STRING:	return (String) data;
	    case MSG:		return (TibrvMsg) data;
	    case BOOL:		return (Boolean) data;
	    case DATETIME:	return (Date) data;
	    case OPAQUE:
	    case I8ARRAY:	return (byte[]) data;
	    case XML:		return (TibrvXml) data;
	    case IPADDR32:	return (InetAddress) data;
	    // Numeric types accept any Number and narrow it with the standard conversions. For
	    // example, Integer 300 as I8 becomes 44, and Double 3.9 as I32 becomes 3. Each unsigned
	    // type is held in the next wider signed class, such as U8 in a Short.
	    case I8:		return Byte.valueOf(((Number) data).byteValue());
	    case U8:
	    case I16:		return Short.valueOf(((Number) data).shortValue());
	    case U16:
	    case I32:
	    case IPPORT16:	return Integer.valueOf(((Number) data).intValue());
	    // U64 shares long with I64.
	    case U32:
	    case I64:
	    case U64:		return Long.valueOf(((Number) data).longValue());
	    case F32:		return Float.valueOf(((Number) data).floatValue());
	    case F64:		return Double.valueOf(((Number) data).doubleValue());
	    case U8ARRAY:
	    case I16ARRAY:	return (short[]) data;
	    case U16ARRAY:
	    case I32ARRAY:	return (int[]) data;
	    case U32ARRAY:
	    case I64ARRAY:
	    case U64ARRAY:	return (long[]) data;
	    case F32ARRAY:	return (float[]) data;
	    case F64ARRAY:	return (double[]) data;
	    case STRINGARRAY:	return (String[]) data;
	    case MSGARRAY:	return (TibrvMsg[]) data;
	    }
	}
	catch (ClassCastException e)
	{
	    // Any cast that fails, for example a String given as I32 or an int[] given as F64ARRAY,
	    // ends here.
	    throw new TibrvException("Cannot convert " + data.getClass().getName() + " to " + getTypeName(type), TibrvStatus.CONVERSION_FAILED);
	}
	// Reached only for a code the switch does not list, for example 2.
	throw new TibrvException("Invalid type " + type, TibrvStatus.INVALID_TYPE);
    }

    // ---------------------------------------------------------------
    // bytes
    // ---------------------------------------------------------------

    /**
     * Returns the message, subjects included, as bytes that TibrvMsg(byte[]) reads back.
     */
    public byte[]	getAsBytes() throws TibrvException
    {
	// The layout is the magic, then the send subject, reply subject and cm sender, the cm sequence
	// and the field count, then for each field its name, id, type and value. DataOutputStream
	// writes numbers big-endian.
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	try
	{
	    write(new DataOutputStream(bytes));
	}
	catch (IOException e)
	{
	    throw new TibrvException("Cannot write message", TibrvStatus.INVALID_MSG, e);
	}
	return bytes.toByteArray();
    }

    /**
     * Each call serializes the whole message again, nested messages included.
     */
    public int		getByteSize() throws TibrvException
    {
	return getAsBytes().length;
    }

    private void	write(DataOutputStream out) throws IOException, TibrvException
    {
	out.writeInt(MAGIC);
	writeString(out, sendSubject);
	writeString(out, replySubject);
	writeString(out, cmSender);
	out.writeLong(cmSequence);
	out.writeInt(fields.size());
	// Fields are written in list order, so read rebuilds them in the same order and same-named
	// fields keep their instance numbers.
	for (TibrvMsgField f : fields)
	{
	    writeString(out, f.name);
	    out.writeInt(f.id);
	    out.writeShort(f.type);
	    writeValue(out, f.data, f.type);
	}
    }

    private void	read(DataInputStream in) throws IOException, TibrvException
    {
	if (in.readInt() != MAGIC)
	    throw new IOException("Not a message");
	sendSubject = readString(in);
	replySubject = readString(in);
	cmSender = readString(in);
	cmSequence = in.readLong();
	// n comes straight from the bytes. A count larger than the fields present ends in
	// EOFException, which the constructor reports as INVALID_MSG.
	int n = in.readInt();
	for (int i = 0; i < n; i++)
	{
	    TibrvMsgField f = new TibrvMsgField();
	    f.name = readString(in);
	    f.id = in.readInt();
	    f.type = in.readShort();
	    f.data = readValue(in, f.type);
	    fields.add(f);
	}
    }

    private static void	writeString(DataOutputStream out, String s) throws IOException
    {
	// A string that encodes to null is written as length -1, which readString turns back into
	// null. Otherwise the length is followed by the encoded bytes.
	byte[] b = Tibrv.encodeString(s);
	out.writeInt(b == null ? -1 : b.length);
	if (b != null)
	    out.write(b);
    }

    private static String	readString(DataInputStream in) throws IOException
    {
	int n = in.readInt();
	// Any negative length, not only -1, reads back as null.
	if (n < 0)
	    return null;
	byte[] b = new byte[n];
	in.readFully(b);
	return Tibrv.decodeString(b);
    }

    private static void	writeBytes(DataOutputStream out, byte[] b) throws IOException
    {
	// Length-prefixed, and readBytes reads it back the same way; nested messages, IP addresses and
	// XML all go through this.
	out.writeInt(b.length);
	out.write(b);
    }

    private static byte[]	readBytes(DataInputStream in) throws IOException
    {
	byte[] b = new byte[in.readInt()];
	in.readFully(b);
	return b;
    }

    private static void	writeValue(DataOutputStream out, Object v, short type) throws IOException, TibrvException
    {
	switch (type)
	{
	// A nested message is written as its own complete getAsBytes output, magic included, and
	// readValue rebuilds it with the byte constructor.
	case MSG:	writeBytes(out, ((TibrvMsg) v).getAsBytes()); break;
	// A date travels as its milliseconds since the epoch, from getTime.
	case DATETIME:	out.writeLong(((Date) v).getTime()); break;
	case OPAQUE:
	case I8ARRAY:	writeBytes(out, (byte[]) v); break;
	case STRING:	writeString(out, (String) v); break;
	case BOOL:	out.writeBoolean((Boolean) v); break;
	case I8:	out.writeByte((Byte) v); break;
	case U8:
	case I16:	out.writeShort((Short) v); break;
	case U16:
	case I32:
	case IPPORT16:	out.writeInt((Integer) v); break;
	case U32:
	case I64:
	case U64:	out.writeLong((Long) v); break;
	case F32:	out.writeFloat((Float) v); break;
	case F64:	out.writeDouble((Double) v); break;
	// The address bytes are written length-prefixed, so an address of any length round-trips as
	// long as InetAddress.getByAddress accepts that length.
	case IPADDR32:	writeBytes(out, ((InetAddress) v).getAddress()); break;
	case XML:	writeBytes(out, ((TibrvXml) v).getBytes()); break;
	// Every array is written as its element count followed by its elements, each in the width of
	// its Java class, such as short for U8ARRAY.
	case U8ARRAY:
	case I16ARRAY:
	    out.writeInt(((short[]) v).length);
	    for (short x : (short[]) v) out.writeShort(x);
	    break;
	case U16ARRAY:
	case I32ARRAY:
	    out.writeInt(((int[]) v).length);
	    for (int x : (int[]) v) out.writeInt(x);
	    break;
	case U32ARRAY:
	case I64ARRAY:
	case U64ARRAY:
	    out.writeInt(((long[]) v).length);
	    for (long x : (long[]) v) out.writeLong(x);
	    break;
	case F32ARRAY:
	    out.writeInt(((float[]) v).length);
	    for (float x : (float[]) v) out.writeFloat(x);
	    break;
	case F64ARRAY:
	    out.writeInt(((double[]) v).length);
	    for (double x : (double[]) v) out.writeDouble(x);
	    break;
	case STRINGARRAY:
	    out.writeInt(((String[]) v).length);
	    for (String x : (String[]) v) writeString(out, x);
	    break;
	case MSGARRAY:
	    out.writeInt(((TibrvMsg[]) v).length);
	    for (TibrvMsg x : (TibrvMsg[]) v) writeBytes(out, x.getAsBytes());
	    break;
	// DEFAULT and unknown codes cannot be written. add never stores DEFAULT, because it resolves
	// it through typeOf.
	default:
	    throw new TibrvException(TibrvStatus.INVALID_TYPE);
	}
    }

    private static Object	readValue(DataInputStream in, short type) throws IOException, TibrvException
    {
	int n;
	switch (type)
	{
	// A nested message that is malformed fails with INVALID_MSG from its own constructor.
	case MSG:	return new TibrvMsg(readBytes(in));
	case DATETIME:	return new Date(in.readLong());
	case OPAQUE:
	case I8ARRAY:	return readBytes(in);
	case STRING:	return readString(in);
	case BOOL:	return Boolean.valueOf(in.readBoolean());
	case I8:	return Byte.valueOf(in.readByte());
	case U8:
	case I16:	return Short.valueOf(in.readShort());
	case U16:
	case I32:
	case IPPORT16:	return Integer.valueOf(in.readInt());
	case U32:
	case I64:
	case U64:	return Long.valueOf(in.readLong());
	case F32:	return Float.valueOf(in.readFloat());
	case F64:	return Double.valueOf(in.readDouble());
	// getByteAddress throws UnknownHostException, an IOException, for an unusable length, so the
	// constructor reports it as INVALID_MSG.
	case IPADDR32:	return InetAddress.getByAddress(readBytes(in));
	case XML:	return new TibrvXml(readBytes(in));
	case U8ARRAY:
	case I16ARRAY:
	    // The array is sized from the count read before any element, the same order in which
	    // writeValue puts them out.
	    short[] s = new short[in.readInt()];
	    for (n = 0; n < s.length; n++) s[n] = in.readShort();
	    return s;
	case U16ARRAY:
	case I32ARRAY:
	    int[] i = new int[in.readInt()];
	    for (n = 0; n < i.length; n++) i[n] = in.readInt();
	    return i;
	case U32ARRAY:
	case I64ARRAY:
	case U64ARRAY:
	    long[] l = new long[in.readInt()];
	    for (n = 0; n < l.length; n++) l[n] = in.readLong();
	    return l;
	case F32ARRAY:
	    float[] f = new float[in.readInt()];
	    for (n = 0; n < f.length; n++) f[n] = in.readFloat();
	    return f;
	case F64ARRAY:
	    double[] d = new double[in.readInt()];
	    for (n = 0; n < d.length; n++) d[n] = in.readDouble();
	    return d;
	case STRINGARRAY:
	    String[] t = new String[in.readInt()];
	    for (n = 0; n < t.length; n++) t[n] = readString(in);
	    return t;
	case MSGARRAY:
	    TibrvMsg[] m = new TibrvMsg[in.readInt()];
	    for (n = 0; n < m.length; n++) m[n] = new TibrvMsg(readBytes(in));
	    return m;
	default:
	    throw new TibrvException(TibrvStatus.INVALID_TYPE);
	}
    }

    /**
     * A copy of this message, made through its bytes.
     */
    TibrvMsg		copy() throws TibrvException
    {
	// Going through the bytes gives a deep copy, with nested messages and arrays as new objects.
	// The copy's event is null, since event is not written.
	return new TibrvMsg(getAsBytes());
    }

    static String	format(Object v)
    {
	// For example, "ab" prints with quotes as "ab", and a 3-byte array prints as [3 bytes] with no
	// content. Object arrays, including String[] and TibrvMsg[], and primitive arrays use
	// Arrays.toString.
	if (v instanceof String)
	    return "\"" + v + "\"";
	if (v instanceof byte[])
	    return "[" + ((byte[]) v).length + " bytes]";
	if (v instanceof Object[])
	    return java.util.Arrays.toString((Object[]) v);
	if (v instanceof short[])
	    return java.util.Arrays.toString((short[]) v);
	if (v instanceof int[])
	    return java.util.Arrays.toString((int[]) v);
	if (v instanceof long[])
	    return java.util.Arrays.toString((long[]) v);
	if (v instanceof float[])
	    return java.util.Arrays.toString((float[]) v);
	if (v instanceof double[])
	    return java.util.Arrays.toString((double[]) v);
	return String.valueOf(v);
    }

    public String	toString()
    {
	// Fields appear in list order, separated by single spaces inside braces, each via its own
	// toString; an empty message gives {}.
	StringBuffer b = new StringBuffer("{");
	for (int i = 0; i < fields.size(); i++)
	{
	    if (i > 0)
		b.append(' ');
	    b.append(fields.get(i));
	}
	return b.append('}').toString();
    }
}
