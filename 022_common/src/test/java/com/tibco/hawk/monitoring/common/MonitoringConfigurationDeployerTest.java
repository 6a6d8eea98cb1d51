package com.tibco.hawk.monitoring.common;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The names under which configurations are deployed: undeploy finds a rulebase only by the
 * name deploy gave it.
 */
public class MonitoringConfigurationDeployerTest {

    @Test
    public void deployedNamesKeepLettersDigitsAndDashes() {
        assertEquals("my_dep-C_1-M-R_x", MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationName("my dep", "C.1", "R.x", "M"));
        // the agent is not part of the machine-type name
        assertEquals("A-cpu_watch", MonitoringConfigurationDeployer.getModifiedMonitoringConfigurationNameForMachineType("host1", "cpu watch", "A"));
    }
}
