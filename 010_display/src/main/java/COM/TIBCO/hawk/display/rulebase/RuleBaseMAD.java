/*
 * Lets the user pick a microagent method subscription for the rule editor, and exports microagent
 * descriptors to XML files. The constructor loads every descriptor the host node knows into a
 * subscription-style MadWindow, preselects any given subscription and shows the dialog. OK and
 * Cancel report back to the parent RuleEditor. Export and import each start a background thread
 * that asks for a location with a chooser, then reads or writes descriptors through
 * MicroAgentDescriptorXML and registers them in the shared MADCollection. The last chosen
 * directory lives in a static field shared by every instance.
 */
package COM.TIBCO.hawk.display.rulebase;

import COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.MADCollection;
import COM.TIBCO.hawk.display.MadWindow;
import COM.TIBCO.hawk.display.MicroAgentMethodDisplay;
import COM.TIBCO.hawk.display.ui.DirectoryChooser;
import COM.TIBCO.hawk.display.ui.ExtensionFileFilter;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class RuleBaseMAD extends MicroAgentMethodDisplay
{
    static final String CNAME = RuleBaseMAD.class.getName();
    /**
     * Button captions; constructBottoms builds a button only from the export caption.
     */
    private String _dumpCommand = "Export MAD...";
    private String _loadCommand = "Import MAD...";
    private JButton _dumpButton;
    private JButton _loadButton;
    private RuleEditor parentEditor;

    /**
     * Starts as the hawk.hawk_root system property, which may be null; getXMLFileName overwrites
     * it after each approved selection, so later choosers in any instance open in that folder.
     */
    public static String _dirName = System.getProperty("hawk.hawk_root");

    /**
     * The parent editor must be set before display() runs, because the frame passed to display()
     * comes from it. maid and subscription only preselect a method; a null subscription leaves
     * nothing selected.
     */
    public RuleBaseMAD(HawkHostNode hhn, MicroAgentID maid, MethodSubscription subscription, RuleEditor parent, String hostName)
    {
        super(hhn);
        MicroAgentID[] maids = hhn.getMicroAgents();

        parentEditor = parent;

        // replace the base class MadWindow with one configured for this display
        _madWnd = new MadWindow(MadWindow.SUBSCRIPTION, MadWindow.INFO_METHODS);
        // Host nodes that report no microagents give an empty window, and microagents without a
        // descriptor on the host node are left out.
        if (maids != null) {
            for (int i=0; i<maids.length; i++) {
                MicroAgentID key = maids[i];
                MicroAgentDescriptor mad = hhn.getMicroAgentDescriptor(key);
                if (mad != null) _madWnd.addDescriptor(key, mad);
            }
        }

        // If the subscription cannot be applied, the exception is ignored and the dialog still
        // opens with nothing preselected.
        if (subscription!=null && subscription instanceof MethodSubscription)
            try { 
                _madWnd.setSubscription(maid, subscription);
            } catch (Exception e) {}

        display(parentEditor.getFrame(), "MicroAgents, Methods and Arguments");
    }

    /**
     * Hands the selected microagent and the built subscription to the parent editor and returns
     * true. If reading the selection or the editor callback throws, it shows the reselect dialog
     * with the exception text and returns false.
     */
    public boolean onOk()
    {
        try {
            MicroAgentID maid = getMadWindow().getSelectedMicroAgentID();
            MethodSubscription ms = getMadWindow().getSubscription();
            parentEditor.clickedOKOnMethodDisplay(maid, ms);
            return true;
        }
        catch (Exception e) {
            showReselectDialog(e.toString());
            return false;
        }
       
    }

    // called when Cancel button is pressed
    public void onCancel ()
    {
        // The base class handles its own cancel first, then the editor is told the dialog was
        // dismissed.
        super.onCancel();
        parentEditor.clickedCancelOnMethodDisplay();
    }

    /**
     * Builds one bottom-panel button with the shared size, margin, gray background and raised
     * border, wired to the given listener.
     */
    protected JButton constructBottom (String text, ActionListener listener)
    {
        JButton button = new JButton (text);
        button.setPreferredSize (DisplayDefines.BUTTONSIZE_100);
        button.setMargin (new Insets (5, 5, 5, 5));
        button.setBackground (Color.lightGray);
        button.setBorder (DisplayDefines.raisedBorder);
        button.addActionListener (listener);
        return button;
    }

    /**
     * Only the export button is added to the bottom panel.
     */
    protected void constructBottoms (JPanel bottomPanel)
    {
        ActionListener dumpMadListener = new ActionListener ()
        {
            public void actionPerformed (ActionEvent e)
            {
                invokeDump();
            }
        };
        _dumpButton = constructBottom (_dumpCommand, dumpMadListener);

        bottomPanel.add (_dumpButton);
    }

    /**
     * The status line is written and the frame refreshed before the worker thread starts, so the
     * message shows while the chooser and file writes run on that thread.
     */
    public void invokeDump()
    {
        getMadWindow().getStatusArea().writeText("Writing MicroAgents to file ...");
        getFrame().update();
        new Thread(new DumpAllMicroAgents(), "DumpAllMicroAgents").start();
    }

    /**
     * Same pattern as invokeDump: status text and refresh first, then the import runs on its own
     * named thread.
     */
    public void invokeLoad() {

	getMadWindow().getStatusArea().writeText("Reading MicroAgents from file ...");
        getFrame().update();
        new Thread(new LoadAllMicroAgents(), "LoadAllMicroAgents").start();
    }
    /**
     * Chooser helpers shared by the export and import workers through inheritance.
     */
    class FromFile
    {
	/**
	 * Returns the absolute path of the approved choice, or null if the user cancels. With isFile
	 * true, filterMask becomes the default file name and the filter is preselected. Otherwise only
	 * directories can be chosen. cmd is used as both the approve-button text and the dialog
	 * command.
	 */
	public String getXMLFileName(String cmd, String title, String filterName, String filterMask, boolean isFile)
        {
            // The filter gets a single empty extension string; filterName is its description.
            ExtensionFileFilter eff = new ExtensionFileFilter (new String[] {""}, filterName);

            JFileChooser fc = new JFileChooser();

            fc.setDialogType (JFileChooser.OPEN_DIALOG);
            if (!isFile) {
                fc.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
            } else {
                fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
        
                // set default filename to use
                fc.setSelectedFile (new File (filterMask));

                // set extension filter
                fc.setFileFilter (eff);
            }
            fc.setBackground (Color.lightGray);
            fc.addChoosableFileFilter (eff);
            fc.setDialogTitle (title);
            fc.setApproveButtonText (cmd);

            // set directory to the one used by the last selection
            if (_dirName != null)
                fc.setCurrentDirectory (new File (_dirName));

            // The dialog gets a new, unshown Frame as its owner, not the editor frame.
            int retVal = fc.showDialog (new Frame(), cmd);

            if (retVal == JFileChooser.APPROVE_OPTION) {
                // remember the directory for the next selection
                _dirName = fc.getCurrentDirectory().getAbsolutePath();
                        
                File f = fc.getSelectedFile();
                // A file named "nullnull" counts as no selection and makes the method return null.
                if (f != null && (!f.getName().equals("nullnull"))) {
                    return f.getAbsolutePath();
                }
            }
            return null;
        }

        /**
         * Unlike getXMLFileName, this uses the parent editor's frame as owner and does not read or
         * update _dirName.
         */
        public String getDirectory(String title)
        {
            DirectoryChooser dc = new DirectoryChooser();
            return dc.getDirectory(parentEditor.getFrame(), title);
        }
    }

    /**
     * Writes one XML file per status microagent of the host's agent instance into a directory the
     * user picks.
     */
    class DumpAllMicroAgents extends FromFile implements Runnable
    {
        DumpAllMicroAgents()
        {
            super();
        }
        @SuppressWarnings("unchecked")
        public void run()
        {
            // loop through the host's microagents and dump their MADs
            // to the chosen directory
            try {
                // A cancelled directory choice ends the thread with no dialog; the finally block
                // still refreshes the frame.
                String pathName = getDirectory("Choose a directory");
                
                if (pathName == null) return;

                MicroAgentID [] _maids = getHawkHostNode().getAgentInstance().getStatusMicroAgents();

                Vector v = new Vector();

                for (int i=0; i<_maids.length; i++) {
                    MicroAgentID key = _maids[i];
                    // The shared collection is tried first. If it has no descriptor, the agent
                    // manager is asked through describe(). A descriptor found either way is
                    // re-added to the collection and saved. Microagents with no descriptor from
                    // either source are skipped silently.
                    MicroAgentDescriptor mad = MADCollection.getDescriptor(key);

                    if (mad != null) {
                        MADCollection.addToCollection(key, mad);
                        MicroAgentDescriptorXML.saveToPath (pathName, mad);
                    }
                    else {
                        HawkDisplay.getDisplay();
                        AgentManager am = HawkDisplay.getAgentManager();
                        mad = am.describe (key);
                        if (mad != null) {
                            MADCollection.addToCollection(key, mad);
                            MicroAgentDescriptorXML.saveToPath (pathName, mad);
                        }
                    }
                }
                // Shown only when every microagent was handled without an exception.
                parentEditor.getFrame().showInfoDialog("Micro Agent Descriptors have been saved to:\n   " + pathName);
            }
            catch (Exception exc) {
                // Any failure stops the loop, so files saved earlier stay on disk. The failure is
                // logged and also shown in the editor frame.
                Log.error (CNAME, MsgId.MSG_ID_01, "Unable to export Micro Agent Descriptors from - " +
                                   getHostName() + "; Exception - " + exc.toString());
                parentEditor.getFrame().showErrorDialog("Unable to export Micro Agent Descriptors from - " +
                                                     getHostName() + "\n" + exc.toString());
            }
            finally {
                // Runs on success, cancel and failure alike.
                getFrame().update();
            }
        }
    }

    /**
     * Reads descriptor files and registers them in the shared MADCollection; it opens no dialog on
     * success.
     */
    class LoadAllMicroAgents extends FromFile implements Runnable
    {
        LoadAllMicroAgents()
        {
            super();
        }
        @SuppressWarnings("unchecked")
        public void run()
        {
            try {
                // The chooser is in file mode with "*.mad" as the default name, and the returned
                // path is then listed as a directory below.
                String pathName = getXMLFileName("Import", "Import MicroAgent Descriptor",
                                                 "Select microAgent descriptor file", "*.mad", true);
                if (pathName == null) return;
            
                File pathOfMad = new File(pathName);

                String[] files = pathOfMad.list();

                Vector v = new Vector();

                // Keeps only names ending in ".mad". For example, the entries "a.mad" and "b.txt"
                // leave just "a.mad".
                for (int i=0; i<files.length; i++) {
                    if (files[i].endsWith(".mad")) v.addElement(files[i]);
                }

                files = new String[v.size()];
                v.copyInto(files);
            
                MicroAgentDescriptor[] mads = new MicroAgentDescriptor[files.length];

                for (int i=0; i<files.length; i++) {

                    // Each name is joined to the chosen path with the platform separator before it
                    // is parsed.
                    String fileName = pathName + File.separator + files[i];
                    mads[i] = MicroAgentDescriptorXML.restoreFromFile(fileName);
                    // Registered under the name stored inside the descriptor, not under the file
                    // name. A later file with the same name is added after the earlier one.
                    MADCollection.addToCollection(mads[i].getName(), mads[i]);
                }
            }
            catch (Exception exc) {
                Log.error (CNAME, MsgId.MSG_ID_12, "Unable to load Micro Agent Descriptors from - " +
                                   getHostName() + "; Exception - " + exc.toString());
                // Unlike the export path, the dialog shows only the exception message, while the
                // log gets the full exception text.
                parentEditor.getFrame().showErrorDialog("Unable to load Micro Agents Descriptors from - " +
                                                     getHostName() + "\n" + exc.getMessage());
            }
            finally {
                getFrame().update();
            }
        }
    }
}
