/*
 * Declares what the display needs from each object it shows: name, addresses, agent identity,
 * state with color and image, a Swing component, container status and a change listener.
 */
package COM.TIBCO.hawk.display;

import java.awt.Color;
import java.awt.Image;

import javax.swing.JComponent;

public interface HawkDisplayObject {

    public String getName ();

    public String getHostIP ();
    public String getNetworkIP ();
    public String getDns ();

    public AgentIdentifier getAgentIdentifier ();

    public String getState ();

    public Color getColor ();

    public Image getImage ();

    public JComponent getComponent ();
    public boolean isContainer();

    public void setDisplayObjectListener (HawkDisplayObjectListener listener);
}
