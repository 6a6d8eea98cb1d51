package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.agent.logfilema.HawkRandomAccessFile;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;

/**
 * This class is responsible for all IO involved in reading data in a
 * LFMonitor entry.
 *
 */
public class LFStream {

    public static String CNAME = 
        COM.TIBCO.hawk.microagent.logfilema.LFStream.class.getName();

    public static boolean DEBUG = false;

    private int _blockSize;
    private String _fileName;
    private HawkRandomAccessFile _raf;
    private LFMonitor _lfMonitor;
    private Object as400Formatter = null; 


    /**
     * Create a new LFStream.
     *
     * @param lfm The LFMonitor this stream is associated with.
     * @param fname The name of the file.
     * @param bs The size (in bytes) of the blocks in which the
     * LFStream should read data from the file.
     */
    public LFStream(LFMonitor lfm, String fname, 
                    int bs, boolean seekFlag)
        throws LFMicroAgentException {
        _fileName = fname;
        _lfMonitor = lfm;
        _blockSize = bs;
        try {
            _raf = new HawkRandomAccessFile(_fileName, "r");
            // true returns the whole existing content; false returns only bytes appended after
            // opening.
            if(seekFlag){ // read from beginning of file
                _raf.seek(0);
            }
            else {  // read from end of file
                _raf.seek(_raf.length());
            }
        }
	catch (Exception e) {
	    if (DEBUG) {
		Log.debug(CNAME, MsgId.MSG_ID_51, "Unable open file - " + _fileName);
	    }
	    throw new LFMicroAgentException("Unable to open file - " + _fileName +
					    " - Exception: " + e.toString());
	}

	as400Formatter = null;
	// no special formatting is applied on OS/400
	if (System.getProperty("os.name").equals("OS/400")) {}
    }

    /**
     * get the leftover byte[] and append bytes found
     * after leftover
     */
    public byte[]
    getBytes(byte[] leftover) {
        long newLen;
        long currPos;
        long currLen;
	
	HawkRandomAccessFile Temp;
	
        try {
            while (true) {
                currPos = _raf.getFilePointer();
                currLen = _raf.length();
                
                if (currLen > currPos) {      // file has new data to be read

                    int offset = (leftover == null ? 0 : leftover.length);
                    long newBytes = currLen - currPos;
                    // At most _blockSize bytes per call. Example: 10000 new bytes with a block
                    // size of 4096 gives 4096 now and the rest on later calls.
                    newBytes = (newBytes <= _blockSize ?
                                newBytes : _blockSize);
                    // The cast cannot overflow because newBytes is at most _blockSize, an int.
                    byte[] bytes = new byte[(int) newBytes];

                    // read the bytes into the "to be returned buffer"
                    _raf.readFully(bytes);
                    
                    // The result is leftover followed by the new bytes. Example: 5 leftover bytes
                    // and 100 read bytes give 105 bytes.
                    if(offset != 0) {
                        // append leftover and read bytes into resultBytes
                        byte[] resultBytes = new byte[offset +(int)newBytes];
                            System.arraycopy(leftover, 0, resultBytes, 0, offset); //leftover
                            System.arraycopy(bytes, 0, resultBytes, offset, (int)newBytes);
                            bytes = null;
                            bytes = resultBytes; // return this
                    }

                    return bytes;
                }
                
                else if (currLen < currPos) {
                    // The file is now shorter than the read position, so it is taken as truncated
                    // and read again from offset 0 through the same handle.
                    Log.warning(CNAME, MsgId.MSG_ID_02,
                              _fileName + " has been truncated.");
                    _raf.seek(0);
                }
                
                else {
		    
                    // attempt to open a NEW file with the _fileName
                    // if successful see if the fd returned is different
                    HawkRandomAccessFile newRaf = new HawkRandomAccessFile(_fileName, "r");
		    newLen = newRaf.length();

                    // The file under this name is shorter than the one held open, so it is taken
                    // as a new file after a roll over. The loop then reads from the new handle.
                    if(newLen < currLen) {
			// pick up on the fly roll over
			Temp = null;
			Temp = _raf;
			_raf = null;
			Temp.close();
                        _raf = newRaf;
			Log.info(CNAME, MsgId.MSG_ID_03, 
				 "Roll over detected for - " + _fileName);
                        continue;
                    }
                    
		    if (DEBUG) {
			Log.debug(CNAME, MsgId.MSG_ID_65, 
				  "getBytes() - newRaf:" + newRaf.hashCode() +
				  " newLen:" + newLen + "     cLen:" +
				  currLen);
		    }

                    // The open handle's length is read again in case it grew meanwhile. Equal
                    // lengths are taken as the same file.
                    if (newLen > currLen) {
                        // compare the new file with the current length
                        // of the file that is already open
                        currLen = _raf.length();
                        if(newLen == currLen) {
			    
			    if (DEBUG) {
				Log.debug(CNAME, MsgId.MSG_ID_66, 
					  "getBytes() newRaf:" + newRaf.hashCode() +
					  " newLen:" + newLen + "     currLen:" +
					  currLen);
			    }
			    
                            // same file
                            // so no need for this file, since we already have a file open
                            newRaf.close();
			    continue;
                        } else {
                            // close the old file, and set the _raf to the new file
			    Temp = null;
			    Temp = _raf;
			    _raf = null;
			    Temp.close();
			    _raf = newRaf;
			    Log.info(CNAME, MsgId.MSG_ID_03, 
				     "Roll over detected for - " + _fileName);
                            continue;
                        }
			
                    } else {
			// Same length on both handles: nothing new, so null is returned.
			if (DEBUG) {
			    Log.debug(CNAME, MsgId.MSG_ID_68, 
				      "getBytes() - no change detected ...");
			}
			newRaf.close();
			break; // nothing to do here
		    }
                }    
            }
        }
        catch (IOException ioe) {
            // The file is closed and the monitor marks itself for reopening; null is returned.
            Log.error(CNAME, MsgId.MSG_ID_04, ioe.toString());
            closeFile(); 
            _lfMonitor.onError(new LFMicroAgentException(ioe.getMessage()));
        }

	// null means no new data or an I/O error.
	return null;
    }
    
    /**
     * Close this LFStream. No more data can be read out of this
     * stream after the file has been closed.
     *
     */
    public void
    closeFile() {
        try {
            if (_raf != null) {
                _raf.close();
                _raf = null;
            }
        }
        catch (Exception e) {
            // Cleared even when close fails, so the handle is never used again.
            _raf = null;
            Log.error(CNAME, MsgId.MSG_ID_05, e.toString());
        }
    }

}
