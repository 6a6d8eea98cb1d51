/*
 * Translates a rulebase between two object models: the rule-engine configuration classes
 * (Rulebase, Rule, Test, Action, Operator and the policy objects) and the console classes
 * (HawkRuleBase, HawkRule, HawkTest, HawkAction). Both directions descend the same hierarchy, from
 * rulebase to rules, rules to tests, and tests to consequence and clear actions, copying names,
 * schedules and other fields at each level. Policy objects are flattened into numeric fields and
 * flags for the console form and rebuilt from them on the way back. Posted-condition names in test
 * operators are wrapped as "${Posted.name}" on the way out, and toMethodInvocation rewrites alert
 * and postCondition invocations.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.data;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.config.rbengine.rulebase.Action;
import COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.Test;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearOnFirstFalse;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTest;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTimer;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformActionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformAlways;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformOnceOnly;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueConditionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueCountThreshold;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMessage;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.Notification;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.PostedCondition;
import COM.TIBCO.hawk.console.rulebase.HawkAction;
import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBaseException;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;

import java.util.Vector;

/**
 * Conversion between Rulebase classes: config.rbengine.rulebase.* and
 * console.rulebase.*
 */
public class RulebaseConversion
{
    public RulebaseConversion()
    {}

    /**
     * Swallows HawkRuleBaseException, so any conversion failure reaches the caller as null and
     * must be checked for.
     */
    static public HawkRuleBase getHawkRuleBase(Rulebase rulebase)
    {
        try {
            return toHawkRuleBase(rulebase);
        } catch (HawkRuleBaseException e) {
        }
        return null;
    }

    /**
     * The reverse of getHawkRuleBase: an RBEConfigObjectException also comes back as null.
     */
    static public Rulebase getRulebase(HawkRuleBase hawkRulebase)
    {
        try {
            return toRuleBase(hawkRulebase);
        } catch (RBEConfigObjectException e) {
        }
        return null;
    }

    public static HawkRuleBase toHawkRuleBase(Rulebase rulebase)
        throws HawkRuleBaseException
    {
        // Rules are converted first because the HawkRuleBase constructor takes them; the remaining
        // fields are set afterwards.
        Vector rules = toHawkRules(rulebase.getRules());
        HawkRuleBase hawkRuleBase = new HawkRuleBase(rulebase.getName(), rules);
        hawkRuleBase.setIncludeList(toStringVector(rulebase.getIncludedRulebases()));
        hawkRuleBase.setCommandList(toStringVector(rulebase.getCommands()));
        hawkRuleBase.setAuthor(rulebase.getAuthor());
        hawkRuleBase.setLastModification(rulebase.getLastModification());
        hawkRuleBase.setComment(rulebase.getComment());
        hawkRuleBase.setSchedule(rulebase.getSchedule());
        return hawkRuleBase;
    }

    static Vector toStringVector(String[] strings)
        throws HawkRuleBaseException
    {
        // A null array becomes an empty Vector, so the include and command lists are never null on
        // the console side. toStringArray does not mirror this and passes null through.
        if (strings == null) return new Vector();
        Vector result = new Vector(strings.length);
        for (int i = 0; i < strings.length; i++)
            result.addElement(strings[i]);
        return result;
    }

    static Vector toHawkRules(Rule[] rules)
        throws HawkRuleBaseException
    {
        Vector hawkRules = new Vector(rules.length);
        for (int i = 0; i < rules.length; i++)
            hawkRules.addElement(toHawkRule(rules[i]));
        return hawkRules;
    }

    public static HawkRule toHawkRule(Rule rule)
        throws HawkRuleBaseException
    {
        // The data source is split: its method subscription goes to the HawkRule constructor, and
        // its micro agent name is set separately.
        DataSource ds = rule.getDataSource();
        Vector tests = toHawkTests(rule.getTests());
        HawkRule hawkRule = new HawkRule(rule.getName(),
                                         tests,
                                         ds.getMethodSubscription());
        hawkRule.setSchedule(rule.getSchedule());
        hawkRule.setMicroAgentName(ds.getMicroAgentName());
        hawkRule.setOverRuling(rule.getOverRuling());
        return hawkRule;
    }

