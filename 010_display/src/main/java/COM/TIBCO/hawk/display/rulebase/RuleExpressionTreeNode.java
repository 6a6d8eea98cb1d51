package COM.TIBCO.hawk.display.rulebase;

import javax.swing.text.DefaultStyledDocument;

/**
 * This is the generic interface used in the expression
 * tree view in the test editor.
 * <p>
 * This class can set/display the type as well as return the user object
 * which could be of the type
 * HawkTestExpression or
 * HawkTestExpressionOperator
 *
 */
public abstract class RuleExpressionTreeNode {


    public static final int TEST_EXPRESSION = 1;
    public static final int LOGICAL_EXPRESSION = 2;
    public static final int OPERATOR = 3;
    public static final int EMPTY_EXPRESSION = 4;

    protected Object userObject;
    protected int type;


    /**
     * Calls the abstract setType during construction, so a subclass's setType runs before that
     * subclass's own field initialisers.
     */
    RuleExpressionTreeNode() {
        setType();

    }
    public abstract void setType();
    public abstract String toString();
    public abstract boolean equals(Object other);
    public abstract void formatString(DefaultStyledDocument doc);

    public void setType(int t) {
        type = t;

    }

    public int getType() {
        return type;

    }

    public void setUserObject(Object o) {
        userObject = o;
    }

    public Object getUserObject() {
        return userObject;
    }

    public boolean isTestExpression() {
        return type == TEST_EXPRESSION;
    }

    public boolean isLogicalExpression() {
        return type == LOGICAL_EXPRESSION;
    }

    public boolean isOperatorExpression() {
        return type == OPERATOR;
    }
      public boolean isEmptyExpression() {
        return type == EMPTY_EXPRESSION;
    }



 }
