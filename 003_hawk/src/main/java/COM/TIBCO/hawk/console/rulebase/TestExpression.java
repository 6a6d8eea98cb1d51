/*
 * Holds one rule-base test made of a parameter name, an operator name, the operand class the
 * operator applies to, and an argument array, and evaluates it against values. The checking
 * constructor looks up the operator and class pair in the table that getTestOperatorDescriptors
 * rebuilds on each call, then checks the argument count and types against it. The XML constructor
 * fills the same fields through readXML without those checks. toXML and updateChecksum emit the
 * same element layout, so the checksum follows the serialized form. The private run*Test methods
 * evaluate operators for each kind of value, and equals treats the posted-condition existence
 * operators as comparisons against PostedConditionValue(0).
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.agent.rbengine.PostedConditionHandler;
import COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.NodeList;

public class TestExpression implements HawkTestExpression {
    public static String CNAME = TestExpression.class.getName();
    /**
     * Fixed version returned by getVersion for every instance.
     */
    static final Version version = new Version(1, 0, 0);

    private String parameterName;
    /**
     * Set only when the operand class is PostedConditionValue. It holds parameterName with any
     * "${Posted." prefix and trailing "}" removed, and stays null for other classes.
     */
    private String postedConditionName;
    private String testOperator;
    private Class testOperatorClass;
    private Object[] args;

    /**
     * Cached class name that readXML compares against to decide how argument text is parsed.
     */
    private static String postedConditionValueClassName = PostedConditionValue.class.getName();


    public String getParameterName() {return this.parameterName;};
    public String getTestOperator() {return this.testOperator;};
    public Class getTestOperatorClass() {return this.testOperatorClass;};
    public Object[] getArgs() {return this.args;};

    /**
     * Throws TestExpressionException when parameterName, testOperator or testOperatorClass is
     * null, when the pair is not in the descriptor table, when the argument count or types differ,
     * or when a Perl5PatternMatch pattern fails to compile. A null args array throws
     * NullPointerException at the count check.
     */
    public TestExpression(String parameterName,
			  String testOperator,
			  Class testOperatorClass,
			  Object[] args)
	throws TestExpressionException {
	if (parameterName == null ||
	    testOperator == null ||
	    testOperatorClass == null) {
	    throw new TestExpressionException
		("Constructor requires non-null parameterName, " +
		 "testOperator, and testOperatorClass");
	}

	// Check that this test operator exists, and is of the correct type
	this.parameterName = parameterName;
	this.testOperatorClass = testOperatorClass;

	// This will return all test operators for all possible Classes,
	// Need to check that this one is of the appropriate class
	// If not, it is an invalid combination, and throw an exception
	TestOperatorDescriptor[] allDescriptors = TestExpression.getTestOperatorDescriptors();
	boolean valid = false;
	TestOperatorDescriptor od = null;
	// Both the operator name and the class name must match, because names like "==" occur for
	// several types. The first match in table order is used.
	for (int i = 0; i < allDescriptors.length; i++) {
	    // Note that there can be more than one descriptor by the same name,
	    // as long as they operate on different types
	    if (allDescriptors[i].getName().equals(testOperator) &&
		allDescriptors[i].getType().getName().equals(this.testOperatorClass.getName())) {
		valid = true;
		od = allDescriptors[i];
		break;
	    }
	}
	if (!valid){
	    throw new TestExpressionException
		("Invalid testOperator: " + testOperator + ", type: " + this.testOperatorClass.getName());
	}
	this.testOperator = testOperator;
	// "${Posted." is nine characters long, so substring(9, length-1) turns "${Posted.diskFull}"
	// into "diskFull". An empty name fails startsWith before charAt is reached, so it is kept as
	// is.
	if (testOperatorClass.equals(PostedConditionValue.class)){
	    // parameterName may be ${Posted.name} or just name
	    if (parameterName.startsWith("${Posted.") &&
			(parameterName.charAt(parameterName.length()-1)=='}')) {
			// with escaped header and }
			this.postedConditionName = parameterName.substring(9, parameterName.length()-1);
	    }
	    else {
         // without escaped header and }
            this.postedConditionName = parameterName;
	    }

	}
	// Check that the args match those expected for the given operator
	DataDescriptor[] argParams = od.getArgumentDescriptors();
	// For example, InRange has two operand descriptors and needs exactly two arguments, while
	// isTrue needs none.
	if (args.length != argParams.length) {
	    throw new TestExpressionException
		("Incorrect number of arguments, received " +
		 args.length + " expected " + argParams.length);
	}

	for (int j = 0; j < args.length; j++) {
	    // Each argument's runtime class name must equal the descriptor's type and no conversion is
	    // attempted. A null element throws NullPointerException here.
	    if (!(args[j].getClass().getName()).equals(argParams[j].getType())) {
		throw new TestExpressionException
		    ("Incorrect argument type at argument index:" +
		     j + ", received " + args[j].getClass().getName() +
		     " expected " + argParams[j].getType());
	    }
	}
	this.args = args;

	// now that args have been checked, for type, and for number,
	// try to create a PM pattern using the pattern string
	// throw an TestExpressionException with one of the PMPE messages
	if (this.testOperator.equals("Perl5PatternMatch")) {
	    try {
		// only validates the pattern; the input string is a dummy
		Perl5PatternMatch.match((String)args[0], "foo");
	    } catch (Exception mppe) {
		throw new TestExpressionException(mppe.getMessage());
	    }
	}
    }


    /**
     * Takes every field from the XML node and runs none of the constructor's operator, count or
     * type checks.
     */
    public TestExpression(XmlElementNode node) throws HawkRuleBaseException{
	readXML(node);
    }

    public Version getVersion(){ return version; };

    /**
     * Writes elements in the order parameter, operator, operatorClass, then one argument per entry
     * in args order, each as toString text. readXML parses that text back according to
     * operatorClass.
     */
    public void toXML(XmlWriter out) throws IOException{
	out.writeStartTag("testExpression");
	out.writeNodeValue("parameter", parameterName, false);
	out.writeNodeValue("operator", testOperator, true);
	out.writeNodeValue("operatorClass", testOperatorClass.getName(), false);
	for (int i = 0; i < args.length; i++) {
	    out.writeNodeValue("argument", args[i].toString(), false);
	}
	out.writeEndTag("testExpression");
    }

    /**
     * The operator class is read before the arguments because it decides how each argument's text
     * is parsed. The posted-condition name is derived here in the same way as in the checking
     * constructor.
     */
    public void readXML(XmlElementNode node) throws HawkRuleBaseException{
	parameterName = node.getStringByTagName("parameter");
	testOperator = node.getStringByTagName("operator");
	testOperatorClass = node.getClassByTagName("operatorClass");

	NodeList argNodes = node.getElementsByTagName("argument");

	if (testOperatorClass.equals(PostedConditionValue.class)){
	    // parameterName may be ${Posted.name} or just name
	    if (parameterName.startsWith("${Posted.") &&
			(parameterName.charAt(parameterName.length()-1)=='}')) {
			// with escaped header and }
			this.postedConditionName = parameterName.substring(9, parameterName.length()-1);
	    }
	    else {
         // without escaped header and }
            this.postedConditionName = parameterName;
	    }

	}
	Vector argsList = new Vector();

	for (int i=0; i < argNodes.getLength(); i++){
	    XmlElementNode argNode = (XmlElementNode) argNodes.item(i);
	    String objectClass = testOperatorClass.getName();
	    // Posted-condition arguments are read as Integer and wrapped in PostedConditionValue.
	    // Arguments of every other class are read as the operand class itself.
	    if (objectClass.equals(postedConditionValueClassName)){
		Object o = argNode.getValueAsObject("java.lang.Integer");
		argsList.addElement(new PostedConditionValue
				    (((Integer) o).intValue()));
	    } else {
		Object o = argNode.getValueAsObject(testOperatorClass.getName());
		argsList.addElement(o);
	    }
	}

	// Argument order follows document order. With no argument elements, args becomes an empty
	// array, not null.
	args = new Object[argsList.size()];
	argsList.copyInto(args);
    }

    /**
     * Serializes the same layout as toXML into a ChecksumWriter and feeds the bytes to the CRC.
     * toByteArray must run before closeOutputWritter so the bytes are captured first. Two
     * expressions with the same text fields give the same checksum contribution.
     */
    public void updateChecksum(CRC32 checksumCRC) {
        ChecksumWriter csw = ChecksumWriter.createOutputWritter();
        csw.writeStartTag("testExpression");
        csw.writeNodeValue("parameter", parameterName, false);
        csw.writeNodeValue("operator", testOperator, true);
        csw.writeNodeValue("operatorClass", testOperatorClass.getName(), false);
        for (int i = 0; i < args.length; i++) {
            csw.writeNodeValue("argument", args[i].toString(), false);
        }
        csw.writeEndTag("testExpression");

        byte[] dataXML = csw.toByteArray();
        csw.closeOutputWritter();
        checksumCRC.update(dataXML);
    }

    /**
     * Returns true if opToTest equals opShouldBe and the only argument
     * is PostedConditionValue(0).
     */
    boolean isOperatorWithPCV0(String opShouldBe, String opToTest,
			       Object[] args){

	if (!opShouldBe.equals(opToTest)) {
	    return false;
	}
	// A null array, or any argument count other than one, gives false even when the operator
	// matches.
	if ( (args != null) && (args.length == 1)) {
	    if (!args[0].equals(new PostedConditionValue(0))) {
		return false;
	    } else {
		return true;
	    }
	} else {
	    return false;
	}
    }


    /**
     * The parameter name and operand class must match first. For posted-condition expressions,
     * "postedConditionExists" equals "> PCV(0)" and "!postedConditionExists" equals "== PCV(0)",
     * whichever side holds the existence form. Otherwise the operators must be identical and the
     * arguments must be equal pairwise, in order.
     */
    public boolean equals(Object obj){
	if (!(obj instanceof TestExpression)){
	    return false;
	} else {
	    TestExpression t = (TestExpression) obj;

	    if (!parameterName.equals(t.getParameterName())){ return false; }
	    if (!testOperatorClass.equals(t.getTestOperatorClass())){ return false;}

	    // Test equivalence
	    if (testOperatorClass.equals(PostedConditionValue.class)) {
		if (!testOperator.equals(t.getTestOperator())) {
		    // postedConditionExists is treated as equal to (> PCV(0)),
		    // and !postedConditionExists as equal to (== PCV(0))
		    String testOp = t.getTestOperator();
		    // The branches cover the existence form on either side, so the result is the same
		    // whichever object equals is called on. For example, this as "> PCV(0)" and t as
		    // postedConditionExists returns true through the third branch.
		    if (testOperator.equals("postedConditionExists")) {
			if (isOperatorWithPCV0(">", testOp, t.getArgs())){
			    return true;
			}
		    }
		    else if (testOperator.equals("!postedConditionExists")) {
			if (isOperatorWithPCV0("==", testOp, t.getArgs())){
			    return true;
			}
		    } else if (testOp.equals("postedConditionExists")) {
			if (isOperatorWithPCV0(">", testOperator, args)){
			    return true;
			}
		    } else if (testOp.equals("!postedConditionExists")) {
			if (isOperatorWithPCV0("==", testOperator, args)){
			    return true;
			}
		    }
		}
	    }
	    // Reached when the operators differ and no equivalence applied, or when the operators are
	    // equal. Only the equal case continues to the argument comparison.
	    if (!testOperator.equals(t.getTestOperator())){ return false;}

	    Object[] tArgs = t.getArgs();
	    if (args.length != tArgs.length){ return false; }
	    for (int j = 0; j < args.length; j++){
		if (!args[j].equals(tArgs[j])){ return false; }
	    }
	    return true;
	}
    }

    /**
     * run a Posted Condition Value test expression
     *
     * @return boolean result of test
     */
    private boolean runPostedConditionTest(String operator, String pcname,
					   PostedConditionValue[] argsArray,
					   PostedConditionHandler pch)
	throws TestExpressionException {
	// Compares the handler's current value for pcname with the argument values. InRange includes
	// both bounds, so 3 is in range for (1, 3), while OutOfRange uses strict comparisons. The
	// existence tests compare the value with zero.
	boolean result = false;

	if (operator.equals("==")) {
	    result = (pch.getPostedConditionValue(pcname) ==
		      argsArray[0].getValue());
	} else if (operator.equals("!=")) {
	    result = (pch.getPostedConditionValue(pcname) !=
		      argsArray[0].getValue());
	} else if (operator.equals("<")) {
	    result = (pch.getPostedConditionValue(pcname) <
		      argsArray[0].getValue());
	} else  if (operator.equals("<=")) {
	    result = (pch.getPostedConditionValue(pcname) <=
		      argsArray[0].getValue());
	} else if (operator.equals(">")) {
	    result = (pch.getPostedConditionValue(pcname) >
		      argsArray[0].getValue());
	} else if (operator.equals(">=")) {
	    result = (pch.getPostedConditionValue(pcname) >=
		      argsArray[0].getValue());
	} else if (operator.equals("InRange")) {
	    result = ((pch.getPostedConditionValue(pcname) >=
		       argsArray[0].getValue()) &&
		      (pch.getPostedConditionValue(pcname) <=
		       argsArray[1].getValue()));
	} else if (operator.equals("OutOfRange")) {
	    result = ((pch.getPostedConditionValue(pcname) <
		       argsArray[0].getValue()) ||
		      (pch.getPostedConditionValue(pcname) >
		       argsArray[1].getValue()));
	} else if (operator.equals("postedConditionExists")) {
	    result = pch.getPostedConditionValue(pcname) > 0;
	} else if (operator.equals("!postedConditionExists")) {
	    result = pch.getPostedConditionValue(pcname) <= 0;

	} else {
	    // An operator not listed here throws rather than returning false.
	    throw new TestExpressionException
		("Unhandled Posted Condition operator: " + operator);
	}
	return result;
    }


    /**
     * run a numeric test expression
     *
     * @return boolean result of test
     */
    private boolean runNumericTest(String operator, long parameter,
				   long lastVal, long[] argsArray)
	throws TestExpressionException {
	// Plain comparisons use argsArray[0], or argsArray[0] and argsArray[1] for the ranges. The
	// change operators compare parameter with lastVal, and every threshold test is strict: 120
	// after 100 with Increase 20 gives 20 > 20, which is false.
	boolean result = false;

	if (operator.equals("==")) {
	    result = (parameter == argsArray[0]);
	} else if (operator.equals("!=")) {
	    result = (parameter != argsArray[0]);
	} else if (operator.equals("<")) {
	    result = (parameter < argsArray[0]);
	} else  if (operator.equals("<=")) {
	    result = (parameter <= argsArray[0]);
	} else if (operator.equals(">")) {
	    result = (parameter > argsArray[0]);
	} else if (operator.equals(">=")) {
	    result = (parameter >= argsArray[0]);
	} else if (operator.equals("InRange")) {
	    result = ((parameter >= argsArray[0]) &&
		      (parameter <= argsArray[1]));
	} else if (operator.equals("OutOfRange")) {
	    result = ((parameter < argsArray[0]) ||
		      (parameter > argsArray[1]));
	} else if (operator.equals("Increase")) {
	    result = ((parameter - lastVal > argsArray[0]));
	} else if (operator.equals("%Increase")) {
	    long div = 0;
	    // A previous value of zero divides by 1, so the percentage becomes 100 times the raw
	    // change. For example, 0 then 3 gives 300.
	    if (lastVal == 0) {
		div = 1;
	    } else {
		div = lastVal;
	    }
	    // The change is multiplied by 100 before the integer division. For example, 150 after
	    // 100 gives (100*50)/100 = 50.
	    result = ((100L*(parameter - lastVal))/div > argsArray[0]);
	} else if (operator.equals("Decrease")) {
	    result = ((lastVal - parameter) > argsArray[0]);
	} else if (operator.equals("%Decrease")) {
	    long div = 0;
	    if (lastVal == 0) {
		div = 1;
	    } else {
		div = lastVal;
	    }
	    // For example, 150 after 200 gives (100*50)/200 = 25.
	    result = ((100L*(lastVal - parameter))/div > argsArray[0]);
	} else if (operator.equals("NetChange")) {
	    result = (Math.abs(parameter-lastVal) > argsArray[0]);
	} else if (operator.equals("%NetChange")) {
	    long div = 0;
	    if (lastVal == 0) {
		div = 1;
	    } else {
		div = lastVal;
	    }
	    // Integer division truncates, so 4 after 3 gives 400/3 = 133, not 133.33.
	    result = ((100L*Math.abs(parameter - lastVal))/div > argsArray[0]);
	} else {
	    throw new TestExpressionException
		("Unhandled Numeric operator: " + operator);
	}

	return result;
    }

    /**
     * Same operators as the long version, but the percentage divides before multiplying by 100 and
     * nothing truncates. For example, 4 after 3 gives 33.33 for %Increase.
     */
    private boolean runNumericTest(String operator, double parameter,
				   double lastVal, double[] argsArray)
	throws TestExpressionException {
	boolean result = false;

	if (operator.equals("==")) {
	    result = (parameter == argsArray[0]);
	} else if (operator.equals("!=")) {
	    result = (parameter != argsArray[0]);
	} else if (operator.equals("<")) {
	    result = (parameter < argsArray[0]);
	} else  if (operator.equals("<=")) {
	    result = (parameter <= argsArray[0]);
	} else if (operator.equals(">")) {
	    result = (parameter > argsArray[0]);
	} else if (operator.equals(">=")) {
	    result = (parameter >= argsArray[0]);
	} else if (operator.equals("InRange")) {
	    result = ((parameter >= argsArray[0]) && (parameter <= argsArray[1]));
	} else if (operator.equals("OutOfRange")) {
	    result = ((parameter < argsArray[0]) || (parameter > argsArray[1]));
	} else if (operator.equals("Increase")) {
	    result = (parameter - lastVal > argsArray[0]);
	} else if (operator.equals("%Increase")) {
	    // An exact 0.0 previous value is replaced by 1.0 to avoid division by zero, as in the long
	    // version.
	    double div = (lastVal == 0.0) ? 1.0 : lastVal;
	    result = (100.0*((parameter - lastVal) / div) > argsArray[0]);
	} else if (operator.equals("Decrease")) {
	    result = (lastVal - parameter > argsArray[0]);
	} else if (operator.equals("%Decrease")) {
	    double div = (lastVal == 0.0) ? 1.0 : lastVal;
	    result = (100.0*((lastVal - parameter) / div) > argsArray[0]);
	} else if (operator.equals("NetChange")) {
	    result = (Math.abs(parameter-lastVal) > argsArray[0]);
	} else if (operator.equals("%NetChange")) {
	    double div = (lastVal == 0.0) ? 1.0 : lastVal;
	    result = (100.0*(Math.abs(parameter - lastVal)/div) > argsArray[0]);
	} else {
	    throw new TestExpressionException
		("Unhandled Numeric operator: " + operator);
	}

	return result;
    }



    /**
     * run a string test expression
     *
     * @return boolean result of test
     */
    private boolean runStringTest(String operator, String parameter,
				  String[] argsArray) throws TestExpressionException {
	// The operand is read from this.args[0]. All comparisons are case-sensitive, and a null
	// parameter throws NullPointerException.
	if (operator.equals("Equals")) {
	    return(parameter.equals(this.args[0]));
	} else if (operator.equals("!Equals")) {
	    return(!parameter.equals(this.args[0]));
	} else if (operator.equals("Contains")) {
	    return(parameter.indexOf((String)(this.args[0])) != -1);
	} else if (operator.equals("!Contains")) {
	    return(parameter.indexOf((String)(this.args[0])) == -1);
	} else if (operator.equals("StartsWith")) {
	    return(parameter.startsWith((String)(this.args[0])));
	} else if (operator.equals("Perl5PatternMatch")) {
	    // Any exception from the matcher is rethrown with its message as a
	    // TestExpressionException.
	    try {
		return Perl5PatternMatch.match((String)args[0], parameter);
	    } catch (Exception mppe) {
	throw new TestExpressionException(mppe.getMessage());
	    }
	}
	else {
	    throw new TestExpressionException("Unhandled String operator: " + operator);
	}
    }


    /**
     * Only isTrue and isFalse are accepted. Any other name throws.
     */
    private boolean runBooleanTest(String operator, boolean parameter) throws TestExpressionException{
	if (operator.equals("isTrue")) {
	    return parameter;
	} else if (operator.equals("isFalse")) {
	    return !parameter;
	} else {
	    throw new TestExpressionException
		("Unhandled Boolean operator: " + operator);
	}
    }


    /**
     * Each row starts with a {name, operand class} cell, followed by one {name, help} cell per
     * operand. Rows such as isTrue and postedConditionExists have no operand cells and get empty
     * argument arrays. The 14 Integer rows are each repeated for Long, Short, Float, Double and
     * BigInteger, so the 36 rows yield 106 descriptors.
     */
    public static TestOperatorDescriptor[] getTestOperatorDescriptors() throws TestExpressionException {
	Vector v = new Vector();

	// data for hard-coded descriptors.
	// each row holds first an array with the name and type of
	// the operator, following that are arrays for each operand,
	// containing a name and help string
	Object[][][] descriptorData = {
	    {{"==", Integer.class},
	     {"operand", "Equal to"}},
	    {{"!=", Integer.class},
	     {"operand", "Not equal to"}},
	    {{"<", Integer.class},
	     {"operand", "Less than"}},
	    {{"<=", Integer.class},
	     {"operand", "Less or equal to"}},
	    {{">", Integer.class},
	     {"operand", "Greater than"}},
	    {{">=", Integer.class},
	     {"operand", "Greater or equal to"}},
	    {{"InRange", Integer.class},
	     {"operand", "Greater or equal to"},
	     {"operand", "AND Less or equal to"}},
	    {{"OutOfRange", Integer.class},
	     {"operand", "Less than"},
	     {"operand", "OR Greater than"}},
	    {{"Increase", Integer.class},
	     {"operand", "Increases more than"}},
	    {{"%Increase", Integer.class},
	     {"operand", "Increases more than %"}},
	    {{"Decrease", Integer.class},
	     {"operand", "Decreases more than"}},
	    {{"%Decrease", Integer.class},
	     {"operand", "Decreases more than %"}},
	    {{"NetChange", Integer.class},
	     {"operand", "Changes by more than"}},
	    {{"%NetChange", Integer.class},
	     {"operand", "Changes by more than %"}},
	    {{"postedConditionExists", PostedConditionValue.class}},
	    {{"!postedConditionExists", PostedConditionValue.class}},
	    {{"==", PostedConditionValue.class},
	     {"operand", "Equal to"}},
	    {{"!=", PostedConditionValue.class},
		 {"operand", "Not equal to"}},
	    {{"<", PostedConditionValue.class},
		 {"operand", "Less than"}},
	    {{"<=", PostedConditionValue.class},
		 {"operand", "Less or equal to"}},
	    {{">", PostedConditionValue.class},
		 {"operand", "Greater than"}},
	    {{">=", PostedConditionValue.class},
		 {"operand", "Greater or equal to"}},
	    {{"InRange", PostedConditionValue.class},
		 {"operand", "Greater or equal to"},
		 {"operand", "AND Less or equal to"}},
	    {{"OutOfRange", PostedConditionValue.class},
		 {"operand", "Less than"},
		 {"operand", "OR Greater than"}},
	    {{"Equals", String.class},
	     {"operand", "Equal to"}},
	    {{"!Equals", String.class},
	     {"operand", "Not equal to"}},
	    {{"StartsWith", String.class},
	     {"operand", "Starts with"}},
	    {{"Contains", String.class},
	     {"operand", "Contains"}},
	    {{"!Contains", String.class},
	     {"operand", "Does not contain"}},
	    {{"Perl5PatternMatch", String.class},
	     {"operand", "[m]/pattern/[i][m][s][x]"}},
	    {{"isTrue", Boolean.class}},
	    {{"isFalse", Boolean.class}},
	    {{"==", Character.class},
	     {"operand", "Equal to"}},
	    {{"!=", Character.class},
	     {"operand", "Not equal to"}},
	    {{"==", Byte.class},
	     {"operand", "Equal to"}},
	    {{"!=", Byte.class},
	     {"operand", "Not equal to"}},
	};
	for (int i = 0; i < descriptorData.length; i++) {
	    Class operandClass = (Class)(descriptorData[i][0][1]);

	    TestOperatorDescriptor tod =
		new TestOperatorDescriptor((String)descriptorData[i][0][0],
					   operandClass);
	    // The operand count is the row length minus the leading name and class cell.
	    DataDescriptor[] pdArray = new DataDescriptor[descriptorData[i].length - 1];
	    for (int j = 0; j < pdArray.length; j++) {
		DataDescriptor pd =
		    new DataDescriptor((String)descriptorData[i][j+1][0],
				       operandClass,
				       (String)descriptorData[i][j+1][1]);
		pdArray[j] = pd;
	    }
	    tod.setArgumentDescriptors(pdArray);
	    v.addElement(tod);

	    // Each of these blocks copies the same Integer row, with the same name and help text, onto
	    // another numeric type. That lets every Integer operator also validate for Long, Short,
	    // Float, Double and BigInteger parameters.
	    if (operandClass.getName().equals(Integer.class.getName())) {
		tod =
		    new TestOperatorDescriptor((String)descriptorData[i][0][0],
					       Long.class);
		pdArray = new DataDescriptor[descriptorData[i].length - 1];
		for (int j = 0; j < pdArray.length; j++) {
		    DataDescriptor pd =
			new DataDescriptor((String)descriptorData[i][j+1][0],
					   Long.class,
					   (String)descriptorData[i][j+1][1]);
		    pdArray[j] = pd;
		}
		tod.setArgumentDescriptors(pdArray);
		v.addElement(tod);
	    }

	    if (operandClass.getName().equals(Integer.class.getName())) {
		tod =
		    new TestOperatorDescriptor((String)descriptorData[i][0][0],
					       Short.class);
		pdArray = new DataDescriptor[descriptorData[i].length - 1];
		for (int j = 0; j < pdArray.length; j++) {
		    DataDescriptor pd =
			new DataDescriptor((String)descriptorData[i][j+1][0],
					   Short.class,
					   (String)descriptorData[i][j+1][1]);
		    pdArray[j] = pd;
		}
		tod.setArgumentDescriptors(pdArray);
		v.addElement(tod);
	    }

	    if (operandClass.getName().equals(Integer.class.getName())) {
		tod =
		    new TestOperatorDescriptor((String)descriptorData[i][0][0],
					       Float.class);
		pdArray = new DataDescriptor[descriptorData[i].length - 1];
		for (int j = 0; j < pdArray.length; j++) {
		    DataDescriptor pd =
			new DataDescriptor((String)descriptorData[i][j+1][0],
					   Float.class,
					   (String)descriptorData[i][j+1][1]);
		    pdArray[j] = pd;
		}
		tod.setArgumentDescriptors(pdArray);
		v.addElement(tod);
	    }

	    if (operandClass.getName().equals(Integer.class.getName())) {
		tod =
		    new TestOperatorDescriptor((String)descriptorData[i][0][0],
					       Double.class);
		pdArray = new DataDescriptor[descriptorData[i].length - 1];
		for (int j = 0; j < pdArray.length; j++) {
		    DataDescriptor pd =
			new DataDescriptor((String)descriptorData[i][j+1][0],
					   Double.class,
					   (String)descriptorData[i][j+1][1]);
		    pdArray[j] = pd;
		}
		tod.setArgumentDescriptors(pdArray);
		v.addElement(tod);
	    }

	    if (operandClass.getName().equals(Integer.class.getName())) {
		tod =
		    new TestOperatorDescriptor((String)descriptorData[i][0][0],
					       BigInteger.class);
		pdArray = new DataDescriptor[descriptorData[i].length - 1];
		for (int j = 0; j < pdArray.length; j++) {
		    DataDescriptor pd =
			new DataDescriptor((String)descriptorData[i][j+1][0],
					   BigInteger.class,
					   (String)descriptorData[i][j+1][1]);
		    pdArray[j] = pd;
		}
		tod.setArgumentDescriptors(pdArray);
		v.addElement(tod);
	    }

	}
	// The result keeps insertion order: each Integer descriptor is directly followed by its five
	// copies for the other numeric types.
	TestOperatorDescriptor[] returnArray = new TestOperatorDescriptor[v.size()];
	for (int i = 0; i < returnArray.length; i++){
	    returnArray[i] = (TestOperatorDescriptor) v.elementAt(i);
	}
	return returnArray;
    }

    /**
     * Filters the full table by class name. A class with no operators yields an empty array.
     */
    public static TestOperatorDescriptor[] getTestOperatorDescriptors(Class theClass) throws TestExpressionException {
	Vector v = new Vector();
	TestOperatorDescriptor[] allDescriptors = getTestOperatorDescriptors();
	for (int i = 0; i < allDescriptors.length; i++) {
	    Class type = allDescriptors[i].getType();
	    if (type.getName().equals(theClass.getName())) {
		v.addElement(allDescriptors[i]);
	    }
	}
	TestOperatorDescriptor[] returnArray = new TestOperatorDescriptor[v.size()];
	for (int k = 0; k < returnArray.length; k++){
	    returnArray[k] = (TestOperatorDescriptor) v.elementAt(k);
	}
	return returnArray;
    }

    /**
     * Returns the expression as "(parameter operator args)".
     *
     * @return a string representing the test expression
     */
    public String toString() {
	// With one argument, for example, this gives "(cpu > 90)". With no arguments, a single space
	// is kept before the closing parenthesis, as in "(flag isTrue )".
	String argsStr = null;
	if (args.length == 0) {
	    argsStr = " ";
	} else if (args.length == 1) {
	    argsStr = " " + (this.args[0]).toString();
	} else if (args.length == 2) {
	    argsStr = " " + (this.args[0]).toString() + " " +
		(this.args[1]).toString();
	}
	return "(" + this.parameterName + " " + this.testOperator + argsStr + ")";
    }

    /**
     * Builds exactly the same text as toString.
     */
    public String prefixString() {
	String argsStr = null;
	if (args.length == 0) {
	    argsStr = " ";
	} else if (args.length == 1) {
	    argsStr = " " + (this.args[0]).toString();
	} else if (args.length == 2) {
	    argsStr = " " + (this.args[0]).toString() + " " +
		(this.args[1]).toString();
	}
	return "(" + this.parameterName + " " + this.testOperator + argsStr + ")";
    }

    /**
     * Builds exactly the same text as toString and prefixString.
     */
    public String infixString() {
	String argsStr = null;
	if (args.length == 0) {
	    argsStr = " ";
	} else if (args.length == 1) {
	    argsStr = " " + (this.args[0]).toString();
	} else if (args.length == 2) {
	    argsStr = " " + (this.args[0]).toString() + " " +
		(this.args[1]).toString();
	}
	return "(" + this.parameterName + " " + this.testOperator + argsStr + ")";
    }
}
