package com.tibco.hawk.mar;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.archive.ServiceArchive;
import com.tibco.objectrepo.ObjectRepoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * A Monitor Archive is a ServiceArchive which contains rulebases, schedules
 * and a rulebase alias map.
 */
public interface MonitorArchive extends ServiceArchive {

	/**
	 * Rulebase type used for agent rulebases.
	 */
	String AGENT_TYPE = "hawk-agent";

    /**
	 * Returns a map of rulebase names grouped by rulebase type.
	 * 
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public Map getRulebases() throws ObjectRepoException, IOException;


	/**
	 * Returns the rulebases contained in the archive.
	 * 
	 * @param type
	 * @return Rulebase[]
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public Rulebase[] getRulebases(String type) throws ObjectRepoException,
			IOException;

	/**
	 * Applies variable substitutions to the given rulebases.
	 * 
	 * @param rulebases
	 *            the Rulebase array containing the rulebases to apply variable
	 *            substitutions to
	 * @param props
	 *            the Properties containing the variable name/value pairs
	 * @return a Rulebase array containing the rulebases with variables
	 *         substituted
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public Rulebase[] applyVariables(Rulebase rulebases[], Properties props)
			throws ObjectRepoException, IOException;

	/**
	 * Returns the InputStream of the named file.
	 * 
	 * @param fileName -
	 *            File name in MAR
	 * @return InputStream
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public InputStream getInputStream(String fileName)
			throws ObjectRepoException, IOException;

	/**
	 * Returns the schedule information defined in the archive.
	 * 
	 * @return Schedules
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public Schedules getSchedules() throws ObjectRepoException, IOException;

	/**
	 * Returns the rulebase alias map information defined in the archive.
	 * 
	 * @return RBMap
	 * @throws ObjectRepoException
	 * @throws IOException
	 */
	public RBMap getRBMap() throws ObjectRepoException, IOException;

}
