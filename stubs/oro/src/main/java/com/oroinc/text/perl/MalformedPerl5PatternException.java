/* Stand-in for the com.oroinc Perl5 regular expression library: only the members this project calls.
   Thrown when a Perl5 pattern does not parse. */
package com.oroinc.text.perl;

public class MalformedPerl5PatternException extends RuntimeException {

  public MalformedPerl5PatternException() {
    super();
  }

  public MalformedPerl5PatternException(String message) {
    super(message);
  }
}
