/* Stand-in for the com.oroinc Perl5 regular expression library: only the members this project calls.
   Hands the work on to the served oro:oro package (org.apache.oro.text.perl.Perl5Util). */
package com.oroinc.text.perl;

public class Perl5Util {

  private final org.apache.oro.text.perl.Perl5Util perl = new org.apache.oro.text.perl.Perl5Util();

  /**
   * Matches the input against a pattern in Perl syntax with delimiters, e.g. "/abc/i".
   */
  public synchronized boolean match(String pattern, String input) throws MalformedPerl5PatternException {
    try {
      return perl.match(pattern, input);
    }
    catch (org.apache.oro.text.perl.MalformedPerl5PatternException e) {
      throw new MalformedPerl5PatternException(e.getMessage());
    }
  }
}
