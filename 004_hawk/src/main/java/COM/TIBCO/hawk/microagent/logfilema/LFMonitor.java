package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a single monitored log file entry of the
 * logfile MicroAgent.
 *
 */
public class LFMonitor {

    public static String CNAME =                                    
        COM.TIBCO.hawk.microagent.logfilema.LFMonitor.class.getName();

    public static boolean DEBUG = false;

    private LFMicroAgent _lfma;
    
    /**
     * Passed back unchanged to every LFMicroAgent callback and to removeEntry, so the agent can
     * tell which entry is reporting.
     */
    private Object _closure;
    private String _fileName = null;
    /**
     * Holds the original back-quoted name once initialize moves it here. From then on _fileName
     * holds only the latest evaluated name.
     */
    private String _fileNameWithBackQuotes = null;
    private LFStream _lfStream;
    private LFLines _lfLines;

    private LFNameEvaluator _lfEvaluator = null;
    /**
     * -1 means never evaluated. Set to the current time on every evaluation attempt, whether it
     * succeeds or not.
     */
    private long _lastEvaluated = -1;
    private boolean _initialized = false;
    private boolean _unableToOpenFile = false;
    private boolean _unableToEvaluateLogFileName = false;
    private boolean _unableToOpenPatternFile = false;
    private String _patternFile = null;
    /**
     * Starts empty, so the first line reported carries an empty previousLine.
     */
    private String _lastLine = "";
    /**
     * Stays null when no pattern file is given. When a pattern file is set but this is null or
     * empty, lines are consumed without any onData call.
     */
    private java.util.Vector _lfPatterns = null;

    /**
     * Create a new LFMonitor object.
     *
     * @param lfma The LFMicroAgent this LFMonitor belongs to.
     * @param fname The name of the log file to be monitored.
     * @param patternFile The name of the file containing the
     * patterns and corresponding severity which may be present
     * in the log file.
     * @param mas The MethodArgSet representing this particular
     * LFMonitor's arguments.
     */
    public
    LFMonitor(LFMicroAgent lfma, 
              String fname, 
              String patternFile, Object mas) {

        _lfma = lfma;
        _closure = mas;
        _fileName = fname;
        _patternFile = patternFile;

    }

    /**
     * Returns the file name associated with this monitor (which
     * may be a variable like "`date`/agent.err).
     *
     * @return the unevaluated file name
     */
    public
    String
    getFileName(){
	return _fileName;
    }

    /**
     * Initialize this LFMonitor.
     * 
     */
    public void
    initialize() {
        
        // check for a missing log file name
        if ((_fileName == null) || _fileName.equals("")) {
            // With no name there is nothing to watch. The entry reports the error and removes
            // itself, and nothing else is set up.
            _lfma.onError(_closure, 
                          new LFMicroAgentException("Parameter logfile cannot be null"));
            _lfma.removeEntry(_closure);
            return;
        }
        
        if ((_patternFile != null) && 
            _patternFile.equals("onNewLineWithPatternFile_error")){
            _lfma.onError(_closure, 
                          new LFMicroAgentException("Parameter patternfile cannot be null"));
            _lfma.removeEntry(_closure);
            return;
        }
        
        // On a parse failure the flag stays set. getData then retries the parse, and reruns
        // initialize, on each call until the parse succeeds.
        if (_patternFile != null) {
            try {
                PatternFileParser pfp = new PatternFileParser(_patternFile);
                _lfPatterns = pfp.getPatterns();
            }
            catch (LFMicroAgentException e) {
                Log.error(CNAME, MsgId.MSG_ID_01, e.getMessage());
                _lfma.onError(_closure, e);
                _unableToOpenPatternFile = true;
                return;
            }
        }

        // Any back quote marks the name for command evaluation. _fileName is cleared so that the
        // first evaluateFileName sees no previous name and does not try to switch streams.
        if (_fileName.indexOf("`") != -1) {
            _fileNameWithBackQuotes = _fileName;
            _fileName = null;
            _lfEvaluator = new LFNameEvaluator(_fileNameWithBackQuotes);

            // Both flags are set. getData retries the evaluation once per eval rate, then opens
            // the file through its reopen path, which reads from the start.
            if (!evaluateFileName()) {
                _unableToEvaluateLogFileName = true;
                _unableToOpenFile = true;
                Log.warning(CNAME, MsgId.MSG_ID_02, 
                            "Unable to evaluate logfile name:" + 
                            _fileNameWithBackQuotes);
                _lfma.onError(_closure, 
                              new LFMicroAgentException("Unable to evaluate logfile name:" + 
                                                        _fileNameWithBackQuotes));
                return;
            }
        }

        initializeStream();
    }

