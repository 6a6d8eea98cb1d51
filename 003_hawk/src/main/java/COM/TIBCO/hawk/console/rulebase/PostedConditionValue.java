package COM.TIBCO.hawk.console.rulebase;

import java.io.Serializable;

/**
 * This class represents a posted condition value.
 * When a posted condition's name is not set, its numeric value is used
 * instead.
 *
 */
public class PostedConditionValue implements Serializable {

  public static String CNAME = PostedConditionValue.class.getName ();

  /**
   * Changing this fixed id prevents deserializing instances stored under it.
   */
  static final long serialVersionUID = 509930932355474367L;

  private int value;

  private String name;

  public PostedConditionValue (int v) {
    value = v;
  }

  public PostedConditionValue (String n) {
    name = n;
    // A named value always carries -1. Once a name is set, equals ignores the number.
    value = -1;
  }

  public int getValue () {
    return value;
  }

  public String getName () {
    return name;
  }

  public String toString () {
    // if name is not set, the value is used instead
    if (name == null)
      return "" + value;
    // For example, name "x" gives "${Posted.x}", while an unnamed value 3 gives "3".
    return "${Posted." + name + "}";
  }

  public boolean equals (Object obj) {
    if (!(obj instanceof PostedConditionValue))
      return false;
    PostedConditionValue pcv = (PostedConditionValue) obj;
    // Equal only when both are unnamed with the same number, or both are named with equal names.
    if (name == null && pcv.getName () == null) {
      return value == pcv.getValue ();
    } else if (name != null && pcv.getName () == null) {
      return false;
    } else if (name == null && pcv.getName () != null) {
      return false;
    } else {
      return name.equals (pcv.getName ());
    }
  }

  public int hashCode () {
    if (name == null)
      return value;
    return name.hashCode ();
  }
}

/* vim:set ts=2 sw=2: */
