package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.NodeList;

/**
 * Represents a rule that can cause an action to fire. The
 * rule is considered to have 'fired' when a method subscription
 * (for which this rule subscribes) returns and yields test 
 * results that satisfy conditions of each a test in the rule embodies.
 * That is, for any tests embodied by a rule, if each test's condition 
 * is met, then that rule is said to be 'true' or 'fired'.
 */
public class HawkRule {

	public static String CNAME = HawkRule.class.getName();
	
	static final Version version = new Version(1, 0, 0);

	/**
	 * Name of the rule
	 */
	private String ruleName; 
	
	private String schedule;
	
	/**
	 * Tests associated with the rule
	 */
	private Vector tests; // Description of the individual tests in the rule.
	
	/**
	 * Name of the micro agent for this rule to subscribe to
	 */
	private String microAgentName;

	/**
	 * Overruling priority for this rule's subscription.
	 */
	private int overRuling;
	/**
	 * Version number of this rule.
	 */
	private int versionNo;
	
	/**
	 * Method subscription to check for
	 */
	private transient MethodSubscription mas;

	/** 
	 * Construct a Hawk Rule
	 */
	public HawkRule(String name, Vector t, MethodSubscription mi) {
		// The name must not be null; new String throws NullPointerException on null.
		ruleName 	= new String(name);
		if (t == null) {
			// A null test list is replaced with an empty Vector, because toXML and updateChecksum
			// call tests.size() without a null check.
			this.tests 	= new Vector(10, 10); // initial size 10, increment 10
		} else {
			// The caller's Vector is stored as given, so later changes the caller makes to it show
			// up in this rule.
			this.tests = t;
		}
		this.mas 		= mi;
		this.schedule   = null;
		this.overRuling = 0;  // default value
	}

	public HawkRule(XmlElementNode node) throws HawkRuleBaseException {
		readXML(node);
	}

	public void toXML(XmlWriter out) throws IOException {
		// rule start tag
		out.writeStartTag("rule");
		out.writeNodeValue("name", getName(), true);
		out.writeNodeValue("schedule", schedule, false);
		out.writeNodeValue("overRuling", overRuling);

		// method subscription
		writeMasAsXML(out, mas);

		// tests
		if (tests.size() > 0) {
			for (Enumeration e = tests.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();
				if (o instanceof HawkTest) {
					((HawkTest)o).toXML(out);
				}
			}
		}

		// rule end tag
		out.writeEndTag("rule");
	}
	
	public void readXML(XmlElementNode node) throws HawkRuleBaseException {
		ruleName = node.getStringByTagName("name");
		schedule = node.getStringByTagName("schedule");
		overRuling = node.getIntByTagName("overRuling");
		
		try {
			mas = readXMLtoMas(node);		
		} catch (MicroAgentException e) {
			throw new HawkRuleBaseException(e.getMessage());
		}
		
		if (mas == null) {
			throw new HawkRuleBaseException("No subscription in rule: "+node);
		}
		
		// Tests are rebuilt in document order, and equals depends on that order.
		tests = new Vector();
		
		NodeList testNodes = node.getElementsByTagName("test");
		for(int i=0; i<testNodes.getLength(); i++) {
			HawkTest data = new HawkTest( (XmlElementNode) testNodes.item(i));
			tests.addElement(data);
		}
		
	}
	
	/**
	 * Each HawkTest updates the CRC directly while the rule's own tags are still buffered in csw.
	 * The CRC therefore receives the test checksums first, then the rule tags, then the
	 * subscription string.
	 */
	public void updateChecksum(CRC32 checksumCRC) {

		ChecksumWriter csw = ChecksumWriter.createOutputWritter();
		
		csw.writeStartTag("rule");
		csw.writeNodeValue("name", getName(), true);
		csw.writeNodeValue("schedule", schedule, false);
		csw.writeNodeValue("overRuling", overRuling);

		
		// tests
		if (tests.size() > 0) {
			for (Enumeration e = tests.elements(); e.hasMoreElements();) {
				Object o = e.nextElement();

				if (o instanceof HawkTest) {
					((HawkTest)o).updateChecksum(checksumCRC);
				}
			}
		}
		
		csw.writeEndTag("rule");
		
		
		
		byte dataXML[] = csw.toByteArray();
		csw.closeOutputWritter();
		
		checksumCRC.update(dataXML);
		
		// mas must be non-null here.
		checksumCRC.update(mas.toString().getBytes());
	}

