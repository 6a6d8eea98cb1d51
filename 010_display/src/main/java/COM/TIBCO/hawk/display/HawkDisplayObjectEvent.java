/*
 * Carries only its source, so listeners learn which display object changed through getSource.
 */
package COM.TIBCO.hawk.display;

import java.util.EventObject;

public class HawkDisplayObjectEvent extends EventObject {

    static final String CNAME = HawkDisplayObjectEvent.class.getName();

    public HawkDisplayObjectEvent (Object source) {
        super (source);
    }
}
