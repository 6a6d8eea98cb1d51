package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MADCollection;
import COM.TIBCO.hawk.display.MadWindow;
import COM.TIBCO.hawk.display.MicroAgentMethodDisplay;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import javax.swing.JOptionPane;

/**
 * Runs the descriptor fetch on its own thread, using this object as the Runnable.
 */
public class NetQueryDataMAD extends MicroAgentMethodDisplay implements Runnable
{
	static final String CNAME = NetQueryDataMAD.class.getName();

	// the status MicroAgents of the host.
	private MicroAgentID[] _maids = null;
	
	// The selected MicroAgentID from the HawkEye table
	private MicroAgentID _selectedMaid = null;
	
	// The selected MethodInvocation from the HawkEye table
	private MethodInvocation _selectedMi = null;
	
	private NetQueryDataWindow _parentEditor;
	
	/**
	 * Constructor.
	 * @param hhn         - the HawkHostNode that was selected
	 * @param maid        - the MicroAgentId to preselect when opened
	 * @param mi          - the MethodInvocation to preselect when opened
	 * @param parent      - parent display window
	 */
	public NetQueryDataMAD(HawkHostNode hhn, MicroAgentID maid, MethodInvocation mi, 
		                   NetQueryDataWindow parent)
	{
		super(hhn);
		
		_hhn = hhn;
		
		_maids = _hhn.getAgentInstance().getStatusMicroAgents();
		_selectedMaid = maid;
		_selectedMi   = mi;
		
		_parentEditor = parent;
		if ( _parentEditor instanceof NetQueryDataWindow )
		{
			// The MadWindow uses 4 for query type 1 and 3 for any other type.
			_madWnd = new MadWindow(MadWindow.INVOCATION,(_parentEditor.getQueryType() == NetQueryManager.ACTION ? MadWindow.ACTION_METHODS
				                                         : MadWindow.INFO_METHODS));
		}
		
		// The fetch thread starts before display is called, so descriptors may arrive before the
		// dialog is shown.
		if (!invokeDescribe())
		{
			onCancel();
			return;
		}
		display(_parentEditor.getFrame(), "MicroAgent Descriptors for - " + hhn.getAgentID().getHostName());
	}
	
	/**
	 * Method invoked when OK button is pressed.
	 * <p>
	 * Returns true if all validated ok.
	 * 
	 * @return true if OK
	 */
	public boolean onOk() 
	{		
		try
		{
			MethodInvocation     mi   = _madWnd.getInvocation();
			MicroAgentID         maid = _madWnd.getSelectedMicroAgentID();
			MethodDescriptor mdesc = _madWnd.getSelectedMethodDescriptor();				
						
			_parentEditor.clickedOKOnMADdisplay(maid, mi, mdesc);
		}
		catch(Exception e)
		{
			// Returning false leaves the dialog open so the user can complete the selection.
			showReselectDialog(e.toString()); // the user hasn't selected all the info needed, show an alert dialog.
			return false;				
		}		
		
		return true;
    }
                
    /**
     * Method invoked when Cancel buttom is pressed.
     */
    public void onCancel() 
    { 	
    	// Only tells the parent; this class does not hide the dialog here.
    	_parentEditor.clickedCancelOnMADdisplay();
    }
    
    /**
     * invoke the describe method of the HawkHostNode selected.
     */        
    public boolean invokeDescribe()
    {
    	_madWnd.getStatusArea().writeText("Retrieving MicroAgents from " + _hhn.getAgentID().getHostName() + "...");
    	
        new Thread(this, "NetQueryDataMAD").start();
        
        return true;
    }
	
	public void run()
	{
		_madWnd.getStatusArea().startProgressBar();    	
										
		try
		{
			// iterate through the list of MicroAgentID's
			for(int i = 0; i < _maids.length; i++)
			{
				MicroAgentID         key = _maids[i];
				MicroAgentDescriptor mad = null;
					
				mad = MADCollection.getDescriptor(key);
				if ( mad != null )
				{
					_madWnd.addDescriptor(key, mad);
				}
				else
				{					
					HawkDisplay.getDisplay();
					
					AgentManager am = HawkDisplay.getAgentManager();
					// Descriptors fetched from the agent are cached for later dialogs.
					mad = am.describe(key);
					    				
					// add this MicroAgentDescriptor to the MADCOllection for future reference
					if ( mad != null )
					{
						MADCollection.addToCollection(key, mad);
						_madWnd.addDescriptor(key, mad);
					}
				}
			}		 
						    
			_madWnd.getStatusArea().stopProgressBar();
		}
		catch(Exception exc)
		{
			// The failure is logged and then shown to the user; the parent is told of the cancel
			// before the message appears.
			Log.error(CNAME, MsgId.MSG_ID_01, "Unable to retrieve Micro Agents from - " + 
				      _hhn.getAgentID().getHostName() + ". - Error: " + exc.toString());
			_madWnd.getStatusArea().stopProgressBar();
			onCancel();
			JOptionPane.showMessageDialog(_dlg, "Unable to retrieve Micro Agents from - " + _hhn.getAgentID().getHostName() + "\n" +
				                          exc, "Error", JOptionPane.ERROR_MESSAGE);
			      
		}
			
		try
		{
			// Preselection errors are ignored so a bad earlier selection does not stop the dialog.
			if ( _selectedMaid != null && _selectedMi != null )
			{
				_madWnd.setInvocation(_selectedMaid, _selectedMi);
			}
		}
		catch(Exception exc)
		{
		}
	}
}
