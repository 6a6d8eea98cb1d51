/*
 * Builds the list of values a rule's tests can refer to, and checks the posted-condition
 * references in those tests. getDataDescriptors finds the selected method's return data in the
 * agent's method descriptors, which come from MADCollection or, if not cached there, are fetched
 * from the agent manager and then cached. getTestParameters turns those descriptors, plus the
 * rule's posted conditions, into TestParameters. The isTestPostedConditionOK overloads walk a
 * test's expression tree recursively, dispatching on node type, and every check reads the rule
 * held in _rule. isAllPostedConditionOK sets _rule to each rule of the rule base in turn and
 * restores it when done.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.console.rulebase.TestExpression;
import COM.TIBCO.hawk.console.rulebase.TestParameter;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MADCollection;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * rule data source
 */
public class RuleDataSource {

    static final String CNAME = RuleDataSource.class.getName();

    private HawkHostNode _hhn;
    /**
     * Agent whose descriptors are looked up; when it is null, as after the one-argument
     * constructor, getDataDescriptors returns null and getTestParameters yields an empty array.
     */
    private MicroAgentID _maid;
    /**
     * Matched against method descriptor names in getDataDescriptors; every descriptor with this
     * name adds its return data.
     */
    private String _methodName;
    private HawkRuleBase _ruleBase;
    /**
     * Rule whose posted conditions join the test parameters and which the posted-condition checks
     * read; isAllPostedConditionOK reassigns it temporarily.
     */
    private HawkRule _rule;

    /**
     * Leaves host node, agent, method and rule null, so getMicroAgentName cannot be used on such
     * an instance, while isAllPostedConditionOK still works because it sets the rule itself.
     */
    public RuleDataSource(HawkRuleBase ruleBase) {
        _ruleBase = ruleBase;
    }

    /**
     * rule data source with a method subscription
     */
    public RuleDataSource(HawkHostNode hhn, MicroAgentID maid,
            String methodName, HawkRuleBase ruleBase,
            HawkRule rule) {
        this(ruleBase);
        _hhn = hhn;
        _maid = maid;
        _methodName = methodName;
        _rule = rule;
    }

    public RuleDataSource(HawkHostNode hhn, MicroAgentID maid,
            MethodInvocation mi, HawkRuleBase ruleBase,
            HawkRule rule) {
        // Only the invocation's method name is kept.
        this(hhn, maid, mi.getMethodName(), ruleBase, rule);
    }

    public HawkHostNode getHawkHostNode() {
        return _hhn;
    }

    public MicroAgentID getMicroAgentID() {
        return _maid;
    }

    /**
     *
     * @return microagent name
     */
    public String getMicroAgentName() {
        return _maid.getName();
    }

    /**
     * returns method name, attribute name, or notification type
     */
    public String getMethodName() {
        return _methodName;
    }

    public HawkRuleBase getRuleBase() {
        return _ruleBase;
    }

    public HawkRule getRule() {
        return _rule;
    }

    public DataDescriptor[] getDataDescriptors() {
        if (_maid == null) {
            return null;
        }

        try {

			// See if we have the method here already
			MicroAgentDescriptor mad = MADCollection.getDescriptor(_maid);
			// A descriptor fetched from the agent manager is added to MADCollection, so later
			// lookups for the same agent skip the query.
			if (mad == null) {
				// MADCollection didnt have it, query the host now
				HawkDisplay.getDisplay();
				AgentManager am = HawkDisplay.getAgentManager();
				mad = am.describe(_maid);
				MADCollection.addToCollection(_maid, mad);
			}

            Vector returnDescriptors = new Vector();
            MethodDescriptor[] mds = mad.getMethodDescriptors();

            for (int i = 0; i < mds.length; i++) {
                if (mds[i].getName().equals(_methodName)) {
                    DataDescriptor dd = mds[i].getReturnDescriptor();
                    if (dd == null) {
                        continue;
                    }

                    // Tabular and composite results are flattened to their element descriptors, so
                    // a table with columns A and B yields two entries, not one; other return types
                    // are added whole.
                    if (dd instanceof TabularDataDescriptor) {
                        DataDescriptor[] returns =
                                ((TabularDataDescriptor) dd).
                                getElementDescriptors();
                        for (int j = 0; j < returns.length; j++) {
                            returnDescriptors.addElement(returns[j]);
                        }
                    } else if (dd instanceof CompositeDataDescriptor) {
                        DataDescriptor[] returns =
                                ((CompositeDataDescriptor) dd).
                                getElementDescriptors();
                        for (int j = 0; j < returns.length; j++) {
                            returnDescriptors.addElement(returns[j]);
                        }
                    } else {
                        returnDescriptors.addElement(dd);
                    }
                }
            }

            // No matching method, or matches without return descriptors, give null rather than an
            // empty array.
            if (returnDescriptors.size() <= 0) {
                return null;
            }

            DataDescriptor[] ddReturns = new DataDescriptor[returnDescriptors.
                    size()];
            returnDescriptors.copyInto(ddReturns);
            return ddReturns;
        } catch (MicroAgentException mae) {
            // A failed describe is printed and also ends in null.
            mae.printStackTrace();
        }

        return null;
    }

