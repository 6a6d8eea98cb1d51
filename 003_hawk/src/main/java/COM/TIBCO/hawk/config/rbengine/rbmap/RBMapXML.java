package COM.TIBCO.hawk.config.rbengine.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectXML;

/**
 * RBMapXML is used to send objects of the class
 * RBMap to other JVMs.  This class maintains a string represetation
 * of the XML of the object.
 * Because it is a simple string, the class is suitable for RMI transport.
 *
 * @see RBMap
 */

public class RBMapXML extends RBEConfigObjectXML {

    /**
     * Constructor takes the rulebase map from which
     * to create the RBMapXML representation.
   	 * 
     * @param rbMap RBMap
     */
    public RBMapXML(RBMap rbMap) {
        // Serialization happens now; later edits to rbMap are not carried over.
        super(rbMap);
    }
}
