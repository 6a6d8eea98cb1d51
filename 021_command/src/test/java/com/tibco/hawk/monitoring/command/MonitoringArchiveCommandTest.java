package com.tibco.hawk.monitoring.command;

import com.tibco.hawkconfig.common.HawkConfigAppDomain;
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
 * Management console.
 */
public class MonitoringArchiveCommandTest {

    static final String DOMAIN = "AD";
    static Rvd rvd;
    static File home;
    static File work;

    @BeforeClass
    public static void createDomain() throws Exception {
        rvd = new Rvd(0).start();
        home = Files.createTempDirectory("admin").toFile();
        work = Files.createTempDirectory("mar").toFile();
        System.setProperty("hawk.admin.home", home.getPath());
        SystemEnvironment.setDomainName(DOMAIN);
        HashMap hawk = new HashMap();
        hawk.put("service", "");
        hawk.put("network", "");
        hawk.put("daemon", "tcp:" + rvd.getPort());
        DomainSettings.create(DOMAIN, "admin", "secret".toCharArray(), hawk);

        MutableAdminDomain mad = (MutableAdminDomain)AdministrationDomain.instance().getMutableDomain();
        AdministratorModelImpl model = (AdministratorModelImpl)ConsoleFactory.getMutableAdministratorModel(mad);
        MutableGroupingConsoleDescriptor folder = model.addGroupingConsoleDescriptor("Monitoring Management", null, 0, null);
        folder.addConsoleDescriptor("MonitoringConsole", "com.tibco.hawk.monitoring.adminplugin.MonitoringConsole", 2, null);
        mad.commit();
        mad.destroy();
        HawkConfigAppDomain.instance().destroy();

        copy("/samples/rb1.hrb", new File(work, "in/rb1.hrb"));
        copy("/samples/schedules.hsf", new File(work, "schedules.hsf"));
        copy("/samples/rbmap.hrm", new File(work, "rbmap.hrm"));
        // the archive is made with the archive tool
        run("com.tibco.hawk.mar.tool.Launcher", "cdf", "cpu watch", "A.mar", "in");
        assertTrue(new File(work, "A.mar").isFile());
    }

    @AfterClass
    public static void stop() throws Exception {
        rvd.stop();
        delete(home);
        delete(work);
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    static void copy(String resource, File to) throws Exception {
        to.getParentFile().mkdirs();
        InputStream in = MonitoringArchiveCommandTest.class.getResourceAsStream(resource);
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
        Process p = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        assertTrue("still running", p.waitFor(60, TimeUnit.SECONDS));
        return new Object[] { new Integer((byte)p.exitValue()), out.toString() };
    }

    static Object[] command(String... args) throws Exception {
        List all = new ArrayList(Arrays.asList(args));
        all.addAll(Arrays.asList("-domain", DOMAIN, "-user", "admin", "-pw", "secret", "-initTime", "1"));
        return run(MonitoringArchiveCommand.class.getName(), (String[])all.toArray(new String[all.size()]));
    }

    static void assertRun(int code, String text, Object[] result) {
        assertTrue(result[1].toString(), result[1].toString().contains(text));
        assertEquals(result[1].toString(), new Integer(code), result[0]);
    }

    @Test
    public void uploadGetTargetsAndDeleteAnArchive() throws Exception {
        assertRun(0, "Monitoring archive uploaded.", command("-upload", "-mar", "A.mar"));
        assertRun(0, "Targets written.", command("-getTargets", "-monitoringAppName", "A"));
        String targets = new String(Files.readAllBytes(new File(work, "A-targets.xml").toPath()));
        assertTrue(targets, targets.contains("rb1"));
        assertRun(0, "Monitoring application deleted.", command("-delete", "-monitoringAppName", "A"));
        // gone now
        assertRun(-2, "Monitoring application A not found in domain " + DOMAIN, command("-delete", "-monitoringAppName", "A"));
    }

    @Test
    public void uploadSchedulesAndRulebaseMap() throws Exception {
        assertRun(0, "Monitoring archive uploaded.", command("-upload", "-mar", "schedules.hsf"));
        assertRun(0, "Monitoring archive uploaded.", command("-upload", "-mar", "rbmap.hrm"));
    }

    @Test
    public void mistakesEndWithTheirExitCodes() throws Exception {
        assertRun(0, "Actions:", run(MonitoringArchiveCommand.class.getName(), "-help"));
        assertRun(-12, "No domain given.", run(MonitoringArchiveCommand.class.getName(), "-upload", "-mar", "A.mar"));
        assertRun(-14, "Login failed", run(MonitoringArchiveCommand.class.getName(),
            "-upload", "-mar", "A.mar", "-domain", DOMAIN, "-user", "admin", "-pw", "wrong"));
        assertRun(-1, "No targets file given.", command("-deploy", "-monitoringAppName", "A"));
    }
}
