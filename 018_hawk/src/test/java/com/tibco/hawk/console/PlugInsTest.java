/*
 * Runs one end-to-end scenario over a shared setup, which is built once for the class. That setup
 * is a temporary home directory, a daemon from Rvd, two agent processes, and the three plug-in
 * installers that AdministratorHost installs into administration domain ad1. The tests run in name
 * order because later ones depend on earlier effects. c_ loads the watch rulebase that d_, e_, g_
 * and h_ then read, y_ switches agentDomain to hd1, and z_ kills agent a2, so it must come last.
 * Each step opens a console in a new ApplicationFrame, finds widgets by type and caption through
 * the component tree, and renders them to HTML for assertions. Agents answer asynchronously, so
 * most checks poll with waitFor.
 */
package com.tibco.hawk.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;
import COM.TIBCO.hawk.talon.MethodDescriptor;

import com.tibco.administrator.AbstractConsole;
import com.tibco.administrator.AdministratorHost;
import com.tibco.administrator.ApplicationFrame;
import com.tibco.administrator.ConsoleLoader;
import com.tibco.administrator.EntityCollectionViewer;
import com.tibco.administrator.DefaultEntityAdapter;
import com.tibco.administrator.LogTableModel;
import com.tibco.administrator.LogViewer;
import com.tibco.administrator.LogViewer_Filter;
import com.tibco.hawkconsole.HawkAgentTab;
import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.GroupOpResult;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.hawkconsole.core.MicroAgent;
import com.tibco.hawkconsole.core.impl.HawkDomainImpl;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.administrator.model.AdministratorModel;
import com.tibco.pof.administrator.model.AdministratorPlugInFile;
import com.tibco.pof.administrator.model.ConsoleDescriptor;
import com.tibco.pof.administrator.model.build.MutableAdministratorModel;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.wfc.AbstractContainer;
import com.tibco.wfc.Button;
import com.tibco.wfc.CheckboxField;
import com.tibco.wfc.Component;
import com.tibco.wfc.DropDownField;
import com.tibco.wfc.Frame;
import com.tibco.wfc.ListBox;
import com.tibco.wfc.ModalDialog;
import com.tibco.wfc.Section;
import com.tibco.wfc.TabbedPane;
import com.tibco.wfc.TableView;
import com.tibco.wfc.TextField;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.tibrvd.Rvd;