    static Vector toHawkTests(Test[] test)
        throws HawkRuleBaseException
    {
        Vector hawkTests = new Vector(test.length);
        for (int i = 0; i < test.length; i++)
            hawkTests.addElement(toHawkTest(test[i]));
        return hawkTests;
    }

    // Wraps posted condition names as "${Posted.<name>}", descending into nested operators
    static void changePostedConditionName(Operator op)
    {
        Object[] opList = op.getOperands();
        // Operators without operands are left unchanged.
        if (opList == null) return;
        // For a PostedCondition operator, only the first operand (the condition name) is rewritten
        // and nothing below it is searched; every other operator is searched recursively. Example:
        // "cpuHigh" becomes "${Posted.cpuHigh}", while a name that is already wrapped is kept, so
        // repeated calls do not double-wrap.
        if (op.getName().equals("COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition")) {
            // The first operand must be a String; any other type fails the cast.
            String pc = (String) opList[0];
            if (!pc.startsWith("${Posted.")) {
                pc = "${Posted." + pc + "}";
            }
            // The rewrite is stored back into the array returned by getOperands rather than into a
            // copy made here.
            opList[0] = pc;
        } else {
            for (int i = 0; i < opList.length; i++) {
                Object obj = opList[i];
                if (obj instanceof Operator)
                    changePostedConditionName((Operator) obj);
            }
        }
    }

    public static HawkTest toHawkTest(Test test)
        throws HawkRuleBaseException
    {
        Operator testOp = test.getTestExpressionOperator();
        // Names are wrapped before OperatorConversion sees the operator, so the console expression
        // carries the "${Posted." form, which OperatorDO strips again when writing XML.
        changePostedConditionName(testOp);
        HawkTestExpression testExpression = OperatorConversion.getHawkTestExpression(testOp);
        Vector actions = toHawkActions(test.getConsequenceActions());

        // When OperatorConversion returns null, the raw operator is wrapped as it is; toTest
        // unwraps this same form back to the operator.
        if (testExpression == null) {
            testExpression = new HawkTestExpressionOperator(testOp);
        }
        HawkTest hawkTest = new HawkTest(test.getName(), actions, testExpression);
        hawkTest.setSchedule(test.getSchedule());

        TrueConditionPolicy trueConditionPolicy = test.getTrueConditionPolicy();
        // Only a TrueCountThreshold policy sets the threshold; any other policy leaves the
        // HawkTest value untouched.
        if (trueConditionPolicy instanceof TrueCountThreshold)
        {
            TrueCountThreshold policy = (TrueCountThreshold)trueConditionPolicy;
            hawkTest.setTrueCountThreshold(policy.getTrueCountThreshold());
        }

        ClearConditionPolicy clearConditionPolicy = test.getClearConditionPolicy();
        // Each branch enables one clear mode and resets the other two to their off values (false,
        // null, 0), matching the order in which toTest checks them. If the policy is none of these
        // three types, none of the setters run.
        if (clearConditionPolicy instanceof ClearOnFirstFalse) {
            hawkTest.setClearOnFirstFalse(true);
            hawkTest.setClearOnTest(null);
            hawkTest.setClearOnTimer(0);
        } else if (clearConditionPolicy instanceof ClearTest) {
            ClearTest ct = (ClearTest) clearConditionPolicy;
            Operator op = ct.getTestExpressionOperator();
            changePostedConditionName(op);
            HawkTestExpression clearTest = OperatorConversion.getHawkTestExpression(op);

            if (clearTest == null) {
                clearTest = new HawkTestExpressionOperator(op);
            }
            hawkTest.setClearOnTest(clearTest);
            hawkTest.setClearOnFirstFalse(false);
            hawkTest.setClearOnTimer(0);
        } else if (clearConditionPolicy instanceof ClearTimer) {
            ClearTimer ct = (ClearTimer) clearConditionPolicy;
            // Example: a ClearTimer of 300 gives clearOnTimer 300, with the flag false and no
            // clear test.
            hawkTest.setClearOnTimer(ct.getTimerInterval());
            hawkTest.setClearOnTest(null);
            hawkTest.setClearOnFirstFalse(false);
        }

        Vector clearActions = toHawkActions(test.getClearActions());
        hawkTest.setClearActions(clearActions);
        return hawkTest;
    }