    /**
     * Initializes the LFStream associated with this LFMonitor.
     *
     */
    public
    void
    initializeStream() {
        // check if everything opened ok
        try {
            // false starts at the current end of the file, so content already present is not
            // reported; only lines appended later are.
            _lfStream = new LFStream(this, _fileName,
                                     _lfma.getBlockSize(), 
                                     false);
            _lfLines = new LFLines(_fileName, _lfStream);
        }
        catch (Exception e) {
            Log.warning(CNAME, MsgId.MSG_ID_03, 
                            _fileName +
                            " does not yet exist. Will try reopening it later");
            
            _lfma.onError(_closure, 
                          new LFMicroAgentException("Can't access logfile:" +
                                                    _fileName + ", " + e));
            // getData retries on every call and reads a file opened later from its start.
            _unableToOpenFile = true;
        }
    }
    
    /**
     * Evaluate the fileName if it or any substitution filename is not yet
     * resolved.
     * 
     */
    public boolean
    evaluateFileName() {
        if (_lfEvaluator == null) {
            return false;
        }
        
        // Stamped before the command runs, so a slow or failing command still counts toward the
        // eval rate.
        _lastEvaluated = System.currentTimeMillis();
        String fname = _lfEvaluator.resolveFileName();
        if (fname != null) {
            if (DEBUG) {
                Log.info(CNAME, MsgId.MSG_ID_04, 
                                "log file name before evaluation is - " +
                                _fileNameWithBackQuotes);
                Log.info(CNAME, MsgId.MSG_ID_05, 
                                 "log file name after evaluation is - " + fname);
            }

            _unableToEvaluateLogFileName = false;
            // The name changed. Lines still unread in the old file are delivered first, then the
            // old file is closed and the new one is opened at its end. The nested getData does not
            // re-evaluate, because _lastEvaluated was just set, unless the eval rate is zero or
            // less.
            if ((_fileName != null) && !_fileName.equals(fname)) {
                // Without an open stream only the name is swapped. The reopen path in getData then
                // opens the new name.
                if (_lfStream != null) {  
                    // The stream may not have initialized yet.

                    // drain the current stream               
                    getData();
                    // close old stream
                    stopMonitoring();
                    _fileName = fname;
                    // get a new stream handle
                    initializeStream(); 
                }
            }
            _fileName = fname;
            return true;
        }
        return false;
    }
    
