package COM.TIBCO.hawk.config.rbengine.schedule;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectXML;

/**
 * SchedulesXML is used to send objects of the class
 * Schedules to other JVMs.  This class maintains a string represetation
 * of the XML of the object.
 * Because it is a simple string, the class is suitable for RMI transport.
 *
 * @see Schedules
 */
public class SchedulesXML extends RBEConfigObjectXML {

    /**
     * Constructor takes the schedules from which
     * to create the SchedulesXML representation.
     *
     * @param schedules Schedules
     */
    public SchedulesXML(Schedules schedules) {
        // RBEConfigObjectXML keeps the XML of these schedules as a string that can travel to other
        // JVMs.
        super(schedules);
    }
}
