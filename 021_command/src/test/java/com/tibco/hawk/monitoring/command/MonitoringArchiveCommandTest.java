/*
 * Builds one fixture for the whole class: an Rvd daemon, a temporary admin home and work
 * directory, the administration domain AD with user admin, the Hawk domain HD, an agent JVM a1 in
 * HD, a console on HD to query that agent, and A.mar made from samples with the archive tool. Each
 * tool run is a new JVM in work that is given the same hawk.admin.home. command() adds the login
 * for AD, hd() also targets HD, and assertRun checks both the printed text and the exit code. The
 * tests share this store and this agent, so each uses its own application name (A, B, U,
 * schedules, rbmap), with copies of A.mar for B and U.
 */
package com.tibco.hawk.monitoring.command;

import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.jshma.util.NamedTabularData;

import com.tibco.hawkconfig.common.HawkConfigAppDomain;
import com.tibco.hawkconfig.common.hawkdomain.impl.HawkDomainImpl;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.build.MutableAdminDomain;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.administrator.model.build.MutableGroupingConsoleDescriptor;
import com.tibco.pof.administrator.model.helpers.ConsoleFactory;
import com.tibco.pof.administrator.model.impl.AdministratorModelImpl;
import com.tibco.pof.util.SystemEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The command line tool, each run in its own JVM (the tool ends with System.exit), against an
 * administration domain in a temporary store and the messaging stand-in. The domain is set up
 * the way its installers leave it: the HawkConfig application domain and the Monitoring
 * Management console. The deploy jobs go to an agent (a child JVM) of the Hawk domain HD, set
 * up as the Monitoring Management dialog saves it.
 */
public class MonitoringArchiveCommandTest {

    static final String DOMAIN = "AD";
    static Rvd rvd;
    static File home;
    static File work;
    static Process agent;
    static HawkConsoleBase hd;

    @BeforeClass
    public static void createDomain() throws Exception {
        // Rvd is started with 0 and its actual port is read back with getPort for every transport
        // setting below.
        rvd = new Rvd(0).start();
        home = Files.createTempDirectory("admin").toFile();
        work = Files.createTempDirectory("mar").toFile();
        // Set in this JVM before the domain is created so its store goes into the temporary home;
        // run passes the same path to each child JVM.
        System.setProperty("hawk.admin.home", home.getPath());
        SystemEnvironment.setDomainName(DOMAIN);
        HashMap hawk = new HashMap();
        hawk.put("service", "");
        hawk.put("network", "");
        hawk.put("daemon", "tcp:" + rvd.getPort());
        // The user and password given here are the ones command() and hd() log in with.
        DomainSettings.create(DOMAIN, "admin", "secret".toCharArray(), hawk);

        // Adds the Monitoring Management folder with its MonitoringConsole descriptor to the
        // domain, then commits and releases the mutable domain.
        MutableAdminDomain mad = (MutableAdminDomain)AdministrationDomain.instance().getMutableDomain();
        AdministratorModelImpl model = (AdministratorModelImpl)ConsoleFactory.getMutableAdministratorModel(mad);
        MutableGroupingConsoleDescriptor folder = model.addGroupingConsoleDescriptor("Monitoring Management", null, 0, null);
        folder.addConsoleDescriptor("MonitoringConsole", "com.tibco.hawk.monitoring.adminplugin.MonitoringConsole", 2, null);
        mad.commit();
        mad.destroy();
        // Registers the Hawk domain HD with the same daemon, so the agent, the console and the
        // tool all meet on one Rvd.
        HawkConfigAppDomain config = HawkConfigAppDomain.instance();
        HawkDomainImpl hawkDomain = config.addHawkDomain("HD");
        hawkDomain.setHawkDomainName("HD");
        hawkDomain.setRvService("");
        hawkDomain.setRvNetwork("");
        hawkDomain.setRvDaemon("tcp:" + rvd.getPort());
        config.commit();
        config.destroy();
        // The agent loads the protocol adapter, a RuleBaseEngine whose config path is work, and a
        // Repository R under work/repo; its output goes to work/agent.log.
        agent = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-cp", System.getProperty("java.class.path"), "COM.TIBCO.hawk.agent.HawkAgent",
            "-rvd_session", "", "", "tcp:" + rvd.getPort(), "-agent_name", "a1", "-hawk_domain", "HD",
            "-M", "TIBProtocolAdapter", "-interval", "1", "-M", "RuleBaseEngine", "-config_path", work.getPath(),
            "-M", "Repository", "-repository_name", "R", "-repository_dir", new File(work, "repo").getPath())
            .redirectErrorStream(true).redirectOutput(new File(work, "agent.log")).start();
        // A copy of the domain's transport map opens a console on HD for engine().
        HashMap transport = new HashMap(hawk);
        hd = new HawkConsoleBase(transport, "HD", null, false);

