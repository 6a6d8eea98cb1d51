package COM.TIBCO.hawk.microagent.logfilema;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents the pattern file used by the logfile
 * MicroAgent. Currently, this class only reads the patterns
 * and severity out of the file. It does not do the pattern
 * matching.
 *
 */
public class PatternFileParser {

    public static String CNAME =
        COM.TIBCO.hawk.microagent.logfilema.PatternFileParser.class.getName();

    public static boolean DEBUG = false;

    private String _patternFile;
    private Vector _patterns = new java.util.Vector(10);

    /**
     * Create a new PatternFileParser object and read the patterns
     * from the named pattern file.
     */
    public PatternFileParser(String name)
        throws LFMicroAgentException
    {
        _patternFile = name;
        try {
            File f = new File(_patternFile);
            parsePatternFile(f);
        }
        catch (Exception e) {
            throw new LFMicroAgentException("Can't access patternfile:" 
                                            + _patternFile + ", " + e);
        }
        // An empty pattern list is rejected like an unreadable file.
        if ((_patterns != null) && (_patterns.size() != 0)) {
            return;
        }

        throw new LFMicroAgentException("Unable to retrieve patterns" +
                        " from pattern file");
    }

    private void
    parsePatternFile(File f) {
        try {        
            // The buffer is sized from the file length, read in one call.
            int len = (int) f.length();
            char raw[] = new char[len];
            FileReader fr = new FileReader(f);
            fr.read(raw, 0, raw.length);
            fr.close();
            fr = null;

            // Both \n and \r are delimiters, so CRLF endings and blank lines give no empty tokens.
            StringTokenizer tokenizer = new StringTokenizer(new String(raw), "\n\r");

            while(tokenizer.hasMoreTokens()) {
                String line = tokenizer.nextToken().trim();
                // skip empty lines and lines beginning with a #
                if(line.length() == 0) { continue; }
                if(line.charAt(0) == '#') { continue; }
                
                StringTokenizer pt = new StringTokenizer(line);
                // A line needs a severity and at least one more token; single-token lines are
                // skipped.
                if (pt.countTokens() > 1) {
                    String s = pt.nextToken().trim();
                    // The pattern is the rest of the line, with inner spaces kept. Example: "3
                    // error  at  x" gives severity 3 and pattern "error  at  x".
                    String p = line.substring(s.length());                
                    try {
                        // A bad severity or an invalid pattern drops only this line, without any
                        // report.
                        int sev = Integer.valueOf(s).intValue();
                        LFPattern lfp = new LFPattern(sev, p.trim());
                        _patterns.addElement(lfp);
                    }
                    catch (NumberFormatException nfe) {
                    }
                    catch (LFMicroAgentException e) {
                    }
                    catch (Exception e) {
                    }
                }
            }
            tokenizer = null;
            raw = null;
        }
        catch (FileNotFoundException fnfe) {
        }
        catch (IOException ioe) {
        }
    }

    /**
     * Returns the pattern vector.
     *
     */
    public Vector
    getPatterns() {
        return _patterns;
    }

}
