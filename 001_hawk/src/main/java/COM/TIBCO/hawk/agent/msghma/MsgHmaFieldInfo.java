package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.util.pmloader.MethodParameterDescriptor;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvXml;

/**
 * Represent a RV Message field information.
 * A field name may include segments, array index, repeated field index, etc.
 * This class can be used to intepret the field name.
 *
 * Such a field name can be: <base>.fieldname<unsigned int index>
 * <base> may contain: <base>.<fieldname>[index] <br>
 */
public class MsgHmaFieldInfo {

  /**
   * Flag for array. If true, it is an array field.
   */
  boolean isArray = false;

  /**
   * Flag for repeated fields. If true, it is repeated field.
   */
  boolean isRepeating = false;

  /**
   * Array/repeated field index
   */
  int index = -1;

  /**
   * Field name
   */
  String name = null;

  /**
   * Message base, does not include name. May be null if it is for a top level message.
   */
  String base = null;

  /**
   * Array size. It is for the parent field of an array.  0 means not known.
   */
  private int arraySize = 0;

  /* A field name may include multiple segments (ie: A.B.C), this keeps the number of segments.
   * It is -1 until it has been computed.
   */
  private int seg_num = -1;
  private MsgHmaFieldInfo[] segments = null;

  private MethodParameterDescriptor m_pdesc;    // MethodParameterDescriptor for this field

  /**
   * Parses a name such as "a.b.c[2]" into base "a.b", name "c", index 2 and isArray. Only the last
   * segment's suffix is read here. Any suffix on a base segment is parsed later, when getSegments
   * builds that segment's own instance.
   */
  public MsgHmaFieldInfo(String fieldName) throws Exception {
    name = fieldName;
    if (name == null || name.length() <= 0) {
      throw new Exception ("Field name can not be null.");
    }

    // Splits at the last dot, so every earlier dot stays in base. This also rejects a leading dot,
    // which gives an empty base, and a trailing dot, which gives an empty name.
    int idx = fieldName.lastIndexOf('.');
    if (idx >= 0) {	// there is base
      name = fieldName.substring(idx + 1);
      base = fieldName.substring(0, idx);
    }

    if (name == null || name.length() <= 0 || (base != null && base.length() <= 0)) {
      throw new Exception ("Invalid field name '" + fieldName + "'.");
    }

    String num = null;
    int last_char_idx = name.length() - 1;

    /* Check if ending with {xx}
     */
    int right_idx = name.lastIndexOf('}');
    int left_idx = -1;
    // The "> 0" test requires at least one character before the brace, so "{3}" on its own is not
    // taken as a repeat index. A name that ends in "}" but fails this test falls through to the
    // "[...]" check and is then kept as a plain name.
    if (right_idx >= 0 && right_idx == last_char_idx && (left_idx = name.lastIndexOf('{')) > 0) {
      try {
        num = name.substring(left_idx + 1, right_idx);
        // A non-numeric or empty index turns the parse failure into the same "Invalid field name"
        // error. The sign is not checked here; the loader rejects out-of-range indexes.
        index = Integer.parseInt(num);
        isRepeating = true;
        name = name.substring(0, left_idx);
        // A repeat suffix is checked first and returns at once, so a name is never both repeating
        // and an array.
        return;
      } catch (Exception e) {
        throw new Exception("Invalid field name '" + fieldName + "'.");
      }
    }
    /* Check if ending with [xx]
     */
    right_idx = name.lastIndexOf(']');
    left_idx = -1;
    if (right_idx >= 0 && right_idx == last_char_idx && (left_idx = name.lastIndexOf('[')) > 0) {
      try {
        num = name.substring(left_idx + 1, right_idx);
        index = Integer.parseInt(num);
        isArray = true;
        name = name.substring(0, left_idx);
        return;
      } catch (Exception e) {
        throw new Exception("Invalid field name '" + fieldName + "'.");
      }
    }
  }

  /**
   * Create a <code>MsgHmaFieldInfo</code> object for a field.
   * @param fieldName Field name. This is input and can not be null.
   *                  Its format is: <i><field name>[<index>]</i>
   */
  public static MsgHmaFieldInfo getFieldInfo(String fieldName) throws Exception {
    return new MsgHmaFieldInfo(fieldName);
  }

  /**
   * Get array size.
   */
  public int getArraySize() {
    return arraySize;
  }

  /**
   * Set array size. Set 0 means size not known.
   */
  public void setArraySize(int size) {
    arraySize = size;
  }

