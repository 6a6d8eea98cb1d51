package com.tibco.hawk.mar.helper;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;

import com.tibco.hawk.mar.TemplateRulebase;

import java.io.File;
import java.io.FileFilter;

/**
 * This class is used when getting the MutableMonitorArchive rulebases from a
 * path.
 * 
 * 
 */
public class RulebaseFilter implements FileFilter {

	/**
	 * Returns true if the given File is a rulebase.
	 * 
	 * @see #isRulebase(String)
	 */
	public boolean accept(File file) {
		return isRulebase(file.getName());
	}

	/**
	 * Accepts names ending in ".hrb" or in the template extension ".hrt", matched
	 * case-sensitively.
	 */
	public static boolean isRulebase(String s) {
		int l = s.length();

		// Shorter names cannot end in a four-character suffix; a name exactly four long such as
		// ".hrb" is still accepted.
		if (l < 4) {
			return false;
		}

		if (s.substring(l - 4, l).equals(Rulebase.FILE_EXTENSION)) {
			return true;
		}

		if (s.substring(l - 4, l).equals(TemplateRulebase.FILE_EXTENSION)) {
			return true;
		}
		
		return false;
	}
}
