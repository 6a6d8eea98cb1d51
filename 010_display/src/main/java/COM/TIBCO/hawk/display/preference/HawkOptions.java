/*
 * Preferences panel that edits the display's state colors, state beep flags and recovered-to-OK
 * interval, held in StateDefines, through three sub-panels laid out in one HawkOptionsPanel. Each
 * sub-panel offers the same steps: load copies values from a PropertyResourceBundle into
 * StateDefines and its controls, reset refreshes the controls (from defaults when passed true),
 * apply writes the controls back into StateDefines, and save prints key=value lines. HawkOptions
 * fans every call out to the three panels in a fixed order. Only the interval panel is validated
 * by checkOK.
 */
package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.display.ContainerComponent;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkEventManager;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.HawkNetworkCluster;
import COM.TIBCO.hawk.display.StateDefines;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class HawkOptions extends HawkPreferenceBasePanel {
	final static String CNAME=HawkOptions.class.getName();
	private HawkPreference _hawkPreference;
	private HawkColorOptions _hawkColorOptions;
	private HawkBeepOptions _hawkBeepOptions;
	private HawkAlertMessageOptions _hawkAlertMessageOptions;
	/**
	* construcor
	*/
	public HawkOptions(HawkPreference hp) {
		 super();
		 _hawkPreference = hp;
		 _hawkColorOptions = new HawkColorOptions();
		 _hawkBeepOptions = new HawkBeepOptions();
		 _hawkAlertMessageOptions = new HawkAlertMessageOptions();	
	}
	/**
	* adds controls
	*/	
	protected boolean addControls() {
		add("Center", new HawkOptionsPanel());		
		return true;
	}
	/**
	* resets the panel
	*/	
	public void onReset() {		
		// Reloads from the inherited _resources bundle; when that is null, loadResource falls back
		// to onDefault.
		loadResource(_resources);
	}	
	/**
	* applies the panel
	*/	
	public void onApply() {		
		// Order matters: the color refresh sets beep flags 0 to 3 to false, and the beep apply
		// that follows rewrites them from the checkboxes.
		_hawkColorOptions.apply();
		_hawkBeepOptions.apply();
		_hawkAlertMessageOptions.apply();
	}		
	
	/*
	* default panel
	*/	
	public void onDefault() {
	    StateDefines.setDefaultColors();
	    StateDefines.setDefaultBeeps();
		// reset(true) on each panel also restores its own defaults. The interval panel's default
		// of 30 only reaches StateDefines on a later apply.
		_hawkColorOptions.reset(true);
		_hawkBeepOptions.reset(true);
		_hawkAlertMessageOptions.reset(true);
	}
	/**
	* Loads a resource file
	*/	
	protected void loadResource(PropertyResourceBundle resources) {
		if(resources == null) {			
			onDefault();
		} else {
			// Each load already ends with reset(false); the resets below repeat that step.
			_hawkColorOptions.load(resources);
			_hawkBeepOptions.load(resources);
			_hawkAlertMessageOptions.load(resources);
			_hawkColorOptions.reset(false);
			_hawkBeepOptions.reset(false);
			_hawkAlertMessageOptions.reset(false);
		}
	}	
	/**
	* Saves into a resource file 
	*/
    protected void saveResource(PrintWriter out) throws IOException  {
		_hawkColorOptions.save(out);
		_hawkBeepOptions.save(out);
		_hawkAlertMessageOptions.save(out);
	}
	/**
	* Returns true if the apply pass successfully 
	*/		
	public boolean checkOK () {
		if(!_hawkAlertMessageOptions.checkOK())
			return false;			
		return true;
	}
    /*------------------- private panels -------------------------*/	
    private class HawkOptionsPanel extends DialogControlPanel {
		HawkOptionsPanel() {
			 super();
			 addControls();
		}
		protected boolean addControls() {
			 if(_hawkColorOptions == null)
			     return false;
			 add(_hawkColorOptions,10,10,155,180);
			 add(_hawkBeepOptions,170,10,160,180);
			 add(_hawkAlertMessageOptions,10,195,320,75);
			 return true;		
		}					
    }
    /*------------------- private Color panel -------------------------*/ 
	private class HawkColorOptions extends DialogControlPanel {
		/**
		 * Local copy of the state color array, indexed 0 to 5 as no heartbeat, alert high, medium,
		 * low, recovered, OK; reset(false) paints the buttons from it, so it must be filled first.
		 */
		Color  stateColors[];
		ColorButton noHeartBeat;
		ColorButton alertHigh;
		ColorButton alertMedium;
		ColorButton alertLow;
		ColorButton recovered;
		ColorButton ok;			
		public HawkColorOptions() {
			super(null,new Dimension(110,150));
			setBorder(new TitledBorder("Color"));
			addControls();
		}
		
		public boolean addControls() {
			noHeartBeat = new ColorButton("No Heartbeat");
			alertHigh = new ColorButton("Alert high");
		    alertMedium = new ColorButton("Alert Medium");
		    alertLow = new ColorButton("Alert low");
		    recovered = new ColorButton("Recovered");
		    ok = new ColorButton("OK");
			reset(true);
			add(noHeartBeat,10,0,120,20);
			add(alertHigh,10,25,120,20);
			add(alertMedium,10,50,120,20);
			add(alertLow,10,75,120,20);
			add(recovered,10,100,120,20);
			add(ok,10,125,120,20);			
			return true;
		}
		
		public void apply() {
		    Color  hawkStateColors[];
		    // Writes into the array StateDefines returns, at the same indexes as stateColors, then
		    // keeps a clone so later edits to the buttons do not change the saved copy.
		    hawkStateColors=StateDefines.getStateColors();
			// set state color array
			hawkStateColors[0]= noHeartBeat.getBackground();
			hawkStateColors[1]= alertHigh.getBackground();
			hawkStateColors[2]= alertMedium.getBackground();
			hawkStateColors[3]= alertLow.getBackground();
			hawkStateColors[4]= recovered.getBackground();
			hawkStateColors[5]= ok.getBackground();
			// Make a copy	
			stateColors = hawkStateColors.clone();
			// Do the refresh
			refreshColor();
		}
		/**
		 * Re-applies each host's current state, then recomputes every container's counts and
		 * finally the cluster's own counts. Null entries are skipped. The "Rulebases" and
		 * "Repositories" clusters also get their own refresh call.
		 */
		public void refreshColor(HawkNetworkCluster hClus) {
	  		Enumeration e = hClus.getHostsList().elements();
	  		while(e.hasMoreElements()) {
				HawkHostNode hhn = (HawkHostNode) e.nextElement();
				if(hhn!=null) {
					hhn.setHostState(hhn.getHostState());
				}
			}
			e = hClus.getContainerList().elements();
			while(e.hasMoreElements()) {
				ContainerComponent cc = (ContainerComponent) e.nextElement();
				if(cc!=null) {
					cc.reComputeStateCounts();
				}
			}
			if(hClus.getClusterName().equals("Rulebases")) {
				hClus.refreshRBStateCounts();
			} else if(hClus.getClusterName().equals("Repositories")) {
				hClus.refreshRepositoryBarValue();
			}
			hClus.reComputeStateCounts();
		}
		/**
		 * Clears beep flags 0 to 3 before repainting, then walks the display tree breadth-first,
		 * root included. Every node's user object is cast to HawkNetworkCluster and refreshed.
		 * Returns early when no tree model exists yet.
		 */
		public synchronized void refreshColor() {
		    // disable beep
		    boolean[] hawkStateBeeps;
		    hawkStateBeeps=StateDefines.getStateBeeps();
		    hawkStateBeeps[0]= false;
		    hawkStateBeeps[1]= false;
		    hawkStateBeeps[2]= false;
		    hawkStateBeeps[3]= false;
		    // set new colors
			DefaultTreeModel hawkTreeModel = HawkDisplay.getTreeModel();
			if (hawkTreeModel == null) return;			
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)hawkTreeModel.getRoot();
			DefaultMutableTreeNode dmtn=null;
			Enumeration bfe = root.breadthFirstEnumeration();
			while(bfe.hasMoreElements()) {
				dmtn = (DefaultMutableTreeNode) bfe.nextElement();
				HawkNetworkCluster hClus = (HawkNetworkCluster) dmtn.getUserObject();
				refreshColor(hClus);
			} 
			// Refersh Rulebase and Repository container colors
			dmtn = HawkEventManager.locateContainer("Rulebases");
			if(dmtn != null) {
				refreshColor((HawkNetworkCluster)dmtn.getUserObject());
			}
			
			dmtn = HawkEventManager.locateContainer("Repositories");
			if(dmtn != null) {
				refreshColor((HawkNetworkCluster)dmtn.getUserObject());
			}
		}
		public void reset(boolean updated) {
			// reset
			if(updated) {
			    StateDefines.setDefaultColors();
			    stateColors = StateDefines.getStateColors().clone();
			}
			noHeartBeat.setBackground(stateColors[0]);
			alertHigh.setBackground(stateColors[1]);
			alertMedium.setBackground(stateColors[2]);
			alertLow.setBackground(stateColors[3]);
			recovered.setBackground(stateColors[4]);
			ok.setBackground(stateColors[5]);
		}
		public void  save(PrintWriter out) {
			// getRGB packs alpha and RGB into a signed int, so opaque red is saved as
			// ClrAlertHigh=-65536.
			out.println(getColorString("ClrNoHeartBeat",noHeartBeat.getBackground().getRGB()));
			out.println(getColorString("ClrAlertHigh",alertHigh.getBackground().getRGB()));
			out.println(getColorString("ClrAlertMedium",alertMedium.getBackground().getRGB()));
			out.println(getColorString("ClrAlertLow",alertLow.getBackground().getRGB()));
			out.println(getColorString("ClrRecovered",recovered.getBackground().getRGB()));		
			out.println(getColorString("ClrOK",ok.getBackground().getRGB()));
		} 
		public void load(PropertyResourceBundle resources) {
            Color  hawkStateColors[];
            hawkStateColors=StateDefines.getStateColors();
			// A missing key keeps the button's current color. Values also go straight into the
			// StateDefines array, so loading takes effect without apply.
			hawkStateColors[0]=getColorValue(resources,"ClrNoHeartBeat",noHeartBeat.getBackground());
			hawkStateColors[1]=getColorValue(resources,"ClrAlertHigh",alertHigh.getBackground());
			hawkStateColors[2]=getColorValue(resources,"ClrAlertMedium",alertMedium.getBackground());
			hawkStateColors[3]=getColorValue(resources,"ClrAlertLow",alertLow.getBackground());
			hawkStateColors[4]=getColorValue(resources,"ClrRecovered",recovered.getBackground());
			hawkStateColors[5]=getColorValue(resources,"ClrOK",ok.getBackground());
			// Make a copy
			stateColors = hawkStateColors.clone();
			reset(false);
		} 		
		protected String getColorString(String key,int value) {
			return key+"="+value;
		}
		/**
		 * Integer.parseInt("-65536") gives new Color(-65536), which uses only the low 24 bits and
		 * forces full alpha, so the value read back is opaque red. MissingResourceException
		 * returns defaultClr.
		 */
		protected java.awt.Color getColorValue(PropertyResourceBundle resources, String resourceString, java.awt.Color defaultClr) {
			try {
				String s = resources.getString(resourceString);
				return (s == null ? null : new java.awt.Color(Integer.parseInt(s)));
			} catch (MissingResourceException mre) {
				return defaultClr;
			}	
		}	
		/**
		 * Button whose background is the chosen color; clicking opens the modal color dialog
		 * seeded with the current background.
		 */
		private class ColorButton extends JButton {
			JColorChooser colorChosser = null;
			ColorButton(String s) {
				super(s);
				setBorder(DisplayDefines.raisedBorder);
				MouseListener mouseListener = new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if(colorChosser != null) {
							colorChosser.setVisible(true);
						} else {
							colorChosser = new JColorChooser();
						    Color newColor = JColorChooser.showDialog(ColorButton.this, "Color box",getBackground());
						    // showDialog blocks until the dialog closes and returns null on
						    // cancel, in which case the color is left unchanged.
						    if (newColor != null) ColorButton.this.setBackground(newColor);
							colorChosser = null;
						}	
					}
				};
				addMouseListener(mouseListener);								
			}
		}			
	}		
	/*------------------- private Beep panel -------------------------*/ 
	private class HawkBeepOptions extends DialogControlPanel {
		/**
		 * Copy of beep flags 0 to 3: no heartbeat, alert high, medium and low. Recovered and OK
		 * have no beep setting.
		 */
		boolean stateBeeps[];
		JCheckBox noHeartbeat;
		JCheckBox alertHigh;
		JCheckBox alertMedium;
		JCheckBox alertLow;
		public HawkBeepOptions() {
			super(null,new Dimension(110,150));
			setBorder(new TitledBorder("Beep"));
			addControls();
		}
		
		public boolean addControls() {
			noHeartbeat = new JCheckBox("On No Heartbeat");
			alertHigh  =  new JCheckBox("On Alert high");
		    alertMedium  =  new JCheckBox("On Alert Medium");
		    alertLow =  new JCheckBox("On Alert low");
			// The light gray background is set explicitly on each checkbox.
			noHeartbeat.setBackground(Color.lightGray);
			alertHigh.setBackground(Color.lightGray);
			alertMedium.setBackground(Color.lightGray);
			alertLow.setBackground(Color.lightGray);
			reset(true);
			add(noHeartbeat,10,0,130,20);
			add(alertHigh,10,25,130,20);
			add(alertMedium,10,50,130,20);
			add(alertLow,10,75,130,20);
			return true;
		}
		
		public void apply() {
		    boolean[] hawkStateBeeps;
		    // Checkbox states go into the StateDefines array at indexes 0 to 3, and a clone is
		    // kept in stateBeeps.
		    hawkStateBeeps=StateDefines.getStateBeeps();
			// set state beep array
			hawkStateBeeps[0]= noHeartbeat.isSelected();
			hawkStateBeeps[1]= alertHigh.isSelected();
			hawkStateBeeps[2]= alertMedium.isSelected();
			hawkStateBeeps[3]= alertLow.isSelected();
			// Make a copy	
			stateBeeps = hawkStateBeeps.clone();
		}
		public void reset(boolean updated) {
			// reset
			if(updated) {
				// Defaults are restored in StateDefines and cloned; reset(false) instead
				// redisplays the saved stateBeeps.
				StateDefines.setDefaultBeeps();
			    stateBeeps = StateDefines.getStateBeeps().clone();
			}
			noHeartbeat.setSelected(stateBeeps[0]);
			alertHigh.setSelected(stateBeeps[1]);
			alertMedium.setSelected(stateBeeps[2]);
			alertLow.setSelected(stateBeeps[3]);
		}
		public void  save(PrintWriter out) {
			out.println(getBooleanString("BeepNoHeartBeat",noHeartbeat.isSelected()));
			out.println(getBooleanString("BeepAlertHigh",alertHigh.isSelected()));
			out.println(getBooleanString("BeepAlertMedium",alertMedium.isSelected()));
			out.println(getBooleanString("BeepAlertLow",alertLow.isSelected()));
		}
		
		public void load(PropertyResourceBundle resources) {
		    boolean[] hawkStateBeeps;
		    hawkStateBeeps=StateDefines.getStateBeeps();
			// A missing key keeps the checkbox's current state as the default.
			hawkStateBeeps[0]=getBooleanValue(resources,"BeepNoHeartBeat",noHeartbeat.isSelected());
			hawkStateBeeps[1]=getBooleanValue(resources,"BeepAlertHigh",alertHigh.isSelected());
			hawkStateBeeps[2]=getBooleanValue(resources,"BeepAlertMedium",alertMedium.isSelected());
			hawkStateBeeps[3]=getBooleanValue(resources,"BeepAlertLow",alertLow.isSelected());
			// Make a copy
			stateBeeps = hawkStateBeeps.clone();
			reset(false);			
		}	
		
		protected String getBooleanString(String key,boolean value) {
			return key+"="+String.valueOf(value);
		}
			
		protected boolean getBooleanValue(PropertyResourceBundle resources, String resourceString, boolean defaultBool) {
			try {
				String s = resources.getString(resourceString);
				// new Boolean(s) is true only for "true" in any letter case, so a stored value
				// such as "yes" or "1" loads as false.
				return (s == null ? defaultBool : new Boolean(s).booleanValue());
			} catch (MissingResourceException mre) {
				return defaultBool;
			}	
		}			
	}		
	/*------------------- private AlertMessageOptions panel -------------------------*/ 
	private class HawkAlertMessageOptions extends DialogControlPanel {
		/**
		 * Starts from StateDefines, but addControls calls reset(true) at once, which replaces it
		 * with 30.
		 */
		long   recoverInterval;
		ValueComboBox recoverIntervalCB;
		public HawkAlertMessageOptions() {
			super(null,new Dimension(200,100));
			setBorder(new TitledBorder("Interval"));
			// default
			recoverInterval = StateDefines.getRecoveryInterval();
			addControls();
		}
		
		public boolean addControls() {
			recoverIntervalCB = new ValueComboBox();
			reset(true);
			add(new JLabel("Recovered to OK interval (min)"),10,10,200,25);
			add(recoverIntervalCB,225,10,75,25);
			return true;
		}
		
		/**
		 * Parses the selected item as a long and stores it in recoverInterval even when the check
		 * fails. "abc" fails the parse with the exception text in the message; "-5" parses but is
		 * rejected by the sign check. On error, a modal dialog opens over the preference frame and
		 * false is returned.
		 */
		public boolean checkOK () {
			String error=null;
			try {
				recoverInterval = new Long((String)recoverIntervalCB.getSelectedItem()).longValue();
			} catch(Exception e) {
				error="Invalid Recovered to OK interval:"+e.getMessage();
			}
			if(error == null && recoverInterval < 0) {
				error="Recovered to OK interval must be a integer number\ngreater than or equal to 0 !";
			}
			if(error != null) {
				JOptionPane.showMessageDialog(_hawkPreference.getFrame(),error,"Error", JOptionPane.ERROR_MESSAGE);
				return false;					
			} else {
				return true;
			}
		}
		
		/**
		 * Same parse as checkOK but unguarded, so a non-numeric item throws here. The value is
		 * pushed into StateDefines.
		 */
		public void apply() {
			recoverInterval = new Long((String)recoverIntervalCB.getSelectedItem()).longValue();
			StateDefines.setRecoveryInterval(recoverInterval);
		}
		
		public void reset(boolean updated) {
			if(updated) {
			    // With true, the displayed interval goes back to 30 minutes; with false, the
			    // current recoverInterval is shown.
			    recoverInterval = 30L;
			}			
			// reset combo 
			if(recoverIntervalCB.getItemCount() > 0 )
				recoverIntervalCB.removeAllItems();
			// Rebuilds the list with the current value first, then the fixed choices. A current
			// value of 30 therefore appears twice, as the first and fifth items, and
			// setSelectedItem picks the first equal entry.
			recoverIntervalCB.addItem(String.valueOf(recoverInterval));
			recoverIntervalCB.addItem(String.valueOf(5));
			recoverIntervalCB.addItem(String.valueOf(10));
			recoverIntervalCB.addItem(String.valueOf(15));
			recoverIntervalCB.addItem(String.valueOf(30));
			recoverIntervalCB.addItem(String.valueOf(60));
			recoverIntervalCB.setSelectedItem(String.valueOf(recoverInterval));
		}
		public void  save(PrintWriter out) {
			out.println(getComboBoxString("HBRecoverInterval",recoverIntervalCB));
			// The suspend interval has no control on this panel; it is written straight from
			// StateDefines so it survives a save and load.
			out.println("AlertSuspendInterval="+StateDefines.getSuspendInterval());
		}
		
		public void load(PropertyResourceBundle resources) {
			// Both intervals are written into StateDefines at load time. Each falls back to its
			// current value when the key is missing or not numeric.
			recoverInterval=getComboValue(resources,"HBRecoverInterval", recoverInterval);
			StateDefines.setRecoveryInterval(recoverInterval);
			long suspendInterval=getComboValue(resources,"AlertSuspendInterval", StateDefines.getSuspendInterval());
			// The long is narrowed to int, so values outside int range wrap.
			StateDefines.setSuspendInterval((int)suspendInterval);
			reset(false);			
		}		
		
		protected String getComboBoxString(String key,JComboBox comboBox) {
			return key+"="+comboBox.getSelectedItem();
		}
				
		protected long getComboValue(PropertyResourceBundle resources, String resourceString, long i) {
			try {
				String s = resources.getString(resourceString);
				// Covers a missing key and a NumberFormatException alike by returning the supplied
				// default i.
				return (s == null ? i : Long.parseLong(s));
			} catch (MissingResourceException mre) {
				return i;
			} catch (java.lang.NumberFormatException nfe) {
				return i;
			}	
		}			
	}				
}