/**
 * The three administration plug-ins installed through the host example (024, 018, 026 in that
 * order) against two running agents of the administration domain's Hawk domain.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlugInsTest
{
    /**
     * Daemon started before anything else in the class setup and stopped in stop(); its port feeds
     * daemon.
     */
    static Rvd rvd;
    /**
     * The "tcp:<port>" daemon address; it goes to every agent, into the settings of Hawk domain
     * ad1, and into the hd1 dialog in y_.
     */
    static String daemon;
    static File home;
    /**
     * Every agent process in start order: a1, a2, then h1 from y_. stop() destroys them all, and
     * z_ relies on index 1 being a2.
     */
    static List agents = new ArrayList();
    /**
     * Hawk domain given to the next agent started; y_ sets it to hd1 and nothing resets it, so any
     * agent started afterwards would join hd1.
     */
    static String agentDomain = "ad1";

    /**
     * Starts a HawkAgent in its own JVM with the running java binary and the same class path (the
     * runner's surefire.test.class.path when set). It returns as soon as the process is launched,
     * without waiting for the agent to join its domain.
     */
    static Process agent(String name) throws Exception
    {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        cmd.add("COM.TIBCO.hawk.agent.HawkAgent");
        // -rvd_session is followed by three values, the third being the shared daemon address;
        // -config_path points the agent at the temporary home.
        String[] args = { "-rvd_session", "", "", daemon, "-agent_name", name, "-hawk_domain", agentDomain,
                          "-M", "RuleBaseEngine", "-config_path", home.getPath() };
        for (int i = 0; i < args.length; i++)
            cmd.add(args[i]);
        // Standard error is merged into standard output, so home/<name>.log holds all of one
        // agent's output.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File(home, name + ".log")).start();
        // Recorded before returning so stop() can kill the process even when a later step fails.
        agents.add(p);
        return p;
    }

    /**
     * The order matters. The home properties are set before any code reads them. The daemon starts
     * before the domain settings and agents, because both need its port. The agents are launched
     * before the install, and later tests poll until the agents and monitors appear.
     */
    @BeforeClass
    public static void hostWithPlugIns() throws Exception
    {
        home = Files.createTempDirectory("plugins").toFile();
        // Both properties point at the same temporary directory, so administration files and agent
        // configuration land there.
        System.setProperty("hawk.admin.home", home.getPath());
        System.setProperty("hawk_home", home.getPath());
        // Port 0 lets the daemon take a free port, which getPort reads back.
        rvd = new Rvd(0).start();
        daemon = "tcp:" + rvd.getPort();
        SystemEnvironment.setDomainName("ad1");
        // Transport settings of Hawk domain ad1: the same daemon the agents use.
        HashMap hawk = new HashMap();
        hawk.put("service", "");
        hawk.put("network", "");
        hawk.put("daemon", daemon);
        DomainSettings.create("ad1", "admin", "pw".toCharArray(), hawk);
        agent("a1");
        agent("a2");
        // Installs the three installer classes in the listed order as user admin of domain ad1.
        AdministratorHost.main(new String[] { "-domain", "ad1", "-user", "admin", "-pw", "pw", "-install",
            "com.tibco.hawkconfig.adminplugin.PlugInInstaller",
            "com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleInstallationPlugIn",
            "com.tibco.hawkconsole.PlugInInstaller" });
    }

    /**
     * Stops agents and daemon without waiting for them to exit; the temporary directory is left in
     * place.
     */
    @AfterClass
    public static void stop()
    {
        for (Iterator i = agents.iterator(); i.hasNext();)
            ((Process)i.next()).destroy();
        rvd.stop();
    }

    /**
     * Read fresh on every call, so each check sees the model as the installers left it.
     */
    static AdministratorModel model()
    {
        return ConsoleFactory.getAdministratorModel(AdministrationDomain.instance());
    }

    @Test
    public void a_installersAddTheirConsolesAndTabsAndTheInitializersStartTheMonitors() throws Exception
    {
        ConsoleDescriptor hawk = model().getConsoleDescriptorByName("Hawk Console");
        assertNotNull(hawk);
        assertEquals(3, hawk.getTabDescriptors().size());
        assertNotNull(model().getConsoleDescriptorByName("MonitoringConsole"));
        assertNotNull(model().getConsoleDescriptorByName("HawkDomainAlerts"));
        // The message is the registered list, so a failure shows what was installed instead.
        assertTrue(model().getInitializationPlugIns().toString(), model().getInitializationPlugIns().contains("com.tibco.hawkconsole.HawkInitializationPlugIn"));
        // HawkMonitor.instance() can be null until the initializer has run, and that counts as not
        // ready yet.
        assertNotNull(waitFor(new Callable() {
            public Object call()
            {
                HawkMonitor m = HawkMonitor.instance();
                return m == null ? null : m.getHawkDomain("ad1");
            }
        }));
        assertNotNull(waitFor(new Callable() {
            public Object call() throws Exception
            {
                // 026's console of the server's domain (the class is package-private)
                java.lang.reflect.Method m = Class.forName("com.tibco.hawkconsole.PluginConsole").getMethod("getHawkConsole");
                // setAccessible lets the public method of the package-private class be called from
                // this package. invoke(null) needs a static method, otherwise it would throw out
                // of waitFor.
                m.setAccessible(true);
                return m.invoke(null);
            }
        }));
    }

    /**
     * Both agents are listed with an uptime still under an hour and alert level Ok. The > and <
     * around each text match whole cell contents.
     */
    @Test
    public void b_hawkConsoleShowsTheAgentsWithUptimeAndHighestAlert() throws Exception
    {
        hawkDomainTab(0, new String[] { ">a1<", ">a2<", ">0d 0h ", ">Ok<" });
    }

    /**
     * Frame of the console most recently opened; dialog() reads from it, so it only finds dialogs
     * of the latest open().
     */
    static ApplicationFrame frame;

    /**
     * Looks the console up by descriptor name, loads it, and shows it in a new ApplicationFrame
     * that replaces frame.
     */
    static AbstractConsole open(String name)
    {
        ConsoleDescriptor cd = model().getConsoleDescriptorByName(name);
        AbstractConsole console = (AbstractConsole)ConsoleLoader.load(cd, null);
        frame = new ApplicationFrame();
        frame.getApplicationFrameset().getConsoleFrameset().showConsole(console);
        return console;
    }

    /**
     * The modal dialog currently shown in that frame; called after a button press, it returns the
     * dialog the press opened.
     */
    static ModalDialog dialog()
    {
        return frame.getApplicationFrameset().getConsoleFrameset().getConsoleFrame().getModalDialog();
    }

    /** The detail tab of the Hawk console for domain ad1, its table filled. */
    static Component hawkDomainTab(int tab, final String[] shown) throws Exception
    {
        // A fresh Hawk Console per call, so no table state carries over from an earlier test.
        AbstractConsole console = open("Hawk Console");
        final EntityCollectionViewer domains = (EntityCollectionViewer)find(console.getContentPane(), EntityCollectionViewer.class, null);
        // Takes the first listed domain as ad1; the tests calling this run before y_ adds hd1.
        domains.clickEntity(0);
        final TabbedPane tabs = console.getContentPane().getEntityDetailPane().getTabbedPane();
        tabs.selectTab(tab);
        // Each round refreshes the tab's viewer and succeeds only when every expected fragment is
        // present. The HTML is returned as the non-null result.
        Object ok = waitFor(new Callable() {
            public Object call()
            {
                ((EntityCollectionViewer)find(tabs.getSelectedTab(), EntityCollectionViewer.class, null)).refresh();
                String h = html(tabs.getSelectedTab());
                for (int i = 0; i < shown.length; i++)
                    if (!h.contains(shown[i]))
                        return null;
                return h;
            }
        });
        // On timeout the message is the tab's current HTML.
        assertNotNull(html(tabs.getSelectedTab()), ok);
        return tabs.getSelectedTab();
    }

    /** Invokes the action method on the selected RuleBaseEngine rows with the File argument. */
    static String networkAction(String file) throws Exception
    {
        // Tab 2 lists the microagents of both agents; only their names are awaited here.
        Component tab = hawkDomainTab(2, new String[] { ">a1<", ">a2<" });
        TableView table = (TableView)find(tab, TableView.class, null);
        List rows = new ArrayList();
        // Column 0 holds AgentMicroAgent objects; every RuleBaseEngine row is selected, one per
        // agent.
        for (int r = 0; r < table.getModel().getRowCount(); r++)
            if (((AgentMicroAgent)table.getModel().getValueAt(r, 0)).getMicroAgent().getDisplayName().equals("RuleBaseEngine"))
                rows.add(Integer.valueOf(r));
        int[] selected = new int[rows.size()];
        for (int i = 0; i < selected.length; i++)
            selected[i] = ((Integer)rows.get(i)).intValue();
        table.selectRows(selected);
        ((Button)find(tab, Button.class, "Network Action")).press();
        // The method list of the Network Action dialog; loadRuleBaseFromFile is picked, then the
        // file goes into row 0, column 1 of the Parameters table.
        ModalDialog action = dialog();
        ListBox methods = (ListBox)find(action, ListBox.class, null);
        for (int i = 0; i < methods.getModel().getSize(); i++)
            if (methods.getModel().getElementAt(i).equals("loadRuleBaseFromFile"))
                methods.setSelectedIndex(i);
        ((TableView)find(action, TableView.class, "Parameters")).enterCell(0, 1, file);
        ((Button)find(action, Button.class, "Invoke")).press();
        // Invoke replaces the action dialog with a results dialog, whose HTML is returned.
        assertTrue(dialog() != action);
        return html(dialog());
    }

    /**
     * With the real rulebase, both RuleBaseEngine microagents succeed. With a file that was never
     * created, a tab reports two entries and the file-not-found text.
     */
    @Test
    public void c_aMethodIsInvokedOnSeveralAgentsWithSuccessAndFailureTabs() throws Exception
    {
        File rb = new File(home, "watch.hrb");
        // Files.copy refuses an existing target; the home is new per class run, so this copy
        // happens once.
        Files.copy(getClass().getResourceAsStream("/watch.hrb"), rb.toPath());
        String h = networkAction(rb.getPath());
        assertTrue(h, h.contains("Success (2)") && h.contains("a1-RuleBaseEngine") && h.contains("a2-RuleBaseEngine"));
        h = networkAction(new File(home, "none.hrb").getPath());
        assertTrue(h, h.contains("(2)</li>") && h.contains("none.hrb (No such file or directory)"));
    }

    /**
     * Depends on c_. The rulebase tab (1) lists watch for a1, and a1's highest alert, Ok in b_, is
     * now High.
     */
    @Test
    public void d_theAgentsRulebaseAndHighestAlertAreShown() throws Exception
    {
        String h = html(hawkDomainTab(1, new String[] { ">watch<" }));
        assertTrue(h, h.contains(">a1<"));
        hawkDomainTab(0, new String[] { ">a1<", ">High<" });
    }

    /**
     * Polls the alerts console until the alert text about loading rulebase watch appears.
     */
    @Test
    public void e_domainAlertsConsoleListsTheAgentsAlert() throws Exception
    {
        final AbstractConsole console = open("HawkDomainAlerts");
        Object h = waitFor(new Callable() {
            public Object call()
            {
                String h = html(console.getContentPane());
                return h.contains("rulebase watch loaded") ? h : null;
            }
        });
        assertNotNull(html(console.getContentPane()), h);
    }

    /**
     * Builds the agent and machine viewers directly for ad1/a1 instead of through a console. The
     * agents run on this host, so the machine view shows the loopback address.
     */
    @Test
    public void f_agentAndMachineTabsShowTheAgentsData() throws Exception
    {
        String h = html(new com.tibco.hawkconsole.HawkAgentViewer("ad1", "a1"));
        assertTrue(h, h.contains("RuleBaseEngine"));
        h = html(new com.tibco.hawkconsole.HawkMachineViewer("ad1", "a1"));
        assertTrue(h, h.contains("127.0.0.1"));
    }

    /**
     * Waits for alerts from both agents and filters them on Agent = a1. It then suspends the first
     * alert with a reason, and polls until the list shows it as suspended in column 3.
     */
    @Test
    public void g_domainAlertsConsoleFiltersTheAgentsAlertsAndSuspendsOne() throws Exception
    {
        final AbstractConsole console = open("HawkDomainAlerts");
        LogViewer viewer = (LogViewer)find(console.getContentPane(), LogViewer.class, null);
        final TableView table = (TableView)find(viewer, TableView.class, null);
        assertNotNull(html(viewer), waitFor(new Callable() {
            public Object call()
            {
                // Renders the console before reading the model; only the agent column of the model
                // decides the result.
                html(console.getContentPane());
                String agents = agents(table);
                return agents.contains("a1") && agents.contains("a2") ? agents : null;
            }
        }));
        // The filter panel and its buttons are found by component name, not by caption.
        LogViewer_Filter filter = (LogViewer_Filter)viewer.getComponentByName("Filter");
        ((Button)filter.getComponentByName("AddFilterConditionButton")).press();
        // The condition just added by the press is the first in the list.
        Component condition = (Component)filter.getFilterConditionComponents().get(0);
        ((DropDownField)find(condition, DropDownField.class, "Column")).select("Agent");
        ((TextField)find(condition, TextField.class, "Value")).enter("a1");
        ((Button)filter.getComponentByName("UpdateButton")).press();
        // Renders after Update before the model is read; afterwards only a1's rows may remain.
        html(viewer);
        assertEquals("a1", agents(table));

        LogTableModel model = (LogTableModel)table.getModel();
        // Clicking the details column of row 0, the first filtered alert, opens its details
        // dialog.
        table.clickCell(0, model.getDetailsButtonColNum());
        ModalDialog details = dialog();
        ((TextField)find(details, TextField.class, "Reason")).enter("checked");
        ((Button)find(details, Button.class, "Suspend")).press();
        assertTrue(html(details), html(details).contains("Cleared") && html(details).contains("Reason: checked"));
        assertNotNull(waitFor(new Callable() {
            public Object call()
            {
                html(console.getContentPane());
                Object[][] rows = ((LogTableModel)table.getModel()).getValues();
                // Row 0's value in column 3 must become Boolean.TRUE; an empty table keeps
                // polling.
                return rows.length > 0 && Boolean.TRUE.equals(rows[0][3]) ? rows : null;
            }
        }));
    }

    /** The distinct agents of the alert rows listed, sorted and joined. */
    static String agents(TableView table)
    {
        // A TreeSet drops duplicates and sorts, so rows with agents a2, a1, a2 give "a1,a2", and
        // an empty table gives "".
        java.util.TreeSet agents = new java.util.TreeSet();
        Object[][] rows = ((LogTableModel)table.getModel()).getValues();
        for (int i = 0; i < rows.length; i++)
            agents.add(rows[i][6]);
        return String.join(",", agents);
    }

    @Test
    public void h_agentTabInvokesAndSubscribesOnAMicroAgent() throws Exception
    {
        // HawkAgentTab is initialised for an entity named a1, then shown in its own Frame, without
        // any console.
        HawkAgentTab tab = new HawkAgentTab();
        // An anonymous Machine whose name, machine name and URI are all a1; its other members
        // return fixed values.
        tab.init(new DefaultEntityAdapter(new Machine() {
            public String getMachineName() { return "a1"; }
            public long getStoredTSMVersionNumber() { return 0; }
            public String getName() { return "a1"; }
            public String getURI() { return "a1"; }
            public Class getEntityType() { return Machine.class; }
            public com.tibco.pof.entity.Entity getEntityStoreParent() { return null; }
            public boolean isMutable() { return false; }
        }, true), null, true);
        Frame page = new Frame();
        page.setContentPane(tab);
        // The page is rendered between steps; the HTML is discarded.
        html(page);
        clickRow((EntityCollectionViewer)find(tab, EntityCollectionViewer.class, null), "RuleBaseEngine");
        html(page);
        // Clicking the RuleBaseEngine row opens a dialog listing its methods.
        EntityCollectionViewer methods = (EntityCollectionViewer)find(page.getModalDialog(), EntityCollectionViewer.class, null);
        clickRow(methods, "getRuleBaseNames");
        ModalDialog method = page.getModalDialog();
        ((Button)find(method, Button.class, "Invoke")).press();
        // Invoke replaces the method dialog with a results dialog listing watch; it is closed, and
        // the saved method dialog is reused below.
        String h = html(page.getModalDialog());
        assertTrue(h, page.getModalDialog() != method && h.contains(">watch<"));
        page.getModalDialog().close();

        ((CheckboxField)find(method, CheckboxField.class, "Subscribe")).click();
        ((Button)find(method, Button.class, "Subscribe")).press();
        // Ticking Subscribe and pressing its button opens a subscription dialog, polled until data
        // containing watch arrives.
        final ModalDialog subscription = page.getModalDialog();
        assertTrue(subscription != method);
        assertNotNull(html(subscription), waitFor(new Callable() {
            public Object call()
            {
                String h = html(subscription);
                return h.contains(">watch<") ? h : null;
            }
        }));
        subscription.close();
    }

    /** Clicks the row whose first cell is named name. */
    static void clickRow(EntityCollectionViewer viewer, String name)
    {
        // Matches column 0 by String.valueOf and clicks the first match. If nothing matches, it
        // fails with the viewer's HTML.
        TableView table = (TableView)viewer.getShowAllViewComponent();
        for (int r = 0; r < table.getModel().getRowCount(); r++)
            if (String.valueOf(table.getModel().getValueAt(r, 0)).equals(name))
            {
                viewer.clickEntity(r);
                return;
            }
        throw new AssertionError(name + " not listed: " + html(viewer));
    }

    /** The names of the rulebases the agent holds, through the console API of its Hawk domain. */
    static String ruleBaseNames(String domain, String agent) throws Exception
    {
        // Calls the agent directly through the domain's console base, bypassing the UI.
        NamedTabularData names = HawkMonitor.instance().getHawkDomain(domain).getHawkConsoleBase()
            .invokeHawkMethod(agent, "RuleBaseEngine", "getRuleBaseNames", new NamedArray());
        // A null reply gives "", so contains checks simply fail; deepToString renders every nested
        // cell.
        return names == null ? "" : java.util.Arrays.deepToString(names.getData());
    }

    /**
     * Works on a mutable copy of the domain that is never committed. It installs and uninstalls
     * the monitoring plug-in there, then checks that the copy lists neither console nor the
     * resource factory plug-in. destroy() discards the copy, so y_ still sees the committed
     * consoles.
     */
    @Test
    public void x_theMonitoringPlugInUninstalledAfterItsInstallLeavesNoConsoleRegistered() throws Exception
    {
        // on a copy of the domain that is not committed
        MutableAdminDomain domain = AdministrationDomain.getMutableDomain();
        MutableAdministratorModel mam = ConsoleFactory.getMutableAdministratorModel(domain);
        com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleInstallationPlugIn plugIn =
            new com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleInstallationPlugIn();
        // The plug-in file is registered from the location of the plug-in class's code source.
        AdministratorPlugInFile apf = mam.addAdministratorPlugInFile(
            new File(plugIn.getClass().getProtectionDomain().getCodeSource().getLocation().toURI()));
        plugIn.install(domain, apf, null);
        plugIn.uninstall(domain, apf);
        assertNull(mam.getConsoleDescriptorByName("MonitoringConsole"));
        assertNull(mam.getConsoleDescriptorByName("Hawk Console"));
        assertTrue(mam.getResourceFactoryPlugIns().toString(), !mam.getResourceFactoryPlugIns().contains("com.tibco.hawk.monitoring.adminplugin.MonitoringConsoleResourceFactoryPlugIn"));
        domain.destroy();
    }

    @Test
    public void y_monitoringConsoleUploadsAssignsTargetsDeploysUndeploysAndRemovesAnArchive() throws Exception
    {
        // a Hawk domain apart from the administration domain, added in 024's dialog, and its agent
        AbstractConsole management = open("Monitoring Management");
        ((Button)find(management.getContentPane(), Button.class, "Hawk Domain Configuration")).press();
        // Hawk Domain Configuration opens the domains dialog, and Add opens a details dialog for
        // the name and daemon.
        ModalDialog domains = dialog();
        ((Button)find(domains, Button.class, "Add")).press();
        ModalDialog details = dialog();
        ((TextField)find(details, TextField.class, "Name")).enter("hd1");
        ((TextField)find(details, TextField.class, "Daemon")).enter(daemon);
        // OK on the details and then on the domains dialog saves hd1; the monitor is polled until
        // it knows hd1.
        details.getOkButton().press();
        domains.getOkButton().press();
        assertNotNull(waitFor(new Callable() {
            public Object call()
            {
                return HawkMonitor.instance().getHawkDomain("hd1");
            }
        }));
        // h1 joins hd1, the new domain, through the same daemon.
        agentDomain = "hd1";
        agent("h1");
        // an archive made with the archive tool
        File in = new File(home, "mar");
        in.mkdirs();
        Files.copy(getClass().getResourceAsStream("/watch.hrb"), new File(in, "watch.hrb").toPath());
        // Runs the archive tool in home, so the relative W.mar and mar resolve there. Its output
        // is shared with the test's, and an exit code of 0 is required.
        Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "com.tibco.hawk.mar.tool.Launcher", "cdf", "watch", "W.mar", "mar").directory(home).inheritIO().start();
        assertEquals(0, launcher.waitFor());

        final AbstractConsole console = open("MonitoringConsole");
        final EntityCollectionViewer hawkDomains = (EntityCollectionViewer)find(console.getContentPane(), EntityCollectionViewer.class, null);
        final TableView rows = (TableView)hawkDomains.getShowAllViewComponent();
        // Refreshes and scans the domain table for the hd1 row whose column 3 holds the string
        // "1", returning that row's index.
        Object h1 = waitFor(new Callable() {
            public Object call()
            {
                hawkDomains.refresh();
                for (int r = 0; r < rows.getModel().getRowCount(); r++)
                    if (String.valueOf(rows.getModel().getValueAt(r, 0)).equals("hd1") && "1".equals(rows.getModel().getValueAt(r, 3)))
                        return Integer.valueOf(r);
                return null;
            }
        });
        assertNotNull(html(hawkDomains), h1);
        // Selecting hd1 enables Upload; the bytes of W.mar are handed to the dialog's upload
        // field.
        hawkDomains.clickEntity(((Integer)h1).intValue());
        ((Button)find(console.getContentPane().getEntityDetailPane(), Button.class, "Upload")).press();
        ModalDialog upload = dialog();
        ((com.tibco.wfc.FileUploadField)find(upload, com.tibco.wfc.FileUploadField.class, null))
            .upload("W.mar", Files.readAllBytes(new File(home, "W.mar").toPath()));
        // OK on the upload leads to the targets dialog; the archive must hold exactly one
        // configuration, set to Enable All in column 2.
        upload.getOkButton().press();
        // assign the targets: every agent of hd1 for each monitoring configuration
        ModalDialog targets = dialog();
        TableView configurations = (TableView)find(targets, TableView.class, null);
        assertEquals(1, configurations.getModel().getRowCount());
        ((DropDownField)configurations.getCellComponent(0, 2)).select("Enable All");
        targets.getOkButton().press();
        // Deploy marks the status Deployed and lists W after the Deployed Configuration heading.
        // The rulebase deployed to h1 is named archive plus rulebase: W and watch give W-watch.
        final ModalDialog deployment = dialog();
        ((Button)find(deployment, Button.class, "Deploy")).press();
        assertTrue(html(deployment), html(deployment).contains(">Deployed<"));
        assertTrue(html(deployment), html(deployment).substring(html(deployment).indexOf("Deployed Configuration")).contains("<td>W</td>"));
        assertTrue(ruleBaseNames("hd1", "h1").contains("W-watch"));
        ((Button)find(deployment, Button.class, "Undeploy")).press();
        assertTrue(html(deployment), html(deployment).contains("Deployable"));
        assertTrue(!ruleBaseNames("hd1", "h1").contains("W-watch"));
        deployment.getOkButton().press();

        // After OK, the detail pane lists the archives; the row whose application is named W is
        // selected and removed.
        Component archives = console.getContentPane().getEntityDetailPane();
        assertTrue(html(archives), html(archives).contains(">W<"));
        TableView table = (TableView)find(archives, TableView.class, null);
        for (int r = 0; r < table.getModel().getRowCount(); r++)
            if (((com.tibco.hawk.monitoring.common.MonitoringApplication)table.getModel().getValueAt(r, 0)).getName().equals("W"))
                table.selectRows(new int[] { r });
        ((Button)find(archives, Button.class, "Remove")).press();
        assertTrue(html(archives), !html(archives).contains(">W<"));
        // Splitting on the header gives 2 parts when the header appears exactly once.
        assertEquals(html(archives), 2, html(archives).split("<th>Monitoring Archive</th>").length);
    }

    @Test
    public void z_anAgentThatDoesNotReplyIsATimeout() throws Exception
    {
        // The microagents of both agents are collected while a2 is still running.
        HawkDomain domain = HawkMonitor.instance().getHawkDomain("ad1");
        List microAgents = new ArrayList();
        microAgents.addAll(domain.getAgent("a1").getMicroAgentList("RuleBaseEngine"));
        microAgents.addAll(domain.getAgent("a2").getMicroAgentList("RuleBaseEngine"));
        Process a2 = (Process)agents.get(1);
        // Waits for a2 to exit before the call so it can't reply.
        a2.destroyForcibly().waitFor();
        // One call to getRuleBaseNames on both microagents, with null arguments.
        GroupOpResult result = ((HawkDomainImpl)domain).invokeHawkMethodOnNetwork(microAgents, "getRuleBaseNames", (NamedArray)null);
        MethodDescriptor md = null;
        // The descriptor of getRuleBaseNames, taken from the first (a1's) microagent, is needed by
        // the results viewer.
        MethodDescriptor[] methods = ((MicroAgent)microAgents.get(0)).getMicroAgentDescriptor().getMethodDescriptors();
        for (int i = 0; i < methods.length; i++)
            if (methods[i].getName().equals("getRuleBaseNames"))
                md = methods[i];
        String h = html(new MicroAgentMethodResultsViewer(result, md));
        assertTrue(h, h.contains("Success (1)") && h.contains("Timeout (1)"));
        // The single timeout entry's Agent attribute must be a2.
        assertEquals("a2", ((Agent)((NamedTabularData)result.getTimeout().get(0)).getTableAttr("Agent")).getName());
    }

    /**
     * Calls c at least once and then every 250 ms until it returns non-null or about 30 seconds
     * pass. It returns the first non-null result, or null after the deadline, and exceptions from
     * c propagate at once. A condition met on the third call returns after roughly 500 ms.
     */
    static Object waitFor(Callable c) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        Object o;
        while ((o = c.call()) == null && System.currentTimeMillis() < end)
            Thread.sleep(250);
        return o;
    }

    static String html(Component c)
    {
        return c.toHtml();
    }

    /** The components of the tree under c, dialogs and sections included. */
    static List children(Component c)
    {
        // Gathers the children of each kind of container, so a dialog's content, a section's
        // content, a viewer's buttons and table, and a frame's content pane are all searched.
        List l = new ArrayList();
        if (c instanceof AbstractContainer)
            l.addAll(((AbstractContainer)c).getComponents());
        if (c instanceof Section && ((Section)c).getSectionContent() != null)
            l.add(((Section)c).getSectionContent());
        if (c instanceof ModalDialog && ((ModalDialog)c).getDialogContent() != null)
            l.add(((ModalDialog)c).getDialogContent());
        if (c instanceof EntityCollectionViewer)
        {
            l.addAll(((EntityCollectionViewer)c).getActionButtons());
            l.add(((EntityCollectionViewer)c).getShowAllViewComponent());
        }
        if (c instanceof Frame && ((Frame)c).getContentPane() != null)
            l.add(((Frame)c).getContentPane());
        return l;
    }

    static Component find(Component c, Class type, String caption)
    {
        return find(c, type, caption, new IdentityHashMap());
    }

    /**
     * Depth-first pre-order search that returns the first component of the type whose caption
     * matches; a null caption matches any. Components are recorded by identity, so a shared or
     * cyclic reference is visited once; put returning non-null means it was already seen.
     */
    static Component find(Component c, Class type, String caption, Map seen)
    {
        if (c == null || seen.put(c, c) != null)
            return null;
        if (type.isInstance(c) && (caption == null || caption.equals(c.getCaption())))
            return c;
        for (Iterator i = children(c).iterator(); i.hasNext();)
        {
            Component found = find((Component)i.next(), type, caption, seen);
            if (found != null)
                return found;
        }
        return null;
    }
}