  /**
   * Examine the segment number in this field name.
   * @return Segment number, -1 means an error.
   *         Segment number is 1 if there is no other segments.
   */
  public int getSegNum() {
    // Only results of 0 or more are cached. A -1 result is worked out again on every call.
    if (seg_num >= 0) return seg_num;

    if (base == null) {
      seg_num = 1;
    } else {
      int n = 1;
      int from = 0;
      int lastChar = base.length() - 1;
      int idx;
      // An empty segment returns -1. This covers a dot at the start of base (idx == from), two
      // dots in a row, and a dot at the end of base. For example, base "a.b" counts 2 segments, so
      // seg_num is 3 once the name itself is added.
      while ((idx = base.indexOf('.', from)) >= 0) {
        if (idx == from || idx == lastChar)
          return -1;
        from = idx + 1;
        n++;
      }
      seg_num = n + 1;
    }
    return seg_num;
  }

  /**
   * Get segments in this field name.  The last segment is this MsgHmaFieldInfo itself.
   */
  public MsgHmaFieldInfo[] getSegments() throws Exception {
    if (segments != null) {
      return segments;
    }

    // getSegNum also validates base, so a malformed base makes this method return null instead of
    // an array.
    seg_num = getSegNum();
    if (seg_num <= 0) {
      return null;
    }

    MsgHmaFieldInfo[] result = new MsgHmaFieldInfo[seg_num];

    if (base == null) {
      result[0] = this;
    } else {
      int n = 0;
      int idx;
      int from = 0;

      while ((idx = base.indexOf('.', from)) >= 0) {
        // Each base segment is parsed as a full field name, so a base segment such as "x{2}" keeps
        // its own repeat index.
        result[n++] = getFieldInfo(base.substring(from, idx));
        from = idx + 1;
      }
      result[n] = getFieldInfo(base.substring(from));
      result[n + 1] = this;
    }

    // The result is cached, and later calls return this same array.
    segments = result;
    return result;
  }

  /**
   * Get the number of common segments on the left with the passed in <code>MsgHmaFieldInfo</code>.
   * @return  The number of common segments, 0 if the passed in object is null.
   */
  public int getCommonSegNum(MsgHmaFieldInfo other) throws Exception {
    if (other == null) {
      return 0;
    }

    MsgHmaFieldInfo[] segs = getSegments();
    MsgHmaFieldInfo[] otherSegs = other.getSegments();
    MsgHmaFieldInfo segA, segB;

    int i;
    // Only the shorter path is compared, so the result never exceeds the smaller segment count.
    int n = (segs.length < otherSegs.length) ? segs.length : otherSegs.length;

    for (i = 0; i < n; i++) {
      segA = segs[i];
      segB = otherSegs[i];
      if (!segA.name.equals(segB.name)) {
        return i;
      }
      // Indexes are compared only for repeating segments. Array subscripts on matching names count
      // as common, and so do plain segments, whose index is -1.
      if (segA.isRepeating && segA.index != segB.index) {
        return i;
      }
    }
    return i;
  }

  /**
   * Expand an array (1 dimension) to a particular size.
   */
  public static Object[] expandArray(Object array[], int newSize) {
    int oldSize = array.length;

    // Never shrinks. A smaller newSize returns the input array unchanged.
    if (newSize > oldSize) {
      Object[] grown = new Object[newSize];
      for (int i = 0; i < oldSize; i++) {
        grown[i] = array[i];
      }
      return grown;
    } else {
      return array;
    }
  }

  /**
   * Add a field to a message
   */
  public static void addDatum(int n, Object[] holder, MsgHmaFieldInfo fs[], short leafRvType) throws Exception {
    if (n <= 0) {
      throw new Exception ("The index number for addDatum is invalid: " + n);
    }
    int i = n - 1;
    TibrvMsg m = null;
    // A missing parent message is created on demand and stored, so later fields at the same level
    // go into the same message.
    if (holder[i] == null) {
      m = new TibrvMsg();
      holder[i] = m;
    } else {
      m = (TibrvMsg)holder[i];
    }
    // Only the last field gets the configured leaf type. An inner level adds holder[n], which is
    // the child message, with the type left to the add call.
    if (n == fs.length) {    // Leaf
      Object val = holder[n];
      short rvType = leafRvType;
      if (leafRvType == TibrvMsg.XML) {
        // A non-empty string is sent as an XML field built from the string's bytes in the platform
        // default charset. Any other value, including an empty string, is sent as a STRING
        // instead.
        if ((val instanceof String) && ((String)val).length() > 0)
          val = new TibrvXml(((String)val).getBytes());
        else
          rvType = TibrvMsg.STRING;
      }
      m.add(fs[i].name, val, rvType);
    } else {
      m.add(fs[i].name, holder[n]);
    }
    // The slot is cleared after the add, so the next datum at this level starts a fresh child
    // message.
    holder[n] = null;
  }

  void setMethodParameterDescriptor(MethodParameterDescriptor pdesc) {
    m_pdesc = pdesc;
  }

  MethodParameterDescriptor getMethodParameterDescriptor() {
    return m_pdesc;
  }
}
