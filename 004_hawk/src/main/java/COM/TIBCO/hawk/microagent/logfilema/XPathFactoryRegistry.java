package COM.TIBCO.hawk.microagent.logfilema;

import javax.xml.xpath.XPathFactory;

/**
 * This class is used for lazy instantiation of the XPathFactory, which
 * is needed for XPath evaluation.
 * 
 */
public class XPathFactoryRegistry {
	
	private static XPathFactoryRegistry instance;
	private XPathFactory factory;
	
	
	private XPathFactoryRegistry() {
	}
	
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static XPathFactoryRegistry getIntance() {
		if (instance == null) {
			instance = new XPathFactoryRegistry();
		}
		return instance;
	}
	
	public void registerFactory() throws Exception {
		if (factory == null) {
			factory = XPathFactory.newInstance();
		}
	}
	
	
	/**
	 * null until registerFactory has been called.
	 */
	public XPathFactory getFactory() {
		return factory;
	}

}
