package COM.TIBCO.hawk.agent.msghma;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * Reads the fields named in a message microagent configuration out of a received message.
 * A name segment "name{n}" is the n-th field of that name (from 1), "name[i]" is element i (from
 * 0) of the array held in the first field of that name, and a plain name is the first field.
 */
public class MsgHmaUtil {

    /**
     * Returns the nested message that the base of a field name (for example "a.b{2}") names
     * within root, or null when a segment is missing or holds no message. Resolved bases are kept
     * in msgHolder by their name.
     */
    public static TibrvMsg resolveBase(String base, TibrvMsg root, Hashtable msgHolder) throws Exception {
        // A cached base is returned without looking at root, so one msgHolder must only ever serve
        // one root message.
        TibrvMsg m = (TibrvMsg)msgHolder.get(base);
        if (m != null) {
            return m;
        }

        MsgHmaFieldInfo[] segs = MsgHmaFieldInfo.getFieldInfo(base).getSegments();
        if (segs == null) {
            return null;
        }

        m = root;
        for (int i = 0; i < segs.length; i++) {
            Object val = resolveValue(segs[i], m);
            // A segment that holds anything but a message, such as a string or an array element,
            // ends the walk. Nothing is cached on failure.
            if (!(val instanceof TibrvMsg)) {
                return null;
            }
            m = (TibrvMsg)val;
        }
        msgHolder.put(base, m);
        return m;
    }

    /**
     * Returns the value of the field f names (its base already resolved to m), or null when the
     * message or the field is missing.
     */
    public static Object resolveValue(MsgHmaFieldInfo f, TibrvMsg m) throws Exception {
        if (m == null) {
            return null;
        }

        // For "name{n}" the index is the instance number, starting at 1. Otherwise the first
        // instance is taken, and an array index is never used for the lookup.
        TibrvMsgField field = m.getFieldInstance(f.name, f.isRepeating ? f.index : 1);
        if (field == null) {
            return null;
        }

        if (f.isArray) {
            Object data = field.data;
            // A non-array field or an index out of range gives null instead of throwing. For
            // example, "values[3]" of a three-element array gives null.
            if (data == null || !data.getClass().isArray() || f.index < 0 || f.index >= Array.getLength(data)) {
                return null;
            }
            return Array.get(data, f.index);
        }
        return field.data;
    }
}
