/*
 * Gets name and state change notices for display objects, each with a HawkDisplayObjectEvent.
 */
package COM.TIBCO.hawk.display;

import java.util.EventListener;

public interface HawkDisplayObjectListener extends EventListener {

    public void nameChanged (HawkDisplayObjectEvent event);
    public void stateChanged (HawkDisplayObjectEvent event);

}
