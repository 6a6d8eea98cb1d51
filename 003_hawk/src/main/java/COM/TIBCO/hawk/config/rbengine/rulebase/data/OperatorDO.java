/*
 * Converts rule-engine Operator trees to and from XML "operator" elements. toXML writes the
 * operator's class name as an attribute and then each operand in order. It recurses through a
 * fresh OperatorDO for nested operators and hands other operands to the inherited writer. fromXML
 * reverses this, rebuilding an Operator from the class name and the element children that
 * getOperands reads. String operands lose a "${Posted.…}" wrapper in both directions, so
 * posted-condition names are stored bare.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase.data;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException;
import COM.TIBCO.hawk.util.data.PersistenceDataXML;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Reads and writes Operator objects, with their operands, as XML.
 */
public
class OperatorDO extends HawkDataObject implements PersistenceDataXML {
    /**
     * Runs once when the class loads, so the Operator converter is in the data-object registry
     * before any Operator is written or read through it.
     */
    static
    {
        // Have to put their associated classes in
        putDataObject(Operator.class, new OperatorDO());
    }
    /**
     * Holds "java.lang.String" once the no-argument constructor has run. fromXML compares element
     * class names against it to pick out string operands.
     */
    private static String stringClassName = null;

    String opClass;
    /**
     * The static initializer calls this constructor, so stringClassName is already set before any
     * instance built with the String constructor is used.
     */
    public OperatorDO()
    {
        if (stringClassName == null) {
            String tmpString = "tmp";
            stringClassName = tmpString.getClass().getName();
        }
    }

    /**
     * Used for nested operands. opClass is only the fallback class attribute, because toXML
     * replaces it with the Operator's own name.
     */
    public OperatorDO(String classID)
    {
        opClass = classID;
    }

    public String getName()
    {
        return opClass;
    }


    /**
     * Writes the opening tag with a class attribute, then one indented child per operand in
     * operand order, then the closing tag. A non-Operator object is written as a single child by
     * the inherited writer.
     */
    public void
    toXML(XmlWriter out, Object obj) throws PersistenceDataObjectIOException {
        out.writeString("<operator ");
        String opName = getName();
        if (obj instanceof Operator) {
            // The class attribute names the operator's RBOperator class, also when written
            // through the registered converter, which has no name; registering that class routes
            // the element back here when it is read through the data-object layer.
            opName = ((Operator) obj).getName();
            try {
                putDataObject(Class.forName(opName), this);
            } catch (ClassNotFoundException e) {
            }
        }
        out.writeNodeAttribute("class", opName);
        out.writeText(">\n");
        // The indent is raised for the operand children and lowered again before the closing tag,
        // so nested operators sit one level deeper than their parent.
        out.incrementIndent();
        if (obj instanceof Operator) {
            Operator op = (Operator) obj;
            Object[] operands = op.getOperands();
            for (int i = 0; i < operands.length; i++) {
		if (operands[i] instanceof Operator) {
                    Operator opOperand = (Operator) operands[i];
		    OperatorDO operandDO = new OperatorDO(opOperand.getName());
		    operandDO.toXML(out, opOperand);
                } else if (operands[i] instanceof String) {
                    String value = (String) operands[i];
                    // Strip the "${Posted." prefix and the closing brace
                    if (value.startsWith("${Posted.")) {
                        value = value.substring(
                            9,
                            value.length() - 1);
                        super.toXML(out, value);
                    } else {
                        super.toXML(out, operands[i]);
                    }
                } else {
                    super.toXML(out, operands[i]);
                }
	    }
        } else {
            super.toXML(out, obj);
        }
        out.decrementIndent();
        out.writeString("</operator>");
        out.writeText("\n");
    }

    /**
     * Collects only element children, so text and whitespace between tags are skipped. Each child
     * goes through fromXML, which recurses for nested "operator" elements. A node with no element
     * children yields an empty array.
     */
    public Object[] getOperands(XmlElementNode node) throws
            PersistenceDataObjectIOException
    {
        Vector values = new Vector();
        for (Node next = ((Node)node).getFirstChild(); next != null; next = next.getNextSibling())
        {
            if (next.getNodeType() == Node.ELEMENT_NODE)
            {
                values.addElement(fromXML(new XmlElementNode(next)));
            }
        }
        Object[] returns = new Object[values.size()];
        values.copyInto(returns);
        return returns;
    }

    public Object fromXML(XmlElementNode node) throws PersistenceDataObjectIOException
    {
        String tag = node.getNodeName();
        if (tag.equals("operator"))
        {
            String operatorClass = this.getClass(node);
            Object[] operands = getOperands(node);

            return new Operator(operatorClass, operands);
        }
        String className = getClass(node);
        // String operands get the same "${Posted." unwrapping as in toXML, so a value stored
        // wrapped or bare reads back bare.
        if (className.equals(stringClassName)) {
            String value = (String) super.fromPrimitiveXML(node, className);
            if (value.startsWith("${Posted.")) {
                value = value.substring(
                    9,
                    value.length() - 1);
            }
            return value;
        } else {
            return super.fromPrimitiveXML(node);
        }
    }

    /**
     * Demonstrates a round trip: it saves an Add operator with operands 2 and 5 to a file and
     * loads it back. It then repeats the trip through a string and prints whether the two results
     * are equal.
     */
    public static void main(String args[])
    {
        try {
            HawkDataObject xmlData = new HawkDataObject();
            Operator op = new Operator("COM.TIBCO.hawk.config.rbengine.rulebase.operators.Add",
                                       new Object[]{new Integer(2), new Integer(5)});
            xmlData.saveToFile("HawkDataObject.xml", op);

            System.out.println("Archived: " + op);
            op = (Operator) xmlData.loadFromFile("HawkDataObject.xml");
            System.out.println("Unarchived: " + op);

            // Save to a String, and read back from a String
            String objXMLString = xmlData.toXML(op);
            Operator opFromString = (Operator) xmlData.fromXML(objXMLString);
            System.out.println("Unarchived from String: " + opFromString);
            if (opFromString.equals(op)) {
                System.out.println("opFromString == op");
            }
        } catch (PersistenceDataObjectIOException e) {
            e.printStackTrace();
        }
    }
}
