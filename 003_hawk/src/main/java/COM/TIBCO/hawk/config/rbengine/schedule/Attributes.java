/*
 * Schedule attribute set that adds no behavior to RBEConfigObjectAttributes: it is built empty or
 * parsed from an XML element, and it writes XML just as its superclass does.
 */
package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectAttributes;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

public class Attributes extends RBEConfigObjectAttributes
{
    static String CNAME = Attributes.class.getName();

    Attributes()
    {
    }

    Attributes( XmlElementNode node )
        throws RBEConfigObjectException
    {
        super( node );
    }

    /**
     * Overriding makes toXML callable from other classes in the schedule package, because
     * protected access reaches the declaring class's package.
     */
    protected void toXML( XmlWriter out )
        throws IOException, RBEConfigObjectException
    {
        super.toXML( out );
    }
}
