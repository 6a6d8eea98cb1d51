package COM.TIBCO.hawk.util.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Serialization turns objects into byte arrays and back, optionally
 * compressing the bytes with GZIP.
 */
public class Serialization {

    /** The classes deserialize reads: the program's own and the java.lang, java.util and java.math types they hold. */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
        "COM.TIBCO.hawk.**;java.lang.*;java.util.*;java.math.*;!*");

    private Serialization() {
    }

    /**
     * Serializes an object into a byte array.
     * @param obj the object to serialize
     * @param compress true to compress the serialized bytes
     * @return the encoded object
     * @exception IOException if the object cannot be written
     */
    public static byte[] serialize(Object obj, boolean compress) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        OutputStream out = compress ? new GZIPOutputStream(buffer) : (OutputStream)buffer;
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(obj);
        oos.close();
        return buffer.toByteArray();
    }

    /**
     * Deserializes an object from a byte array written by serialize.
     * @param bytes the encoded object
     * @param compressed true if the bytes were compressed by serialize
     * @return the decoded object
     * @exception IOException if the bytes cannot be read or name a refused class
     * @exception ClassNotFoundException if the class of the object cannot be found
     */
    public static Object deserialize(byte[] bytes, boolean compressed)
        throws IOException, ClassNotFoundException {
        InputStream in = new ByteArrayInputStream(bytes);
        if (compressed)
            in = new GZIPInputStream(in);
        ObjectInputStream ois = new ObjectInputStream(in);
        ois.setObjectInputFilter(FILTER);
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