    static Vector toHawkActions(Action[] action)
        throws HawkRuleBaseException
    {
        Vector hawkActions = new Vector(action.length);
        for (int i = 0; i < action.length; i++)
            hawkActions.addElement(toHawkAction(action[i]));
        return hawkActions;
    }

    public static HawkAction toHawkAction(Action action)
        throws HawkRuleBaseException
    {
        HawkAction hawkAction = null;
        // ClearAction is checked before ConsequenceAction. Both branches copy the name, micro
        // agent and schedule, plus an invocation rewritten by toMethodInvocation. Only consequence
        // actions carry an escalation time and a perform policy.
        if (action instanceof ClearAction)
        {
            // This is a ClearAction
            hawkAction = new HawkAction(action.getName(),
                                    action.getMicroAgentName(),
                                    toMethodInvocation(action.getMethodInvocation()));
            hawkAction.setSchedule(action.getSchedule());
            hawkAction.setClearAction(true);
        } else if (action instanceof ConsequenceAction)
        {
            // This is not a ClearAction
            hawkAction = new HawkAction(action.getName(),
                             action.getMicroAgentName(),
                             toMethodInvocation(action.getMethodInvocation()));
            hawkAction.setSchedule(action.getSchedule());
            hawkAction.setClearAction(false);
            hawkAction.setEscalationTime(((ConsequenceAction)action).getEscalationTime());
    
            ConsequenceAction consequenceAction = (ConsequenceAction) action;
            PerformActionPolicy performActionPolicy = consequenceAction.getPerformActionPolicy();

            // The policy is encoded in the action limit: 0 means always, and 1 means once only,
            // with the extended flag. A count-on-interval policy stores its count as the limit and
            // its interval as the frequency, so a count of 3 every 60 gives limit 3 and frequency
            // 60.
            if (performActionPolicy instanceof PerformAlways) {
                hawkAction.setActionLimit(0); // For Always execution
            } else if (performActionPolicy instanceof PerformOnceOnly) {
                hawkAction.setActionLimit(1); // For Once-Only execution
                hawkAction.setExtendedOnceOnly(
                    ((PerformOnceOnly)performActionPolicy).isExtended());
            } else if (performActionPolicy instanceof PerformCountOnInterval) {
                PerformCountOnInterval policy = (PerformCountOnInterval) performActionPolicy;
                hawkAction.setActionLimit(policy.getCount());
                hawkAction.setActionFrequency(policy.getInterval());
            }
        }

        hawkAction.setProperties(action.getProperties());
        return hawkAction;
    }

    public static Rulebase toRuleBase(HawkRuleBase hawkRulebase)
        throws RBEConfigObjectException
    {
        // Rules are converted first because the Rulebase constructor requires them.
        Rule[] rules = toRules(hawkRulebase.getRules());
        Rulebase ruleBase =
            new Rulebase(hawkRulebase.getName(), rules);
        ruleBase.setIncludedRulebases(toStringArray(hawkRulebase.getIncludeList()));
        ruleBase.setCommands(toStringArray(hawkRulebase.getCommandList()));
        ruleBase.setAuthor(hawkRulebase.getAuthor());
        ruleBase.setLastModification(hawkRulebase.getLastModification());
        ruleBase.setComment(hawkRulebase.getComment());
        ruleBase.setSchedule(hawkRulebase.getSchedule());
        return ruleBase;
    }

    static String[] toStringArray(Vector strings)
        throws RBEConfigObjectException
    {
        // A null Vector stays null here, unlike in toStringVector.
        if (strings == null) return null;
        String[] result = new String[strings.size()];
        strings.copyInto(result);
        return result;
    }

    public static Rule[] toRules(Vector hawkRules)
        throws RBEConfigObjectException
    {
        // Each element is cast to HawkRule, so any other element type throws ClassCastException.
        Rule[] rules = new Rule[hawkRules.size()];
        for (int i = 0; i < rules.length; i++)
            rules[i] = toRule((HawkRule)hawkRules.elementAt(i));
        return rules;
    }

