/*
 * Builds one window per Hawk host that lists the host's microagents with their methods and
 * arguments in a MadWindow, and lets the user invoke or subscribe to the selected method. The
 * constructor lays out the controls and calls invokeDescribe, which disables the controls and
 * queues DescribeAllMicroAgents on the Swing event queue. That runnable fills the window from the
 * MADCollection cache, or from AgentManager.describe on a cache miss, and then re-enables the
 * controls. ButtonListener dispatches on action-command strings, and the two radio buttons switch
 * the invoke button's command between invoke and subscribe. The dump and load runnables export
 * descriptors to a chosen directory, or import .mad files into MADCollection, sharing _maids and
 * the static _dirName.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MADCollection;
import COM.TIBCO.hawk.display.MadWindow;
import COM.TIBCO.hawk.display.ShowMessageDialog;
import COM.TIBCO.hawk.display.ui.DirectoryChooser;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class TalonTopLevel
{

/**
 * Used as the source name in every Log.error call of this class.
 */
static final String CNAME = TalonTopLevel.class.getName();

private TopLevelFrame        _frame;
private MadWindow            _madWindow;
private HawkHostNode         _hhn;

private String               _hostName;

/**
 * Microagent IDs last fetched from the host; both the describe and the dump runnables overwrite
 * this array before looping over it.
 */
private MicroAgentID []     _maids;

/**
 * Each of these strings serves as a button's label and as its action command, and ButtonListener
 * matches commands against these fields with equals, so editing one changes both the text shown
 * and the dispatch.
 */
private String              _invokeCommand = "Invoke";
private String              _doneCommand = "Done";
private String              _subCommand = "Subscribe";
private String              _refreshCommand = "Refresh...";
private String              _dumpCommand = "Export MAD...";
private String              _loadCommand = "Import MAD...";

private JRadioButton        _invokeRadioButton;
private JRadioButton        _subscribeRadioButton;

/**
 * Its label and command alternate between _invokeCommand and _subCommand as the mode radio buttons
 * are chosen, so one button starts either an invocation or a subscription.
 */
private JButton             _invokeButton;
private JButton             _refreshButton;
private JButton             _dumpButton;
private JButton             _loadButton;
private JButton             _doneButton;

/**
 * Static, so shared by every window; starts from the hawk.hawk_root system property, which may be
 * null, and afterwards holds the directory last approved in getXMLFileName.
 */
public static String            _dirName = System.getProperty("hawk.hawk_root");

