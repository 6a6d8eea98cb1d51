package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

import org.w3c.dom.NodeList;

/**
 * A rule is the basic unit of data collection and processing.
 * It contains a data source, a list of tests 
 * and a set of (inherited) name/value pairs.
 * <p>  
 * A rule's data source specifies the source of input that is
 * the target of a rule.
 * <p>
 * The tests of a rule is list of conditional expressions represented by
 * Test objects.
 * 
 * @see		DataSource
 * @see		Test
 * @see		RuleDataContext
 */

public class Rule extends RulebaseElement {

    private boolean converted = false;

    public static String CNAME = Rule.class.getName();

    /**
     * Create a rule with the specified data source and list of
     * tests.
     * <p>
     * At least one Test must be specified. Each Test in the
     * list must have a unique name.
     *
     * @param ds the data source to use
     * @param tests the list of tests to attach
     * @exception IllegalArgumentException if no data source or no tests are
     * supplied, or if the tests do not have unique names
     */
    public Rule(DataSource ds, Test[] tests) throws IllegalArgumentException {
	// The data source is set before the tests. Either setter can throw IllegalArgumentException.
	setDataSource(ds);
        setTests(tests);
        overRuling = 0;
    }

    /**
     * Determine if the rule needed conversion to be updated to the current 
     * rule version if it were loaded from XML.
     */
    public boolean isConverted() {
	return converted;
    }

    public String toString() {
	return getName();
    }
    
    /**
     * Set the rule's priority for over ruling another. The input should
     * be a non-negative integer.
     */
    public void setOverRuling(int precedence) {
    	overRuling = precedence;
    }

    /**
     * Get the overrule priority of this rule. The default return value is
     * 0.
     */
    public int getOverRuling() {
    	return overRuling;
    }

    /**
     * Retrieve the Rule's data source. 
     */
    public DataSource getDataSource() {
        // A clone is returned so callers cannot change this rule's data source.
        return (DataSource) dataSource.clone();
    }

    /**
     * Set the data source for this rule.
     *
     * @param ds a DataSource object
     * @exception IllegalArgumentException if the supplied DataSource is null
     */
    public void setDataSource(DataSource ds) {
        if (ds == null)
            throw new IllegalArgumentException("a data source is needed in a rule");
        // A clone is stored, so later changes to the caller's object do not affect this rule.
        dataSource = (DataSource) ds.clone();
    }

    /**
     * Set the list of Tests in the Rule. 
     * <p>
     * A rule must have a one or more Tests. Each test must have a 
     * unique name.  The supplied array is cloned.
     *
     * @param tests the array if tests to use.
     * @exception IllegalArgumentException if the supplied Test array is null,
     * empty or contains duplicate names.
     */
    public void setTests(Test[] tests)
	throws IllegalArgumentException
    {
        if (tests == null || tests.length == 0) {
            throw new IllegalArgumentException("A rule must contain a least one test");
	}
	// Names are checked before cloning, so a rejected array leaves the previous tests in place.
	if (!hasUniqueName(tests)) {
	    throw new IllegalArgumentException("The tests do not have unique names");
	}
	this.tests = clone(tests);
    }

    /**
     * Retrieve the list of Tests in the Rule.
     */
    public Test[] getTests() {
        return clone(tests);
    }

    /**
     * Determine if this rule is equal to a specified object.
     *  This method compares the two rules and return whether all 
     * elements of the two rules are equal.
     * 
     * @param obj the Rule object to compare
     * @return boolean true if the two rules are equal; otherwise
     * or if the specified object is not an instance of Rule, return false.
     */
    public boolean equals(Object obj) {
	if (!super.equals(obj)) return false;
        if (!(obj instanceof Rule)) return false;
	Rule r = (Rule)obj;
        if (!equals(dataSource, r.dataSource)) return false;
	Test[] rTests = r.tests;
	// Tests are only null for the package-private no-arg constructor before they are set. If just
	// one side is null, the length comparison throws NullPointerException.
	if (rTests == null && tests == null) {
	    return true;
	} else if (tests.length != rTests.length) {
	    return false;
	} else {
	    for (int j=0; j<tests.length; j++) {
		if (!tests[j].equals(rTests[j])) {
		    return false;
		}
	    }
	}
	// overRuling is only compared after every test matches. The name and other base fields are
	// checked by super.equals.
	if (overRuling != r.overRuling) return false;
	return true;
    }

    /**
     * Return a clone (deep copy) of the object.
     *
     * @return a cloned object
     */
    public Object clone() {
        // The constructor clones the data source and the tests again, which makes this a deep
        // copy. The name, schedule and overRuling are copied afterwards.
        Rule rule = new Rule(dataSource, tests);
	rule.setName(getName());
	rule.setSchedule(getSchedule());
	rule.setOverRuling(overRuling);
        return rule;
    }

    Rule() {}

    protected Rule(XmlElementNode xmlNode) throws RulebaseException {
	fromXML(xmlNode);
    }

    /**
     * If no name is given, the rule takes the display name of its data source.
     */
    protected String getDefaultName() {
        return dataSource.getDisplayName();
    }

    protected void clearTests() {
        tests = new Test[0];
    }

    void checksumXML(XmlWriter out) throws IOException, RulebaseException {
	toXML(out);
    }

    protected void toXML(XmlWriter out) throws IOException, RulebaseException {
        out.writeStartTag("rule");
        super.toXML(out);
	out.writeNodeValue("overRuling", overRuling);
        dataSource.toXML(out);
        for (int i=0; i<tests.length; i++) tests[i].toXML(out);
        out.writeEndTag("rule");
    }

    protected void fromXML(XmlElementNode node) throws RulebaseException {
        super.fromXML(node);

	// Read before the data source so that the XML field order mirrors toXML.
	overRuling = node.getIntByTagName("overRuling");

	XmlElementNode dsNode = node.getElementByTagName("dataSource");
        if (dsNode != null) {
	    // When there is no dataSource element, the rule element itself is parsed as the data
	    // source.
	    dataSource = new DataSource(dsNode);
        } else {
	    // no dataSource element, the data source is read from the rule element itself
	    dataSource = new DataSource(node);
        }

	if (dataSource == null)
	   throw new RulebaseException("No data sources in rule: " + getName());

        if (dataSource.isConverted()) {
            converted = true;
        }
        
	// getElementsByTagName searches all descendants, not only direct children.
	NodeList testNodes = node.getElementsByTagName("test");
        tests  = new Test[testNodes.getLength()];
	for (int i=0;i<testNodes.getLength(); i++) {
	    try {
		XmlElementNode xn = (XmlElementNode)testNodes.item(i);
		Test data =  new Test(xn, dataSource.getMicroAgentName());
		if (data.isConverted()) {
		    converted = true;
		}
		tests[i] = data;
	    } catch (Throwable t) {
		t.printStackTrace();
		throw new RulebaseException("Invalid test in rule: " + getName() + ": " + t);
	    }
	}
	if (tests.length == 0) {
            throw new RulebaseException ("no test found in input");
        }
    }

    /**
     * Each Test is cloned, not just the array. A null element would throw NullPointerException.
     */
    Test[] clone(Test[] tests) {
        Test[] list = new Test[tests.length];
	for (int i=0; i<tests.length; i++) {
	    list[i] = (Test)tests[i].clone();
	}
	return list;
    }

    private int overRuling;
    private Test[] tests;
    private DataSource dataSource;
}
