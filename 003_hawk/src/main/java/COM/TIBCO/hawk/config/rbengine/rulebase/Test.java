package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorDO;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearOnFirstFalse;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTest;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTimer;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueCountThreshold;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

import org.w3c.dom.NodeList;

/**
 * A test is a conditional expression of a rule with the actions
 * performed when it becomes true and when it clears again.
 * <p>
 * The test expression is an Operator returning Boolean. When it
 * becomes true is decided by the TrueConditionPolicy, when it clears
 * by the ClearConditionPolicy. A new test is true on the first true
 * sample (TrueCountThreshold of 1) and clears on the first false
 * sample (ClearOnFirstFalse).
 *
 * @see		Rule
 * @see		Operator
 * @see		ConsequenceAction
 * @see		ClearAction
 */
public class Test extends RulebaseElement {

    public static String CNAME = Test.class.getName();

    /**
     * Set only when a 3.x test is read and converted.
     */
    private boolean converted = false;

    /**
     * Create a test with the supplied consequence actions and test
     * expression.
     *
     * @param actions the actions performed when the test becomes true
     * @param op the test expression, an Operator returning Boolean
     * @exception IllegalArgumentException if the actions or the operator
     * are null
     */
    public Test(ConsequenceAction[] actions, Operator op) throws IllegalArgumentException {
	// The setters run first, so null actions or a null operator throw before any default is set.
	// The actions are deep-copied.
	setConsequenceActions(actions);
	setTestExpressionOperator(op);
	// Defaults: no clear actions, true on the first true sample, cleared on the first false one.
	clearActions = new ClearAction[0];
	trueConditionPolicy = new TrueCountThreshold(1);
	clearConditionPolicy = new ClearOnFirstFalse();
    }

    /**
     * Determine if the test needed conversion to be updated to the current
     * test version when it was loaded from XML.
     */
    public boolean isConverted() {
	return converted;
    }

    public String toString() {
	return getName();
    }

    public Operator getTestExpressionOperator() {
	return testExpressionOperator;
    }

    public void setTestExpressionOperator(Operator op) {
	if (op == null)
	    throw new IllegalArgumentException("a test expression is needed in a test");
	testExpressionOperator = op;
    }

    /**
     * Retrieve the actions performed when the test becomes true.
     */
    public ConsequenceAction[] getConsequenceActions() {
	// Each action is cloned, so changes by the caller do not reach this test.
	return (ConsequenceAction[])clone(consequenceActions, new ConsequenceAction[consequenceActions.length]);
    }

    public void setConsequenceActions(ConsequenceAction[] actions) {
	if (actions == null)
	    throw new IllegalArgumentException("the consequence actions may not be null");
	consequenceActions = (ConsequenceAction[])clone(actions, new ConsequenceAction[actions.length]);
    }

    /**
     * Retrieve the actions performed when the test clears.
     */
    public ClearAction[] getClearActions() {
	return (ClearAction[])clone(clearActions, new ClearAction[clearActions.length]);
    }

    /**
     * Set the actions performed when the test clears; null clears the list.
     */
    public void setClearActions(ClearAction[] actions) {
	if (actions == null)
	    clearActions = new ClearAction[0];
	else
	    clearActions = (ClearAction[])clone(actions, new ClearAction[actions.length]);
    }

    public TrueConditionPolicy getTrueConditionPolicy() {
	return trueConditionPolicy;
    }

    /**
     * Set the true condition policy; null selects the default, a
     * TrueCountThreshold of 1.
     */
    public void setTrueConditionPolicy(TrueConditionPolicy policy) {
	if (policy == null)
	    policy = new TrueCountThreshold(1);
	trueConditionPolicy = policy;
    }

    public ClearConditionPolicy getClearConditionPolicy() {
	return clearConditionPolicy;
    }

    /**
     * Set the clear condition policy; null selects the default,
     * ClearOnFirstFalse.
     */
    public void setClearConditionPolicy(ClearConditionPolicy policy) {
	if (policy == null)
	    policy = new ClearOnFirstFalse();
	clearConditionPolicy = policy;
    }