	public boolean equals(Object obj) {
		if ((obj instanceof HawkRule) == false) {
			return false;
		}
		
		HawkRule r = (HawkRule)obj;
		
		if (!ruleName.equals(r.getName())) {
			return false;
		}
		
		String rSchedule = r.getSchedule();
		if (schedule != null && rSchedule == null) {
			return false;
		}
		
		if (schedule == null && rSchedule != null) {
			return false;
		}
		
		if (schedule != null && (schedule.equals(rSchedule) == false)) {
			return false;
		}
		
		if (overRuling != r.getOverRuling()) {
			return false;
		}
		// A null micro agent name equals only another null name.
		if (microAgentName == null ? r.getMicroAgentName() != null : !microAgentName.equals(r.getMicroAgentName())) {
			return false;
		}
		
		// When both subscriptions are null, the rules compare equal without looking at the tests.
		if (mas == null && r.getMethodSubscription() == null) {
		    return true;
		}
	
		if (mas == null && r.getMethodSubscription() != null) {
			return false;
		}

		if (mas != null && r.getMethodSubscription() == null) {
		    return false;
		}		
		
		if (!mas.equals(r.getMethodSubscription())) {
			return false;
		}
		
		Vector rTests = r.getTests();
		
		// Tests are compared by position, so the same tests in a different order make the rules
		// unequal.
		if (rTests == null && tests == null) {
			return true;
		}
		
		if (tests.size() != rTests.size()) {
			return false;
		}
		
		for (int j=0; j<tests.size(); j++) 
		{
			if (tests.elementAt(j).equals(rTests.elementAt(j)) == false) 
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Convert a method subscription to XML
	 * @param out XmlWriter to write out the subscription
	 * @param mas the method subscription
	 */
	private void writeMasAsXML(XmlWriter out, MethodSubscription mas)
		throws IOException {
		// micro agent info
		out.writeNodeValue(
			"microAgentName",
			microAgentName,
			false);

		out.writeNodeValue("methodName", mas.getMethodName(), false);
		
		if (mas.isAsync()) {
			// An asynchronous subscription is written with methodInterval -1 in place of its
			// interval.
			out.writeNodeValue("methodInterval", -1);
		}
		else {
			out.writeNodeValue("methodInterval", mas.getInterval());
		}

		// method arguments
		DataElement[] dl = mas.getArguments();

		for (int i = 0; i < dl.length; i++) {
			out.writeIndentation();

			DataElement de = dl[i];
			String name = de.getName();

			out.writeText("<methodInfo parameter=\"" + name + "\">");
			out.writeText("<![CDATA[" + de.getValue() + "]]>");
			out.writeText("</methodInfo>\n");
		}

		// readXMLtoMas restores the subscription from masObject alone. methodName, methodInterval
		// and methodInfo are not read back.
		out.writeNodeValue("masObject", Serialization.serialize(mas, true));

	}

	/**
	 * Read an method subscription from an XML node
	 * @param node the XMLElementNode to read from
	 */

	private MethodSubscription readXMLtoMas(XmlElementNode node)
		throws MicroAgentException {
		// micro agent
		microAgentName = node.getStringByTagName("microAgentName");
		
		node.getStringByTagName("methodName");
		

		byte[] masBytes = node.getBytesByTagName("masObject");

		try {
			return (MethodSubscription) Serialization.deserialize(
					masBytes,
					true);
		} catch (Exception e) {
			// Only Exceptions are wrapped here. Errors thrown during deserialization propagate
			// unchanged.
			throw new MicroAgentException(e.getMessage());
		}

	}

	/** 
	 * Retrieves this rule's name 
	 */
	public String getName() {
		return ruleName;
	}
	public void setName(String name) {
		ruleName = name;
	}
	
	public Vector getTests() {
		return tests;
	}

	/**
	 * Retrieves the name of the micro agent to
	 * which this rule subscribes values.
	 */
	public String getMicroAgentName() {
		return microAgentName;
	}

	/**
	 * Retrieves the method sbuscription for this rule.
	 */
	public MethodSubscription getMethodSubscription() { 
		return mas; 
	}
	
	public String toString() {
		return ruleName;
	}

	/**
	 * Get the value of the overruling priority for this rule.
	 * @return The priority value assigned to this rule.
	 */
	public int getOverRuling() {
		return overRuling;
	}

	/**
	 * Return the version number set in this rule.
	 * @return the version number.
	 */
	public int getVersionNo() {
		// versionNo is not written to XML and is not part of equals or the checksum.
		return versionNo;
	}

	/**
	 * Set the new micro agent name for this rule.
	 * @param s The new micro agent name for this rule.
	 */
	public void setMicroAgentName(String s) {
		this.microAgentName = s;
	}

	/**
	 * Set a new method subscription to this rule
	 * @param m The new subscription for this rule.
	 */
	public void setSubscription(MethodSubscription m) {
		mas = m;
	}
	
	public void setSchedule(String name) {
		schedule = name;
	}

	public String getSchedule() {
		return schedule;
	}
	public void setOverRuling(int i) {
		overRuling = i;
	}

	public void setVersionNo(int i) {
		versionNo = i;
	}

	/**
	 * The old Vector is emptied before it is replaced, so a Vector obtained earlier from getTests
	 * or passed to the constructor is cleared as well.
	 */
	public void clearTests() {
		tests.removeAllElements();
		tests = new Vector(10, 10);
	}
	
	public void fillPostedConditions(Vector v, Vector except)
	{
	  
	  Enumeration e = getTests().elements();
	  while ( e.hasMoreElements() )
	  {
	    // Every element must be a HawkTest; any other type throws ClassCastException here, whereas
	    // toXML skips it.
	    HawkTest test = (HawkTest)e.nextElement();
	    test.fillPostedConditions(v, except);
	  }

	}


	/**
	 * Names are returned in the order the tests add their posted conditions.
	 */
	public String[] getPostedConditions()
	{
	  Vector v = new Vector();
	  fillPostedConditions(v, null);
	  String pcs[] = new String[v.size()];
	  Enumeration l = v.elements();
	  int i = 0;
	  while ( l.hasMoreElements() )
	  {
	    PostedConditionValue pc = (PostedConditionValue)l.nextElement();
	    pcs[i] = pc.getName();
	    i++;
	  }
	  return pcs;
	}

	/**
	 * If the conversion through RulebaseConversion throws, the trace is printed and null is
	 * returned.
	 */
	public Object clone() {
		HawkRule rule = null;
		try {
			rule = RulebaseConversion.toHawkRule(RulebaseConversion.toRule(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rule;
	}
}
