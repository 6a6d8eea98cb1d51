package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MADCollection;
import COM.TIBCO.hawk.display.MadWindow;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;

import javax.swing.JOptionPane;

/**
 * MADdisplay is the Microagent Display dialog.
 *
 */
public class MADdisplay implements ModalDialogListener
{
	/**
	 * Public and not final, so any class can reassign this name.
	 */
	public static String CNAME = MADdisplay.class.getName();
	
	private ModalDialog _dlg;
	private MadWindow   _madWindow;
	private Object      _parentEditor;
	
	// the status MicroAgents of the host.
	private MicroAgentID[] _maids = null;
	
	// The selected MicroAgentID from the HawkEye table
	private MicroAgentID _selectedMaid = null;
	
	// The selected MethodInvocation from the HawkEye table
	private MethodInvocation _selectedMi = null;
	
	private HawkHostNode _hhn;
	
    // command labels
    String doneCommand = "OK";
    String cancelCommand = "Cancel";
	
	/**
	 * Constructor.
	 * @param hhn         - the HawkHostNode that was selected
	 * @param maid        - the MicroAgentId to preselect when opened
	 * @param mi          - the MethodInvocation to preselect when opened
	 * @param parent      - parent display window
	 */
	public MADdisplay(HawkHostNode hhn, MicroAgentID maid, MethodInvocation mi, Object parent)
	{
		TopLevelFrame frame = null;
		
		_hhn = hhn;
		
		// Reads the status MicroAgents straight away, so a null host node fails here before any
		// dialog is built.
		_maids = _hhn.getAgentInstance().getStatusMicroAgents();
		_selectedMaid = maid;
		_selectedMi   = mi;
		
		_parentEditor = parent;
		if ( _parentEditor instanceof NetQueryDataWindow )
		{
			frame = ((NetQueryDataWindow)_parentEditor).getFrame();
			
			// The MadWindow is built only for a NetQueryDataWindow parent; with any other parent
			// it stays null and the dialog is created with no content. A query type of 1 picks 4
			// as the second argument, any other type picks 3.
			_madWindow = new MadWindow(MadWindow.INVOCATION,(((NetQueryDataWindow)_parentEditor).getQueryType() == NetQueryManager.ACTION ? MadWindow.ACTION_METHODS
				                                         : MadWindow.INFO_METHODS));
		}
        
        // display the MicroAgent display dialog
		String title = new String("MicroAgent Descriptors for - " + hhn.getAgentID().getHostName());
		_dlg = new ModalDialog(frame, title, _madWindow, this);
		_dlg.setLocation(100, 100);
		_dlg.setPreferredSize(775, 500);
		// The dialog is shown before the describe thread starts, so the status area can show
		// progress while descriptors load.
		_dlg.setVisible(true);
		
		// invokeDescribe always returns true, so this cancel path is never taken; retrieval
		// failures are handled in the thread.
		if (!invokeDescribe())
		{
			onCancel();
			return;
		}
	}
	
	/**
	 * handles the done state of the MicroAgentId selection window.
	 */
	public void done()
	{
		if ( _parentEditor instanceof NetQueryDataWindow )
		{		
		    try
		    {
				MethodInvocation     mi   = _madWindow.getInvocation();
				MicroAgentID         maid = _madWindow.getSelectedMicroAgentID();
				MethodDescriptor mdesc = _madWindow.getSelectedMethodDescriptor();				
				// return the MicroAgentId chosen
				((NetQueryDataWindow)_parentEditor).clickedOKOnMADdisplay(maid, mi, mdesc);
		
		    	_dlg.setVisible(false);
		    }
		    catch(Exception e)
		    {
		    	// Any exception while reading the selection, including from the parent's callback,
		    	// is taken to mean the user has not finished selecting, and the dialog stays open.
		    	showReselectDialog(); // the user hasn't selected all the info needed, show an alert dialog.
		    }		
		}
	}
	
	public boolean onOk() 
	{			    
		done();
		return true;
    }
                
    public void onCancel() 
    { 	
    	_dlg.setVisible(false);
    	if ( _parentEditor instanceof NetQueryDataWindow )
    		((NetQueryDataWindow)_parentEditor).clickedCancelOnMADdisplay();
    }
    
 	/**
	 * shows the dialog informing the user to reselect the MAD info.
	 */
	public void showReselectDialog()
	{
		JOptionPane.showMessageDialog(_dlg.getFrame(), "Please select MicroAgent, Method and Arguments",
											 "Warning", JOptionPane.WARNING_MESSAGE);
	}

    /**
     * invoke the describe method of the HawkHostNode selected.
     */        
    public boolean invokeDescribe()
    {
    	_madWindow.getStatusArea().writeText("Retrieving MicroAgents from " + _hhn.getAgentID().getHostName() + "...");
    	
        // Descriptors are fetched off the calling thread so the dialog is not blocked while the
        // agent is queried.
        new Thread(new RetrieveAllMicroAgents(), "RetrieveAllMicroAgents").start();
        
        return true;
    }
	
	class RetrieveAllMicroAgents implements Runnable
	{		
		public void run()
		{
			_madWindow.getStatusArea().startProgressBar();    	
										
			try
			{
				// iterate through the list of MicroAgentID's
				for(int i = 0; i < _maids.length; i++)
				{
					MicroAgentID         key = _maids[i];
					MicroAgentDescriptor mad = null;
					
					// Cached descriptors are used first, and only a cache miss queries the agent.
					mad = MADCollection.getDescriptor(key);
					if ( mad != null )
					{
					    _madWindow.addDescriptor(key, mad);
				    }
				    else
				    {					
					    HawkDisplay.getDisplay();
					
					    AgentManager am = HawkDisplay.getAgentManager();
					    // Descriptors found this way are cached, so later dialogs for the same
					    // MicroAgent skip this call.
					    mad = am.describe(key);
					    				
					    // add this MicroAgentDescriptor to the MADCOllection for future reference
					    if ( mad != null )
					    {
					        MADCollection.addToCollection(key, mad);
						    _madWindow.addDescriptor(key, mad);
					    }
				    }
				}		 
						    
				_madWindow.getStatusArea().stopProgressBar();
			}
			catch(Exception exc)
			{
				_madWindow.getStatusArea().stopProgressBar();
				// Any failure part way through closes the dialog, although descriptors already
				// added stay in the window.
				onCancel();
				JOptionPane.showMessageDialog(_dlg, "Unable to retrieve Micro Agents from - " + _hhn.getAgentID().getHostName() + "\n" +
					                          exc, "Error", JOptionPane.ERROR_MESSAGE);
				      
			}
			
			try
			{
			    // Preselection runs even after a failure, and its errors are ignored so the dialog
			    // still opens with no preselection.
			    if ( _selectedMaid != null && _selectedMi != null )
				{
					_madWindow.setInvocation(_selectedMaid, _selectedMi);
				}
			}
			catch(Exception exc)
			{
			}
		}
	}
}
