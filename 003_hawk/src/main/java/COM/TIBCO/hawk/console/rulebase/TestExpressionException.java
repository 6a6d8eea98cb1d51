/*
 * Checked error thrown for invalid or unevaluable test expressions.
 */
package COM.TIBCO.hawk.console.rulebase;

public class TestExpressionException extends HawkTestExpressionException {

    public TestExpressionException(String s) {
	       super(s);
    }

}
