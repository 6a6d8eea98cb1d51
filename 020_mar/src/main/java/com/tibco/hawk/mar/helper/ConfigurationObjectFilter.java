package com.tibco.hawk.mar.helper;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import java.io.File;

/**
 * This class is used when getting the MutableMonitorArchive config objects from
 * a path.
 * 
 * 
 */
public class ConfigurationObjectFilter extends RulebaseFilter {

	/**
	 * Returns true if the given File is a configuration object.
	 * 
	 * @see RulebaseFilter
	 */
	public boolean accept(File file) {
		// Accepts rulebase files, the schedules file and the rulebase map as well as ".MF" files.
		return isConfigurationObject(file.getName());
	}

	public static boolean isConfigurationObject(String s) {
		if (isRulebase(s)) {
			return true;
		} else if (new File(s).getName().equals(Schedules.SchedulesFileName)
				|| new File(s).getName().equals(RBMap.ruleBaseMapFileName)) {
			return true;
		} else {
			// The ".MF" check ignores case, while the rulebase extensions are matched exactly.
			int l = s.length();

			// A name must be longer than the bare three-character suffix, so "a.mf" qualifies but
			// ".MF" does not.
			if (l < 4) {
				return false;
			}

			if (s.substring(l - 3, l).toUpperCase().equals(".MF")) {
				return true;
			}
		}

		return false;
	}
}
