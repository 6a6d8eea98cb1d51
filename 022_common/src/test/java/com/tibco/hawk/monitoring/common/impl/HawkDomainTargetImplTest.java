/*
 * Checks that uploading the same archive again onto a HawkDomainTargetImpl keeps the existing
 * schedules configuration object and still holds rb1.
 */
package com.tibco.hawk.monitoring.common.impl;

import com.tibco.hawk.monitoring.common.MonitoringAppDomainTest;
import com.tibco.hawk.monitoring.common.MonitoringConfiguration;
import com.tibco.hawk.monitoring.common.build.MutableMonitoringApplication;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Uploading an archive again onto a Hawk domain target.
 */
public class HawkDomainTargetImplTest {

    @Test
    public void anUpdateKeepsTheSchedulesOfTheArchive() throws Exception {
        // The archive holds rb1.hrb and schedules.hsf.
        byte[] mar = MonitoringAppDomainTest.archive();
        HawkDomainTargetImpl hdt = new HawkDomainTargetImpl();
        MutableMonitoringApplication app = hdt.addMonitoringApplication("A", mar, null);
        MonitoringConfiguration schedules = app.getMonitoringConfiguration("schedules");
        assertNotNull(schedules);

        hdt.updateMonitoringConfigurations(app, mar, null);

        // The same instance must survive the update, not an equal copy.
        assertSame(schedules, app.getMonitoringConfiguration("schedules"));
        assertNotNull(app.getMonitoringConfiguration("rb1"));
    }
}