    public static Rule toRule(HawkRule hawkRule)
        throws RBEConfigObjectException
    {
        // Recombines the micro agent name and method subscription that toHawkRule split apart.
        DataSource ds = new DataSource(hawkRule.getMicroAgentName(),
                        hawkRule.getMethodSubscription());
        Test[] tests = toTests(hawkRule.getTests());

        Rule rule = new Rule(ds, tests);
        rule.setName(hawkRule.getName());
        rule.setSchedule(hawkRule.getSchedule());
        rule.setOverRuling(hawkRule.getOverRuling());
        return rule;
    }

    static Test[] toTests(Vector hawkTest)
        throws RBEConfigObjectException
    {
        Test[] tests = new Test[hawkTest.size()];
        for (int i = 0; i < tests.length; i++)
            tests[i] = toTest((HawkTest)hawkTest.elementAt(i));
        return tests;
    }

    public static Test toTest(HawkTest hawkTest)
        throws RBEConfigObjectException
    {
        HawkTestExpression testExpression = hawkTest.getTestExpression();
        Operator testOp;
        // Operators wrapped by the fallback in toHawkTest are unwrapped directly; any other
        // expression goes through OperatorConversion.
        if (testExpression instanceof HawkTestExpressionOperator) {
            testOp = ((HawkTestExpressionOperator) testExpression).getOperator();
        } else {
            testOp = OperatorConversion.getOperator(testExpression);
        }
        ConsequenceAction[] consequenceActions = toConsequenceActions(hawkTest.getActions());
        Test test = new Test(consequenceActions, testOp);
        test.setName(hawkTest.getName());
        test.setSchedule(hawkTest.getSchedule());

        // A TrueCountThreshold built from the stored threshold value is always installed.
        test.setTrueConditionPolicy(new TrueCountThreshold(hawkTest.getTrueCountThreshold()));

        ClearConditionPolicy clearConditionPolicy = null;

        // Clear modes are checked in a fixed order: the first-false flag, then a clear test, then
        // a nonzero timer. If none applies, the policy stays null. Example: flag false, no test
        // and timer 0 gives null.
        if (hawkTest.getClearOnFirstFalse()) {
            clearConditionPolicy = new ClearOnFirstFalse();
        } else {
            HawkTestExpression clearOnTest = hawkTest.getClearOnTest();
            if (clearOnTest != null) {
                Operator clearTestOp;
                if (clearOnTest instanceof HawkTestExpressionOperator) {
                    clearTestOp = ((HawkTestExpressionOperator) clearOnTest).getOperator();
                } else {
                    clearTestOp = OperatorConversion.getOperator(clearOnTest);
                }
                clearConditionPolicy = new ClearTest(clearTestOp);
            } else {
                int sec = hawkTest.getClearOnTimer();
                if (sec != 0)
                    clearConditionPolicy = new ClearTimer(sec);
            }
        }
        test.setClearConditionPolicy(clearConditionPolicy);
        test.setClearActions(toClearActions(hawkTest.getClearActions()));
        return test;
    }

    static ConsequenceAction[] toConsequenceActions(Vector hawkActions)
        throws RBEConfigObjectException
    {
        ConsequenceAction[] actions = new ConsequenceAction[hawkActions.size()];
        for (int i = 0; i < actions.length; i++)
            actions[i] = toConsequenceAction((HawkAction)hawkActions.elementAt(i));
        return actions;
    }

    public static ConsequenceAction toConsequenceAction(HawkAction hawkAction)
        throws RBEConfigObjectException
    {
        ConsequenceAction action = null;
        action = new ConsequenceAction(hawkAction.getMicroAgentName(),
                        hawkAction.getMethodInvocation());
        action.setName(hawkAction.getName());
        action.setSchedule(hawkAction.getSchedule());
        action.setEscalationTime(hawkAction.getEscalationTime());
	// Decodes the limit written by toHawkAction: 0 gives PerformAlways, and 1 gives
	// PerformOnceOnly with the extended flag. Any other limit sets no policy here.
	if (hawkAction.getActionLimit() == 0) {
            action.setPerformActionPolicy(new PerformAlways());
	} else if (hawkAction.getActionLimit() == 1) {
            PerformOnceOnly onceOnly = new PerformOnceOnly();
            onceOnly.setExtended(hawkAction.isExtendedOnceOnly());
            action.setPerformActionPolicy(onceOnly);
	}
        // A positive frequency replaces whatever policy was chosen above. Example: limit 1 with
        // frequency 60 yields PerformCountOnInterval(1, 60), not once-only, while limit 5 with
        // frequency 0 leaves no perform policy set.
        if (hawkAction.getActionFrequency() > 0)
            action.setPerformActionPolicy(new PerformCountOnInterval(
                                              hawkAction.getActionLimit(),
                                              hawkAction.getActionFrequency()));
        action.setProperties(hawkAction.getProperties());
        return action;
    }

