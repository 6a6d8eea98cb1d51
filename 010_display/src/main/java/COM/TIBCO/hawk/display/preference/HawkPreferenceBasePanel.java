package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.console.hawkeye.SharedConsoleApp;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.util.ExecuteSystemCommand;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * Base of the preference panels. The display, the preference window and the preferences read
 * from the preferences file are shared by every panel; each panel reads its own keys from the
 * bundle and writes them back in key=value lines.
 */
public abstract class HawkPreferenceBasePanel extends javax.swing.JPanel
{
    final static String CNAME = HawkPreferenceBasePanel.class.getName();

    /**
     * Name of the preferences file, kept in the user's home directory; the copy in the
     * classpath holds the defaults used until the first save.
     */
    public static final String PREFERENCE_FILE = "HawkPreference.properties";

    /**
     * Static, so every panel shares one display, one preference window and one bundle.
     */
    protected static HawkDisplay _theDisplay;
    protected static HawkPreference _thePreference;
    protected static PropertyResourceBundle _resources;

    public HawkPreferenceBasePanel()
    {
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
    }

    protected abstract boolean addControls();

    protected abstract void loadResource(PropertyResourceBundle resources);

    protected abstract void saveResource(PrintWriter out) throws IOException;

    public abstract void onReset();

    /**
     * Pending edits are dropped by showing the stored values again.
     */
    public void onCancel()
    {
        onReset();
    }

    public static File getPreferenceFile()
    {
        return new File(System.getProperty("user.home"), PREFERENCE_FILE);
    }

    /**
     * Reads the preferences file once (again after _resources has been cleared) and hands the
     * bundle to this panel; without any file the bundle stays null and the panel uses defaults.
     */
    public void loadResource() throws IOException
    {
        // Read once and reused by every panel; setting _resources to null makes the next call read
        // again.
        if (_resources == null) {
            File f = getPreferenceFile();
            InputStream in;
            // The file in the home directory wins over the defaults in the classpath.
            if (f.exists())
                in = new FileInputStream(f);
            else
                in = HawkPreferenceBasePanel.class.getClassLoader().getResourceAsStream(PREFERENCE_FILE);
            // With neither file, _resources stays null and loadResource(null) is called, so
            // subclasses must accept a null bundle.
            if (in != null) {
                try {
                    _resources = new PropertyResourceBundle(in);
                } finally {
                    in.close();
                }
            }
        }
        loadResource(_resources);
    }

    /**
     * Writes this panel's settings to the preferences file.
     */
    public void saveResource()
    {
        File f = getPreferenceFile();
        try {
            // FileWriter replaces the whole file, which then holds the header and this panel's
            // keys only.
            PrintWriter out = new PrintWriter(new FileWriter(f));
            out.println("# TIBCO Hawk Display preferences");
            saveResource(out);
            out.close();
        } catch (IOException e) {
            Log.error(CNAME, MsgId.MSG_ID_01, "Unable to save preferences to " + f + " : " + e);
        }
    }

    /**
     * Escapes a value so that it reads back the same from a properties file.
     */
    protected static String saveConvert(String theString)
    {
        // A null value is written as an empty value.
        if (theString == null) return "";
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len * 2);

