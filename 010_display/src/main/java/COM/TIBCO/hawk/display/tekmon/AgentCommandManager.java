/*
 * Loads the command file, tracks the display objects picked in the cluster view, filters the
 * command list down to what fits that selection, and runs a chosen command as an external process.
 * load looks for the file at the configured path, else as a classpath resource, else under the
 * Hawk root's config directory. The first non-empty line becomes the command script and the
 * remaining lines become definitions. It then creates the control, applies font settings and
 * rebuilds the list. selectionChanged replaces selectedAgents and rebuilds the list. The dialog
 * frame is set later by Tekmon, and until then titles and repaints are skipped.
 */
package COM.TIBCO.hawk.display.tekmon;

import COM.TIBCO.hawk.display.ContainerComponent;
import COM.TIBCO.hawk.display.DisplayConfig;
import COM.TIBCO.hawk.display.HawkDisplayObject;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.event.ClusterContentEvent;
import COM.TIBCO.hawk.display.event.ClusterContentSelectionListener;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AgentCommandManager implements ClusterContentSelectionListener
{
    static final String CNAME = AgentCommandManager.class.getName();
    /**
     * Null until Tekmon calls setFrame; every use checks for null first.
     */
    private ModalDialog _frame;              // modeless dialog

    /**
     * Written only by selectionChanged; it holds host nodes and containers with no duplicates.
     */
    private Vector selectedAgents = new Vector();

    /**
     * The first non-empty line of the command file; executeCommand puts it in front of each
     * command it runs.
     */
    private String cmdScript;

    // List Model
    private AgentCommandList agentCommandList = new AgentCommandList();
    // List Display
    private AgentCommandControl agentCommandControl;

    /**
     * Stays null when no file could be read; hasCommands then reports no commands.
     */
    private AgentCommandDefinitions[] agentCommandDefinitions;
    
    /**
     * The name looked up on the classpath and under the Hawk root's config directory.
     */
    protected static String _commandFileName = "cmdlist.hwk";

    // ------------------------------------------------------------
    // CONSTUCTORS
    // ------------------------------------------------------------
    public AgentCommandManager ( DisplayConfig displayConfig )
    {
        _frame = null;
        load(displayConfig);
    }

   // ------------------------------------------------------------
    // Frame Set Method
    // ------------------------------------------------------------
    public void setFrame ( ModalDialog frame )
    {
        _frame = frame;
    }


    public ModalDialog getFrame ( )
    {
        return _frame;
    }

    // ------------------------------------------------------------
    // hasCommands
    // ------------------------------------------------------------
    public boolean hasCommands ()
    {
        if (agentCommandDefinitions == null) {
            return false;
        }
        return agentCommandDefinitions.length > 0;
    } 

    // ------------------------------------------------------------
    // getCommandList
    // ------------------------------------------------------------
    public AgentCommandList getCommandList()
    {
        return agentCommandList;
    }

    // ------------------------------------------------------------
    // getCommandControl
    // ------------------------------------------------------------
    public AgentCommandControl getCommandControl()
    {
        // Created lazily, once; load calls this so that resetCommandList, which returns early
        // while the control is null, can fill the list.
        if (agentCommandControl == null) {
            agentCommandControl = new AgentCommandControl(this);
        }
        return agentCommandControl;
    }

    // ------------------------------------------------------------
    // getSelectedAgents
    // ------------------------------------------------------------
    public Vector getSelectedAgents ()
    {
        return selectedAgents;
    }

    // ------------------------------------------------------------
    // getSelectedAgentsAsString
    // ------------------------------------------------------------
    public String getSelectedAgentsAsString ()
    {
        // No agents gives ";;", one agent gives its bare name, and several give ";a;b;" (for
        // [a,b]).
        if (selectedAgents.size() == 0) {
            return ";;";
        }
        if (selectedAgents.size() == 1) {
            return selectedAgents.elementAt(0).toString();
        }
        String agentList = ";";
        Enumeration e = selectedAgents.elements();
        while (e.hasMoreElements()) {
            agentList = agentList + e.nextElement().toString() + ";";
        }
        return agentList;
    }

    // ------------------------------------------------------------
    // load
    // ------------------------------------------------------------
    public void load(DisplayConfig displayConfig)
    {
    java.net.URL        urlTekmonFile;
    InputStream isUrl = null;
    String cmdPath;
    boolean tkfInConfig = false;

    cmdPath = displayConfig.getTekmonFile( );
    if (cmdPath == null) {
        // The URL's path part is then used as a file path.
        urlTekmonFile = ClassLoader.getSystemResource( _commandFileName );
        if (urlTekmonFile != null) {
            cmdPath = urlTekmonFile.getFile( );
        }
        else {
            // The root is concatenated directly with "config", so it needs its own trailing
            // separator.
            cmdPath = displayConfig.getHawkRoot( ) +
                     "config" + File.separator + _commandFileName;
        }
    }
    else tkfInConfig = true;


    File cmfListFile = new File(cmdPath);

    if (cmfListFile.exists ( )) {
        try {
            isUrl = new FileInputStream(cmfListFile);
        }
        catch (FileNotFoundException fnfe) {
            isUrl = null;
        };
    }

        // A configured file that is missing shows an error and no fallback is tried; with the
        // default path, the classpath resource stream is tried instead.
        if (isUrl == null) {
            if (tkfInConfig) {
                showErrorMessage("Tekmon command file '" + cmdPath + "' not found.");
            }
            else {
                isUrl = ClassLoader.getSystemResourceAsStream(_commandFileName);
            }
        }
        if (isUrl != null) {
            // The logged path is always the computed file path, even when the stream came from the
            // classpath.
            Log.info(CNAME, MsgId.MSG_ID_01, "Loading Tekmon command file: " + cmfListFile + "...");
            BufferedReader irReader = new BufferedReader(new InputStreamReader(isUrl));
            // extractCommandDefinitions closes the reader when done.
            agentCommandDefinitions = extractCommandDefinitions(irReader);
        }
        // The control is created even when no file loaded, so that resetCommandList below does not
        // return early.
        AgentCommandControl acc = getCommandControl();

        String fn;

        fn = displayConfig.getTekmonFontName();
        if (fn != null) {
            acc.setFontName(fn);
        }

        String fs;

        fs = displayConfig.getTekmonFontSize();
        if (fs != null) {
            acc.setFontSize(fs);
        }

        // The constructor already built fonts from the old defaults, so they are rebuilt only when
        // a setting changed them.
        if (fn != null || fs != null) {
            acc.resetFont();
        }

        resetCommandList();
    }

    // ------------------------------------------------------------
    // executeCommand
    // ------------------------------------------------------------
    public void executeCommand (AgentCommandObject aco)
    {
        // Runs only with exactly one agent selected, so the loop runs once. With script "runcmd",
        // agent "hostA" and text "df -k", the command is "runcmd hostA df -k".
        if (selectedAgents.size() != 1)
            return;

        Enumeration e = selectedAgents.elements();
        while (e.hasMoreElements()) {
            HawkDisplayObject hdo = (HawkDisplayObject)e.nextElement();
            executeCommand(cmdScript + " " + hdo.getName() + " " + aco.getText());
        }
    }

    private void executeCommand(String cmdString)
    {
        String cmdToExecute = cmdString;
        Runtime runtime = Runtime.getRuntime();
        try {
            Log.info(CNAME, MsgId.MSG_ID_02, "Execute command - " + cmdString);
            // exec(String) splits the line on whitespace, so command text with spaces becomes
            // separate arguments; the process is started and not waited on.
            runtime.exec(cmdToExecute);
        } catch (IOException ioe) {
            Log.error(CNAME, MsgId.MSG_ID_03, "Unable to execute command - " + cmdString);
            showErrorMessage("Unable to execute command - " +
                                           cmdString + "\n" + ioe);
        }
    }

    private void showErrorMessage( String msg ) 
    {
        // no frame yet while loading; the dialog creates its own parent
        new ShowMessageDialog( _frame != null ? _frame.getFrame( ) : null, msg, "Hawk Display", JOptionPane.ERROR_MESSAGE );
    }

    private boolean displayRunningOnNT()
    {
        String os_name = System.getProperty("os.name");
        if (os_name.startsWith("Windows"))
            return true;
        else
            return false;
    }

    // ------------------------------------------------------------
    // resetCommandList
    // ------------------------------------------------------------
    public void resetCommandList ( )
    {
        Vector groupList = new Vector();
        // The model is cleared first, so with no control or no selection the list ends up empty.
        agentCommandList.removeAllElements();
        if (agentCommandControl == null)
            return;
        if (selectedAgents.size() > 0) {
            // The definitions are walked as groups: a run of comment lines followed by a run of
            // commands, and a group is shown only if one of its commands fits the selection. For
            // [-A, c1, c2, -B, c3] where only c1 fits, the list shows -A and c1. Trailing comments
            // with no commands after them are dropped.
            for (int i = 0; i < agentCommandDefinitions.length; i++) {
                boolean groupHasCmd = false;
                groupList.removeAllElements();
                while (i < agentCommandDefinitions.length &&
                               agentCommandDefinitions[i].isCommand() == false) {
                    groupList.addElement(agentCommandDefinitions[i++]);
                }

                if (i < agentCommandDefinitions.length) {
                    while (i < agentCommandDefinitions.length &&
                               agentCommandDefinitions[i].isCommand() == true) {
                        if (agentCommandDefinitions[i].includeAgents(selectedAgents)) {
                            groupHasCmd = true;
                            groupList.addElement(agentCommandDefinitions[i]);
                        }
                        i++;
                    }

                }
                // The inner loops already stepped past the group, so this undoes the for loop's
                // i++ and the next group starts at the right index.
                i--;
                if (groupHasCmd) {
                    Enumeration e = groupList.elements();
                    while (e.hasMoreElements()) {
                        agentCommandList.addElement(e.nextElement());
                    }
                }
            }
            if (_frame != null) {
                // The title names the single agent, or shows "*" for several.
                if (selectedAgents.size() == 1) {
                    HawkDisplayObject hdo = (HawkDisplayObject)selectedAgents.elementAt(0);
                    _frame.setTitle("Commands - [" + hdo.getName() + "]");
                }
                else {
                    _frame.setTitle("Commands - [*]");
                }
            }
        }
        else {
            if (_frame != null) {
                _frame.setTitle("Commands");
            }
        }
        if (_frame != null) {
            // Runs on every rebuild, so each selection change also brings the dialog to the front.
            _frame.validate();
            _frame.repaint();
            _frame.toFront();
        }
    }

    public void hostSelected(ClusterContentEvent cve)
    {
    }

    public void containerSelected(ClusterContentEvent cve)
    {
    }

    public void selectionChanged(ClusterContentEvent cve)
    {
        // The previous selection is replaced, not merged.
        selectedAgents.removeAllElements();

        Vector contentSelected = (Vector)cve.getAssociatedObject();

        Enumeration e = contentSelected.elements();
        while (e.hasMoreElements()) {
            HawkDisplayObject hdo = null;
            Object o = e.nextElement();
            // Only host nodes and containers are kept; other selected objects are ignored.
            if (o instanceof HawkHostNode) {
                hdo = (HawkHostNode)o;
            }
            else if (o instanceof ContainerComponent) {
                hdo = (ContainerComponent)o;
            }
            if (hdo != null) {
                if (!selectedAgents.contains(hdo)) {
                    selectedAgents.addElement(hdo);
                }
            }
        }

        resetCommandList();
    }

    private void setOption(String option)
    {
    }

    // ------------------------------------------------------------
    // extractCommandDefinitions
    // ------------------------------------------------------------
    private AgentCommandDefinitions[] extractCommandDefinitions ( BufferedReader inReader )
    {
    String strLine = null;
    boolean bNotEOF = true;

        java.util.Vector v = new java.util.Vector(); 
        // Reset so that the first non-empty line of this file becomes the script.
        cmdScript = null;

        AgentCommandDefinitions acd;

        while (bNotEOF) {
            strLine = null;
            try {

                strLine = inReader.readLine();

            } catch (IOException e) {
                // A read error ends the loop like end of file, keeping the lines read so far.
                bNotEOF = false;
                break;
            }

        if (strLine == null) break;
            // Skipping empty lines also guards the charAt(0) calls here and in
            // AgentCommandDefinitions.
            if (strLine.length() == 0) continue; // skip empty lines

            if (cmdScript == null) {
                cmdScript = strLine;
            }
            else {
                // Lines starting with "[" go to setOption and never become list entries.
                if (strLine.charAt(0) == '[') {
                    setOption(strLine);
                }
                else {
                    acd = new AgentCommandDefinitions(strLine);
                    v.addElement(acd);
                }
            }
        }

        try {
            inReader.close();
        } catch (IOException e) {
        }

        AgentCommandDefinitions[] acdList = new AgentCommandDefinitions[v.size()];

        for (int i = 0; i < acdList.length; i++) {
            acdList[i] = (AgentCommandDefinitions)v.elementAt(i);
        }
        v.removeAllElements();
        return acdList;
    }

    // ------------------------------------------------------------
    // Inner Class ShowMessageDialog
    // ------------------------------------------------------------
    public class ShowMessageDialog extends Thread 
    {
        String        dialogMsg;
        String        dialogTitle;
        int           dialogType;
        JFrame parentFrame;

        /**
         * Starting the thread here means that constructing the object shows the message without
         * blocking the caller while the modal dialog is open.
         */
        public ShowMessageDialog ( JFrame pFrame, String msg, String title, int type )
        {
            dialogMsg = msg;
            dialogTitle = title;
            dialogType = type;
            parentFrame = pFrame;
            this.start ( );
        }

        public void run ( )
        {
            if ( parentFrame == null ) {
                // With no parent given, a new frame serves as the dialog's owner.
                parentFrame = new JFrame( "Commands" );
            }

            JOptionPane.showMessageDialog( parentFrame, dialogMsg,
                                                         dialogTitle, dialogType );
        }
    }
}