    /**
     * Tell this LFMonitor to process the newline(s) in the associated log file,
     * making calls to the users callbacks.
     *
     */
    public void
    getData() {
        // Runs on the first call only. _initialized is set even if initialize failed; each failure
        // is retried by its own flag below instead.
        if(!_initialized) {
            initialize();
            _initialized = true;
        }

        // try to reopen the _patternFile
        if (_patternFile != null && _unableToOpenPatternFile) {
            try {
                PatternFileParser pfp = new PatternFileParser(_patternFile);
                _lfPatterns = pfp.getPatterns();
                _unableToOpenPatternFile = false;
                initialize();
                if (_unableToOpenPatternFile) {
                    return;
                }
            }
            catch (Exception e) {
                _unableToOpenPatternFile = true;
                return;
            }
        }

        if (_lfEvaluator != null) {            
            long now = System.currentTimeMillis();
            // Units are milliseconds. Example: eval rate 60000 and last evaluation at t=1000 means
            // the next one runs at t>=61000.
            if (now >= _lastEvaluated + _lfma.getEvalRate()) {
                if (DEBUG) {
                    Log.info(CNAME, MsgId.MSG_ID_06, "Time to evaluate file again: " + 
                             _fileNameWithBackQuotes);
                }
                evaluateFileName();
            }
        }

        // The name is evaluated again above once per eval rate; until then nothing is monitored.
        if (_unableToEvaluateLogFileName) {
            return;
        }
 
        // try to reopen the streams
        if (_unableToOpenFile) {
            try {
                // true reads the reopened file from its beginning.
                _lfStream = new LFStream(this, _fileName, 
                                         _lfma.getBlockSize(), true);
                _lfLines = new LFLines(_fileName, _lfStream);
                _unableToOpenFile = false;           
                // Tells the agent that the error reported earlier no longer holds.
                _lfma.onErrorCleared(_closure);                
            }
            catch (Exception e) {
                _unableToOpenFile = true;
                return;
            }
        }

        if (_lfStream == null) {
            return;
        }
 
        java.util.Vector vec = _lfLines.getLines();
        if (vec != null) {     
            int size = vec.size();
            for (int i = 0; i < size; i++) {
                String oneLine = (String) vec.elementAt(i);
                if (DEBUG) {
                    Log.debug(CNAME, MsgId.MSG_ID_07, "newline - " + oneLine);
                }
                // A fresh table per line, since each one is handed to onData.
                Hashtable data = new java.util.Hashtable(1);

                if(_patternFile != null) {
                    if (_lfPatterns != null && _lfPatterns.size() > 0) {
                        int sz = _lfPatterns.size();
                        boolean matchFound = false;
                        // The first matching pattern wins, in pattern file order.
                        for(int j = 0; j < sz; j++) {
                            LFPattern p = (LFPattern) _lfPatterns.elementAt(j);
                            try {
                                if(p.match(oneLine)){
                                    // A negative severity suppresses the line: it counts as
                                    // matched but is not reported, and later patterns are not
                                    // tried.
                                    if (p.getSeverity() >= 0) {
                                        data.put("nextLine", oneLine);
                                        data.put("previousLine", _lastLine);
                                        data.put("pattern", p.getPattern());
                                        data.put("severity", new Integer(p.getSeverity()));
                                        _lfma.onData(_closure, data);
                                    }
                                    matchFound = true;
                                    break;  // exit the inner loop to the next line
                                }            
                            }
                            catch (Exception e) {
                                // A failing pattern is logged and the next pattern is tried.
                                Log.error(CNAME, MsgId.MSG_ID_08, e.toString());
                            }
                        }
                        
                        // Lines matching no pattern are still reported, with an empty pattern and
                        // severity 0.
                        if (!matchFound) {
                            data.put("nextLine", oneLine);
                            data.put("previousLine", _lastLine);
                            data.put("pattern", new String(""));
                            data.put("severity", new Integer(0));
                            _lfma.onData(_closure, data);
                        }
                    }
                }
                else {
                    data.put("nextLine", oneLine);
                    data.put("previousLine", _lastLine);
                    _lfma.onData(_closure, data);
                }
                // save this line for the Hashtable in the next call
                _lastLine = oneLine;
            }
            vec = null;
        }
    }    

    /**
     * Tell this LFMonitor to stop monitoring the associated log file.
     *
     */
    public void
    stopMonitoring() {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_09, 
                      "stopMonitoring of LFMonitor fileName - " + _fileName);
        }
        // The null stream makes getData return early until a stream is opened again.
        if (_lfStream != null) {
            _lfStream.closeFile();
            _lfStream = null;
            _lfLines = null;
        }
    }

    /**
     * Handle an error from this object.
     *
     */
    public void
    onError(LFMicroAgentException e) {
        _lfma.onError(_closure, e);
        // Called by LFStream on an I/O error. The flag makes the next getData reopen the file and
        // read it from the start.
        _unableToOpenFile = true;
        _lfStream = null;
        _lfLines = null;
    }
}
