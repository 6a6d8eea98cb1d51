/*
 * Holds one severity with a Perl 5 regular expression. It checks the expression once when built,
 * by a trial match, then tests log lines against it, counting any failure while matching as no
 * match.
 */
package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch;

public class LFPattern {
    public static String CNAME =
        COM.TIBCO.hawk.microagent.logfilema.LFPattern.class.getName();
    
    private int _severity = 0;
    private String _perl5Pattern;

    static Perl5PatternMatch perl5PatternMatch = new Perl5PatternMatch();

    /**
     * Create a new LFPattern object.
     *
     */
    LFPattern(int sev, String pattern)
        throws LFMicroAgentException
    {
        try {
            // A trial match on a fixed string makes a malformed expression fail here, so the
            // pattern-file parser can drop that entry.
            Perl5PatternMatch.match(pattern, "foo");
        }
        catch (Exception mppe) {
            throw new LFMicroAgentException(mppe.getMessage());
        } 
        _severity = sev;
        _perl5Pattern = pattern;
    }

    public boolean
    match(String newline) {
        try {
            return Perl5PatternMatch.match(_perl5Pattern, newline);
        }
        catch (Exception e) {
            return false;
        }
    }

    public int
    getSeverity() {
        return _severity;
    }

    public String
    getPattern() {
        return _perl5Pattern;
    }


}
