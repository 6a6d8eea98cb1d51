/*
 * Translates rule conditions between two tree forms. One form is an Operator tree, where each node
 * is identified by an operator class name and holds an operand array. The other is a
 * HawkTestExpression tree, built from TestExpression leaves under LogicalExpression AND, OR and
 * NOT nodes. getHawkTestExpression walks an Operator and picks a test-operator string such as "<",
 * "StartsWith" or "%Increase" by matching the outer operator name against the name of its first
 * operand; it recurses through And, Or and Not and returns null for any shape it does not
 * recognise. getOperator rebuilds the matching operator nesting for each test-operator string,
 * recursing through logical nodes and throwing IllegalArgumentException for anything else. The
 * class keeps no state, and numericArgs serves only the Operator-to-expression direction.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.data;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Abs;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.And;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Contains;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.DeltaRuleData;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsNumber;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsObject;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThan;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThanOrEqualTo;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.InRange;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsFalse;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsTrue;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThan;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThanOrEqualTo;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Neg;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Not;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotContains;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsNumber;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsObject;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Or;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.OutOfRange;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.PercentDeltaRuleData;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.RuleData;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.StartsWith;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpressionException;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.console.rulebase.PostedConditionValue;
import COM.TIBCO.hawk.console.rulebase.TestExpression;

import java.math.BigInteger;

/**
 * This class allows you to convert back and forth between TestExpressions &
 * Operators.
 */
public class OperatorConversion {

