/*
 * Shows a repository as a left-aligned button labelled with its name, whose background colour and
 * tooltip follow an int state that starts as NO_HEARTBEAT or OK and can later be changed by
 * setState. The state indexes the StateDefines colour array, so it must stay within that array. A
 * right click, once setClusterViewFrame has supplied a frame, asks the frame's sheet to show its
 * menu, and the chosen command comes back through actionPerformed, which opens a rule base,
 * schedule or rule base map window for this repository. The is31Agent, is4XAgent and supportTibRV6
 * queries delegate to the host node.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.rbmap.RuleBaseMapWindow;
import COM.TIBCO.hawk.display.rulebase.RuleBaseListWindow;
import COM.TIBCO.hawk.display.schedule.ScheduleListWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

//////////////////////////////////////////////////////////////////////////
/**@(#)RepositoryComponent
	Widget to display the repository icon
*/


public class RepositoryComponent extends JButton implements ActionListener, AgentQuery {

		static final String CNAME = RepositoryComponent.class.getName();
		
    private String _repositoryName;

		private int    _state;

		private HawkHostNode _hawkHostNode;

    public ClusterViewProxy _clusterViewFrame;

    //////////////////////////////////////////////////////////////////////////
    /**RepositoryComponent
       * Constructor - Initialize the component
     * @param  hhn
       **/
    public RepositoryComponent(HawkHostNode hhn) {
        super(hhn.getRepositoryName());
				_hawkHostNode = hhn;
        _repositoryName = hhn.getRepositoryName();
        setIcon(HawkHostComponent.getIconFromTable("Repository"));
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setHorizontalAlignment(JButton.LEFT);
        setHorizontalTextPosition(JButton.RIGHT);
        setPreferredSize(DisplayDefines.BUTTONSIZE_145);
        setBorder(DisplayDefines.raisedBorder);
        setContentAreaFilled(false);
        setOpaque(true);
				// host state 0: agent expired or not yet heard from
				if (hhn.getHostState() == StateDefines.NO_HEARTBEAT) {
						_state = StateDefines.NO_HEARTBEAT;
						// A null start time means no heartbeat has arrived yet, as opposed to one
						// that has expired.
						if (_hawkHostNode.getStartTime() == null) {
								setToolTipText("Waiting for initial heartbeat from agent - " + _hawkHostNode.getAgentID().getHostName());
						} else {
								setToolTipText("Agent - " + _hawkHostNode.getAgentID().getHostName() + " - expired");
						}
				} else {
						_state = StateDefines.OK;
						setToolTipText("Agent -  " + _hawkHostNode.getAgentID().getHostName());
				}
				setBackGroundColor();
				MouseAdapter mouseClickListener = new MouseAdapter() {
								public void mouseClicked (MouseEvent e) {
										int mods = e.getModifiers();
										// Button 3 or the popup trigger opens the menu; clicks are
										// ignored until a frame is set.
										if (((mods & MouseEvent.BUTTON3_MASK) != 0) || e.isPopupTrigger()) {
												if (_clusterViewFrame != null) {
														_clusterViewFrame.getAssociatedSheet().showMenu(
																RepositoryComponent.this, e.getX(), e.getY());
														e.consume();
												}
										}
								}
						};
				addMouseListener(mouseClickListener);
    }

		public int getState() {
				return _state;
		}

		/**
		 * Recolours and resets the tooltip; any state other than NO_HEARTBEAT gets the plain agent
		 * tooltip, and the waiting text from the constructor is never set here.
		 */
		public void setState(int s) {
				_state = s;
				setBackGroundColor();
				if (_state == StateDefines.NO_HEARTBEAT) {
						setToolTipText("Agent - " + _hawkHostNode.getAgentID().getHostName() + " - expired");
				} else {
						setToolTipText("Agent -  " + _hawkHostNode.getAgentID().getHostName());
				}
		}

	 public void setBackGroundColor() {
			 setBackground(getColorFromState());
	 }

	 public Color getColorFromState() {
			 Color[] c = StateDefines.getStateColors();
			 // _state is used directly as the index, so a value outside the colour array throws.
			 return c[_state];
	 }
    
    public String toString() { 
        return _repositoryName; 
    }

		public HawkHostNode getHawkHostNode() {
				return _hawkHostNode;
		}

		public boolean is31Agent() {
				return _hawkHostNode.is31Agent();
		}

		public boolean is4XAgent() {
				return _hawkHostNode.is4XAgent();
		}

		public boolean supportTibRV6() {
				return _hawkHostNode.supportTibRV6();
		}

    public void setClusterViewFrame(ClusterViewProxy cvf) {
        _clusterViewFrame = cvf;
        // The sheet also receives every mouse and motion event on this button; each call adds it
        // again, so a second call delivers events twice.
        addMouseListener(_clusterViewFrame.getAssociatedSheet());
        addMouseMotionListener(_clusterViewFrame.getAssociatedSheet());
    }

		public void actionPerformed(ActionEvent event) {
			 String cmd = event.getActionCommand();
			 // Each window gets this component as its source; unknown commands are ignored.
			 if (cmd.equals("getRulebases")) {
					 new RuleBaseListWindow(this);
			 } else if (cmd.equals("getSchedules")) {
					 new ScheduleListWindow(this);
			 } else if (cmd.equals("getRulebaseMap")) {
					 new RuleBaseMapWindow(this);
			 }
	 
		}

}
