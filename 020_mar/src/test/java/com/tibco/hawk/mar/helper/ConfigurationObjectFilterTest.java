/*
 * Tests by file name alone which names the filter accepts.
 */
package com.tibco.hawk.mar.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which files the archive tool takes from its inputs.
 */
public class ConfigurationObjectFilterTest {

	@Test
	public void rulebasesSchedulesRulebaseMapAndManifestsAreConfigurationObjects() {
		assertTrue(ConfigurationObjectFilter.isConfigurationObject("in/rb1.hrb"));
		assertTrue(ConfigurationObjectFilter.isConfigurationObject("rb1-x.hrt"));
		assertTrue(ConfigurationObjectFilter.isConfigurationObject("in/schedules.hsf"));
		assertTrue(ConfigurationObjectFilter.isConfigurationObject("rbmap.hrm"));
		assertTrue(ConfigurationObjectFilter.isConfigurationObject("a.mf"));

		// "other.hsf" is refused while "schedules.hsf" is accepted, so for schedules the base name
		// counts too; ".MF" and "rb1.HRB" show that upper-case extensions are refused.
		assertFalse(ConfigurationObjectFilter.isConfigurationObject("other.hsf"));
		assertFalse(ConfigurationObjectFilter.isConfigurationObject(".MF"));
		assertFalse(ConfigurationObjectFilter.isConfigurationObject("rb1.HRB"));
		assertFalse(ConfigurationObjectFilter.isConfigurationObject("notes.txt"));
	}
}
