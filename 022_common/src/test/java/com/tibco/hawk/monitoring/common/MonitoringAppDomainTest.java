/*
 * Tests MonitoringAppDomain against administration domains kept under a temporary admin home,
 * which is set as a system property once before any test runs. Each test calls destroy first, so
 * the singleton that instance() builds does not carry over from an earlier test. The class
 * teardown destroys it again before removing the directory tree. archive() packs two sample
 * resources into a monitor archive named A. That archive is also used by HawkDomainTargetImplTest.
 */
package com.tibco.hawk.monitoring.common;

import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;
import com.tibco.hawk.monitoring.common.impl.HawkDomainTargetImpl;
import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.util.SystemEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The monitoring application domain, in administration domains of a temporary store.
 */
public class MonitoringAppDomainTest {

    /**
     * Set once for the whole class and removed after the last test.
     */
    static File home;

    @BeforeClass
    public static void createHome() throws Exception {
        home = Files.createTempDirectory("admin").toFile();
        System.setProperty("hawk.admin.home", home.getPath());
    }

    @AfterClass
    public static void deleteHome() {
        // The singleton is destroyed before the directory it may use is removed.
        MonitoringAppDomain.destroy();
        delete(home);
    }

    static void delete(File f) {
        // listFiles gives null for a plain file, so the null check ends the recursion there.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        // Children go first because File.delete cannot remove a non-empty directory; a failed
        // delete is ignored.
        f.delete();
    }

    /** An archive of the rulebase rb1 and the schedules, without a rulebase map. */
    public static byte[] archive() throws Exception {
        File dir = Files.createTempDirectory("mar").toFile();
        String[] names = { "rb1.hrb", "schedules.hsf" };
        for (int i = 0; i < names.length; i++) {
            InputStream in = MonitoringAppDomainTest.class.getResourceAsStream("/samples/" + names[i]);
            Files.copy(in, new File(dir, names[i]).toPath());
            in.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The archive is built from whatever the directory holds: rb1.hrb and schedules.hsf, but
        // no rulebase map.
        MonitorArchiveFactory.buildMonitorArchive("A", dir.getPath()).save(out);
        delete(dir);
        return out.toByteArray();
    }

    @Test
    public void aStartThatFailedIsTriedAgain() throws Exception {
        MonitoringAppDomain.destroy();
        // No administration domain named late exists yet, so the first instance() must throw.
        SystemEnvironment.setDomainName("late");
        try {
            MonitoringAppDomain.instance();
            fail("started without its administration domain");
        } catch (MonitoringException e) {
            // the administration domain is created only now
        }
        // Once the domain exists, a second instance() succeeds, so the failed start was not kept.
        DomainSettings.create("late", "admin", "pw".toCharArray(), new HashMap());
        assertEquals(MonitoringAppDomain.MONITORING_APP_DOMAIN_NAME, MonitoringAppDomain.instance().getName());
    }

    @Test
    public void anUpdateDropsEveryConfigurationGoneFromTheArchiveAndKeepsTheOthers() throws Exception {
        MonitoringAppDomain.destroy();
        SystemEnvironment.setDomainName("AD");
        DomainSettings.create("AD", "admin", "pw".toCharArray(), new HashMap());
        // The application starts with three configurations, but the archive only matches
        // schedules.
        MutableMonitoringApplication app = new HawkDomainTargetImpl().addMonitoringApplication("A");
        app.addMonitoringConfiguration("rb-map");
        app.addMonitoringConfiguration("old");
        MonitoringConfiguration schedules = app.addMonitoringConfiguration("schedules");

        MonitoringAppDomain.instance().updateMonitoringConfigurations(app, archive(), null);

        // rb-map and old are absent from the archive, so the update removes them.
        assertNull(app.getMonitoringConfiguration("rb-map"));
        assertNull(app.getMonitoringConfiguration("old"));
        // assertSame proves that schedules is kept as the same object, not rebuilt; rb1 is added
        // from the archive.
        assertSame(schedules, app.getMonitoringConfiguration("schedules"));
        assertNotNull(app.getMonitoringConfiguration("rb1"));
    }
}
