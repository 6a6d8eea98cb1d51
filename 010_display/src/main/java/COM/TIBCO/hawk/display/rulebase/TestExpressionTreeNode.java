/*
 * Abstract base for nodes of a test expression tree. The type field holds one of four kind codes,
 * and the is-methods compare it against them. type starts at 0, which matches none of the four,
 * until a subclass assigns it.
 */
package COM.TIBCO.hawk.display.rulebase;

public abstract class TestExpressionTreeNode {

    public static final int TEST_EXPRESSION = 1;
    public static final int LOGICAL_EXPRESSION = 2;
    public static final int OPERATOR = 3;
    public static final int EMPTY_EXPRESSION = 4;


    protected int type;

    TestExpressionTreeNode() {
        super();
    }

    public abstract String toString();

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
