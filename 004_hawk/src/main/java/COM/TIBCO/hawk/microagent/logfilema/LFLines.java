/*
 * Turns raw bytes read from a log stream into complete text lines, and keeps any unterminated tail
 * for the next call. Each getLines call passes the held tail to the stream, splits what comes back
 * and keeps the new tail.
 */
package COM.TIBCO.hawk.microagent.logfilema;

import java.util.Vector;

public class LFLines {

  public static String     CNAME               = LFLines.class.getName();
  public static boolean    DEBUG				     = false;
  private String   				 _fileName;
  private LFStream 				 _lfstream;
  private byte[] 					 _partialLine        = null;

  public LFLines(String name, LFStream lfs) {
    _fileName = name;
    _lfstream = lfs;
  }

  public Vector getLines() {

    byte[] bytes = _lfstream.getBytes(_partialLine);
    if (bytes != null) {
      Vector rtnVec = new Vector(250);
      int lineMark = 0;
      int idx = 0;
      for (idx = 0; idx < bytes.length; idx++) {
        if (bytes[idx] == (byte) 13 || bytes[idx] == (byte) 10) {
          // found a line break
          String oneLine = new String(bytes, lineMark, idx - lineMark);
          rtnVec.addElement(oneLine);
          // A CR followed by LF counts as one break, so "a\r\nb" gives the line "a" and keeps "b"
          // as the tail, while two LFs in a row give an empty line.
          if ((bytes[idx] == (byte) 13) && (idx < bytes.length - 1)
          && (bytes[idx + 1] == (byte) 10)) {
            idx++;
          }

          lineMark = idx + 1;
        }
      }
      // check if there was a partial line
      if (lineMark != idx) {
        // copy the partial line into _partialLine
        _partialLine = new byte[idx - lineMark];
        System.arraycopy(bytes, lineMark, _partialLine, 0, idx - lineMark);
      } else {
        _partialLine = null;
      }
      return rtnVec;
    }
    // A null read leaves the held tail unchanged.
    return null;

  }

}
