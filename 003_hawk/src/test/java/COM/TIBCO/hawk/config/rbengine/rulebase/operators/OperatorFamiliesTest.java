/*
 * Evaluates operators from each family, checks that wrong operand counts, operand types and
 * patterns are refused, and runs two demonstration main methods with their output captured. An
 * Operator is built from the operator class's full name and an operand array, and operands that
 * are themselves Operators are evaluated as part of the parent. The test sets a RuleDataContext
 * only on the outer Add operator, and the nested rule-data operators still read from it.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.operators;

import static org.junit.Assert.*;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException;
import COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorDO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

public class OperatorFamiliesTest {

    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /**
     * Builds and evaluates in one step; operand checks already run in the constructor, which is
     * why the rejection test expects IllegalArgumentException from new Operator alone.
     */
    static Object eval(String name, Object[] operands) throws OperatorException {
        return new Operator(OPS + name, operands).evaluate();
    }

    static Object[] ops(Object a, Object b) {
        return new Object[] {a, b};
    }

    @Test
    public void eachOperatorFamilyEvaluates() throws Exception {
        // arithmetic, widened to the widest operand
        assertEquals(new Integer(7), eval("Add", ops(new Integer(2), new Integer(5))));
        assertEquals(new Double(2.5), eval("Sub", ops(new Double(4.5), new Integer(2))));
        // Integer 3, BigInteger 4 and Long 5 sum to 12, and the result is a BigInteger, the widest
        // of the three types.
        assertEquals(new BigInteger("12"), eval("Sum", new Object[] {new Integer(3), new BigInteger("4"), new Long(5)}));
        // comparison
        assertEquals(Boolean.TRUE, eval("GreaterThan", ops(new Long(10), new Integer(3))));
        assertEquals(Boolean.TRUE, eval("InRange", new Object[] {new Integer(5), new Integer(1), new Integer(9)}));
        // strings
        assertEquals(Boolean.TRUE, eval("StartsWith", ops("error: disk", "error")));
        assertEquals(Boolean.FALSE, eval("StartsWith", ops("disk error", "error")));
        // The pattern is written between slashes with a trailing i flag, so the match ignores
        // case.
        assertEquals(Boolean.TRUE, eval("Perl5PatternMatch", ops("Disk FULL", "/disk full/i")));
        // logical, nested
        assertEquals(Boolean.TRUE, eval("And", ops(
            new Operator(OPS + "Contains", ops("abc", "b")),
            new Operator(OPS + "Not", new Object[] {Boolean.FALSE}))));
        assertEquals(Boolean.TRUE, eval("OneOf", new Object[] {"b", "a", "b"}));
        // rule data context
        RuleDataContext rdc = new RuleDataContext() {
            int calls;
            public Object getRuleData(String name) {
                return new Integer(10 * ++calls);
            }
            public int getPostedCondition(String name) {
                return "disk".equals(name) ? 2 : 0;
            }
        };
        Operator delta = new Operator(OPS + "DeltaRuleData", new Object[] {"Used"});
        Operator posted = new Operator(OPS + "PostedCondition", new Object[] {"disk"});
        Operator both = new Operator(OPS + "Add", ops(delta, posted));
        // DeltaRuleData keeps the previous reading between evaluate calls on this object, so the
        // two evaluations below must use the same operator.
        both.setRuleDataContext(rdc);
        assertEquals(new Integer(2), both.evaluate());      // first delta is 0
        assertEquals(new Integer(12), both.evaluate());     // 20 - 10, plus 2
    }

    @Test
    public void wrongOperandsAndBadPatternsAreRejected() throws Exception {
        try {
            new Operator(OPS + "And", new Object[] {Boolean.TRUE});
            fail("And needs two operands");
        } catch (IllegalArgumentException e) {
        }
        try {
            new Operator(OPS + "StartsWith", ops("a", new Integer(1)));
            fail("StartsWith needs strings");
        } catch (IllegalArgumentException e) {
        }
        try {
            // The unclosed group passes construction and fails only at evaluation, with
            // OperatorException rather than IllegalArgumentException.
            eval("Perl5PatternMatch", ops("x", "/(unclosed/"));
            fail("malformed pattern");
        } catch (OperatorException e) {
        }
        try {
            // No RuleDataContext was set, so RuleData fails when evaluated.
            new Operator(OPS + "RuleData", new Object[] {"CPU"}).evaluate();
            fail("no rule data context");
        } catch (OperatorException e) {
        }
        // The count ties the test to the set of registered operators: adding or removing one
        // changes 31.
        assertEquals(31, Operator.getOperatorDescriptors().length);
    }

    @Test
    public void mainsRun() throws Exception {
        // System.out is swapped for a buffer and restored in finally, so the output of both main
        // methods can be checked and later tests print normally again.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            RBOperatorUtil.main(new String[0]);
            OperatorDO.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        assertTrue(printed, printed.startsWith("2" + System.lineSeparator() + "1"));
        assertTrue(printed, printed.contains("Unarchived: Add(2 5)"));
        assertTrue(printed, printed.contains("opFromString == op"));
    }
}