    /**
     * Returns a new HawkTestExpression object built from the specified
     * Operator, or null if it couldn't be built. The top-level object in the
     * Operator can only be AND, OR, NOT, or able to be seen as a TestExpression.
     *
     * @param o Operator from which to build the HawkTestExpression
     * @return new HawkTestExpression built from the given Operator
     */
    public static HawkTestExpression getHawkTestExpression(Operator o) {
        // A null Operator gives a null result rather than an exception, so callers must check for
        // null in every case.
        if (o == null) {
            return null;
        }

        // The first operand is expected to be the data-source operator (RuleData, PostedCondition,
        // DeltaRuleData, PercentDeltaRuleData, Neg or Abs), or a child operator for And, Or and
        // Not. All name checks below compare fully qualified class names, so an operator named any
        // other way never matches.
        Object[] args = o.getOperands();
        String operatorName = o.getName();

        // An operator with no operands has nothing to describe, so conversion stops with null.
        if (args.length == 0) {
            return null;
        }

        // Every supported shape has an Operator as its first operand, including And, Or and Not,
        // whose operands are all Operators. A literal in first position therefore ends conversion
        // here.
        if (!(args[0] instanceof Operator)) {
            return null;
        }

        // The branch is chosen by operand count and kind: two operands with a literal second one
        // is a single-value comparison, three numeric operands a range test, and one operand a
        // boolean test or Not. Several Operator operands form And or Or.
        try {
            // The literal check on the second operand matters: a two-operand And or Or, whose
            // second operand is an Operator, skips this branch and reaches the logical branch
            // further down.
            if ((args.length == 2) && !(args[1] instanceof Operator)) {
                // A RuleData operator carries the parameter name as its first operand, which is
                // cast to String for each TestExpression built in this block.
                if (((Operator) args[0]).getName().equals(RuleData.class.getName())) {
                    if (args[1] instanceof Number) {
                        // With a single value, numericArgs keeps its rank. For example, Long 10
                        // stays Long 10, while Byte 3 has no rank of its own and becomes Integer
                        // 3.
                        Object[] teArgs = numericArgs(
                                new Number[]{(Number) args[1]});
                        String name = null;

                        // Only the six numeric comparison classes are mapped. Any other operator
                        // with a Number, such as EqualsObject, leaves name null and yields null.
                        if (operatorName.equals(EqualsNumber.class.getName())) {
                            name = "==";
                        } else if (operatorName.equals(NotEqualsNumber.class.getName())) {
                            name = "!=";
                        } else if (operatorName.equals(LessThan.class.getName())) {
                            name = "<";
                        } else if (operatorName.equals(LessThanOrEqualTo.class.getName())) {
                            name = "<=";
                        } else if (operatorName.equals(GreaterThan.class.getName())) {
                            name = ">";
                        } else if (operatorName.equals(GreaterThanOrEqualTo.class.getName())) {
                            name = ">=";
                        }

                        if (name != null) {
                            // The class of the converted bound becomes the expression's type, and
                            // getOperator later checks that type against its list of numeric
                            // classes.
                            return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                    name, teArgs[0].getClass(), teArgs);
                        } else {
                            return null;
                        }
                    } else if (args[1] instanceof String) {
                        // String literals map to word test operators. These are the same six names
                        // that getOperator accepts with String.class to rebuild the matching
                        // operator.
                        String name = null;

                        if (operatorName.equals(EqualsObject.class.getName())) {
                            name = "Equals";
                        } else if (operatorName.equals(NotEqualsObject.class.getName())) {
                            name = "!Equals";
                        } else if (operatorName.equals(StartsWith.class.getName())) {
                            name = "StartsWith";
                        } else if (operatorName.equals(Contains.class.getName())) {
                            name = "Contains";
                        } else if (operatorName.equals(NotContains.class.getName())) {
                            name = "!Contains";
                        } else if (operatorName.equals(Perl5PatternMatch.class.getName())) {
                            name = "Perl5PatternMatch";
                        }

                        if (name != null) {
                            // The String is passed through unchanged, wrapped in a fresh
                            // one-element array.
                            return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                    name, String.class, new Object[]{args[1]});
                        } else {
                            return null;
                        }
                    } else if (args[1] instanceof Character) {
                        // A Character compared through EqualsObject or NotEqualsObject gets the
                        // same "==" and "!=" symbols that numbers use. The Character type is what
                        // later lets getOperator map it back to the object operators rather than
                        // the numeric ones.
                        String name = null;

                        if (operatorName.equals(EqualsObject.class.getName())) {
                            name = "==";
                        } else if (operatorName.equals(NotEqualsObject.class.getName())) {
                            name = "!=";
                        }

                        Class objClass = args[1].getClass();

                        if (name != null) {
                            return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                    name, objClass, new Object[]{args[1]});
                        }
                    }

                    // Reached for a Character with any other operator, and for a second operand
                    // that is neither Number, String nor Character, such as a Boolean.
                    return null;
                } else if (((Operator) args[0]).getName().equals(PostedCondition.class.getName()) &&
                                   args[1] instanceof Number) {
                    // A posted-condition count compared with zero encodes the existence tests that
                    // getOperator produces. PostedCondition(p) == 0 becomes
                    // "!postedConditionExists" and PostedCondition(p) > 0 becomes
                    // "postedConditionExists", both with empty arguments. Every other value
                    // becomes a PostedConditionValue bound.
                    String name = null;

                    if (operatorName.equals(EqualsNumber.class.getName())) {
                        // intValue truncates, so a Double 0.4 also counts as zero. EqualsNumber
                        // with 0.4 therefore becomes "!postedConditionExists".
                        if (((Number) args[1]).intValue() == 0) {
                            return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                    "!postedConditionExists", PostedConditionValue.class,
                                    new Object[]{});
                        } else {
                            // A non-zero equality, for example == 2, becomes "==" with
                            // PostedConditionValue(2).
                            name = "==";
                        }
                    } else if (operatorName.equals(GreaterThan.class.getName())) {
                        if (((Number) args[1]).intValue() == 0) {
                            return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                    "postedConditionExists", PostedConditionValue.class,
                                    new Object[]{});
                        } else {
                            name = ">";
                        }
                    } else if (operatorName.equals(NotEqualsNumber.class.getName())) {
                        name = "!=";
                    } else if (operatorName.equals(LessThan.class.getName())) {
                        name = "<";
                    } else if (operatorName.equals(LessThanOrEqualTo.class.getName())) {
                        name = "<=";
                    } else if (operatorName.equals(GreaterThan.class.getName())) {
                        name = ">=";
                    } else if (operatorName.equals(GreaterThanOrEqualTo.class.getName())) {
                        name = ">=";
                    }

                    // The bound is narrowed with intValue before wrapping, so a fractional value
                    // such as 2.9 is stored as PostedConditionValue(2).
                    if (name != null) {
                        return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                name, PostedConditionValue.class,
                                new Object[]{new PostedConditionValue(((Number) args[1]).intValue())});
                    } else {
                        return null;
                    }
                } else if (((Operator) args[0]).getName().equals(DeltaRuleData.class.getName()) &&
                                   args[1] instanceof Number) {
                    // A plain delta source has one recognised pairing: GreaterThan over
                    // DeltaRuleData becomes "Increase". The parameter name is read from the
                    // DeltaRuleData operator's own first operand.
                    String name = null;
                    Object[] teArgs = numericArgs(
                            new Number[]{(Number) args[1]});

                    if (operatorName.equals(GreaterThan.class.getName())) {
                        name = "Increase";
                    }

                    if (name != null) {
                        return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                name, teArgs[0].getClass(), teArgs);
                    } else {
                        return null;
                    }
                } else if (((Operator) args[0]).getName().equals(PercentDeltaRuleData.class
                        .getName()) && args[1] instanceof Number) {
                    // The percentage variant follows the same pattern: GreaterThan over
                    // PercentDeltaRuleData becomes "%Increase", with its numeric threshold unified
                    // by numericArgs.
                    String name = null;
                    Object[] teArgs = numericArgs(
                            new Number[]{(Number) args[1]});

                    if (operatorName.equals(GreaterThan.class.getName())) {
                        name = "%Increase";
                    }

                    if (name != null) {
                        return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                name, teArgs[0].getClass(), teArgs);
                    } else {
                        return null;
                    }
                } else if (((Operator) args[0]).getName().equals(Neg.class.getName()) &&
                                   args[1] instanceof Number) {
                    // Neg wraps a delta source, so the parameter name sits one level deeper, in
                    // the operands of negArgs[0]. GreaterThan over Neg(DeltaRuleData) becomes
                    // "Decrease" and over Neg(PercentDeltaRuleData) "%Decrease", mirroring the
                    // nesting getOperator builds.
                    String name = null;
                    Object[] teArgs = numericArgs(
                            new Number[]{(Number) args[1]});
                    Object[] negArgs = ((Operator) args[0]).getOperands();

                    if (operatorName.equals(GreaterThan.class.getName()) &&
                        (negArgs[0] instanceof Operator) &&
                        (((Operator) negArgs[0]).getName().equals(DeltaRuleData.class.getName())))
                    {
                        name = "Decrease";
                    } else if (operatorName.equals(GreaterThan.class.getName()) &&
                            (negArgs[0] instanceof Operator) &&
                            (((Operator) negArgs[0]).getName().equals(PercentDeltaRuleData.class
                                    .getName())))
                    {
                        name = "%Decrease";
                    }

                    if (name != null) {
                        // The parameter name comes from the inner delta operator, not from Neg
                        // itself.
                        return new TestExpression((String) ((Operator) negArgs[0]).getOperands()[0],
                                name, teArgs[0].getClass(), teArgs);
                    } else {
                        return null;
                    }
                } else if (((Operator) args[0]).getName().equals(Abs.class.getName()) &&
                                   args[1] instanceof Number) {
                    // Abs follows the same pattern as Neg: GreaterThan over Abs(DeltaRuleData)
                    // becomes "NetChange" and over Abs(PercentDeltaRuleData) "%NetChange".
                    String name = null;
                    Object[] teArgs = numericArgs(
                            new Number[]{(Number) args[1]});
                    Object[] absArgs = ((Operator) args[0]).getOperands();

                    if (operatorName.equals(GreaterThan.class.getName()) &&
                        (absArgs[0] instanceof Operator) &&
                        (((Operator) absArgs[0]).getName().equals(DeltaRuleData.class.getName())))
                    {
                        name = "NetChange";
                    } else if (operatorName.equals(GreaterThan.class.getName()) &&
                            (absArgs[0] instanceof Operator) &&
                            (((Operator) absArgs[0]).getName().equals(PercentDeltaRuleData.class
                                    .getName())))
                    {
                        name = "%NetChange";
                    }

                    // Without an else, an unmatched Abs shape falls through to the shared null
                    // return after the chain.
                    if (name != null) {
                        return new TestExpression((String) ((Operator) absArgs[0]).getOperands()[0],
                                name, teArgs[0].getClass(), teArgs);
                    }
                }

                // Reached by any two-operand shape whose source operator is not listed above, or
                // whose literal type does not fit its branch.
                return null;
            } else if ((args.length == 3) && (args[1] instanceof Number) &&
                               (args[2] instanceof Number)) {
                // A range over RuleData has both bounds unified by numericArgs. For example,
                // Integer 1 and Long 9 become Long 1 and Long 9, and the class of the first
                // converted bound describes both.
                if (((Operator) args[0]).getName().equals(RuleData.class.getName())) {
                    Object[] teArgs = numericArgs(
                            new Number[]{(Number) args[1], (Number) args[2]});
                    String name = null;

                    // These are two separate ifs, but an operator name can match only one of them,
                    // so the second never overrides the first.
                    if (operatorName.equals(InRange.class.getName())) {
                        name = "InRange";
                    }

                    if (operatorName.equals(OutOfRange.class.getName())) {
                        name = "OutOfRange";
                    }

                    if (name != null) {
                        return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                name, teArgs[0].getClass(), teArgs);
                    } else {
                        return null;
                    }
                } else if (((Operator) args[0]).getName().equals(PostedCondition.class
                        .getName())) {
                    // Posted-condition ranges narrow both bounds with intValue into
                    // PostedConditionValue objects. The existence shortcut for zero does not apply
                    // to ranges.
                    String name = null;

                    if (operatorName.equals(InRange.class.getName())) {
                        name = "InRange";
                    }

                    if (operatorName.equals(OutOfRange.class.getName())) {
                        name = "OutOfRange";
                    }

                    if (name != null) {
                        return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                                name, PostedConditionValue.class,
                                new Object[]{new PostedConditionValue(((Number) args[1]).intValue()),
                                             new PostedConditionValue(((Number) args[2]).intValue())});
                    }
                }

                // Also reached when a three-operand operator has any source other than RuleData or
                // PostedCondition.
                return null;
            } else if ((args.length == 1) &&
                               ((Operator) args[0]).getName().equals(RuleData.class.getName())) {
                // A single RuleData operand supports only the two boolean tests, which carry
                // Boolean.class and no arguments. Because this branch is tested before the Not
                // branch, Not applied directly to a RuleData operand returns null here.
                if (operatorName.equals(IsTrue.class.getName())) {
                    return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                            "isTrue", Boolean.class, new Object[]{});
                } else if (operatorName.equals(IsFalse.class.getName())) {
                    return new TestExpression((String) ((Operator) args[0]).getOperands()[0],
                            "isFalse", Boolean.class, new Object[]{});
                } else {
                    return null;
                }
            } else if ((args.length == 1) && operatorName.equals(Not.class.getName())) {
                // Not converts its one child recursively, and a null child result makes the whole
                // negation null.
                HawkTestExpression hte = getHawkTestExpression((Operator) args[0]);

                if (hte != null) {
                    return new LogicalExpression(LogicalExpression.NOT,
                            new HawkTestExpression[]{hte});
                } else {
                    return null;
                }
            } else if ((args.length > 1) &&
                               (operatorName.equals(And.class.getName()) ||
                                operatorName.equals(Or.class.getName()))) {
                // The result array has one slot per operand, in the same order as the operands.
                HawkTestExpression[] htelist =
                        new HawkTestExpression[args.length];

                for (int i = 0; i < args.length; i++) {
                    // A literal operand or any unconvertible child makes the whole And or Or null;
                    // no partial expression is ever returned.
                    if (!(args[i] instanceof Operator)) {
                        return null;
                    }

                    htelist[i] = getHawkTestExpression((Operator) args[i]);

                    if (htelist[i] == null) {
                        return null;
                    }
                }

                // Only And and Or reach this point, so the else always means Or.
                if (operatorName.equals(And.class.getName())) {
                    return new LogicalExpression(LogicalExpression.AND, htelist);
                } else {
                    return new LogicalExpression(LogicalExpression.OR, htelist);
                }
            } else {
                // Covers other shapes, such as an And with a single operand or an unknown
                // one-operand operator.
                return null;
            }
        } catch (HawkTestExpressionException htee) {
            htee.printStackTrace();
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // Reached only after a caught exception; every other path returns earlier.
        return null;
    }

    /**
     * Returns a new Operator object built from the specified
     * HawkTestExpression.
     *
     * @param h HawkTestExpression to convert
     * @return new Operator built from the HawkTestExpression
     */
    public static Operator getOperator(HawkTestExpression h) {
        // For a leaf, the branch is chosen by the test-operator string, the type class and the
        // argument count together. The same string, such as "==", becomes EqualsNumber for numeric
        // and PostedConditionValue types but EqualsObject for Character.
        if (h instanceof TestExpression) {
            String param = ((TestExpression) h).getParameterName();
            String testop = ((TestExpression) h).getTestOperator();
            Class type = ((TestExpression) h).getTestOperatorClass();
            Object[] args = ((TestExpression) h).getArgs();

            if ((testop.equals("==") || testop.equals("!=") || testop.equals("<") ||
                         testop.equals(">") || testop.equals("<=") ||
                         testop.equals(">=") || testop.equals("InRange") ||
                         testop.equals("OutOfRange")) &&
                        (type.equals(Integer.class) || type.equals(Long.class) ||
                         type.equals(Short.class) || type.equals(Float.class) ||
                         type.equals(Double.class) || type.equals(BigInteger.class) ||
                         type.equals(Byte.class) ||
                         type.equals(PostedConditionValue.class)) &&
                        ((args.length == 1) || (args.length == 2))) {
                // Every test operator admitted by the condition above maps to exactly one class
                // name, so opName is set before the Operator is built.
                String opName = null;

                if (testop.equals("==")) {
                    opName = EqualsNumber.class.getName();
                } else if (testop.equals("!=")) {
                    opName = NotEqualsNumber.class.getName();
                } else if (testop.equals("<")) {
                    opName = LessThan.class.getName();
                } else if (testop.equals(">")) {
                    opName = GreaterThan.class.getName();
                } else if (testop.equals("<=")) {
                    opName = LessThanOrEqualTo.class.getName();
                } else if (testop.equals(">=")) {
                    opName = GreaterThanOrEqualTo.class.getName();
                } else if (testop.equals("InRange")) {
                    opName = InRange.class.getName();
                } else if (testop.equals("OutOfRange")) {
                    opName = OutOfRange.class.getName();
                }

                Object[] opArgs;

                // PostedConditionValue bounds are unwrapped with getValue into Integer operands,
                // the Number form that getHawkTestExpression reads back with intValue. For
                // example, "<" with PostedConditionValue(3) becomes LessThan(PostedCondition(p),
                // 3).
                if (type.equals(PostedConditionValue.class)) {
                    if (args.length == 1) {
                        opArgs = new Object[]{new Operator(PostedCondition.class.getName(),
                                new Object[]{param}), new Integer(((PostedConditionValue) args[0])
                                .getValue())};
                    } else {
                        opArgs = new Object[]{new Operator(PostedCondition.class.getName(),
                                new Object[]{param}), new Integer(((PostedConditionValue) args[0])
                                .getValue()), new Integer(((PostedConditionValue) args[1])
                                .getValue())};
                    }
                } else {
                    // Other numeric bounds are passed through exactly as given, without
                    // numericArgs, so each bound keeps its own class.
                    if (args.length == 1) {
                        opArgs = new Object[]{new Operator(RuleData.class.getName(),
                                new Object[]{param}), args[0]};
                    } else {
                        opArgs = new Object[]{new Operator(RuleData.class.getName(),
                                new Object[]{param}), args[0], args[1]};
                    }
                }

                return new Operator(opName, opArgs);
            } else if ((type.equals(Integer.class) || type.equals(Long.class) ||
                                type.equals(Short.class) ||
                                type.equals(Float.class) ||
                                type.equals(BigInteger.class) ||
                                type.equals(Double.class)) && (args.length == 1) &&
                               (testop.equals("Increase") || testop.equals("Decrease") ||
                                        testop.equals("NetChange") ||
                                        testop.equals("%Increase") ||
                                        testop.equals("%Decrease") ||
                                        testop.equals("%NetChange"))) {
                // Every delta test builds GreaterThan; the variant is expressed by how the data
                // source is wrapped. The source is DeltaRuleData or PercentDeltaRuleData alone,
                // inside Neg, or inside Abs, which are the nestings getHawkTestExpression
                // recognises.
                String opName = null;
                Object[] opArgs = new Object[2];

                // The threshold is copied unchanged as the second operand. For example,
                // "%NetChange" with Double 2.5 becomes GreaterThan(Abs(PercentDeltaRuleData(p)),
                // 2.5).
                opArgs[1] = args[0];

                if (testop.equals("Increase")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(DeltaRuleData.class.getName(),
                            new Object[]{param});
                } else if (testop.equals("Decrease")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(Neg.class.getName(),
                            new Object[]{new Operator(DeltaRuleData.class.getName(), new Object[]{param})});
                } else if (testop.equals("NetChange")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(Abs.class.getName(),
                            new Object[]{new Operator(DeltaRuleData.class.getName(), new Object[]{param})});
                } else if (testop.equals("%Increase")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(PercentDeltaRuleData.class.getName(),
                            new Object[]{param});
                } else if (testop.equals("%Decrease")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(Neg.class.getName(),
                            new Object[]{new Operator(PercentDeltaRuleData.class
                                    .getName(), new Object[]{param})});
                } else if (testop.equals("%NetChange")) {
                    opName = GreaterThan.class.getName();
                    opArgs[0] = new Operator(Abs.class.getName(),
                            new Object[]{new Operator(PercentDeltaRuleData.class
                                    .getName(), new Object[]{param})});
                }

                return new Operator(opName, opArgs);
            } else if (type.equals(PostedConditionValue.class) &&
                               (args.length == 0) &&
                               (testop.equals("postedConditionExists") ||
                                        testop.equals("!postedConditionExists"))) {
                String opName = null;
                // Both existence tests compare the posted-condition count with Integer 0: "exists"
                // becomes GreaterThan and "not exists" becomes EqualsNumber. These are exactly the
                // shapes the reverse direction turns back into existence tests.
                Object[] opArgs = {new Operator(PostedCondition.class.getName(), new Object[]{param}),
                                   new Integer(0)};

                if (testop.equals("postedConditionExists")) {
                    opName = GreaterThan.class.getName();
                } else if (testop.equals("!postedConditionExists")) {
                    opName = EqualsNumber.class.getName();
                }

                return new Operator(opName, opArgs);
            } else if (type.equals(String.class) && (args.length == 1) &&
                               (testop.equals("Equals") || testop.equals("!Equals") ||
                                        testop.equals("StartsWith") ||
                                        testop.equals("Contains") ||
                                        testop.equals("!Contains") ||
                                        testop.equals("Perl5PatternMatch"))) {
                String opName = null;
                // The parameter is wrapped in a RuleData operator and followed by the String
                // literal, the two-operand shape the String branch of getHawkTestExpression
                // expects.
                Object[] opArgs = {new Operator(RuleData.class.getName(), new Object[]{param}),
                                   args[0]};

                if (testop.equals("Equals")) {
                    opName = EqualsObject.class.getName();
                } else if (testop.equals("!Equals")) {
                    opName = NotEqualsObject.class.getName();
                } else if (testop.equals("StartsWith")) {
                    opName = StartsWith.class.getName();
                } else if (testop.equals("Contains")) {
                    opName = Contains.class.getName();
                } else if (testop.equals("!Contains")) {
                    opName = NotContains.class.getName();
                } else if (testop.equals("Perl5PatternMatch")) {
                    opName = Perl5PatternMatch.class.getName();
                }

                return new Operator(opName, opArgs);
            } else if (type.equals(Boolean.class) && (args.length == 0) &&
                               (testop.equals("isTrue") || testop.equals("isFalse"))) {
                String opName = null;
                // Boolean tests produce a single-operand operator, which matches the one-operand
                // RuleData branch of the reverse direction.
                Object[] opArgs = {new Operator(RuleData.class.getName(), new Object[]{param})};

                if (testop.equals("isTrue")) {
                    opName = IsTrue.class.getName();
                } else if (testop.equals("isFalse")) {
                    opName = IsFalse.class.getName();
                }

                return new Operator(opName, opArgs);
            } else if (type.equals(Character.class) && (args.length == 1) &&
                               (testop.equals("==") || testop.equals("!="))) {
                String opName = null;
                // Character equality uses the object operators rather than the numeric ones, so
                // the reverse direction restores Character.class from the operand's class.
                Object[] opArgs = {new Operator(RuleData.class.getName(), new Object[]{param}),
                                   args[0]};

                if (testop.equals("==")) {
                    opName = EqualsObject.class.getName();
                } else if (testop.equals("!=")) {
                    opName = NotEqualsObject.class.getName();
                }

                return new Operator(opName, opArgs);
            } else {
                // Any other combination reaches here, such as "Increase" with String type or a
                // numeric "==" carrying three arguments.
                throw new IllegalArgumentException("Unsupported TestExpression: " + h.toString());
            }
        } else if (h instanceof LogicalExpression) {
            // Children are converted recursively, and an exception from any child propagates. A
            // single unsupported leaf therefore aborts the whole conversion instead of yielding
            // null.
            String name = ((LogicalExpression) h).getOperator();
            HawkTestExpression[] htelist = ((LogicalExpression) h).getOperands();
            // The array is created as Operator[] but held as Object[], and it is passed directly
            // as the new operator's operand array.
            Object[] olist = new Operator[htelist.length];

            for (int i = 0; i < htelist.length; i++) {
                olist[i] = getOperator(htelist[i]);
            }

            if (name.equals(LogicalExpression.AND)) {
                return new Operator(And.class.getName(), olist);
            } else if (name.equals(LogicalExpression.OR)) {
                return new Operator(Or.class.getName(), olist);
            } else if (name.equals(LogicalExpression.NOT)) {
                // NOT receives the whole operand list, while the reverse direction accepts Not
                // only with exactly one operand.
                return new Operator(Not.class.getName(), olist);
            } else {
                throw new IllegalArgumentException("Unsupported LogicalExpression: " + h.toString());
            }
        } else {
            // A null argument fails both instanceof tests and arrives here, where h.toString()
            // raises NullPointerException instead of IllegalArgumentException.
            throw new IllegalArgumentException("Unsupported HawkTestExpression: " + h.toString());
        }
    }

    /**
     * Brings every bound to one boxed type so a single class can describe the whole test
     * expression. The rank order is Short, Integer, Long, Float, Double, BigInteger, and the
     * highest rank seen wins. For example, an Integer 5 with a Double 7.5 gives Double 5.0 and
     * Double 7.5. An empty array returns an empty array.
     */
    private static Object[] numericArgs(Number[] args) {
        // The ranks are local constants, and a higher number wins. A type of -1 means no ranked
        // class has been seen yet.
        final int SHORT = 0;
        final int INTEGER = 1;
        final int LONG = 2;
        final int FLOAT = 3;
        final int DOUBLE = 4;
        final int BIGINTEGER = 5;
        Object[] ret = new Object[args.length];
        int type = -1;

        for (int i = 0; i < args.length; i++) {
            // BigInteger ends the scan at once, since no rank is higher.
            if (args[i] instanceof BigInteger) {
                type = BIGINTEGER;
                break;
            } else if (args[i] instanceof Double) {
                // Each guard only raises the rank and never lowers it. For example, Double
                // followed by Long leaves DOUBLE.
                if (type < DOUBLE) {
                    type = DOUBLE;
                }
            } else if (args[i] instanceof Float) {
                if (type < FLOAT) {
                    type = FLOAT;
                }
            } else if (args[i] instanceof Long) {
                if (type < LONG) {
                    type = LONG;
                }
            } else if (args[i] instanceof Short) {
                if (type < SHORT) {
                    type = SHORT;
                }
            } else if (args[i] instanceof Integer) {
                if (type < INTEGER) {
                    type = INTEGER;
                }
            }
        }

        for (int i = 0; i < args.length; i++) {
            // BigInteger conversion parses the decimal string, which works for integral values
            // (Long 12 gives "12") but throws NumberFormatException for a fractional one such as
            // Double 7.5.
            if (type == BIGINTEGER) {
                ret[i] = new BigInteger(args[i].toString());
            } else if (type == DOUBLE) {
                ret[i] = new Double(args[i].doubleValue());
            } else if (type == FLOAT) {
                ret[i] = new Float(args[i].floatValue());
            } else if (type == LONG) {
                ret[i] = new Long(args[i].longValue());
            } else if (type == SHORT) {
                // Short is kept only when every ranked value is a Short; any Integer or higher
                // raises the rank.
                ret[i] = new Short(args[i].shortValue());
            } else {
                // Integer is also the fallback when no ranked class was seen. For example, a lone
                // Byte 7 becomes Integer 7 through intValue.
                ret[i] = new Integer(args[i].intValue());
            }
        }

        // The returned array has the same length and order as the input.
        return ret;
    }
}