public TalonTopLevel (HawkHostNode hhn)
{
    _hhn = hhn;

    // Cached for window titles, status text and error messages.
    _hostName = _hhn.getAgentID ().getHostName ();

    // Created in INVOCATION mode to match the invoke radio button selected below and the invoke
    // button's initial command.
    _madWindow = new MadWindow (MadWindow.INVOCATION,
                                MadWindow.ALL_METHODS,
                                true);

    _frame = new TopLevelFrame (_hhn.getAgentID ().getHostName () +
                                " - MicroAgents, Methods and Arguments");

    JPanel controlPanel = new JPanel ();
    _invokeButton = new JButton (_invokeCommand);
    _invokeButton.setActionCommand (_invokeCommand);
    _invokeButton.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
    _invokeButton.setBorder (DisplayDefines.raisedBorder);

    _refreshButton = new JButton (_refreshCommand);
    _refreshButton.setActionCommand (_refreshCommand);
    _refreshButton.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
    _refreshButton.setBorder (DisplayDefines.raisedBorder);

    _dumpButton = new JButton (_dumpCommand);
    _dumpButton.setActionCommand (_dumpCommand);
    _dumpButton.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
    _dumpButton.setBorder (DisplayDefines.raisedBorder);

    _loadButton = new JButton (_loadCommand);
    _loadButton.setActionCommand (_loadCommand);
    _loadButton.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
    _loadButton.setBorder (DisplayDefines.raisedBorder);

    _doneButton = new JButton (_doneCommand);
    _doneButton.setActionCommand (_doneCommand);
    _doneButton.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
    _doneButton.setBorder (DisplayDefines.raisedBorder);

    // One listener serves all five buttons and chooses the branch from the event's action command.
    ButtonListener myListener = new ButtonListener();

    _invokeButton.addActionListener (myListener);
    _refreshButton.addActionListener (myListener);
    _dumpButton.addActionListener (myListener);
    _loadButton.addActionListener (myListener);
    _doneButton.addActionListener (myListener);

    //  Create the radio buttons and place them in a group
    JLabel     label      = new JLabel ("Mode: ");
    ButtonGroup     group      = new ButtonGroup();
    _invokeRadioButton = new JRadioButton (_invokeCommand);
    // Switching to invoke mode updates the MadWindow mode, the button label and its action command
    // together; if these drift apart, ButtonListener would take a branch that does not match the
    // window's mode.
    _invokeRadioButton.addActionListener (
                                         new AbstractAction()
    {
        public boolean isEnabled() { return true; }
        public void    actionPerformed (ActionEvent e)
        {
            _madWindow.setMode (MadWindow.INVOCATION);
            _invokeButton.setText (_invokeCommand);
            _invokeButton.setActionCommand (_invokeCommand);
            _invokeButton.validate();
        }
    });
    group.add (_invokeRadioButton);

    // Mirror of the invoke radio button, putting the window in SUBSCRIPTION mode and making the
    // shared button send _subCommand.
    _subscribeRadioButton = new JRadioButton (_subCommand);
    _subscribeRadioButton.addActionListener (
                                         new AbstractAction()
    {
        public boolean isEnabled() { return true; }
        public void    actionPerformed (ActionEvent e)
        {
            _madWindow.setMode (MadWindow.SUBSCRIPTION);
            _invokeButton.setText (_subCommand);
            _invokeButton.setActionCommand (_subCommand);
            _invokeButton.validate();
        }
    });
    group.add (_subscribeRadioButton);
    // setSelected does not fire the radio button's ActionListener, so the starting state comes
    // from the MadWindow constructor and the initial invoke button command, not from the listener
    // above.
    _invokeRadioButton.setSelected (true);

    controlPanel.add (label);
    controlPanel.add (_invokeRadioButton);
    controlPanel.add (_subscribeRadioButton);
    controlPanel.add (_invokeButton);
    controlPanel.add (_refreshButton);
    controlPanel.add (_doneButton);

    _frame.getContentPane ().setLayout (new BorderLayout());
    _frame.getContentPane ().add (_madWindow, BorderLayout.CENTER);
    _frame.getContentPane ().add (controlPanel, BorderLayout.SOUTH);
    _frame.activate (50, 50, 775, 500);

    // invokeDescribe only schedules the fetch and returns true; failures of the fetch are handled
    // inside DescribeAllMicroAgents.run, which disposes the frame itself.
    if (!invokeDescribe ())
    {
        _frame.dispose ();
        return;
    }
}

/* ============================================================================ */

