/*
 * Implements the Perl5PatternMatch operator by handing the string and pattern operands to a
 * Perl5Util from the ORO text library. That Perl5Util is shared by all instances through a static
 * field.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;

import com.oroinc.text.perl.MalformedPerl5PatternException;
import com.oroinc.text.perl.Perl5Util;

public class Perl5PatternMatch extends RBOperator implements java.io.Serializable{

  private static Perl5Util perl = new Perl5Util();

  /**
   * Evaluate
   */
  public Object evaluate() throws OperatorException {
    try{
      // operands[1] holds the pattern and operands[0] the subject string, following the
      // descriptor's operand order. Any exception, including a cast failure, is rewrapped as an
      // OperatorException that carries only the message.
      return new Boolean(match((String)operands[1],(String)operands[0]));
    }
    catch(Exception mppe){
      throw new OperatorException(mppe.getMessage());
    }
  }
  
  public static boolean match(String pattern, String string2) throws Exception {
    try{
      // The library's boolean is boxed here and unboxed on return. A malformed pattern becomes an
      // OperatorException.
      return new Boolean(perl.match(pattern,string2));
    }
    catch(MalformedPerl5PatternException mppe){
      throw new OperatorException(mppe.getMessage());
    }
  }

  
  public OperatorDescriptor getDescriptor(){
    return new OperatorDescriptor(
      "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch",
      "Perl5PatternMatch",
      Boolean.class.getName(),
      "Returns true if the first string operand matches the perl5 pattern specified by the second string operand.",
      new OperandDescriptor[] {
        new OperandDescriptor("String", String.class.getName(),"String"),
        new OperandDescriptor("Pattern", String.class.getName(),"Perl5 pattern [m]/pattern/[i][m][s][x]")
      },
      null);
  }

}