    /**
     * Determine if this test is equal to a specified object: the name,
     * schedule, expression, actions and policies must all be equal.
     */
    public boolean equals(Object obj) {
	if (!super.equals(obj)) return false;
	if (!(obj instanceof Test)) return false;
	Test t = (Test)obj;
	if (!equals(testExpressionOperator, t.testExpressionOperator)) return false;
	if (!equals(consequenceActions, t.consequenceActions, true)) return false;
	if (!equals(clearActions, t.clearActions, true)) return false;
	if (!equals(trueConditionPolicy, t.trueConditionPolicy)) return false;
	if (!equals(clearConditionPolicy, t.clearConditionPolicy)) return false;
	return true;
    }

    /**
     * Return a clone (deep copy) of the object. The operators are built
     * anew, so the clone keeps its own operator state (e.g. delta values).
     */
    public Object clone() {
	// The constructor clones the actions, and copy rebuilds the expression. The true policy and
	// clear policies other than ClearTest are shared with the original. ClearTest is rebuilt
	// because it holds an operator.
	Test test = new Test(consequenceActions, copy(testExpressionOperator));
	test.setName(getName());
	test.setSchedule(getSchedule());
	test.setClearActions(clearActions);
	test.setTrueConditionPolicy(trueConditionPolicy);
	if (clearConditionPolicy instanceof ClearTest)
	    test.setClearConditionPolicy(new ClearTest(
		copy(((ClearTest)clearConditionPolicy).getTestExpressionOperator())));
	else
	    test.setClearConditionPolicy(clearConditionPolicy);
	return test;
    }

    /**
     * Construct a test from XML. A test in the 3.x form (test expression,
     * action and clearOn elements) is converted and marked as converted.
     *
     * @param xmlNode the test element
     * @param maName the microagent name of the rule's data source
     */
    protected Test(XmlElementNode xmlNode, String maName) throws RulebaseException {
	// maName is set before fromXML because its error messages name the microagent.
	this.maName = maName;
	fromXML(xmlNode);
    }

    /**
     * If no name is given, the test takes the text of its expression.
     */
    String getDefaultName() {
	// An example is the text of an EqualsObject over RuleData and a value.
	return testExpressionOperator.toString();
    }

    void checksumXML(XmlWriter out) throws IOException, RulebaseException {
	// The checksum is taken over the same XML that toXML writes, so any change to toXML changes
	// every checksum.
	toXML(out);
    }

    protected void toXML(XmlWriter out) throws IOException, RulebaseException {
	out.writeStartTag("test");
	super.toXML(out);
	writeOperator(out, testExpressionOperator);
	for (int i=0; i<consequenceActions.length; i++) consequenceActions[i].toXML(out);

	// Only a TrueCountThreshold is written, and fromXML reads the true policy back only as one.
	if (trueConditionPolicy instanceof TrueCountThreshold) {
	    out.writeNodeValue("trueCountThreshold",
		((TrueCountThreshold)trueConditionPolicy).getTrueCountThreshold());
	}

	// Written as a literal empty element followed by a newline.
	if (clearConditionPolicy instanceof ClearOnFirstFalse) {
	    out.writeString("<clearOnFirstFalse/>");
	    out.writeText("\n");
	} else if (clearConditionPolicy instanceof ClearTest) {
	    out.writeStartTag("clearTest");
	    writeOperator(out, ((ClearTest)clearConditionPolicy).getTestExpressionOperator());
	    out.writeEndTag("clearTest");
	} else if (clearConditionPolicy instanceof ClearTimer) {
	    out.writeNodeValue("clearTimer",
		((ClearTimer)clearConditionPolicy).getTimerInterval());
	}

	for (int i=0; i<clearActions.length; i++) clearActions[i].toXML(out);
	out.writeEndTag("test");
    }