    public TestParameter[] getTestParameters() {
        return getTestParameters(null);

    }

    /**
     *
     * get Test parameters
     */
    public TestParameter[] getTestParameters(HawkTest test) {

        Vector postedConditions = new Vector();
        // Posted conditions are gathered only when a rule is set; the rule base fills the vector
        // for that rule.
        if (_rule != null) {
            _ruleBase.fillPostedConditions(postedConditions, _rule);
        }

        DataDescriptor[] params = getDataDescriptors();
        // With no data descriptors the result is empty even if posted conditions were found.
        if (params == null) {

            return new TestParameter[0];
        }

        // Descriptor parameters come first, then posted conditions, continuing from index i; for
        // example 3 descriptors and 2 posted conditions give length 5, with the posted conditions
        // at 3 and 4.
        TestParameter[] testParameter = new TestParameter[ params.length
                
                + postedConditions.size()];

        int i;
        for (i = 0; i < params.length; i++) {
            Class parmClass;
            try {
                // The descriptor's type string is loaded as a class; a type name that cannot be
                // loaded falls back to String.
                parmClass = Class.forName(params[i].getType());
            } catch (ClassNotFoundException cnfe) {
                parmClass = String.class;
            }
            testParameter[i] =
                    new TestParameter(params[i].getName(), parmClass,
                    params[i].getDescription());

        }

        for (int j = 0; j < postedConditions.size(); j++,i++) {
            PostedConditionValue pc = (PostedConditionValue)
                    postedConditions.elementAt(j);

        	// Each posted condition appears under its string form, with type PostedConditionValue.
        	testParameter[i] = new TestParameter(pc.toString(),
                    PostedConditionValue.class, "Posted Condition");

        }


        return testParameter;
    }
/**
 *
 * utility routine that checks for errors in
 * an individual test expression
 */
    private String isTestPostedConditionOK(HawkTest test,
            TestExpression testExpression) {
        // Only the expression's parameter name is checked.
        return isTestPostedConditionOK(test,
                testExpression.getParameterName());
    }

/**
 *
 * utility routine that checks for errors in
 * a test expression -
 * checks for following errors:
 * 1) duplicate posted condition definitions
 * 2) use of posted conditions in the same rule they were posted
 * 3) use of posted conditions that are not defined
 * the error string is returned in case of error
 *
 */
    private String isTestPostedConditionOK(HawkTest test, String parameter) {

        // Holds the posted conditions of the current _rule, so _rule must be set before any check
        // runs.
        Vector v4Except = new Vector();


/* check for rule whose post == test fails */
/* check for duplicate posted condition defn */

        _rule.fillPostedConditions(v4Except, null);

        // A rule that posts no conditions passes at once, which also skips the reference checks
        // below.
        if (v4Except.size() == 0) {
            return null;
        }

        PostedConditionValue[] rulePCs =
                new PostedConditionValue[v4Except.size()];

        v4Except.copyInto(rulePCs);

        // Compares every ordered pair, so n conditions need n*(n-1) equality tests; the first
        // duplicate found is reported.
        for (int i = 0; i < rulePCs.length; i++) {
            for (int j = 0; j < rulePCs.length; j++) {
                if (i == j) {
                    continue;
                }
                if (rulePCs[i].equals(rulePCs[j])) {
                    return "\n\nPosted condition "
                    + rulePCs[i]
                    + " in test " + test
                    + " is a duplicate."
                    + "\nOnly one posted condition with the same name should be defined.";
                }
            }
        }



        // Parameters that are not posted-condition references need no further checks.
        if (!parameter.startsWith("${Posted.")) {
            return null;
        }

        // Drops the 9-character prefix and the final character, so "${Posted.Down}" becomes
        // "Down".
        parameter = parameter.substring(9, parameter.length() - 1);

        PostedConditionValue pcToTest = new PostedConditionValue(parameter);

        // A rule may not test a condition that it posts itself.
        if (v4Except.contains(pcToTest)) {
            return "\n\nPosted condition: "
                    + parameter + " is used in the same rule it is posted!";
        }


        Vector postedConditions = new Vector();
        // The reference must match a condition in the list the rule base fills when given no rule.
        _ruleBase.fillPostedConditions(postedConditions, null);

        if (!postedConditions.contains(pcToTest)) {
            return "\nTest: " + test.getName() 
            	+ "\n\nPosted condition: " + parameter + " does not exist!";
        }

        return null;
    }
/**
 * checks for errors in a logical expression
 */
    private String isTestPostedConditionOK(HawkTest test,
            LogicalExpression testExpression) {

        // Operands are checked in order and the first error stops the walk; nested logical
        // expressions and operators recurse.
        HawkTestExpression[] operands = testExpression.getOperands();
        for (int i = 0; i < operands.length; i++) {
            String error = null;
            HawkTestExpression operand = operands[i];
            if (operand instanceof LogicalExpression) {
                error = isTestPostedConditionOK(test,
                        (LogicalExpression) operand);
            } else if (operand instanceof HawkTestExpressionOperator) {
                error = isTestPostedConditionOK(test,
                        (HawkTestExpressionOperator) operand);
            } else
            {
                // Any operand that is neither a logical expression nor an operator is cast to
                // TestExpression.
                error = isTestPostedConditionOK(test,
                        (TestExpression) operand);
            }
            if (error != null) {
                return error;
            }
        }

        return null;
    }
/**
 * checks for errors in an operator
 */
    private String isTestPostedConditionOK(HawkTest test,
            Operator operator) {

        Object operands[] = operator.getOperands();
        for(int i=0;i<operands.length;i++)
        {
            // Only the first operand that is itself an Operator is examined; the method returns on
            // it, so later operands are not visited.
            if (operands[i] instanceof Operator) {
                Operator op = (Operator) operands[i];
                if(op.getDisplayName().equals("getPostedCondition"))
                {
                    // For a getPostedCondition operand, the string form of this operator's first
                    // operand is checked as the parameter.
                    return isTestPostedConditionOK(test, operands[0].toString());
                }else
                {
                    return isTestPostedConditionOK(test,
                        (Operator) operands[i]);
                }
            }
        }

        return null;
    }
/**
 *
 * check for errors in a HawkTestExpressionOperator
 */
    private String isTestPostedConditionOK(HawkTest test,
            HawkTestExpressionOperator testExpression) {
        return isTestPostedConditionOK(test,
                testExpression.getOperator());
    }

/**
 *
 * Check if any of the errors in a test
 */
    public String isTestPostedConditionOK(HawkTest test) {
        String error = null;

        HawkTestExpression testExpression = test.getTestExpression();

        // Expressions of any other type are not checked and give null.
        if (testExpression instanceof LogicalExpression) {
            error = isTestPostedConditionOK(test,
                    (LogicalExpression) testExpression);
        } else if (testExpression instanceof TestExpression) {
            error = isTestPostedConditionOK(test,
                    (TestExpression) testExpression);
        } else if (testExpression instanceof HawkTestExpressionOperator) {
            error = isTestPostedConditionOK(test,
                    (HawkTestExpressionOperator) testExpression);
        }

        // The error text gets the rule base and rule names as a header, so _rule must be non-null
        // here.
        if (error != null) {
            return "RuleBase: " + _ruleBase.getName()
        	+ "\nRule: " + _rule.getName() + error;
        } else {
            return error;
        }

    }
/**
 *
 * check for any errors in a rule base
 */
    public String isAllPostedConditionOK() {

        String error = null;

        // The checkers read _rule, so each rule is installed in turn and the caller's rule is put
        // back afterwards.
        HawkRule save = _rule;

        // Without a rule base there is nothing to check and the result is null.
        if (_ruleBase != null) {
            Vector rules = _ruleBase.getRules();
            for (Enumeration eoRules = rules.elements();
                    eoRules.hasMoreElements();) {
                _rule = (HawkRule) eoRules.nextElement();
                Vector tests = _rule.getTests();
                for (Enumeration eoTests = tests.elements();
                        eoTests.hasMoreElements();) {
                    HawkTest test = (HawkTest) eoTests.nextElement();

                    error = isTestPostedConditionOK(test);

                    // The first failing test ends both loops, and its message is returned.
                    if (error != null) {
                        break;
                    }
                }

                if (error != null) {
                    break;
                }
            }
        }


        _rule = save;

        return error;
    }
}
