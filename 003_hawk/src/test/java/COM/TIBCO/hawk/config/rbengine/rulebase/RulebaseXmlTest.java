/*
 * Exercises the rulebase model through its XML form and through conversion to and from the older
 * HawkRuleBase model. sampleRulebase builds one rule with one test whose operator compares CPU
 * rule data against 90, with a true-count policy, a clear timer and a perform-on-interval policy
 * attached. Each test writes that rulebase out, reads it back or converts it, then checks that the
 * XML text, checksums, policies and operator results survive. An operator that reads rule data
 * needs a RuleDataContext set before evaluate, which context supplies.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase;

import static org.junit.Assert.*;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorConversion;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTest;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTimer;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueCountThreshold;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RulebaseXmlTest {

    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /**
     * Builds a nested operator tree: GreaterThan compares the value that the inner RuleData
     * operator fetches under the name CPU with limit, so cpuAbove(90) yields TRUE for 95 and FALSE
     * for 5.
     */
    static Operator cpuAbove(int limit) {
        return new Operator(OPS + "GreaterThan", new Object[] {
            new Operator(OPS + "RuleData", new Object[] {"CPU"}), new Integer(limit)});
    }

    /**
     * Each call builds a new, equal rulebase, so tests can compare the checksum of a freshly built
     * copy with one that went through XML or conversion.
     */
    static Rulebase sampleRulebase() {
        ConsequenceAction alert = new ConsequenceAction("COM.TIBCO.hawk.microagent.RuleBaseEngine",
            new MethodInvocation("sendAlertMessage",
                new DataElement[] {new DataElement("message", new AlertHigh("CPU high"))}));
        // The policy arguments 3 and 300 here, and 2 and 60 below, are asserted again after every
        // round trip, so a change here must be matched in the expected values.
        alert.setPerformActionPolicy(new PerformCountOnInterval(3, 300));
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test =
            new COM.TIBCO.hawk.config.rbengine.rulebase.Test(new ConsequenceAction[] {alert}, cpuAbove(90));
        test.setName("cpuTest");
        test.setTrueConditionPolicy(new TrueCountThreshold(2));
        test.setClearConditionPolicy(new ClearTimer(60));
        Rule rule = new Rule(new DataSource("COM.TIBCO.hawk.hma.System",
            new MethodSubscription("getCpu", new DataElement[0], 30000)),
            new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] {test});
        rule.setName("cpuRule");
        return new Rulebase("cpuWatch", new Rule[] {rule});
    }

    /**
     * Only the name CPU has data; any other name gets null, and every posted condition reads 0.
     */
    static RuleDataContext context(final Object cpu) {
        return new RuleDataContext() {
            public Object getRuleData(String name) {
                return "CPU".equals(name) ? cpu : null;
            }
            public int getPostedCondition(String name) {
                return 0;
            }
        };
    }

    @Test
    public void rulebaseReadEvaluatedAndWrittenBackGivesSameXml() throws Exception {
        // Writing, reading and writing again must give the identical string, so the reader must
        // keep every element the writer emits; the checksum of a separately built rulebase must
        // match the one read back.
        String xml = new RulebaseXML(sampleRulebase()).getXMLString();
        Rulebase read = new Rulebase(new StringReader(xml));

        assertEquals(xml, new RulebaseXML(read).getXMLString());
        assertEquals(sampleRulebase().getChecksum(), read.getChecksum());

        COM.TIBCO.hawk.config.rbengine.rulebase.Test test = read.getRules()[0].getTests()[0];
        assertEquals(new TrueCountThreshold(2), test.getTrueConditionPolicy());
        assertEquals(new ClearTimer(60), test.getClearConditionPolicy());
        assertEquals(new PerformCountOnInterval(3, 300),
            test.getConsequenceActions()[0].getPerformActionPolicy());
        assertEquals(new AlertHigh("CPU high"),
            test.getConsequenceActions()[0].getMethodInvocation().getArguments()[0].getValue());

        // The operator read back can still be evaluated: with CPU at 95 it compares 95 > 90 and
        // yields TRUE, and with 5 it yields FALSE.
        Operator op = test.getTestExpressionOperator();
        op.setRuleDataContext(context(new Integer(95)));
        assertEquals(Boolean.TRUE, op.evaluate());
        op.setRuleDataContext(context(new Integer(5)));
        assertEquals(Boolean.FALSE, op.evaluate());
    }

    @Test
    public void clearTestPolicyRoundTripsAndCloneKeepsItsOwnOperators() throws Exception {
        Rulebase rb = sampleRulebase();
        Rule rule = rb.getRules()[0];
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test = rule.getTests()[0];
        // Swaps the timer clear policy for an operator-based ClearTest (CPU below 50), so the
        // round trip covers a clear policy that carries its own operator tree.
        test.setClearConditionPolicy(new ClearTest(new Operator(OPS + "LessThan", new Object[] {
            new Operator(OPS + "RuleData", new Object[] {"CPU"}), new Integer(50)})));
        // The changed test is set back on the rule, and the rule on the rulebase, before the XML
        // is written from rb.
        rule.setTests(new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] {test});
        rb.setRules(new Rule[] {rule});

        Rulebase read = new Rulebase(new StringReader(new RulebaseXML(rb).getXMLString()));
        assertEquals(rb.getRules()[0], read.getRules()[0]);
        COM.TIBCO.hawk.config.rbengine.rulebase.Test copy =
            (COM.TIBCO.hawk.config.rbengine.rulebase.Test) test.clone();
        assertEquals(test, copy);
        assertNotSame(test.getTestExpressionOperator(), copy.getTestExpressionOperator());
    }

    @Test
    public void legacyRulebaseConvertsToNewModelAndBack() throws Exception {
        Rulebase rb = sampleRulebase();
        // Conversion maps TrueCountThreshold(2) to a true-count threshold of 2, and ClearTimer(60)
        // to clear-on-timer 60 with clear-on-first-false off.
        HawkRuleBase legacy = RulebaseConversion.toHawkRuleBase(rb);
        assertEquals("cpuWatch", legacy.getName());
        COM.TIBCO.hawk.console.rulebase.HawkTest hawkTest = (COM.TIBCO.hawk.console.rulebase.HawkTest)
            ((COM.TIBCO.hawk.console.rulebase.HawkRule) legacy.getRules().elementAt(0)).getTests().elementAt(0);
        assertEquals(2, hawkTest.getTrueCountThreshold());
        assertEquals(60, hawkTest.getClearOnTimer());
        assertFalse(hawkTest.getClearOnFirstFalse());

        // Converting back must give an operator equal to cpuAbove(90), the same policies and the
        // same checksum, so neither direction loses anything for this rule.
        Rulebase back = RulebaseConversion.toRuleBase(legacy);
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test = back.getRules()[0].getTests()[0];
        assertEquals(cpuAbove(90), test.getTestExpressionOperator());
        assertEquals(new ClearTimer(60), test.getClearConditionPolicy());
        assertEquals(new PerformCountOnInterval(3, 300),
            test.getConsequenceActions()[0].getPerformActionPolicy());
        assertEquals(rb.getChecksum(), back.getChecksum());

        // a rulebase file in the legacy form is read into the new model
        java.io.StringWriter legacyXml = new java.io.StringWriter();
        // The legacy model writes its own XML; flush moves any buffered output into legacyXml
        // before its text is read.
        COM.TIBCO.hawk.util.xml.XmlWriter out = new COM.TIBCO.hawk.util.xml.XmlWriter(legacyXml);
        legacy.toXML(out);
        out.flush();
        // The Rulebase reader accepts that legacy document and yields the original checksum, so
        // both file forms load into the one model.
        Rulebase read = new Rulebase(new StringReader(legacyXml.toString()));
        assertEquals(rb.getChecksum(), read.getChecksum());
    }

    @Test
    public void legacyRangeWidensMixedBoundsWithoutLoss() throws Exception {
        Operator cpu = new Operator(OPS + "RuleData", new Object[] {"CPU"});
        COM.TIBCO.hawk.console.rulebase.TestExpression range = (COM.TIBCO.hawk.console.rulebase.TestExpression)
            OperatorConversion.getHawkTestExpression(new Operator(OPS + "InRange",
                new Object[] {cpu, new Short((short) 1), new Integer(100000)}));
        // With a Short lower bound and an Integer upper bound, argument index 1 still holds
        // Integer 100000, so the mixed bounds were not narrowed to the smaller type, which would
        // have changed the value.
        assertEquals(new Integer(100000), range.getArgs()[1]);
        // a decimal bound beside a BigInteger has no legacy form, so the operator is kept as is
        assertNull(OperatorConversion.getHawkTestExpression(new Operator(OPS + "InRange",
            new Object[] {cpu, new java.math.BigInteger("1"), new Double(7.5)})));
    }
}