class ButtonListener implements ActionListener
{
    /**
     * Also reached for _subCommand, because the invoke button's command is replaced when
     * subscription mode is chosen.
     */
    public void actionPerformed (ActionEvent e)
    {
        /* ----------------------------------------------------------------------* */
        /* A Button was hit.                                                     */
        /* ----------------------------------------------------------------------* */
        String action = e.getActionCommand();
        if (action.equals (_invokeCommand))
        {
            MethodInvocation mi = null;
            MethodDescriptor methodDesc = null;
            MicroAgentID maid = null;
            methodDesc = _madWindow.getSelectedMethodDescriptor();

            // Without a selected method there is nothing to build an invocation from, so the user
            // is told and nothing is sent.
            if (methodDesc == null)
            {
                JOptionPane.showMessageDialog (_frame,
                                               "Select MicroAgent and Method !",
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Try to set the arguments.  If MadWindow throws an exception, then
            // the arguments were bad, and we shouldn't invoke the method.
            try
            {
                mi = _madWindow.getInvocation();
                maid = _madWindow.getSelectedMicroAgentID();
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog (_frame,
                                               "Invocation Failed !\n" +
                        exc.getMessage(),
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }
            MicroAgentData reply = null;
            // Status text and progress bar are started before invoke, which returns the reply
            // directly, so the user sees progress while waiting.
            _madWindow.getStatusArea().setUpdateImmediately (true);
            _madWindow.getStatusArea().writeText ("Performing Method Invocation...");
            _madWindow.getStatusArea().startProgressBar();

            // submit method invocation to agent
            try 
            {
                // An exception here means the call itself failed, not the arguments, so it is
                // reported as a warning after the progress bar is stopped.
                reply = HawkDisplay.getAgentManager ().invoke (maid, mi);
            }
            catch (Exception exc)
            {
                _madWindow.getStatusArea().stopProgressBar();
                JOptionPane.showMessageDialog (_frame,
                                               "Invocation Failed !\n" +
                        exc.getMessage(),
                                               "Warning",
                                               JOptionPane.WARNING_MESSAGE);
                return;
            }

            // A null reply is reported as the microagent having gone away.
            if (reply == null)
            {
                _madWindow.getStatusArea().stopProgressBar();
                JOptionPane.showMessageDialog (_frame,
                                               "Invocation Failed. \nMicroAgent no longer exists.",
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }

            // the invocation was successful
            _madWindow.getStatusArea().stopProgressBar();

            // Title example: for host h1 it becomes "h1 - Invocation Results for - " followed by
            // the invocation's toString text.
            InvocationResults results = new InvocationResults (reply,
                                                               _frame,
                                                               methodDesc,
                                                               _hostName + " - " +
                                                               "Invocation Results for - " +
                                                               mi.toString());
        }
        else if (action.equals (_doneCommand))
        {
            _frame.dispose ();
        }
        else if (action.equals (_refreshCommand))
        {
            // Clearing the window first lets invokeDescribe re-add every descriptor; descriptors
            // already in MADCollection are reused rather than fetched again, so a refresh mainly
            // picks up added or removed microagents.
            _madWindow.removeAllDescriptors();
            invokeDescribe();
        }
        else if (action.equals(_dumpCommand))
        {
            invokeDump();
        }
        else if (action.equals (_loadCommand))
        {
            invokeLoad();
        }
        else if (action.equals (_subCommand))
        {
            // This is a subscription request.
            MethodSubscription mes = null;
            MethodDescriptor methodDesc = null;
            MicroAgentID maid = null;

            methodDesc = _madWindow.getSelectedMethodDescriptor();

            if (methodDesc == null)
            {
                JOptionPane.showMessageDialog (_frame,
                                               "Select MicroAgent and Method !",
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Try to set the arguments.  If MadWindow throws an exception, then
            // the arguments were bad, and we shouldn't subscribe for the method.
            try
            {
                mes = _madWindow.getSubscription();
                maid = _madWindow.getSelectedMicroAgentID();
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog (_frame,
                                               "Subscription Failed !\n" +
                        exc.getMessage(),
                                               "Error",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }

            // this condition indicates user should be warned that the
            // subscription will continue for a long time without refresh
            // we check to see if the subscription interval is smaller than
            // the max response time to make sure the long response isn't
            // merely already accounted for
            if (!methodDesc.isAsync()
                && methodDesc.getMaxResponseTime() / 1000 > 10
                && (methodDesc.getMaxResponseTime() / 1000 > mes.getInterval ()))
            {
                // should warn the user to make sure they want that type
                // of subscription behavior
                int  result  = 1;
                Object [] msg =
                {
                    "The selected method could take approximately \n" +
                    (methodDesc.getMaxResponseTime() / 1000) +
                    " seconds to respond.\n",
                };
                String[] options =
                {
                    "Continue",
                    "Cancel",
                };
                // Returns 0 for Continue, 1 for Cancel and -1 if the dialog is closed, so the test
                // below treats closing as cancelling.
                result = JOptionPane.showOptionDialog (_frame,
                                                       msg,
                                                       "Warning",
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       options,
                                                       options[0]);

                if (result != 0)   // if user selected Cancel
                {
                    return;
                }
            }

            // user was warned about a subscription that could take a long time
            // or there was no need to warn so we continue
            Subscriber sub = new Subscriber (mes,
                                             maid,
                                             methodDesc,
                                             _frame,
                                             _hostName + " - " +
                                             "Subscription Results for - " +
                                             mes.toString());

        }
    }
}

/* ---------------------------------------------------------------------------- */
public boolean invokeDescribe ()
{
    // Controls are disabled so no other action can start while the fetch is queued;
    // DescribeAllMicroAgents re-enables them on success, and on failure it disposes the whole
    // frame.
    _madWindow.getStatusArea().writeText ("Retrieving MicroAgents from " +
                                          _hostName + "...");
    disableAllControls();
    _frame.update();
    // invokeLater runs the fetch on the event dispatch thread after the current event handling
    // returns, not on a background thread.
    SwingUtilities.invokeLater (new DescribeAllMicroAgents());
    return (true);
}

/* ---------------------------------------------------------------------------- */
public boolean invokeDump ()
{
    // Unlike invokeDescribe this leaves the controls enabled; DumpAllMicroAgents calls
    // enableAllControls in its finally block in any case.
    _madWindow.getStatusArea().writeText ("Writing MicroAgents to file ...");
    _frame.update();
    SwingUtilities.invokeLater (new DumpAllMicroAgents());
    return (true);
}

/* ---------------------------------------------------------------------------- */
public boolean invokeLoad ()
{
    _madWindow.getStatusArea().writeText ("Reading MicroAgents from file ...");
    _frame.update();
    SwingUtilities.invokeLater (new LoadAllMicroAgents());
    return (true);
}

/**
 * Counterpart of enableAllControls; both touch the same seven controls and must be kept in step
 * when a control is added.
 */
public void disableAllControls ()
{
    _invokeButton.setEnabled (false);
    _doneButton.setEnabled (false);
    _refreshButton.setEnabled (false);
    _dumpButton.setEnabled (false);
    _loadButton.setEnabled (false);
    _invokeRadioButton.setEnabled (false);
    _subscribeRadioButton.setEnabled (false);
}

public void enableAllControls ()
{
    _invokeButton.setEnabled (true);
    _doneButton.setEnabled (true);
    _refreshButton.setEnabled (true);
    _dumpButton.setEnabled (true);
    _loadButton.setEnabled (true);
    _invokeRadioButton.setEnabled (true);
    _subscribeRadioButton.setEnabled (true);
}

/* ============================================================================ */

class DescribeAllMicroAgents
    implements Runnable
{
/* ---------------------------------------------------------------------------- */
public void run()
{
    // Progress bar runs for the whole loop and is stopped on both the success path and the
    // exception path.
    _madWindow.getStatusArea().startProgressBar();
    try
    {
        _maids = _hhn.getAgentInstance ().getStatusMicroAgents ();
        for (int i = 0; i < _maids.length; i++)
        {

            // Descriptors are looked up in the shared MADCollection by MicroAgentID, so a
            // microagent described once by any window is not fetched again.
            MicroAgentID key = _maids [i];
            // Check if we already have the descriptor -- if so, then just
            // use it!  Otherwise, add it to our collection.
            MicroAgentDescriptor mad =
                MADCollection.getDescriptor (key);

            if (mad != null)
            {
                // We already have the mad, so add the host and mad to the window.
                _madWindow.addDescriptor (key, mad);
            }
            else
            {
                // We don't have it yet, so go out to the network, try to get it, and add
                // it to our collection.
                HawkDisplay.getDisplay ();
                AgentManager am = HawkDisplay.getAgentManager ();
                // describe can return null if the agent goes away; such a microagent is neither
                // cached nor shown, and the loop moves on.
                mad = am.describe (key);
                if (mad != null) // possible for mad to be null if agent goes away.
                {
                    MADCollection.addToCollection (key,
                                                   mad);
                    _madWindow.addDescriptor (key, mad);
                }
            }
        }
        _madWindow.getStatusArea().stopProgressBar();
        // Controls come back only after every microagent has been processed.
        enableAllControls();
        _frame.update();
    }
    catch (Exception exc)
    {
        // Any exception aborts the whole listing: it is logged, the progress bar is stopped and
        // this window is disposed, so the error dialog is parented on the display's top-level
        // frame and queued with invokeLater.
        Log.error (CNAME, MsgId.MSG_ID_01,
                   "Unable to retrieve Micro Agents from - " + _hostName + "; Exception - " +
                   exc.toString ());
        _madWindow.getStatusArea().stopProgressBar();
        _frame.dispose();
        ShowMessageDialog smd = new ShowMessageDialog (
                HawkDisplay.getTopLevelFrame(),
                "Unable to retrieve Micro Agents from - " +
                _hostName + "\n" +
                exc.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE);
        SwingUtilities.invokeLater (smd);
    }
}
}

// Dialog box code that uses a swing JFileChooser.

class FromFile
{
/* ----------------------------------------------------------------------------
 * Use the JFileChooser Dialog to prompt for a file or directory.

 */
public String getXMLFileName (String cmd,
                              String title,
                              String filterName,
                              String filterMask,
                              boolean isFile)
{
    // One filter instance is used both as the active filter in file mode and as a choosable filter
    // in both modes; filterName is its description.
    ExtensionFileFilter eff = new ExtensionFileFilter (new String [] { "" },
                                                       filterName);
    JFileChooser fc = new JFileChooser ();
    fc.setDialogType (JFileChooser.OPEN_DIALOG);
    // isFile false limits the chooser to directories; true limits it to files and preselects
    // filterMask as the file name.
    if (! isFile)
    {
        fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
    }
    else
    {
        fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
        fc.setSelectedFile (new File (filterMask)); // filter is filename here
        fc.setFileFilter (eff);
    }
    fc.setBackground (Color.lightGray);
    fc.addChoosableFileFilter (eff);
    fc.setDialogTitle (title);
    fc.setApproveButtonText (cmd);
    // Chooser opens in the directory remembered in _dirName when one is set.
    if (_dirName != null)
        fc.setCurrentDirectory (new File (_dirName));
    int retVal = fc.showDialog (new Frame(), cmd);
    if (retVal == JFileChooser.APPROVE_OPTION)
    {
        // Remembering the chooser's current directory makes the next chooser in any window open
        // there.
        _dirName = fc.getCurrentDirectory().getAbsolutePath();
        File f = fc.getSelectedFile();
        // Returns null on cancel, on no selected file, or when the selected name is "nullnull";
        // otherwise the absolute path.
        if (f == null || f.getName().equals ("nullnull"))
        {
            return null;
        }
        return f.getAbsolutePath();
    }
    return (null);
}

public String getDirectory (String title) {
    DirectoryChooser dc = new DirectoryChooser();
    // Uses the window's frame as dialog owner and prints the chosen path to standard output; a
    // null result is handled by the caller.
    String            path    = dc.getDirectory (_frame, title);
    System.out.println ("  getDirectory:      path="+ path);
    return path;
}
} // FromFile class

/* ============================================================================ */

class DumpAllMicroAgents
    extends FromFile
    implements Runnable
{
/* ---------------------------------------------------------------------------- */
DumpAllMicroAgents()
{
}

public void run()
{
    try
    {

        // Cancelling the directory choice ends the run, and the finally block still re-enables the
        // controls.
        String pathName = getDirectory ("Choose a directory");
        if (pathName == null)
            return;

        // IDs are fetched again so the export matches the host's current microagents, not the last
        // describe.
        _maids = _hhn.getAgentInstance ().getStatusMicroAgents ();

        Vector v = new Vector ();
        for (int i = 0; i < _maids.length; i++)
        {
            MicroAgentID key = _maids [i];
            // Check to see if we have this in the collection.
            MicroAgentDescriptor mad =
                MADCollection.getDescriptor (key);
            // Cache miss goes to the network, as in DescribeAllMicroAgents.
            if (mad == null)
            {
                // If not, go out to the network, try to get it, and add
                // it to our collection.
                HawkDisplay.getDisplay ();
                AgentManager am = HawkDisplay.getAgentManager ();
                mad = am.describe (key);
            }
            // Each non-null descriptor is put back into MADCollection and written into the chosen
            // directory, with the file name left to MicroAgentDescriptorXML.saveToPath.
            if (mad != null) // possible for mad to be null if agent goes away.
            {
                MADCollection.addToCollection (key,
                                               mad);
                MicroAgentDescriptorXML.saveToPath (pathName, mad);
            }
        }
    }
    catch (Exception exc)
    {
        // An exception stops the loop, so later microagents are not exported while files already
        // written remain.
        ShowMessageDialog smd = new ShowMessageDialog (
                HawkDisplay.getTopLevelFrame (),
                "Unable to export Micro Agent Descriptors from - " +
                _hostName + "\n" +
                exc.toString (),
                "Error",
                JOptionPane.ERROR_MESSAGE);
        SwingUtilities.invokeLater (smd);
    }
    finally
    {
        enableAllControls();
        _frame.update();
    }
}
}

/* ============================================================================ */

class LoadAllMicroAgents
    extends FromFile
    implements Runnable
{
/* ---------------------------------------------------------------------------- */
LoadAllMicroAgents()
{
}

public void run()
{
    try
    {
        // isFile is false, so only a directory can be chosen and the empty filterMask is not used.
        String pathName = getXMLFileName ("Import",
                                          "Import MicroAgent Descriptors",
                                          "Select Directory",
                                          "",
                                          false);
        if (pathName == null)
            return;

        File pathOfMad = new File (pathName);
        String [] files = pathOfMad.list();
        // Restrict names to only .mad files...
        Vector v = new Vector ();
        // Keeps only entries whose names end in ".mad"; the test is case-sensitive, so ".MAD"
        // files are skipped.
        for (int i = 0; i < files.length; i++)
            if (files [i].endsWith (".mad"))
            {
                v.addElement (files [i]);
            }
        // Filtered names replace the original listing so the arrays below are sized to the .mad
        // files only.
        files = new String [v.size()];
        v.copyInto (files);
        MicroAgentDescriptor [] mads = new MicroAgentDescriptor [files.length];
        for (int i = 0; i < files.length; i++)
        {
            // Directory path and file name are joined with the platform separator.
            String fileName = pathName + File.separator + files [i];
            mads [i] = MicroAgentDescriptorXML.restoreFromFile (fileName);
            // Descriptors loaded here are keyed by their own name and only MADCollection is
            // updated; the window's list is left as it was.
            MADCollection.addToCollection (mads[i].getName(), mads [i]);
        }
    }
    catch (Exception exc)
    {
        // Any failed file stops the import, and descriptors restored before it stay in
        // MADCollection.
        Log.error (CNAME, MsgId.MSG_ID_02,
                   "Unable to retrieve Micro Agents from (during load from file) - " +
                   _hostName + "; Exception - " +
                   exc.toString ());

        ShowMessageDialog smd = new ShowMessageDialog (
                HawkDisplay.getTopLevelFrame (),
                "Unable to retrieve Micro Agents from - " +
                _hostName + "\n" +
                exc.getMessage(),
                "Error",
                JOptionPane.ERROR_MESSAGE);
        SwingUtilities.invokeLater (smd);
    }
    finally
    {
        // Runs after success, failure or a cancelled directory choice, so the controls are always
        // usable after an import attempt.
        enableAllControls();
        _frame.update();
    }
}

} // LoadAllMicroAgents class

}
;
