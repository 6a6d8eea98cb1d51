/*
 * Holds one rule base property: key, value and description, plus a default and a validation type
 * with an integer range read from XML. getValueAt and setValueAt expose key, value and description
 * as columns 0 to 2. The static fromXML(Reader) builds one Attribute per "property" element, and
 * the static toXML writes an array back inside one wrapper element. Only key, value, default and
 * description are written, so type, range and the last field are not saved. equals compares keys
 * only.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.NodeList;

/**
 * Class defining a single rule base property.
 * Each property consists of a key and value.
 */
public class Attribute implements Cloneable {

  /**
   * Text fields start as empty strings; fromXML maps missing tags back to "" for all of them
   * except _default.
   */
  String _key = "";
  String _description = "";
  String _value = "";

  String _default = "";
  /**
   * Used by validate; set only when a validation element is present, otherwise left at "", 0 and
   * 0.
   */
  String _type = "";
  int _min = 0;
  int _max = 0;

  String _obfuscate = "";


  /**
   * Construct an empty property.
   */
  public Attribute()
  {
    this("","","");
  }

  Attribute(String key, String value)
  {
    this(key, value, "");
  }

  Attribute(String key, String value, String description)
  {
    setKey(key);
    setValue(value);
    setDescription(description);
  }

  public Attribute(XmlElementNode node)
  {
    fromXML(node);
  }

  void setKey(String s) {
    this._key = s;
  }

  String getKey() {
    return _key;
  }

  public String getValue() {
    return _value;
  }

  public void setValue(String n) {
    _value = n;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String n) {
    _description = n;
  }

  public String getType() {
    return _type;
  }

  public void setType(String n) {
    _type = n;
  }

  public String getObfuscate() {
    return _obfuscate;
  }

  public void setObfuscate(String n) {
    _obfuscate = n;
  }

  public int getMin() {
    return _min;
  }

  public void setMin(int n) {
    _min = n;
  }

  public int getMax() {
    return _max;
  }

  public void setMax(int n) {
    _max = n;
  }

  /**
   * Column index: 0 is the key, 1 the value, 2 the description, and -1 the Attribute itself; any
   * other index gives "".
   */
  public Object getValueAt(int i) {
    if(i == 0)
      return getKey();
    if(i == 1)
      return _value;
    if (i == 2)
      return _description;
    if (i == -1)
      return this;
    return "";
  }

  /**
   * The object is cast to String, so a non-String value throws ClassCastException; indexes other
   * than 0 to 2 are ignored.
   */
  public void setValueAt(Object o, int i) {
    if(i == 0)
      setKey((String)o);
    else if(i == 1)
      _value = (String)o;
    else if (i == 2)
      _description = (String)o;
  }

  /**
   * Writes key, value, default and description in that order inside one "property" element.
   */
  protected void toXML(XmlWriter out)
       throws IOException
  {
    out.writeStartTag("property");
    out.writeNodeValue("key",_key, true);
    out.writeNodeValue("value",_value, true);
    out.writeNodeValue("default",_default, true);
    out.writeNodeValue("description",_description, true);

    out.writeEndTag("property");
  }

  protected void fromXML(XmlElementNode node)
  {
    String key = node.getStringByTagName("key");
    if (key != null) {
      setKey(key);
    }
    _value = node.getStringByTagName("value");
    _default = node.getStringByTagName("default");
    _description = node.getStringByTagName("description");
    _obfuscate = node.getStringByTagName("obfuscate");

    // min and max are read only inside a "validation" child element.
    XmlElementNode validationNode = node.getElementByTagName("validation");
    if (validationNode != null) {
      _type = validationNode.getStringByTagName("type");
      _min = validationNode.getIntByTagName("min");
      _max = validationNode.getIntByTagName("max");
      if (_type == null)
         _type = "";
    }

    // The stored value always becomes the default text, or "" when there is no default tag: value
    // 5 with default 10 leaves _value as "10".
    _value = _default;
    if (_key == null)
      _key = "";
    if (_value == null)
      _value = "";    
    if (_description == null)
      _description = "";
    if (_obfuscate == null)
      _obfuscate = "";
  }

