/*
 * Chooses the TransportHelper implementation from the hawk_transport system property, tibrv by
 * default or tibas. It loads that class by name and creates it with its no-argument constructor,
 * so each getTransportHelper call builds a new helper. Any other property value leaves the class
 * name null, so Class.forName throws.
 */
package COM.TIBCO.hawk.display;

//
// Factory class for creating transport specific classes.
//
public class TransportHelperFactory {

//
// Singleton instance of this class.
//
  private static TransportHelperFactory _transportHelperFactory;

  public synchronized static TransportHelperFactory getInstance() {
    if (_transportHelperFactory == null) {
      _transportHelperFactory = new TransportHelperFactory();
    }
    return _transportHelperFactory;
  }

  public TransportHelper getTransportHelper() throws Exception {
    String transport = null;
    transport = System.getProperty("hawk_transport", "tibrv");
    String clsNm = null;

    if (transport.equals("tibrv")) {
      clsNm = "COM.TIBCO.hawk.display.tibrv.RVTransportHelper";
    }
    else if (transport.equals("tibas")) {
      clsNm = "COM.TIBCO.hawk.display.tibas.ASTransportHelper";
    }
    Class clz = Class.forName(clsNm);
    return (TransportHelper) clz.newInstance();
  }
}
