package com.tibco.hawk.monitoring.common;

import com.tibco.pof.admindomain.impl.DomainSettings;
import com.tibco.pof.util.SystemEnvironment;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The names under which configurations are deployed: undeploy finds a rulebase only by the
 * name deploy gave it. And the targets offered to a configuration.
 */
public class MonitoringConfigurationDeployerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deployedNamesKeepLettersDigitsAndDashes() {
        // Each part turns '.' and ' ' into '_'. The parts join with '-' in argument order 1, 2, 4,
        // 3: "my dep", "C.1", "M", "R.x" give my_dep-C_1-M-R_x.
        assertEquals("my_dep-C_1-M-R_x", MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationName("my dep", "C.1", "R.x", "M"));
        // the agent is not part of the machine-type name
        assertEquals("A-cpu_watch", MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationNameForMachineType("host1", "cpu watch", "A"));
    }

    @Test
    public void noTargetsAreListedBeforeTheHawkMonitorIsUp() throws Exception {
        // Each test gets a fresh store under its own temporary folder.
        System.setProperty("hawk.admin.home", tmp.getRoot().getPath());
        SystemEnvironment.setDomainName("deployer");
        DomainSettings.create("deployer", "admin", "pw".toCharArray(), new HashMap());
        // the console plug-in starts the Hawk monitor in the background; until then no agent is known
        assertTrue(MonitoringConfigurationDeployer.getAvailableTargets("HD", "hawk-agent").isEmpty());
    }
}