  /**
   * Either returns true or throws IllegalArgumentException; it never returns false. INT parses the
   * value and checks the inclusive range: with min 1 and max 10, "11" and "x" both throw. ONOFF
   * accepts ON or OFF in any case. Any other type, including "", accepts every value.
   */
  boolean validate() {
    if (_type == null || _value == null) {
      return true; //can not validate
    } 
    if (_type.equalsIgnoreCase("INT")) {
      int value;
      try {
        value = Integer.parseInt(_value);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("Value not an interger: " + _value);
      }
      if (value < _min || value > _max) 
        throw new IllegalArgumentException("Value out of range: " + value);
    } else if (_type.equalsIgnoreCase("ONOFF")) {
      if (_value.equalsIgnoreCase("ON") || _value.equalsIgnoreCase("OFF"))
        return true;
      throw new IllegalArgumentException("Value must be ON or OFF" + _type);      
    }
    return true;
  }

  /**
   * Make a deep copy of this property.
   */
  public Object clone()
  {
    try {
      // The copy shares the field references, which is enough for immutable Strings; if cloning
      // fails, an empty Attribute is returned instead of throwing.
      Attribute ao = (Attribute)super.clone();
      ao.setKey(getKey());
      ao._key = _key;
      ao._description = _description;
      ao._value = _value;
      ao._default = _default;
      ao._type = _type;
      ao._min = _min;
      ao._max = _max;
      ao._obfuscate = _obfuscate;

      return ao;
    } catch (CloneNotSupportedException cnse) {
      return new Attribute();
    }
  }

  /**
   * Test if two properties are equal.
   * Properties are equal if their keys are identical.
   */
  public boolean equals(Object o)
  {
    // Two null keys count as equal, and identical references short-circuit; otherwise
    // String.equals decides.
    if(!(o instanceof Attribute))
      return false;

    Attribute ao                  = (Attribute)o;

    String        aoKey   = ao.getKey();
    String        thisKey = getKey();

    if(aoKey != null && thisKey == null)
      return false;

    if(aoKey == null && thisKey != null)
      return false;

    if(aoKey == thisKey)
      return true;

    if (!aoKey.equals(thisKey))
      return false;

    if(ao._key != null && _key == null)
      return false;

    if(ao._key == null && _key != null)
      return false;

    if(ao._key == _key)
      return true;

    if (!ao._key.equals(_key))
      return false;

    return true;
  }

  /**
   * Get a string representation of this property.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Attribute{");
    sb.append("key="+getKey());
    sb.append(", value="+_value);
    sb.append(", description="+_description);
    sb.append("}");

    return sb.toString();
  }


  static Attribute[] fromXML(Reader reader)
       throws Exception {
      XmlElementNode top = XmlReader.getXmlElement(reader);
    // A null root element gives an empty array, not null.
    if(top == null) return new Attribute[0];

      // DOM getElementsByTagName searches all descendants, so nested "property" elements are
      // collected as well.
      NodeList nodes = top.getElementsByTagName("property");
      Attribute[] properties = new Attribute[nodes.getLength()];
    for (int i=0; i<properties.length; i++) {
        Attribute property = new Attribute((XmlElementNode)nodes.item(i));
      properties[i] = property;
    }

    return properties;
  }

  static void toXML(Writer writer, Attribute[] attributes)
       throws IOException {

    // Writes every entry inside one wrapper element and flushes the writer.
    XmlWriter out = new XmlWriter(writer);
    out.writeStartTag("actionPropeties");

    for (int i=0; i<attributes.length; i++)
      attributes[i].toXML(out);

    out.writeEndTag("actionPropeties");
    out.flush();
  }
}