    static ClearAction[] toClearActions(Vector hawkActions)
        throws RBEConfigObjectException
    {
        ClearAction[] actions = new ClearAction[hawkActions.size()];
        for (int i = 0; i < actions.length; i++)
            actions[i] = toClearAction((HawkAction)hawkActions.elementAt(i));
        return actions;
    }

    public static ClearAction toClearAction(HawkAction hawkAction)
        throws RBEConfigObjectException
    {
        ClearAction action = null;
        // The clear action's invocation goes through toMethodInvocation, as in both branches of
        // toHawkAction.
        action = new ClearAction(hawkAction.getMicroAgentName(),
                        toMethodInvocation(hawkAction.getMethodInvocation()));
        action.setName(hawkAction.getName());
        action.setSchedule(hawkAction.getSchedule());
        action.setProperties(hawkAction.getProperties());
        return action;
    }

    /**
     * Converts a sendAlertMessage invocation into sendNotification,
     * sendAlertLow, sendAlertMedium or sendAlertHigh according to the
     * alert message type, and rebuilds a postCondition invocation with a
     * PostedConditionValue argument. Other invocations are returned as is.
     */
    public static MethodInvocation toMethodInvocation(MethodInvocation mi) {

        // type records which rewrite was chosen: 1 to 4 for the alert levels, 5 for postCondition,
        // and -1 for none.
        int     type = -1;
        String  method = mi.getMethodName();
        DataElement[] elements = mi.getArguments();
        Object  value = null;

        if (method.equals("sendAlertMessage")) {
            // The first argument must hold an AlertMessage, and its subclass decides the new
            // method name. Any subclass other than these four leaves type at -1, so the original
            // invocation is returned unchanged.
            AlertMessage alertMessage = (AlertMessage)(elements[0].getValue());

            if (alertMessage instanceof Notification) {
                type = 1;
                method = "sendNotification";
            } else if (alertMessage instanceof AlertLow) {
                type = 2;
                method = "sendAlertLow";
            } else if (alertMessage instanceof AlertMedium) {
                type = 3;
                method = "sendAlertMedium";
            } else if (alertMessage instanceof AlertHigh) {
                type = 4;
                method = "sendAlertHigh";
            }

            value = alertMessage.getMessage();

        } else if (method.equals("postCondition")) {

            type = 5;
            Object element = elements[0].getValue();
            // The argument may already be a PostedConditionValue; either way a new
            // PostedConditionValue is built from the name alone. Any other type fails the cast.
            if (element instanceof PostedCondition) {
                String pcName = ((PostedCondition) element).getName();
                value = new PostedConditionValue(pcName);
            } else {
                value = new PostedConditionValue(
                    ((PostedConditionValue) element).getName());
            }
        }

        // Invocations other than sendAlertMessage and postCondition come back as the same object,
        // unchanged.
        if (type < 0) {
            return(mi);
        }

        MethodInvocation newMI = null;
        // The rewritten invocation has a single argument: "conditionName" for postCondition, or
        // "alertMsg" carrying the message for the alert methods. If the message is null, no
        // invocation is built and null is returned.
        if (value != null) {
            DataElement[] args = new DataElement[1];

            if (type == 5) {
                args[0] = new DataElement("conditionName", value);
                newMI = new MethodInvocation ("postCondition", args);
            } else {
                args[0] = new DataElement("alertMsg", value);
                newMI = new MethodInvocation (method, args);
            }
        }

        return(newMI);
    }
}
