package COM.TIBCO.hawk.util.data;

import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

/**
 * This interface must be implemented by a PersistenceData
 * object to support persistence storage.
 *
 */
public interface PersistenceDataXML {

	/**
	 * Whatever is written here must be readable by fromXML of the same handler.
	 */
	public void toXML(XmlWriter out, Object dataObject)
			throws PersistenceDataObjectIOException;

	/**
	 * Receives the element written by toXML and returns the rebuilt object.
	 */
	public Object fromXML(XmlElementNode xml)
			throws PersistenceDataObjectIOException;
}