    protected void fromXML(XmlElementNode node) throws RulebaseException {
	// A clearOn element marks the 3.x form. That form is converted whole, name and schedule
	// included, so super.fromXML is not used.
	if (node.getElementByTagName("clearOn") != null) {
	    // 3.x form, read through the console rulebase classes and converted
	    fromHawkTest(node);
	    return;
	}
	super.fromXML(node);

	XmlElementNode opNode = node.getElementByTagName("operator");
	if (opNode == null)
	    throw new RulebaseException("No test expression in test " +
		node.getStringByTagName("name") + " of microagent " + maName);
	testExpressionOperator = readOperator(opNode);

	NodeList nodes = node.getElementsByTagName("consequenceAction");
	// An absent element gives an empty array, never null.
	consequenceActions = new ConsequenceAction[nodes.getLength()];
	for (int i=0; i<nodes.getLength(); i++)
	    consequenceActions[i] = new ConsequenceAction((XmlElementNode)nodes.item(i));

	nodes = node.getElementsByTagName("clearAction");
	clearActions = new ClearAction[nodes.getLength()];
	for (int i=0; i<nodes.getLength(); i++)
	    clearActions[i] = new ClearAction((XmlElementNode)nodes.item(i));

	trueConditionPolicy = new TrueCountThreshold(node.getIntByTagName("trueCountThreshold"));

	// clearTest takes precedence over clearTimer. With neither present, the test clears on the
	// first false sample. Any other clear policy is written as nothing and reads back this way.
	XmlElementNode clearTestNode = node.getElementByTagName("clearTest");
	if (clearTestNode != null) {
	    opNode = clearTestNode.getElementByTagName("operator");
	    if (opNode == null)
		throw new RulebaseException("No clear test expression in test " + getName());
	    clearConditionPolicy = new ClearTest(readOperator(opNode));
	} else if (node.getElementByTagName("clearTimer") != null) {
	    clearConditionPolicy = new ClearTimer(node.getIntByTagName("clearTimer"));
	} else {
	    clearConditionPolicy = new ClearOnFirstFalse();
	}
    }

    /**
     * Read a test in the 3.x form and take over the converted values.
     */
    private void fromHawkTest(XmlElementNode node) throws RulebaseException {
	Test test;
	try {
	    // Any failure in conversion becomes a RulebaseException naming the microagent.
	    test = RulebaseConversion.toTest(new HawkTest(node));
	} catch (Exception e) {
	    throw new RulebaseException("Error converting 3.x test of microagent " +
		maName + ": " + e.getMessage());
	}
	setName(test.getName());
	setSchedule(test.getSchedule());
	// The fields are taken over directly. The converted test is local, so nothing else holds them.
	testExpressionOperator = test.testExpressionOperator;
	consequenceActions = test.consequenceActions;
	clearActions = test.clearActions;
	trueConditionPolicy = test.trueConditionPolicy;
	clearConditionPolicy = test.clearConditionPolicy;
	converted = true;
    }

    private static void writeOperator(XmlWriter out, Operator op)
	throws RulebaseException {
	try {
	    new OperatorDO(op.getName()).toXML(out, op);
	} catch (PersistenceDataObjectIOException e) {
	    throw new RulebaseException(e);
	}
    }

    private static Operator readOperator(XmlElementNode opNode)
	throws RulebaseException {
	try {
	    return (Operator) new OperatorDO().fromXML(opNode);
	} catch (Exception e) {
	    throw new RulebaseException("Bad test expression: " + e.getMessage());
	}
    }

    /**
     * Build the operator anew with copies of its nested operators.
     */
    private static Operator copy(Operator op) {
	// Only nested operators are rebuilt, and other operands are shared.
	// EqualsObject(RuleData("RuleBaseName"), "gridWatch") gets a new EqualsObject and a new
	// RuleData, but shares the two strings.
	Object[] operands = op.getOperands();
	Object[] copies = new Object[operands.length];
	for (int i=0; i<operands.length; i++) {
	    if (operands[i] instanceof Operator)
		copies[i] = copy((Operator)operands[i]);
	    else
		copies[i] = operands[i];
	}
	return new Operator(op.getName(), copies);
    }

    /**
     * Each action is cloned, not just the array.
     */
    private static Action[] clone(Action[] actions, Action[] list) {
	// list must be at least as long as actions. Every caller sizes it to actions.length.
	for (int i=0; i<actions.length; i++) {
	    list[i] = (Action)actions[i].clone();
	}
	return list;
    }

    private String maName;
    private Operator testExpressionOperator;
    private ConsequenceAction[] consequenceActions;
    private ClearAction[] clearActions;
    private TrueConditionPolicy trueConditionPolicy;
    private ClearConditionPolicy clearConditionPolicy;
}
