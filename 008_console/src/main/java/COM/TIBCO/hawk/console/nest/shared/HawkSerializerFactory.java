/*
 * Lazily creates one shared factory, whose getSerializer loads a fixed serializer class by name
 * through reflection and returns a new instance on each call.
 */
package COM.TIBCO.hawk.console.nest.shared;

public class HawkSerializerFactory {

  private static HawkSerializerFactory factory;

  private HawkSerializerFactory() {
  }

  /**
   * Synchronized so that concurrent first calls create only one factory.
   */
  public static synchronized HawkSerializerFactory getInstance() {
    if (factory == null) factory = new HawkSerializerFactory();
    return factory;
  }

  public HawkSerializer getSerializer() {
    try {
      String clsNm = null;
     
      clsNm = "COM.TIBCO.hawk.console.nest.shared.tibrv.RvSerializer";
      Class cls = Class.forName(clsNm);
      return (HawkSerializer)cls.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
