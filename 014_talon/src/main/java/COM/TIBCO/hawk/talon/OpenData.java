package COM.TIBCO.hawk.talon;

/**
 * OpenData lists the open data types: the classes whose values may be held
 * in CompositeData and TabularData and passed between agents and consoles
 * without the receiver knowing any other class.
 *
 */
public class OpenData
{
  /**
   * Fully qualified class names of the open data types.
   */
  public static final String[] types={
    "java.lang.Boolean",
    "java.lang.Byte",
    "java.lang.Character",
    "java.lang.Short",
    "java.lang.Integer",
    "java.lang.Long",
    "java.lang.Float",
    "java.lang.Double",
    "java.lang.String",
    "java.math.BigInteger",
    "java.math.BigDecimal",
    "java.util.Date",
    CompositeData.class.getName(),
    TabularData.class.getName()
  };

  /**
   * Private, so the class only carries the static list and is never instantiated.
   */
  private OpenData(){
  }
}