        // Only rb1.hrb goes into in/, so the archive holds one rulebase; schedules.hsf and
        // rbmap.hrm are placed at the top of work for direct upload.
        copy("/samples/rb1.hrb", new File(work, "in/rb1.hrb"));
        copy("/samples/schedules.hsf", new File(work, "schedules.hsf"));
        copy("/samples/rbmap.hrm", new File(work, "rbmap.hrm"));
        // the archive is made with the archive tool
        run("com.tibco.hawk.mar.tool.Launcher", "cdf", "cpu watch", "A.mar", "in");
        assertTrue(new File(work, "A.mar").isFile());
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the agent and waits up to 10 s for it before the daemon is stopped and the
        // directories are deleted.
        agent.destroy();
        agent.waitFor(10, TimeUnit.SECONDS);
        rvd.stop();
        delete(home);
        delete(work);
    }

    /**
     * Depth first: listFiles gives null for a plain file, which ends the recursion, and a
     * directory is deleted only after its children.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    static void copy(String resource, File to) throws Exception {
        to.getParentFile().mkdirs();
        InputStream in = MonitoringArchiveCommandTest.class.getResourceAsStream(resource);
        // Files.copy without options refuses an existing target; each file is copied only once, in
        // createDomain.
        Files.copy(in, to.toPath());
        in.close();
    }

    /** Runs a main in a new JVM in the work directory; returns {exit code, output}. */
    static Object[] run(String mainClass, String... args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-Dhawk.admin.home=" + home.getPath());
        cmd.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Run in work so relative names such as A.mar and A-targets.xml resolve there.
        Process p = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        // Reads the output to its end before waitFor, so the child never blocks on a full pipe.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        assertTrue("still running", p.waitFor(60, TimeUnit.SECONDS));
        // Casting the exit status to byte turns 254 into -2, 244 into -12, 242 into -14 and 255
        // into -1, the negative codes the tests expect.
        return new Object[] { new Integer((byte)p.exitValue()), out.toString() };
    }

    static Object[] command(String... args) throws Exception {
        List all = new ArrayList(Arrays.asList(args));
        // The login options are appended after the action's own arguments, with an init time of 1.
        all.addAll(Arrays.asList("-domain", DOMAIN, "-user", "admin", "-pw", "secret", "-initTime", "1"));
        return run(MonitoringArchiveCommand.class.getName(), (String[])all.toArray(new String[all.size()]));
    }

    /** The command for the Hawk domain HD, which waits for the domain's agent. */
    static Object[] hd(String... args) throws Exception {
        List all = new ArrayList(Arrays.asList(args));
        // Like command() but with an init time of 2 and HD as the target domain, so deploy and
        // undeploy jobs can reach agent a1.
        all.addAll(Arrays.asList("-domain", DOMAIN, "-user", "admin", "-pw", "secret", "-initTime", "2", "-targetDomains", "HD"));
        return run(MonitoringArchiveCommand.class.getName(), (String[])all.toArray(new String[all.size()]));
    }

    /** The first column of a RuleBaseEngine method's result on the agent, through the console API. */
    static List engine(String method) throws Exception {
        // Waits up to 120 × 250 ms = 30 s for agent a1 to be alive with its Repository microagent,
        // then calls the method anyway.
        for (int i = 0; i < 120 && !(hd.isAgentAlive("a1") && hd.hasMicroAgent("a1", "COM.TIBCO.hawk.microagent.Repository")); i++)
            Thread.sleep(250);
        NamedTabularData data = hd.invokeHawkMethod("a1", "RuleBaseEngine", method, new NamedArray());
        List names = new ArrayList();
        // Takes column 0 of each row; a null result gives an empty list.
        for (int r = 0; data != null && r < data.getData().length; r++)
            names.add(data.get(r, 0));
        return names;
    }

    static void assertRun(int code, String text, Object[] result) {
        assertTrue(result[1].toString(), result[1].toString().contains(text));
        // The expected code is boxed so that it compares equal to the Integer built in run.
        assertEquals(result[1].toString(), new Integer(code), result[0]);
    }

    @Test
    public void uploadGetTargetsAndDeleteAnArchive() throws Exception {
        assertRun(0, "Monitoring archive uploaded.", command("-upload", "-mar", "A.mar"));
        assertRun(0, "Targets written.", command("-getTargets", "-monitoringAppName", "A"));
        String targets = new String(Files.readAllBytes(new File(work, "A-targets.xml").toPath()));
        assertTrue(targets, targets.contains("rb1"));
        // The second delete of A must fail with -2, which shows the first one removed it.
        assertRun(0, "Monitoring application deleted.", command("-delete", "-monitoringAppName", "A"));
        // gone now
        assertRun(-2, "Monitoring application A not found in domain " + DOMAIN, command("-delete", "-monitoringAppName", "A"));
    }

    @Test
    public void deployUndeployAndDeleteOnAnAgent() throws Exception {
        // Called only to wait until the agent is ready; the result is not used.
        engine("getRuleBaseNames");
        Files.copy(new File(work, "A.mar").toPath(), new File(work, "B.mar").toPath());
        assertRun(0, "Monitoring archive uploaded.", hd("-upload", "-mar", "B.mar"));
        assertRun(0, "Targets written.", hd("-getTargets", "-monitoringAppName", "B"));
        String targets = new String(Files.readAllBytes(new File(work, "B-targets.xml").toPath()));
        // The written targets name agent a1 as the machine, and the file is passed back unchanged
        // to deploy and undeploy.
        assertTrue(targets, targets.contains("<MachineName>a1</MachineName>"));
        assertRun(0, "Target a1 deployed.", hd("-deploy", "-monitoringAppName", "B", "-targets", "B-targets.xml"));
        // The deployed rulebase is named with the application's name in front: B and rb1 give
        // B-rb1.
        assertEquals(Arrays.asList("B-rb1"), engine("getRuleBaseNames"));
        // still deployed: the code refuses with -12
        assertRun(-12, "cannot be deleted", hd("-delete", "-monitoringAppName", "B"));
        // After the undeploy the engine lists no rulebases and the delete is no longer refused.
        assertRun(0, "Target a1 undeployed.", hd("-undeploy", "-monitoringAppName", "B", "-targets", "B-targets.xml"));
        assertEquals(new ArrayList(), engine("getRuleBaseNames"));
        assertRun(0, "Monitoring application deleted.", hd("-delete", "-monitoringAppName", "B"));
    }

    @Test
    public void undeployBeforeAnyDeploySkipsTheTargetsNotStored() throws Exception {
        engine("getRuleBaseNames");
        Files.copy(new File(work, "A.mar").toPath(), new File(work, "U.mar").toPath());
        assertRun(0, "Monitoring archive uploaded.", hd("-upload", "-mar", "U.mar"));
        assertRun(0, "Targets written.", hd("-getTargets", "-monitoringAppName", "U"));
        // Undeploying an application that was never deployed still ends with code 0.
        assertRun(0, "Monitoring configurations undeployed.", hd("-undeploy", "-monitoringAppName", "U", "-targets", "U-targets.xml"));
        assertRun(0, "Monitoring application deleted.", hd("-delete", "-monitoringAppName", "U"));
    }

    @Test
    public void uploadSchedulesAndRulebaseMap() throws Exception {
        // uploaded and deployed as archives are: schedules go to the agent's engine, the map to its repository
        engine("getScheduleNames");
        // The schedule file and the map file are uploaded directly, not inside an archive, and the
        // application names used below match their base names.
        String[] names = { "schedules", "rbmap" };
        for (int i = 0; i < names.length; i++) {
            assertRun(0, "Monitoring archive uploaded.", hd("-upload", "-mar", names[i].equals("rbmap") ? "rbmap.hrm" : "schedules.hsf"));
            assertRun(0, "Targets written.", hd("-getTargets", "-monitoringAppName", names[i]));
            assertRun(0, "deployed.", hd("-deploy", "-monitoringAppName", names[i], "-targets", names[i] + "-targets.xml"));
        }
        // After deploy the agent's engine lists exactly one schedule, "always".
        assertEquals(Arrays.asList("always"), engine("getScheduleNames"));
        // The map lands in the directory given to the agent with -repository_dir.
        assertTrue(new File(work, "repo/rbmap.hrm").isFile());
    }

    @Test
    public void mistakesEndWithTheirExitCodes() throws Exception {
        // -help needs no login and ends with 0.
        assertRun(0, "Actions:", run(MonitoringArchiveCommand.class.getName(), "-help"));
        // No login options at all: a missing domain gives -12, the same code as refusing to delete
        // a deployed application.
        assertRun(-12, "No domain given.", run(MonitoringArchiveCommand.class.getName(), "-upload", "-mar", "A.mar"));
        assertRun(-14, "Login failed", run(MonitoringArchiveCommand.class.getName(),
            "-upload", "-mar", "A.mar", "-domain", DOMAIN, "-user", "admin", "-pw", "wrong"));
        // A deploy without -targets stops with -1.
        assertRun(-1, "No targets file given.", command("-deploy", "-monitoringAppName", "A"));
    }
}
