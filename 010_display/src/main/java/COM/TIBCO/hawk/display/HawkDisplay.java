/*
 * Builds and runs the main window of a monitoring display: main() constructs one HawkDisplay,
 * whose constructor parses the configuration, starts logging, loads resources and then runs
 * startUp. startUp creates the workspace and main frame, registers the command actions, reads
 * optional external variables and preferences, and connects a shared or regular console. It then
 * lays out the menus, toolbar, container tree and status bar, restores an optional saved display
 * file, attaches one event listener to the agent monitor and initializes the monitor and manager.
 * Console handles, the tree model, the frame and the status panel live in static fields, so other
 * classes reach them through static getters. Inner CommandAction classes carry out menu and
 * toolbar commands such as open, save, new, about and all-OK, and an unrecoverable transport
 * failure ends the process.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkSharedConsole;
import COM.TIBCO.hawk.display.event.ClusterContentSelectionListener;
import COM.TIBCO.hawk.display.netquery.NetQueryManager;
import COM.TIBCO.hawk.display.preference.HawkPreference;
import COM.TIBCO.hawk.display.tekmon.Tekmon;
import COM.TIBCO.hawk.display.ui.CommandAction;
import COM.TIBCO.hawk.display.ui.MainFrame;
import COM.TIBCO.hawk.display.ui.ToolBarButton;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.display.ui.WorkspaceManager;
import COM.TIBCO.hawk.util.TransportFatalCallBack;
import COM.TIBCO.hawk.util.TransportRecoveryCallBack;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.misc.ConfigHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Receives transport callbacks from the agent monitor once startUp registers this panel as its
 * recovery and fatal-error handler; the panel itself becomes the centre of the main frame's
 * content pane.
 */