        for (int x = 0; x < len; x++) {
            char aChar = theString.charAt(x);
            switch (aChar) {
                case ' ':
                    // Only a leading space is escaped, because a properties reader drops leading
                    // blanks of a value: " a b" is written as "\ a b".
                    if (x == 0) outBuffer.append('\\');
                    outBuffer.append(' ');
                    break;
                case '\\': outBuffer.append("\\\\"); break;
                case '\t': outBuffer.append("\\t"); break;
                case '\n': outBuffer.append("\\n"); break;
                case '\r': outBuffer.append("\\r"); break;
                case '\f': outBuffer.append("\\f"); break;
                // These characters would end the key or start a comment; "a=b" is written as
                // "a\=b".
                case '=': case ':': case '#': case '!':
                    outBuffer.append('\\');
                    outBuffer.append(aChar);
                    break;
                default:
                    outBuffer.append(aChar);
            }
        }
        return outBuffer.toString();
    }

    /**
     * True when a Java item of the list names a class that runs inside the display on the
     * shared console.
     */
    protected boolean checkToolsMenuList(Vector menuList)
    {
        if (menuList == null) return false;
        for (int i = 0; i < menuList.size(); i++) {
            MenuListItem mli = (MenuListItem)menuList.elementAt(i);
            if (!mli.isJavaItem()) continue;
            // The command, trimmed, is taken as a class name. Class.forName also initializes the
            // class, and any failure, even a linkage error, counts as false.
            try {
                Class c = Class.forName(mli.getCommand().trim());
                if (SharedConsoleApp.class.isAssignableFrom(c)) return true;
            } catch (Throwable t) {
                // a class that can't be loaded is no shared console application
            }
        }
        return false;
    }

    /**
     * One entry of a tools or agent menu: a label and either a system command (no priority)
     * or a Java class whose main is run at the given priority with the arguments.
     */
    public static class MenuListItem implements Cloneable
    {
        private String _label;
        private String _command;
        private String _javaPriority;
        private String _javaArgs;

        public MenuListItem()
        {
            // The default item is a system command, since its priority is null.
            this("", "", null, "");
        }

        public MenuListItem(String label, String command, String priority, String args)
        {
            _label = label;
            _command = command;
            _javaPriority = priority;
            _javaArgs = args;
        }

        public String getLabel() { return _label; }
        public String getCommand() { return _command; }
        public String getJavaPriority() { return _javaPriority; }
        public String getJavaArgs() { return _javaArgs; }
        public void setLabel(String label) { _label = label; }
        public void setCommand(String command) { _command = command; }
        public void setJavaPriority(String priority) { _javaPriority = priority; }
        public void setJavaArgs(String args) { _javaArgs = args; }

        public boolean isJavaItem()
        {
            // The text "null" counts as no priority; dump writes it for a null priority.
            return _javaPriority != null && !_javaPriority.equals("null");
        }

        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }

        /**
         * The fields joined by commas, in the order label, command, priority, arguments; a
         * comma or backslash inside a field is escaped with a backslash.
         */
        public String dump()
        {
            // The priority is not escaped, and null becomes "null". ("Top","top",null,"") dumps as
            // "Top,top,null,".
            return escape(_label) + "," + escape(_command) + "," + _javaPriority + ","
                + escape(_javaArgs);
        }

        public void parse(String data)
        {
            Vector fields = new Vector(4);
            StringBuffer field = new StringBuffer();
            for (int i = 0; i < data.length(); i++) {
                char c = data.charAt(i);
                // A backslash takes the next character literally; a trailing backslash is kept as
                // a plain character.
                if (c == '\\' && i + 1 < data.length()) {
                    field.append(data.charAt(++i));
                } else if (c == ',') {
                    fields.addElement(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            // The last field is added after the loop, so "a" gives one field and the missing ones
            // take their defaults.
            fields.addElement(field.toString());

            // "Ping,ping\,x,null," gives label "Ping", command "ping,x", priority null and
            // arguments "".
            _label = (String)fields.elementAt(0);
            _command = fields.size() > 1 ? (String)fields.elementAt(1) : "";
            _javaPriority = fields.size() > 2 ? (String)fields.elementAt(2) : null;
            if (_javaPriority != null && _javaPriority.equals("null")) _javaPriority = null;
            _javaArgs = fields.size() > 3 ? (String)fields.elementAt(3) : "";
        }

        private static String escape(String s)
        {
            if (s == null) return "";
            StringBuffer buf = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == ',' || c == '\\') buf.append('\\');
                buf.append(c);
            }
            return buf.toString();
        }

        public String toString()
        {
            return _label;
        }
    }

    /**
     * Runs a menu entry: the system command, or the Java class's main, with the variables
     * ${Internal.<name>} (of the agent, if any) and ${External.<name>} replaced by their values.
     */
    public static class ToolMenuAction implements ActionListener
    {
        private MenuListItem _item;
        private HawkHostNode _hhn;

        public ToolMenuAction(MenuListItem mli, HawkHostNode hhn)
        {
            _item = mli;
            _hhn = hhn;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The command and the arguments are both substituted; the arguments are tokenized only
            // after substitution.
            String cmd = substitute(_item.getCommand());
            try {
                if (_item.isJavaItem()) {
                    new InvokeMainInClass(cmd, InvokeMainInClass.tokenize(substitute(_item.getJavaArgs())),
                                          _item.getJavaPriority());
                } else {
                    new ExecuteSystemCommand(cmd);
                }
            } catch (Exception ex) {
                HawkDisplay.getTopLevelFrame().showErrorDialog("Unable to run " + _item.getLabel() + "\n" + ex);
            }
        }

        /**
         * Replaces each ${...} whose value is known; the others stay as written.
         */
        public String substitute(String text)
        {
            if (text == null) return "";
            StringBuffer buf = new StringBuffer();
            int pos = 0;
            int start;
            // "run ${Internal.Agent Name} ${X}" becomes "run host1 ${X}" when the agent's host
            // name is host1.
            while ((start = text.indexOf("${", pos)) >= 0) {
                int end = text.indexOf('}', start);
                // An unclosed "${" ends the scan, and the rest is copied unchanged.
                if (end < 0) break;
                String value = getVariableValue(text.substring(start + 2, end));
                buf.append(text.substring(pos, start));
                // pos moves past the closing brace, so inserted values are never scanned again.
                buf.append(value != null ? value : text.substring(start, end + 1));
                pos = end + 1;
            }
            buf.append(text.substring(pos));
            return buf.toString();
        }

        protected String getVariableValue(String name)
        {
            if (name.startsWith("External.")) {
                Hashtable variables = HawkDisplay.getVariables();
                // External names are looked up with their prefix included.
                return variables == null ? null : (String)variables.get(name);
            }
            // Without a host node, Internal variables stay as written.
            if (_hhn == null || !name.startsWith("Internal.")) return null;
            // 9 is the length of "Internal.".
            name = name.substring(9);
            if (name.equals("Agent Name")) return _hhn.getAgentID().getHostName();
            if (name.equals("Agent OS")) return _hhn.getOsName();
            if (name.equals("Agent IP")) return _hhn.getHostIP();
            if (name.equals("Agent Cluster")) return _hhn.getClusterName();
            if (name.equals("Agent Dns")) return _hhn.getDns();
            if (name.equals("Agent State")) return _hhn.getState();
            return null;
        }
    }

    /**
     * Menu item of a tools or agent menu entry.
     */
    public static class ToolMenuItem extends JMenuItem
    {
        public ToolMenuItem(MenuListItem mli)
        {
            // Without a host node only External variables are replaced.
            this(mli, new ToolMenuAction(mli, null));
        }

        public ToolMenuItem(MenuListItem mli, ToolMenuAction action)
        {
            super(mli.getLabel());
            addActionListener(action);
        }
    }

    /**
     * Text field of a preference value.
     */
    public static class ValueEditBox extends JTextField
    {
        public ValueEditBox()
        {
            super();
        }
    }

    /**
     * Combo box of a preference value; a value may also be typed in.
     */
    public static class ValueComboBox extends JComboBox
    {
        public ValueComboBox()
        {
            super();
            setEditable(true);
        }
    }
}