public class HawkDisplay extends JPanel 
	implements TransportFatalCallBack, TransportRecoveryCallBack
{
	private static final long serialVersionUID = 1L;
	
    /**
     * Class name passed as the source tag of every log call in this class.
     */
    static final String CNAME = HawkDisplay.class.getName();
    
    private JMenuBar  menubar;
    private JToolBar  toolbar;
    
    private TreePanel treeViewer;
    private static MainFrame mainFrame;
    private WorkspaceManager desktopManager;

    private JPanel activePanel;

    private HawkEvent hEvent;
    
    /**
     * True when preferences report any shared-console application; it is read in startUp and again
     * in reInitConsole, and it decides whether the agent monitor and manager come from the shared
     * console or from the regular one.
     */
    private boolean _sharedConsole = false;
    
    /**
     * Console objects are static so the static getters can hand them to other classes; which
     * console field is filled depends on shared mode, and the monitor and manager are set to null
     * by shutDownConsole until reInitConsole recreates them.
     */
    private static TIBHawkSharedConsole  _hawkSharedConsole;
    private static TIBHawkConsole        _hawkConsole;
    private static AgentMonitor      _consoleAgentMonitor;
    private static AgentManager        _consoleAgentManager;
    /**
     * Single listener created in startUp and attached to all six monitor listener lists;
     * reInitConsole reattaches this same object, so startUp must have created it before any
     * reconnection.
     */
    private ConsoleEventListener     _consoleEventListener;
    
    private DisplayConfig displayConfig;
    private HawkResources hawkResources;
    
    /**
     * Dialogs and menu created lazily on first use by their actions and shown again on later
     * clicks; each stays null until then.
     */
    private GetComponentInfo getComponentInfo = null;
    private GetRuntimeInfo getRuntimeInfo = null;
    private AddContainer  addContainer = null;
    private JMenu toolsMenu = null;
    private HawkPreference hawkPreference = null;
    /**
     * View frame most recently shown by showDefaultView, activateView or drillDown; the icon and
     * diagram view actions act on it, so it must be non-null before they run.
     */
    private ClusterViewProxy activeClusterViewFrame = null;
    
    /**
     * Listener supplied by Tekmon when Tekmon is present; otherwise it stays null.
     */
    private ClusterContentSelectionListener contentSelectionListener = null;
    private JPanel alertPanel;
    private JSplitPane splitterMain;
    
    // Tekmon object pointers
    private Tekmon tekmon;
        
    //location of the display file to open at startup
    private static String displayFilePath = null;

    //name of the display file to open at startup, default = Untitled
    private static String displayFileName = null;
    
    /**
     * Status bar created in setComponentsInFrame; recordProgress, resetProgress and several
     * actions write to it, so they need the layout to have been built.
     */
    private static StatusProgressPanel statusPanel;
    
    /**
     * Model of the container tree, captured after TreePanel is built; getTreeModel returns null
     * until setComponentsInFrame runs.
     */
    private static DefaultTreeModel defaultTreeModel = null;
    
    /**
     * Icons loaded from resource keys while the toolbar and the animation button are built; each
     * is null until then.
     */
    public static ImageIcon tibco = null;
    public static ImageIcon consoleMsgs = null;
    public static ImageIcon consoleMsgsAnim = null;
    
    // reference to the consolemsgs toolbar
    public static ToolBarButton consoleMsgsToolBarButton = null;
    
    public static final String logoDisclaimer =  "\nCorporate logos appearing in TIBCO's TIBCO Hawk Display\n" + 
                                                 "application are used solely for the purpose of identifying\n" +
                                                 "platform vendors whose products are monitored by the\n" +
                                                 "TIBCO Hawk application. Such logos are the trademarks of the \n" +
                                                 "respective platform vendors and use of such logos in\n" +
                                                 "the TIBCO Hawk application does not represent an endorsement,\n" +
                                                 "sponsorship or any other affiliation whatsoever between\n" +
                                                 "such vendors and TIBCO.\n\n" +
                                                 "TIBCO expressly disclaims any such endorsement,\n" +
                                                 "sponsorship or any affiliation with such vendors.";
    
    /**
     * Set by the constructor so static methods can reach the running display; constructing a
     * second HawkDisplay would overwrite it.
     */
    public static HawkDisplay theDisplay = null;	
    /**
     * Variables read from the variables file, keyed with an External. prefix; null when no file is
     * configured or the file yields no properties.
     */
    private static Hashtable  variables = null;
    
    /**
     * Replaced with a fresh instance in initializeLogging; its name, version and build date feed
     * the log banner and the About dialog.
     */
    public static ComponentVersion componentVersion = new ComponentVersion();
    
    /**
     * Command names under which the inner actions register with HawkResources; getAction looks
     * actions up by these strings.
     */
    final public static String newViewAction = "newView";
    final public static String replaceViewAction = "replaceView";
    final public static String openAction = "open";
    final public static String newAction = "new";
    final public static String saveAction = "save";
    final public static String saveAsAction = "savea";
    final public static String exitAction = "exit";
    final public static String aboutAction = "about";
    final public static String aboutInfoAction = "aboutinfo";
    final public static String aboutRuntimeAction = "aboutRuntime";
    final public static String findHostAction = "findhost";
    final public static String addContainerAction = "addcontainer";
    final public static String netQueryAction = "netquery";
    final public static String consoleMsgsAction = "consolemsgs";
    final public static String allAlertsAction = "allalerts";
    final public static String preferencesAction = "preferences";
    final public static String iconViewAction = "iconview";
    final public static String diagramViewAction = "diagramview";
    final public static String showTekmonAction = "showTekmon";
    final public static String allOKAction = "allOK";
    
    public static void main(String args[]) 
    {
    	// Look-and-feel setup and the four version registrations share one try block, so an
    	// exception in any of them skips the remaining steps and prints one message; the display
    	// is constructed either way.
    	try
	 	{
	 	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	
	 	    // Register the component version numbers
	 	    COM.TIBCO.hawk.talon.ComponentVersion.registerComponent();
	 	    COM.TIBCO.hawk.config.ComponentVersion.registerComponent();
	 	    COM.TIBCO.hawk.console.ComponentVersion.registerComponent();
	 	    COM.TIBCO.hawk.security.ComponentVersion.registerComponent();
    	} catch(Exception e){
    		System.out.println("Unable to load look and feel");
    	}
		
        // The constructor runs the whole startup; no reference is kept here because the
        // constructor stores itself in theDisplay.
        new HawkDisplay(args);
    }
    
    public HawkDisplay(String args[])
    {
    	// theDisplay is assigned first so static helpers can reach this instance; logging is set
    	// up from the parsed configuration before HawkResources and startUp, so messages from the
    	// later steps reach the configured log.
    	theDisplay = this;
        displayConfig = new DisplayConfig(this, args);
        initializeLogging();
        hawkResources = new HawkResources(this, displayConfig);
        startUp();
    }
    
    public void startUp() 
    {
    	// Progress counter for the startup dialog; each setStep call increments it first, and
    	// setComponentsInFrame returns its advanced value so numbering continues without gaps.
    	// With both a variables file and a display file, thirteen steps are reported.
    	int currentProgressValue = 0;

    	StartupDialog startupDlg = new StartupDialog(this, 15);
    	
    	startupDlg.setStep("Initializing WorkspaceManager ...", ++currentProgressValue);    	
        // WorkspaceManager comes first because it owns the main frame, which the later error
        // dialogs, the title and the window listener need.
        desktopManager = new WorkspaceManager(this, "HawkWindows.properties");    
        mainFrame = desktopManager.getMainFrame();
        
        // put in the static class for state 
        new StateDefines();

        // Actions are registered before setComponentsInFrame builds the menus and the toolbar.
        createActions();
        
        if (displayConfig.getVariablesFile() != null)
        {
            startupDlg.setStep("Reading variables file ...", ++currentProgressValue);

        	String name = null;
            Log.info(CNAME, MsgId.MSG_ID_01, "Reading variables from property file " + displayConfig.getVariablesFile());
            // A load failure is logged and leaves the Properties empty, which the size check below
            // then reports as a warning, so a missing or unreadable variables file does not stop
            // startup.
            Properties p = new Properties ();
            try
            {
                p.load(new FileInputStream(displayConfig.getVariablesFile()));
            } catch (FileNotFoundException fnfe){
                Log.error(CNAME, MsgId.MSG_ID_02, "Reading variables file " + displayConfig.getVariablesFile() + " " + fnfe);
            } catch (SecurityException se){
                Log.error(CNAME, MsgId.MSG_ID_03, "Reading variables file " + displayConfig.getVariablesFile() + " " + se);
            } catch (IOException ioe) {
            	Log.error(CNAME, MsgId.MSG_ID_04, "Reading variables file " + displayConfig.getVariablesFile() + " " + ioe);
            } catch(Exception e) {
            	Log.error(CNAME, MsgId.MSG_ID_05, "Reading variables file " + displayConfig.getVariablesFile() + " " + e);
            } 
            if (p.size() == 0) {
                Log.warning(CNAME, MsgId.MSG_ID_06, "Unable to load variables from file " + displayConfig.getVariablesFile());
            } else {
	            // Each property is stored under External.<name>; for example a line host=alpha
	            // becomes the key External.host with the value alpha.
	            variables = new Hashtable (p.size());
                Enumeration e = p.propertyNames();
                while (e.hasMoreElements()) {
	                name = (String) e.nextElement ();
	                // Format name with special token
	                variables.put ("External." + name, p.getProperty (name));
	            }
            }  
        }

        startupDlg.setStep("Loading Preferences ...", ++currentProgressValue);
        // Preferences are loaded before the console is created because anySharedConsoleApps
        // decides which kind of console createTIBHawkConsole builds.
        hawkPreference = new HawkPreference(this);
        _sharedConsole = hawkPreference.anySharedConsoleApps();
        
        //  initialize tekmon if needed
        tekmon = new Tekmon(this, desktopManager, displayConfig);
        // Tekmon is kept only when it has commands; it exists before the menus are built, so
        // createMenu can add the Show Tekmon entry to the view menu.
        if (!tekmon.hasCommands()) tekmon = null;

        // pass the security policy on as a system property
        if (displayConfig.getSecurityPolicy() != null) {
            System.getProperties().put("hawk.security", displayConfig.getSecurityPolicy());
        }
        
    	startupDlg.setStep("Initializing transport...", ++currentProgressValue);
        
        //  create the TIBCO Hawk console
        try {
            // isFirstTime true lets createTIBHawkConsole build the shared console when shared mode
            // is on; otherwise it builds the regular console through the factory.
            createTIBHawkConsole(true);  
            // HawkEvent is created after the console and before the layout; its event manager and
            // collection feed the console listener, and the actions check its collection for
            // emptiness.
            hEvent = new HawkEvent(this);            
            
			startupDlg.setStep("Initializing Event manager...", ++currentProgressValue);
		
            // Builds the panel layout and returns the progress counter advanced by the six steps
            // reported inside.
            currentProgressValue = setComponentsInFrame(startupDlg, currentProgressValue);					
			
            // A shared console hands out a newly created monitor and manager, while the regular
            // console returns the ones it owns.
            if (_sharedConsole) {
            	_consoleAgentMonitor = _hawkSharedConsole.createAgentMonitor();            
            	_consoleAgentManager = _hawkSharedConsole.createAgentManager();    
            } else {
            	_consoleAgentMonitor = _hawkConsole.getAgentMonitor();            
            	_consoleAgentManager = _hawkConsole.getAgentManager();    
            }
            _consoleEventListener = new ConsoleEventListener(hEvent.getEventManager(), hEvent.getCollection());            
            
            String displayFile = displayConfig.getDisplayFile();

            OpenDisplay openDisplay = null;
            try {
            	if ( displayFile != null ) {
            		startupDlg.setStep("Reading Display File...", ++currentProgressValue);
    		        //Let's add extension if not there already.
    		        if(!displayFile.endsWith(".hdp")){
    		            // Names without the .hdp extension get it appended, so mynet opens
    		            // mynet.hdp; a name already ending in .hdp is left as it is.
    		            displayFile = displayFile + ".hdp";
    		        }
    		        openDisplay = new OpenDisplay(desktopManager, displayFile);
    	            // Name and path go into static fields so openFrame can check that the file
    	            // still exists, and a later Save writes to the same place.
    	            displayFileName = openDisplay.getName();
        	        displayFilePath = openDisplay.getPath();
            	}
		    } catch(Exception e) {
		        // Errors while opening are logged and do not stop startup; restoreDisplay runs
		        // only if the OpenDisplay object was created.
		        Log.error(CNAME, MsgId.MSG_ID_08, "Unable to openDisplay " 
		                  + "  Display file : " 
		                  + displayFile);
		        Log.error(CNAME, MsgId.MSG_ID_09, "Unable to openDisplay " 
		                  + "  e : "
		                  + e);
		    }
            //Now restore data in container and create view.
            if (openDisplay != null){
                // Restoring needs hEvent, so it runs after the event manager exists and before the
                // monitor is initialized.
                openDisplay.restoreDisplay(hEvent);
            }

		    openDisplay = null;
			
			// The six listeners are attached before the monitor is initialized; shutDownConsole
			// removes the same six, and reInitConsole adds them again.
			startupDlg.setStep("Initializing console...", ++currentProgressValue);

            // add event listener to the monitors
            _consoleAgentMonitor.addAgentMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addRuleBaseListMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addMicroAgentListMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addAlertMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addErrorExceptionListener(_consoleEventListener);
            _consoleAgentMonitor.addWarningExceptionListener(_consoleEventListener);
                       
            //--------------------------------------------------------------------
            // initialize monitor and callback 
            //--------------------------------------------------------------------
            _consoleAgentMonitor.initialize();
            if (displayConfig.getSecurityPolicy() != null) {
                // With a security policy, the manager is initialized with that policy and the
                // argument 1; without one, it uses the no-argument initializer.
                _consoleAgentManager.initialize(displayConfig.getSecurityPolicy(), 1);
            } else {
                _consoleAgentManager.initialize();
            }
            // Actions are enabled only after the monitor and manager have both been initialized.
            hawkResources.enableActions();
            		    
		} catch (ConsoleInitializationException cie) { 
            // Both failure paths print the stack trace, log, show a dialog and exit with status 1;
            // terminate(int) calls System.exit, so the code after this block runs only on success.
            cie.printStackTrace();
            Log.error(CNAME, MsgId.MSG_ID_11, "Unable to initialize TIBCO Hawk Display : " + cie);
            showErrorMessage("Unable to initialize TIBCO Hawk Display ... Exiting !\n" + cie);            
            terminate(1);
        } catch (Throwable t) {
        	t.printStackTrace();
            Log.error(CNAME, MsgId.MSG_ID_12, "Unable to initialize TIBCO Hawk Display : " + t);
            showErrorMessage("Unable to initialize TIBCO Hawk Display ... Exiting !\n" + t);
            terminate(1);
        }       
        
        // The startup dialog is closed before the main frame is shown.
        startupDlg.close();

        //  create the main user interface
        openFrame();
        
        // check if we have a default workspace that has any container
        if (desktopManager.getActiveFrame() == null)
        	showDefaultView();
        
        // Initialize Tekmon package
        if (tekmon != null) {
            // Tekmon's content selection listener is installed before Tekmon displays itself.
            setContentSelectionListener(tekmon.getContentSelectionListener());
            tekmon.display();
        }
        
        // set the RecoveryCallBack
        _consoleAgentMonitor.setRecoveryCallBack(this);    
        
        // set the FatalCallBack
        _consoleAgentMonitor.setFatalErrorCallBack(this);         
    }    
    
    /**
     * Builds the transport configuration and creates either the shared console or the regular one.
     * The config map takes AS arguments first, then RV, then EMS, and the first non-null array
     * wins; when none is set, the map holds no transport properties. An empty or missing domain
     * becomes default.
     */
    private void createTIBHawkConsole(boolean isFirstTime) throws Exception
    {                  
        String[] rvSessionArgs = displayConfig.getRvSessionArgs();
        String[] asSessionArgs = displayConfig.getASSessionArgs();
        String[] rvJMSTransportArgs = displayConfig.getRvJMSTransportArgs();
        String invocationTimeout = displayConfig.getAsInvocationTimeout();
        String receiveBufferSize = displayConfig.getAsReceiveBufferSize();
        String virtualNodeCount = displayConfig.getAsVirtualNodeCount();
        String workerThreadCount = displayConfig.getAsWorkerThreadCount();
        
        // AS tuning values are copied from the configuration into a property map that is only
        // passed on when AS session arguments are present.
        Map<String,Object> asProps = new HashMap<String,Object>();
        asProps.put("transport_timeout", invocationTimeout);
        asProps.put("as_receive_buffer_size", receiveBufferSize);
        asProps.put("as_virtual_node_count", virtualNodeCount);
        asProps.put("as_worker_thread_count", workerThreadCount);
        asProps.put("as_connection_retry_count", displayConfig.getAsConnectionRetryCount());
        
        Hashtable environment = displayConfig.getRvJMSEnvironment();

        // setup Console Config Map
        String hawkDomain = displayConfig.getHawkDomain();
        if (hawkDomain == null || hawkDomain.isEmpty())
            hawkDomain = "default";

        Log.info(CNAME, MsgId.MSG_ID_15, "Configured HawkDomain = " + hawkDomain);
        
        Map<String, Object> config = new HashMap<String, Object>();
        if(asSessionArgs != null) {
            ConfigHelper.setASTransportProps(config, hawkDomain, asSessionArgs, asProps);
        } else if (rvSessionArgs != null) {
            ConfigHelper.setRVTransportProps(config, hawkDomain, rvSessionArgs);
        } else if (rvJMSTransportArgs != null) {
            ConfigHelper.setEMSTransportProps(config, hawkDomain, environment, rvJMSTransportArgs);
        }
                   
            Log.info(CNAME, MsgId.MSG_ID_15, "Configured Transport Parameters = " + config);
            // The shared console is built only when shared mode is on and isFirstTime is true; any
            // other call, including a shared-mode reconnect that already has a shared console,
            // creates a regular console through the factory.
            if (_sharedConsole && isFirstTime)
            {
                if (asSessionArgs != null) {
                    _hawkSharedConsole = new TIBHawkSharedConsole(config);
                } else if (rvJMSTransportArgs != null) {
                    // EMS arguments are accepted as one value or as three; any other length leaves
                    // the shared console field as it was.
                    if (rvJMSTransportArgs.length == 1) {
                        _hawkSharedConsole = new TIBHawkSharedConsole(hawkDomain, rvJMSTransportArgs[0], null, null, environment);
                    } else if (rvJMSTransportArgs.length == 3) {
                        _hawkSharedConsole = new TIBHawkSharedConsole(hawkDomain, rvJMSTransportArgs[0], rvJMSTransportArgs[1],  rvJMSTransportArgs[2], environment);
                    }
                } else if (rvSessionArgs == null) {
                    // With no AS, EMS or RV arguments, the shared console is built from the domain
                    // alone, with null transport settings.
                    _hawkSharedConsole = new TIBHawkSharedConsole(hawkDomain, null, null, null, (Hashtable) null);
                } else {
                    // RV arguments are used only when exactly three are given.
                    if (rvSessionArgs.length == 3) {
                        _hawkSharedConsole = new TIBHawkSharedConsole(hawkDomain, rvSessionArgs[0], rvSessionArgs[1], rvSessionArgs[2]);
                    }
                }
                // The character encoding is applied only when a shared console exists.
                if (_hawkSharedConsole != null){
                	_hawkSharedConsole.setCharacterEncoding(displayConfig.getEncoding());
                }
            } else {
                _hawkConsole = TIBHawkConsoleFactory.getInstance().createHawkConsole(config);
            }                        
    }
    
    /**
     * Shutdown the console
     */
    public void shutDownConsole() 
    {
        // Removes the same six listener registrations that startUp and reInitConsole add, then
        // shuts down the monitor before the manager. Nulling the fields makes getAgentMonitor and
        // getAgentManager return null until reInitConsole runs, and a second call in a row throws
        // NullPointerException on the first line.
        _consoleAgentMonitor.removeAgentMonitorListener(_consoleEventListener);
        _consoleAgentMonitor.removeAlertMonitorListener(_consoleEventListener);
        _consoleAgentMonitor.removeRuleBaseListMonitorListener(_consoleEventListener);
        _consoleAgentMonitor.removeMicroAgentListMonitorListener(_consoleEventListener);
        _consoleAgentMonitor.removeErrorExceptionListener(_consoleEventListener);
        _consoleAgentMonitor.removeWarningExceptionListener(_consoleEventListener);
        _consoleAgentMonitor.shutdown();        
	    _consoleAgentManager.shutdown(); 
	    _consoleAgentMonitor = null;
	    _consoleAgentManager = null;
    }    

    /**
     * recreate the console connections
     */
    public void reInitConsole()
    {   	    	    	
 	    // The shared setting is read again from preferences, so a reconnect can switch between
 	    // shared and regular mode.
 	    _sharedConsole = hawkPreference.anySharedConsoleApps();

    	try
        {
           // The argument is true only when no shared console exists yet, so an existing shared
           // console is reused rather than rebuilt, and createTIBHawkConsole builds a regular
           // console instead; in shared mode the monitor and manager below still come from the
           // shared one.
           createTIBHawkConsole(_hawkSharedConsole == null);           

    	    if (_sharedConsole) 
    	    {
               	_consoleAgentMonitor = _hawkSharedConsole.createAgentMonitor();  
               	_consoleAgentManager = _hawkSharedConsole.createAgentManager(); 
    	    } else {
               	_consoleAgentMonitor = _hawkConsole.getAgentMonitor();   
               	_consoleAgentManager = _hawkConsole.getAgentManager(); 
    	    }

            // The listener object created in startUp is reattached, so events keep flowing into
            // the same event manager and collection.
            _consoleAgentMonitor.addAgentMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addRuleBaseListMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addMicroAgentListMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addAlertMonitorListener(_consoleEventListener);
            _consoleAgentMonitor.addErrorExceptionListener(_consoleEventListener);
            _consoleAgentMonitor.addWarningExceptionListener(_consoleEventListener);                        

            //--------------------------------------------------------------------
            // initialize monitor and callback 
            //--------------------------------------------------------------------
            _consoleAgentMonitor.initialize();
            if (displayConfig.getSecurityPolicy() != null) {
                _consoleAgentManager.initialize(displayConfig.getSecurityPolicy(), 1);
            } else {
                _consoleAgentManager.initialize();
            }
		
       	} catch (ConsoleInitializationException cie)
        { 	
            // Failures end the process with status 1 after logging and an error dialog, in the
            // same way as at startup.
            cie.printStackTrace();
        	Log.error(CNAME, MsgId.MSG_ID_13, "Unable to reinitialize TIBCO Hawk Display : " + cie);
            showErrorMessage("Unable to initialize TIBCO Hawk Display ... Exiting !\n" + cie);            
            terminate(1);
 	    } catch (Throwable t)
        {
            t.printStackTrace();
        	Log.error(CNAME, MsgId.MSG_ID_14, "Unable to reinitialize TIBCO Hawk Display : " + t);
            showErrorMessage("Unable to initialize TIBCO Hawk Display ... Exiting !\n" + t);            
            terminate(1);
 	    }   	    
    }

    public void terminate()
    {
        // Closing the window and the Exit action both route here; this method only shows a
        // ClosingDialog and does not itself exit.
        ClosingDialog cd = new ClosingDialog(HawkDisplay.theDisplay);
        cd.showDialog();
    }

    public void terminate(int rc) 
    {
        // mainFrame is static and null until the WorkspaceManager provides it, so the guard lets
        // this run even then.
        if (mainFrame != null)
        {
    	    mainFrame.setAlwaysVisible(false);
    	    mainFrame.setVisible(false);
        }
    	// Exit statuses used in this class: 1 for a console initialization failure and 2 for an
    	// unrecoverable transport connection.
    	System.exit(rc);		
    }
    
	@Override
	public synchronized void onUnrecoverableConnection(Exception e) 
	{        	    
        // Called through the fatal-error callback registered at the end of startUp; it brings the
        // frame forward so the modal error dialog can be seen, then exits with status 2, and it is
        // synchronized like the other two callbacks.
        if (mainFrame != null)
        { 	mainFrame.toFront(); }       	
        showErrorMessage("Transport failed to recovered from connection reset. Exiting!\n" + e);
        terminate(2);    	
	}

	/**
	 * Disconnection and recovery notifications take no action; the display keeps its current
	 * state.
	 */
	@Override
	public synchronized void onTransportDisconnected() 
	{
	}

	@Override
	public synchronized void onTransportRecovered() 
	{
	}
    
    public void openFrame() 
    {
        // The saved display name is kept only if the path and the name are both set and the file
        // exists; otherwise the title falls back to Untitled and the path is cleared.
        if((displayFileName != null) && (displayFilePath != null)){
              // The path and the name are joined with no separator added, so a path of /data/ with
              // net.hdp checks /data/net.hdp; the path must carry its own trailing separator.
              File displayFile = new File(displayFilePath+displayFileName);
              if((displayFile == null) || !displayFile.exists()){
                  displayFileName = "Untitled";
                  displayFilePath = null;
              }
        } else {
            displayFileName = "Untitled";
            displayFilePath = null;
        }
         
        // For example, a Title resource of Display with no saved file gives Display - [Untitled].
        String title = getResourceString("Title") + " - " + 
            "[" + displayFileName + "]";
        Toolkit.getDefaultToolkit().getScreenSize();

        // AppCloser sends the window's close button to terminate(), which shows the closing
        // dialog.
        mainFrame.addWindowListener(new AppCloser());
        mainFrame.setTitle(title);
        mainFrame.setBackground(Color.lightGray);
        mainFrame.getContentPane().setLayout(new BorderLayout());
        // This panel, already laid out by setComponentsInFrame, becomes the centre of the frame.
        mainFrame.getContentPane().add(this, BorderLayout.CENTER);
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        mainFrame.activate();
    }

    public int setComponentsInFrame(StartupDialog startupDlg, int currentProgressValue)
    {
        // Puts the menus and toolbar on top, a horizontal split of the container tree and the
        // workspace desktop in the centre, and the status panel at the bottom.
        this.setBorder(DisplayDefines.lightLoweredBorder);
        this.setLayout(new BorderLayout());
        
        startupDlg.setStep("Creating Menu Bar and Tool Bar",  ++currentProgressValue);
        this.add(BorderLayout.NORTH, createMenubarAndToolbar());

        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout());        
        startupDlg.setStep("Creating Default Containers ...", ++currentProgressValue);
        // TreePanel must be built before createLeftPanel, which places treeViewer in the left
        // panel, and before the tree model is read from its static tree.
        treeViewer = new TreePanel(this, desktopManager);
        defaultTreeModel = (DefaultTreeModel) TreePanel.getTree().getModel();
        
        startupDlg.setStep("Creating Tree and Containers", ++currentProgressValue);
    	
    	Dimension d1 = new Dimension(250, super.getMaximumSize().height);

    	startupDlg.setStep("Creating split pane", ++currentProgressValue);

    	// Split pane with continuous layout: the left side is the titled tree panel and the right
    	// side is the workspace manager's desktop.
    	JSplitPane spTop = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, createLeftPanel(), desktopManager.getDesktopPane());
        
    	statusPanel = new StatusProgressPanel(305,445);

    	panel.add(BorderLayout.CENTER, spTop);
    	this.add(BorderLayout.CENTER, panel);
    	this.add(BorderLayout.SOUTH, statusPanel);

    	//Give the user more time to read the disclaimer
    	startupDlg.setStep("See Help->About TIBCO Hawk for corporate logo usage information.", ++currentProgressValue);

    	// An interrupt only shortens the three-second pause; startup then continues normally.
    	try {
            Thread.sleep(3000);
        } catch (InterruptedException ie){
        }

        startupDlg.setStep("Initializing subscriptions ...", ++currentProgressValue);
        return currentProgressValue;
    }

    //Startup Helper functions
    public void showErrorMessage(String msg)
    {
	    // Dialogs are parented to mainFrame; with a null parent JOptionPane uses a default frame,
	    // so messages can still appear before the frame exists.
	    JOptionPane.showMessageDialog(mainFrame, msg, "Hawk Display", JOptionPane.ERROR_MESSAGE);
	}

    public void showWarningMessage(String msg)
    {
	    JOptionPane.showMessageDialog(mainFrame, msg, "Hawk Display", JOptionPane.WARNING_MESSAGE);
	}	
	    
    private void initializeLogging()
    {
		// Runs from the constructor before HawkResources exists, so it reads only displayConfig.
		String appName = "HawkDisplay";
		String hostName = "Unknown";
		String appInstance;
		int format  = displayConfig.getLogFormat();
		int logLevel = displayConfig.getLogLevel();
		
		// Get Host Name
		try 
		{			
			// The host name identifies the log instance; if the lookup fails, Unknown is kept.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) 	{
		}
		appInstance = hostName;
		
		// 3 = log to files in the log directory, 0 = no log output
		if (displayConfig.getLogDir() != null)
		{
            // Log files use the base name Display and the extension log, with size and count
            // limits and a level taken from the configuration.
            Log.initialize(3, displayConfig.getLogDir(), "Display", "log", displayConfig.getLogMaxSize(), displayConfig.getLogMaxNum(), logLevel, appName, appInstance, format);
		} else {
		    Log.initialize(0, null, null, null, 0, 0, appName, appInstance, format);
		}   
        
        Log.info(CNAME, MsgId.MSG_ID_15, "Initialized log service at ");
	    Log.info(CNAME, MsgId.MSG_ID_16, "Java Virtual Machine(JVM) version - " + System.getProperty("java.version") + ", vendor - " + System.getProperty("java.vendor"));        
        
        // 2 = debug level
        if (Log.isOn(2))
        {
        	// In debug mode the hawk_console_debug system property is set to true and all JVM
        	// properties are written to the log.
        	System.setProperty("hawk_console_debug", "true");
 	        Log.debug(CNAME, MsgId.MSG_ID_15, "Hawk Display DEBUG log mode is enabled!");	    
	        Log.debug(CNAME, MsgId.MSG_ID_01, "JVM Properties: " + System.getProperties());
	    }     
	    
	    // A fresh ComponentVersion is created here, after main has registered the component
	    // versions when the program is launched through main.
	    componentVersion = new ComponentVersion();
        String displayBanner = null;
        
        displayBanner = "\n******************************************************************************" + "\n" + 
			            "\tTIBCO " + componentVersion.getName() + " "  + "Version: " + componentVersion.getVersion() + " Build Date: " + componentVersion.getBuildDate() + "\n" +
			            "******************************************************************************";    	

        Log.info(CNAME, MsgId.MSG_ID_01, displayBanner);
     }	
     
    public void showDefaultView()
    {
    	// Shows the root's first child container in a new frame; the tree must have at least one
    	// child under the root, or getChildAt throws. startUp calls this only when the workspace
    	// has no active frame.
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode) getTreeModel().getRoot();
    	DefaultMutableTreeNode ar = (DefaultMutableTreeNode) root.getChildAt(0);
    	HawkNetworkCluster hNc = (HawkNetworkCluster) ar.getUserObject();
        activeClusterViewFrame = desktopManager.showCluster(hNc, true);
    }
    
    public void activateView(HawkNetworkCluster hnc, boolean newFrame) {
                    
        // The previous view is deactivated before showCluster's result replaces it as the active
        // view.
        if (activeClusterViewFrame != null)
           activeClusterViewFrame.deactivateView();
        
        activeClusterViewFrame = desktopManager.showCluster(hnc, newFrame);
    }	        
     
    public JButton constructAnimButton()
    {
	    // Also stores the loaded icon in the public static tibco field; the button has a fixed
	    // 52x48 preferred size.
	    tibco = getImageIconFromRscString("tibcoImage");	    
	    JButton b = new JButton(tibco);
	    b.setMargin(new Insets(1, 1, 1, 1));
	    b.setPreferredSize(new Dimension(52, 48));
	    b.setBorder(DisplayDefines.raisedBorder);
	    b.setBackground(Color.lightGray);

	    return b;
	}
     
    public JPanel createLeftPanel()
    {
    	// Left panel with a preferred width of 300 and a minimum of 50x40, so the split divider
    	// can narrow it; a read-only heading sits above the tree.
    	Dimension d2 = new Dimension(300, super.getMaximumSize().height);
        JPanel outerLeftPanel = new JPanel();

        outerLeftPanel.setLayout(new BorderLayout());
        outerLeftPanel.setPreferredSize(d2);
        outerLeftPanel.setMinimumSize(new Dimension(50,40));
        JTextArea textArea = new JTextArea(null, 0, 0);

        textArea.setMargin(new Insets(2,2,2,2));
        textArea.setBorder(DisplayDefines.lightLoweredBorder);
        textArea.setBackground(Color.lightGray);
        textArea.setFont(new Font("SansSerif", Font.BOLD, 16));
        textArea.setText("All Containers");
        textArea.setEditable(false);

        outerLeftPanel.add(BorderLayout.NORTH, textArea);
        outerLeftPanel.add(BorderLayout.CENTER, treeViewer);

	    return outerLeftPanel;
	}

    public JPanel createAlertPanel()
    {
    	// Creates an empty 400x100 panel and keeps it in alertPanel, replacing any earlier one.
    	Dimension dimAlert = new Dimension(400, 100);
    	
    	alertPanel = new JPanel();
    	
    	alertPanel.setLayout(new BorderLayout());
    	alertPanel.setPreferredSize(dimAlert);
    	
    	return alertPanel;
    }
    
	/**
	 * Provides static access to this object to access utility methods
	 * and instance variables
	 */    
	public static HawkDisplay getDisplay() 
	{ 
		return theDisplay; 
	}
	
   /**
 	 * Get the tree model.
 	 */
	public static DefaultTreeModel getTreeModel()
    {
        return defaultTreeModel;
	}    
	
   /**
 	 * Get the top level frame.
 	 */
    public static TopLevelFrame getTopLevelFrame() 
    {
        return mainFrame;
    }
    
   /**
 	 * Get the status progress panel
 	 */
    public static StatusProgressPanel getProgressPanel() 
    {
        return statusPanel;
    }    

   /**
 	 *  Gets the agent manager
 	 */
    public static AgentManager getAgentManager()
    {
        // Null between shutDownConsole and reInitConsole.
        return _consoleAgentManager;
    }      

   /**
 	 *  Gets the agent monitor
 	 */
    public static AgentMonitor getAgentMonitor()
    {
        // Null between shutDownConsole and reInitConsole.
        return _consoleAgentMonitor;
    }      
    
   /**
 	 *  Gets the shared console
 	 */
    public static TIBHawkSharedConsole getSharedConsole()
    {
        return _hawkSharedConsole;
    }  

    /**
	 * Gets the name value pairs as specified from the -variables command line option.
	 * @return Hashtable
	 */
	public static Hashtable getVariables() { return variables; }

	//ConsoleMsgs toolbar button
   /**
 	 *  Gets the ConsoleMsgsToolBarButton
 	 */
    public static ToolBarButton getConsoleMsgsToolBarButton()
    {
    	return consoleMsgsToolBarButton;
    }

	public DisplayConfig getDisplayConfig()
	{ return displayConfig; }
	
	public HawkResources getHawkResources()
	{ return hawkResources; }

	public HawkPreference getHawkPreferences()
	{ return hawkPreference; }


    /**
     * Returns the object used to manage components 
     * @return WorkspaceManager
     */
    public WorkspaceManager getDesktopManager() 
    {
        return desktopManager;
    }  

	public HawkEvent getEvent()
	{ return hEvent; }
		
	public HawkResources getResources()
	{ return hawkResources; }

    public ClusterViewProxy getFrameForCluster(HawkNetworkCluster hnc)
    {
    	return desktopManager.getFrameForCluster(hnc);
    }
    
	public ImageIcon getImageIcon(String icon) 
	{
		return hawkResources.getImageIcon(icon);
	}

	public static String getResourcePath()
	{
		// Depends on the constructor having set theDisplay and created HawkResources.
		return getDisplay().getHawkResources().getResourcePath();
	}
	    
	public static String getResourceString(String key) 
	{
		// A missing key is logged and gives null; tokenize turns that null into an empty array for
		// its callers.
		String resourceString = getDisplay().getHawkResources().getResourceString(key);
		if(resourceString == null){
			Log.error(CNAME, MsgId.MSG_ID_17 ,"Unable to find '"+key+"' in HawkGui.properties ...");
            return null;
		} else {
			return resourceString;
		}
	}
	
	public String[] getTokenizeResourceStrings(String key)
	{
		// A missing key is logged by getResourceString and again here, then gives an empty array,
		// so callers can loop without a null check.
		String resourceString = getResourceString(key);
		if(resourceString == null){
			Log.error(CNAME, MsgId.MSG_ID_18 ,"Unable to find '"+key+"' in HawkGui.properties ...");
            return new String[0];
		} else {
		    return tokenize(resourceString);
		}
	}

 	public ImageIcon getImageIconFromRscString(String rcsString) 
    {
        return getHawkResources().getImageIconFromRscString(rcsString);
    }
    
   /**
 	 * Gets the contentSelectionListener
 	 */	    
    public ClusterContentSelectionListener getContentSelectionListener()
    {
    	return contentSelectionListener;
    }

   /**
 	 * Sets the contentSelectionListener
 	 */	    
    public void setContentSelectionListener(ClusterContentSelectionListener l)
    {
    	this.contentSelectionListener = l;
    }

   /**
 	 * add a action to the Hash Map based on its name
 	 */	    
    public void addAction(Action a)
    {    	
        hawkResources.addAction(a);
    }

   /**
 	 * Remove an action from the HashMap based on its name
 	 */	    
    public void removeAction(Action a)
    {    
        hawkResources.removeAction(a);
    }
    
   /**
 	 * Get a action based on its name
 	 */	    
    public CommandAction getAction(String cmd)
    {
    	return hawkResources.getAction(cmd);
    }

	/**
	 * get the container tree node for the container with name nodeName
	 * returns null if the node can't be found
	 */
	public static DefaultMutableTreeNode getContainerNode( String nodeName)
	{
		// Searches breadth-first from the root, so when a name appears at several depths the
		// shallowest node is returned; every node's user object, the root's included, is cast to
		// HawkNetworkCluster.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTreeModel().getRoot();
	
		for (Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) 
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)bfe.nextElement();
			HawkNetworkCluster hhc = (HawkNetworkCluster)tn.getUserObject();
			if ( hhc.getClusterName().equals(nodeName))
				return tn;
		}
		return null;
	}

	/**
	 * Selects the container with the given name in the tree and shows its view
	 */
	public static void drillDown( String containerName )
	{		
		// Matches on toString rather than getClusterName, selects the node's path in the tree and
		// shows it in the existing frame; with no match, the selection and the view are left
		// unchanged.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getTreeModel().getRoot();
	
		for (Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) 
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)bfe.nextElement();
			HawkNetworkCluster hhc = (HawkNetworkCluster)tn.getUserObject();
			if ( hhc.toString().equals(containerName)) {
				TreePath p = new TreePath(tn.getPath());
				TreePanel.getTree().getSelectionModel().setSelectionPath(p);
				getDisplay().activateView(hhc, false);
				return;
			}
		}
	}
	
 	/**
 	* Sets a trace msg in the status area of the main panel and starts the progress bar
	*/
    public static void recordProgress(String msg) 
    {
        // Needs mainFrame and statusPanel, so it works only after setComponentsInFrame; pair each
        // call with resetProgress, which restores the default cursor and stops the bar.
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        statusPanel.writeText(msg);
        statusPanel.startProgressBar();
	}

    public static void resetProgress() 
    {
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        statusPanel.stopProgressBar();
    }

  
 	/**
 	 * Closes the application Window
 	 */
    protected class AppCloser extends WindowAdapter 
    {
        public void windowClosing(WindowEvent e) 
        {
            terminate();
        }
    }

    protected Container getToolbar() 
    {
        return toolbar;
    }    

    protected JMenuBar getMenubar() 
    {
        return menubar;
    }    

	private Component createToolbar() 
	{
	 	// Both console message icons are loaded into public statics before the buttons are made.
	 	consoleMsgs = getImageIconFromRscString("consolemsgsImage");
	 	consoleMsgsAnim = getImageIconFromRscString("consolemsgsAnimImage");
	 	
	    // The toolbar resource lists button keys separated by whitespace: - adds a 10x3 separator,
	    // and the consolemsgs button is also kept so getConsoleMsgsToolBarButton can return it.
	    // For example, a - b yields button a, a separator and button b.
	    String[] toolKeys = tokenize(getResourceString("toolbar"));

	    toolbar = new JToolBar();
	    toolbar.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

	    for (int i = 0; i < toolKeys.length; i++)
	    {
			if (toolKeys[i].equals("-"))
		    	toolbar.addSeparator(new Dimension(10, 3));
            else if (toolKeys[i].equals("consolemsgs"))
            {
            	consoleMsgsToolBarButton = hawkResources.createToolBarButton(toolKeys[i]);
                toolbar.add(consoleMsgsToolBarButton);
            } else {
                toolbar.add(hawkResources.createToolBarButton(toolKeys[i]));
            }
	    }

	    toolbar.setFloatable(false);

	    return toolbar;
	}

	protected String[] tokenize(String input) 
	{
    	if(input == null){
    		return new String[0];
    	} else {

	        // Splits on StringTokenizer's default whitespace delimiters; for example file
	        // edit<tab>view gives three entries, and a blank string gives an empty array.
	        Vector v = new Vector();
	        StringTokenizer t = new StringTokenizer(input);
	        String cmd[];
	
	        while (t.hasMoreTokens())
	            v.addElement(t.nextToken());
	        cmd = new String[v.size()];
	        for (int i = 0; i < cmd.length; i++)
	            cmd[i] = (String) v.elementAt(i);
	
	        return cmd;
    	}
	}
	
    /**
     * Rebuild the menu bar 
     */
    public void rebuildMenuBar()
    {
        // When no tools menu exists, the whole bar is emptied and rebuilt from the menubar
        // resource, where a tools key creates that menu through updateToolsMenu. Otherwise only
        // the tools menu is refreshed, and if the refresh leaves toolsMenu null, the old tools
        // menu is removed from the bar.
        if (toolsMenu == null)
        {
        	// mb and menubar refer to the same bar, so the menus are added back to the bar that
        	// was just cleared.
        	JMenuBar mb = menubar;
        	menubar.removeAll();
	
        	String[] menuKeys = tokenize(getResourceString("menubar"));
    	
        	for (int i = 0; i < menuKeys.length; i++)
        	{
        	    JMenu m = createMenu(menuKeys[i]);
           	    if (m != null)
           	    {
        	        mb.add(m);
           	    }
        	}
        } else {
            JMenu toolsMenuBeforeUpd = toolsMenu;
            updateToolsMenu();
            if (toolsMenu == null)
            {
            	menubar.remove(toolsMenuBeforeUpd);
            }
        }
        // validate and repaint make the changed bar appear.
        menubar.validate();
        menubar.repaint();
    }
    
	protected JPanel createMenubarAndToolbar() 
	{
	    JPanel panel = new JPanel();
	    panel.setLayout(new BorderLayout());

	    menubar = createMenubar();

	    JPanel panelTM = new JPanel();
	    panelTM.setLayout(new BorderLayout());
	    panelTM.add(BorderLayout.NORTH, menubar);
	    panelTM.add(BorderLayout.SOUTH, createToolbar());
	    
	    panel.add(BorderLayout.CENTER, panelTM);
	    // The animation button sits at the east edge, beside the stacked menu bar and toolbar.
	    panel.add(BorderLayout.EAST, constructAnimButton());


	    return panel;
	}

	protected JMenuBar createMenubar() 
	{
	    JMenuBar mb = new JMenuBar();
	    mb.setBorder (DisplayDefines.etchedBorder);



	    String[] menuKeys = tokenize(getResourceString("menubar"));
	    for (int i = 0; i < menuKeys.length; i++) {
            JMenu m = createMenu(menuKeys[i]);
            // Keys that produce no menu are skipped.
            if (m != null){
	            mb.add(m);
            }
	    }

	    return mb;
	}
	
	/**
	 * This method allows an action to be modified or not created by providing an action Manager
	 */
	public JMenu createMenu(String key, ActionManager am) 
	{

	    // The tools key comes from preferences through updateToolsMenu and is cached in toolsMenu,
	    // rather than being read from the resources.
	    if(key.equals("tools")){
	        return updateToolsMenu();
	    }

	    // Entries are whitespace-separated keys: - adds a separator, a key starting with _ becomes
	    // a submenu built recursively from its own resource, and any other key becomes an item
	    // made with the given ActionManager. Tokens are never empty, so charAt(0) is safe; for
	    // example new open - _recent gives two items, a separator and a submenu.
	    String[] itemKeys = tokenize(getResourceString(key));
	    JMenu menu = hawkResources.createMenu(key);

	    for (int i = 0; i < itemKeys.length; i++) 
	    {
		    if (itemKeys[i].equals("-")) 
		    {
		        menu.addSeparator();
		    } 
		    else if (itemKeys[i].charAt(0) == '_') 
	        {
		        JMenu menuPopup = createMenu(itemKeys[i], am);
		        menu.add(menuPopup);
		    } 
		    else
		    {
                JMenuItem mi = hawkResources.createMenuItem(itemKeys[i], am);
                menu.add(mi);
            }
	    }
	        
	    // Add the Tekmon entry to the view menu
	    if (key.equals("view") && tekmon != null)
	    {
            // The Show Tekmon item is added to the view menu only when Tekmon was kept at startup.
            menu.addSeparator();
            JMenuItem mi = hawkResources.createMenuItem("showTekmon", am);
            menu.add(mi);
	    }

	    return menu;
	}

	protected JMenu createMenu(String key) 
	{
	    return createMenu(key, null);
	}

	/**
	 * 
	 * @param key -- the resource handle to look up
	 * @return -- the new popup menu
	 */
	public JPopupMenu createPopupMenu(String key) 
	{
	    // The popup label comes from the key with Label appended, so host reads hostLabel; nested
	    // _ keys and items are built without an ActionManager.
	    JPopupMenu menu = new JPopupMenu(getResourceString(key + "Label"));
	    String[] itemKeys = tokenize(getResourceString(key));
	    
	    for (int i = 0; i < itemKeys.length; i++) {
		    if (itemKeys[i].equals("-")) {
		        menu.addSeparator();
		    } else if (itemKeys[i].charAt(0) == '_'){

                JMenu menuPopup = createMenu(itemKeys[i]);
                menu.add(menuPopup);

		    } else {
                JMenuItem mi = hawkResources.createMenuItem(itemKeys[i]);
                menu.add(mi);
	     	}
		}
	    return menu;
	}

	/**
	 * This method allows an action to be modified or not created by providing an action Manager
	 */
	public JPopupMenu createPopupMenu(String key, ActionManager am) 
	{
	    // Same layout as the one-argument version, but am is passed on to submenus and items.
	    JPopupMenu menu = new JPopupMenu(getResourceString(key + "Label"));

	    String[] itemKeys = tokenize(getResourceString(key));

	    for (int i = 0; i < itemKeys.length; i++) {
		    if (itemKeys[i].equals("-")) {
		        menu.addSeparator();
		    } else if (itemKeys[i].charAt(0) == '_') {

                JMenu menuPopup = createMenu(itemKeys[i], am);
                menu.add(menuPopup);
            } else {
                JMenuItem mi = hawkResources.createMenuItem(itemKeys[i], am);
                menu.add(mi);
            }
		}
	    return menu;
	}

    protected JMenu updateToolsMenu() 
    {
        // The first call builds the tools menu from preferences with a T shortcut; later calls let
        // preferences update it, and a null result means there is no tools menu.
        if (toolsMenu == null)
        	toolsMenu = hawkPreference.createMenu("Tools", new MenuShortcut(KeyEvent.VK_T));
        else
            toolsMenu = hawkPreference.updateToolsMenu(toolsMenu);

        return toolsMenu;
    }

    protected void updateTitle(String name) 
    {
        // Same format as openFrame: a Title value of Display with the name net.hdp gives Display -
        // [net.hdp].
        String title = getResourceString("Title") + " - " + "[" + name + "]";
        mainFrame.setTitle(title);
    }

    protected boolean openDisplay(boolean loadFromFile)
    {
        // When loading from a file, a null name or path means the chooser was cancelled: the
        // method returns false and the current name and title stay. When not loading, the result
        // is accepted as it is and the title is updated.
        OpenDisplay openDisplay = new OpenDisplay(desktopManager, theDisplay, hEvent, loadFromFile);
        String displayFN = openDisplay.getName();
        String displayFP = openDisplay.getPath();

        //Mostly because cancel was selected at the file dialog
        if( ( (displayFN != null) && (displayFP != null )) || !loadFromFile)
        {	displayFileName = displayFN;
            displayFilePath = displayFP;
            updateTitle(displayFileName);
            return true;
        }
        return false;
    }

    /**
     * @param newFile -- if true saveDisplay will give the user the FileChooser so they
     *        can select a new location, else it will use the existing filename and path
     */
    protected boolean saveDisplay(boolean newFile)
    {
        SaveDisplay saveDisplay;

        // newFile asks for a location; otherwise the current path and name are reused.
        if(newFile){
            saveDisplay = new SaveDisplay(desktopManager);
        } else {
            saveDisplay = new SaveDisplay(desktopManager, displayFilePath, displayFileName);
        }

		String displayFN = saveDisplay.getName();
        String displayFP = saveDisplay.getPath();
        //Mostly because cancel was selected at the file dialog
        if( (displayFN == null) || (displayFP == null ) )
        { 	return false;
        }
        displayFileName = displayFN;
        displayFilePath = displayFP;
        updateTitle(displayFileName);
        return true;
    }

    /**
     * Registers all menu and toolbar actions of the display
     */
    private void createActions()
    {
        // Twenty actions are registered, one for each command name constant; startUp calls this
        // after the workspace exists and before the menus are built.
        hawkResources.addAction(new NewViewAction());
        hawkResources.addAction(new ReplaceViewAction());
        hawkResources.addAction(new NewAction());
        hawkResources.addAction(new OpenAction());
        hawkResources.addAction(new SaveAction());
        hawkResources.addAction(new SaveAsAction());
        hawkResources.addAction(new ExitAction());
        hawkResources.addAction(new AboutAction());
        hawkResources.addAction(new AboutInfoAction());
        hawkResources.addAction(new AboutRuntimeAction());
        hawkResources.addAction(new ConsoleMsgsAction());
        hawkResources.addAction(new AllAlertsAction());
        hawkResources.addAction(new FindHostAction());
        hawkResources.addAction(new AddContainerAction());
        hawkResources.addAction(new NetQueryAction());
        hawkResources.addAction(new PreferencesAction());
        hawkResources.addAction(new IconViewAction());
        hawkResources.addAction(new DiagramViewAction());
        hawkResources.addAction(new ShowTekmon());
        hawkResources.addAction(new AllOKAction());
    }

	class OpenAction extends CommandAction 
	{
	    OpenAction() 
	    {
	        super(openAction);
	    }
	    public void actionPerformed(ActionEvent e) 
	    {
    		statusPanel.writeText("Clicked on Open");
            int result;
            // Asks about saving only when the collection holds agents.
            if(!hEvent.getCollection().isCollectionEmpty()){
                // we need to ask the user if they wish to save the current view
                result = JOptionPane.showConfirmDialog(mainFrame, "Do you wish to save the existing display ?");
                // showConfirmDialog returns 0 for Yes, 1 for No, 2 for Cancel and -1 when closed.
                // Yes saves to the current location and aborts if that save fails or is cancelled,
                // Cancel aborts, and No or closing goes on to open.
                if(result == 0){
                    //a Yes was pressed, so they should be given the save dialog
                    if (!saveDisplay(false)) {
                        return;
                    }
                } else if(result == 2) {
                    //Cancel was pressed, so we just return
                    return;
                }
                //else if No is pressed do nothing
            }

            //so either the display was empty or it was saved successfully.
            openDisplay(true);
	    }
	}
	
	class SaveAction extends CommandAction 
	{
	    SaveAction() {
	        super(saveAction);
	    }
	    public void actionPerformed(ActionEvent e) {
    		statusPanel.writeText("Clicked on Save");
            // An empty collection is not saved; the user gets a warning instead.
            if (!hEvent.getCollection().isCollectionEmpty()) {
            	// Saves to the current location without asking for a file.
            	saveDisplay(false);
            } else {
            	showWarningMessage("Save Failed.\nThere are NO agents in any container !");                
            }
	    }
	}

	class SaveAsAction extends CommandAction 
	{
	    SaveAsAction() {
	        super(saveAsAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	    	statusPanel.writeText("Clicked on Save As");
            if (!hEvent.getCollection().isCollectionEmpty()) {
            	// Asks the user for a new location.
            	saveDisplay(true);
            } else {
            	showWarningMessage("Save As Failed.\nThere are NO agents in any container !");
            }
	    }
	}


	class NewViewAction extends CommandAction 
	{
	    NewViewAction() {
	        super(newViewAction);
	    }
	    public void actionPerformed(ActionEvent e) 
	    {
	    	treeViewer.newView();
	    }
	}
	
	class ReplaceViewAction extends CommandAction 
	{
	    ReplaceViewAction() {
	        super(replaceViewAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	    	treeViewer.replaceView();              
	    }
	}	

	class NewAction extends CommandAction 
	{
	    NewAction() {
	        super(newAction);
	    }

	    public void actionPerformed(ActionEvent e) {
    		statusPanel.writeText("Clicked on New");
    		int result;
    		// Uses the same save prompt and result codes as OpenAction, then openDisplay(false)
    		// starts a display without a file chooser.
    		if(!hEvent.getCollection().isCollectionEmpty()) {
                // we need to ask the user if they wish to save the current view
                result = JOptionPane.showConfirmDialog(mainFrame, "Do you wish to save the existing display ?");
                if(result == 0) {
                    //a Yes was pressed, so they should be given the save dialog
                    if (!saveDisplay(false)) {
                        return;
                    }
                } else if(result == 2) {
                    // Cancel was pressed, so we just return
                    return;
                }
                // else if No is pressed do nothing
            }

            //so either the display was empty or it was saved successfully.
    		
    		openDisplay(false);

    	}
	}
	
	class NetQueryAction extends CommandAction 
	{
	    NetQueryAction() {
	        super(netQueryAction);
	    }

	    /**
	     * NetQueryManager runs on its own named thread, so this handler returns at once.
	     */
	    public void actionPerformed(ActionEvent e) {	
	    	// start dialog thread
	    	new Thread(new NetQueryManager(), "NetQueryManager").start();
	    }
	}
	
	class ConsoleMsgsAction extends CommandAction 
	{
	    ConsoleMsgsAction() {
	        super(consoleMsgsAction);
	    }

	    public void actionPerformed(ActionEvent e) {	
	    	hEvent.showConsoleDisplay();
	    }
	}

	class AllAlertsAction extends CommandAction 
	{
	    AllAlertsAction() {
	        super(allAlertsAction);
	    }

	    public void actionPerformed(ActionEvent e) {	
	    	HawkEvent.getMsgDisplayHandler().displayAllAlerts();
	    }
	}

	class AddContainerAction extends CommandAction {
	    AddContainerAction() {
	        super(addContainerAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	        // The container dialog is created once; later clicks show the same instance again, so
	        // its state carries over between uses.
	        if(addContainer == null){
	            addContainer = new AddContainer(hEvent);
	        } else {
	            addContainer.makeVisible();
	        }
	    }
	}

	class FindHostAction extends CommandAction {
	    FindHostAction() {
	        super(findHostAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	    	statusPanel.writeText("Clicked on Find Agent");
   	    	// A new FindHostDialog is built on every click.
   	    	new FindHostDialog(HawkDisplay.this).display();
	    }
	}
	
	class AllOKAction extends CommandAction 
	{
	    AllOKAction() 
	    {
	        super(allOKAction);
	    }
	    
	    public void actionPerformed(ActionEvent ae)
	    {
	    	if ( hEvent.getCollection().isCollectionEmpty()) 
	    	{
	            showWarningMessage("All OK Failed.\nThere are NO agents in any container !");
				return;
	    	}
	    	
	    	int result = JOptionPane.NO_OPTION;
			Object[] message = new Object[1];
			message[0] = "The All OK option will force all agents\ncurrently in Recovered state to OK state !";
			String[] options = { "Continue", "Cancel" }; 
			// Continue is option 0; Cancel (1) or closing the dialog (-1) leaves every host's
			// state unchanged.
			result = JOptionPane.showOptionDialog(mainFrame, 
				message, 
				"Warning", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.WARNING_MESSAGE, 
				null, 
				options, 
				options[0]);
			
			if ( result == 0 ) {
	    		// Each host in the collection whose state is RECOVERED is passed to hostRecovered;
	    		// null entries and hosts in any other state are skipped.
	    		Hashtable ht = hEvent.getCollection().getCollection();
	    		for ( Enumeration e = ht.keys(); e.hasMoreElements(); ) {
		    		AgentIdentifier aId = (AgentIdentifier)e.nextElement();
		    		HawkHostNode hhn = (HawkHostNode)ht.get(aId);
		    		if ( hhn != null ) {
		    		    // 4 = host in recovered state
		                if (hhn.getHostState() == StateDefines.RECOVERED) {
		                	hEvent.getEventManager().hostRecovered(hhn);
		                }        	    	    			    
		    		}
	    		}
			}
	    }
	}

	class PreferencesAction extends CommandAction 
	{
	    PreferencesAction() {
	        super(preferencesAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	        // Preferences normally exist from startUp; the null check creates them if they are
	        // missing.
	        if(hawkPreference == null){
	            hawkPreference = new HawkPreference(HawkDisplay.this);
	        }
	        hawkPreference.display();
	    }
	}
	
	public String getContainerName(AgentIdentifier id, String hostName) {
		// Returns the name of the first container, in breadth-first order, that contains the agent
		// id, or null when none does.
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)TreePanel.getTree().getModel().getRoot();
		for (Enumeration bfe = root.breadthFirstEnumeration(); bfe.hasMoreElements();) {
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode)bfe.nextElement();
			HawkNetworkCluster hnc = (HawkNetworkCluster)tn.getUserObject();
			if ( hnc.containsHost(id)) 
				return hnc.toString();
		}
		return null;
	}
	
	class ExitAction extends CommandAction {
	    ExitAction() {
	        super(exitAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	        terminate();
	    }
	}
	
	/**
	 * The icon and diagram actions switch the display mode of the active view frame, so
	 * activeClusterViewFrame must be set before either runs.
	 */
	class IconViewAction extends CommandAction {
	    IconViewAction() {
	        super(iconViewAction);
	    }

	    public void actionPerformed(ActionEvent e) {
	    	
	    	// 1 = icon view
	    	activeClusterViewFrame.setDisplayMode(ClusterViewProxy.DISPLAY_ICON);
	    }
	}    		    	
	
	class DiagramViewAction extends CommandAction {
	    DiagramViewAction() {
	        super(diagramViewAction);
	    }

	    public void actionPerformed(ActionEvent e) {
	    	
	    	// 4 = diagram view
	    	activeClusterViewFrame.setDisplayMode(ClusterViewProxy.DISPLAY_DIAGRAM);
	    }
	}
	    
	class ShowTekmon extends CommandAction 
	{
	    ShowTekmon() 
	    {
	        super(showTekmonAction);
	    }

	    public void actionPerformed(ActionEvent e) 
	    {
	        // Does nothing when Tekmon was dropped at startup for having no commands.
	        if(tekmon == null) return;

	        tekmon.display();
 	    }
	}

	class AboutAction extends CommandAction {
	    AboutAction() {
	        super(aboutAction);
	    }
	    public void actionPerformed(ActionEvent e) 
        {
        	// Shows the version and build date from componentVersion, followed by the logo
        	// disclaimer.
        	JOptionPane.showMessageDialog(mainFrame,
        			 	                  "TIBCO Hawk Display " + componentVersion.getVersion() + "\n" +
        			 	                  componentVersion.getBuildDate() +"\n\n" +
        			 	                  logoDisclaimer, 
        			 	                  "About TIBCO Hawk Display", 
        			 	                  JOptionPane.INFORMATION_MESSAGE);
        }
	}

	class AboutInfoAction extends CommandAction {
	    AboutInfoAction() {
	        super(aboutInfoAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	        // If the constructor throws, the error is logged and the field stays null, so the next
	        // click tries again; once the dialog is built, later clicks only show it again.
	        if (getComponentInfo == null) {
	        	try {
	        		getComponentInfo = new GetComponentInfo();
	        	} catch(Exception exc) {
	    			Log.error(CNAME,MsgId.MSG_ID_19,exc.toString());
	        	}
	        } else {
	        	getComponentInfo.makeVisible();
	        }
	    }
	}

	class AboutRuntimeAction extends CommandAction {
	    AboutRuntimeAction() {
	        super(aboutRuntimeAction);
	    }
	    public void actionPerformed(ActionEvent e) {
	        // Same lazy pattern as the component info dialog, built from displayConfig.
	        if (getRuntimeInfo == null) {
	        	try {
	        		getRuntimeInfo = new GetRuntimeInfo(displayConfig);
	        	} catch(Exception exc) {
	    			Log.error(CNAME,MsgId.MSG_ID_19,exc.toString());
	        	}
	        } else {
	        	getRuntimeInfo.makeVisible();
	        }
	    }
	}
}
