/*
 * Pushes Hawk monitoring configurations (rulebases, schedules and RB maps) to Hawk agents, and
 * finds, checks and resolves the targets they can go to. A public deploy or undeploy call first
 * fixes the rulebase name and builds arguments in the layout its route needs. It then resolves a
 * HawkConsoleBase for the target's domain and calls one microagent method: the Repository
 * microagent for repository targets, TIBCORuntimeAgent in the administration domain, and
 * RuleBaseEngine elsewhere. Target discovery walks the administration domain's machines and active
 * deployments, plus the Hawk domains known to HawkMonitor. The only fields are static string
 * constants, and each call reads AdministrationDomain.instance() and HawkMonitor.instance()
 * afresh.
 */
package com.tibco.hawk.monitoring.common;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;
import COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleBase;
import COM.TIBCO.hawk.jshma.plugin.HawkConsoleException;
import COM.TIBCO.hawk.jshma.util.NamedArray;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;

import com.tibco.hawkconsole.core.Agent;
import com.tibco.hawkconsole.core.HawkDomain;
import com.tibco.hawkconsole.core.HawkMonitor;
import com.tibco.pof.admindomain.AdminDomain;
import com.tibco.pof.admindomain.AdministrationDomain;
import com.tibco.pof.admindomain.ApplicationConfiguration;
import com.tibco.pof.admindomain.Deployment;
import com.tibco.pof.admindomain.DeploymentConfigurationRevision;
import com.tibco.pof.admindomain.DomainOSProcess;
import com.tibco.pof.admindomain.DomainOSProcessRuntimeConfiguration;
import com.tibco.pof.admindomain.Machine;
import com.tibco.pof.admindomain.OSProcess;
import com.tibco.pof.admindomain.OSProcessRuntimeConfiguration;
import com.tibco.pof.admindomain.ServiceContainerBindingRuntimeConfiguration;
import com.tibco.pof.entity.EntityNotFoundException;
import com.tibco.pof.log.Logger;
import com.tibco.pof.util.SystemEnvironment;
import com.tibco.util.VersionNumber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Holds no instance state, and every method is static. Console and microagent failures are logged
 * at debug level under the monitoring log identifier and then rethrown as MonitoringException.
 */
public class MonitoringConfigurationDeployer {

	/**
	 * Keys of the Properties passed to Rulebase.applyVariables. Each is set only for
	 * component-level deploys (null agent type), and only when the matching target value is
	 * non-null.
	 */
	private static final String TIBCO_DOMAIN = "TIBCO_DOMAIN";
	private static final String TIBCO_DEPLOYMENT = "TIBCO_DEPLOYMENT";
	private static final String TIBCO_COMPONENT_INSTANCE = "TIBCO_COMPONENT_INSTANCE";

	/**
	 * Argument names for the TIBCORuntimeAgent deploy and undeploy calls made in the
	 * administration domain. Serialized rulebases and rulebase names are passed as lists.
	 */
	private static final String DEPLOYMENT = "deployment";
	private static final String COMPONENT_INSTANCE = "componentInstance";
	private static final String SERIALIZED_RULEBASES = "serializedRulebases";
	private static final String RULEBASE_NAMES = "rulebaseNames";

	/**
	 * Microagent and method names used when the console belongs to the administration domain.
	 */
	private static final String TIBCO_RUNTIME_AGENT = "TIBCORuntimeAgent";
	private static final String DEPLOY_RULEBASE_METHOD = "deployRulebase";
	private static final String UNDEPLOY_RULEBASE_METHOD = "undeployRulebase";

	/**
	 * Names for the other two routes: the RuleBaseEngine of an agent in another Hawk domain, and
	 * the Repository microagent for repository targets. addRuleBase loads a rulebase on both, and
	 * setSchedules and setRBMap push the other configuration kinds.
	 */
	private static final String RULEBASE_ENGINE = "RuleBaseEngine";
	private static final String REPOSITORY_ENGINE = "Repository";
	private static final String REPOSITORY_MA_NAME = "COM.TIBCO.hawk.microagent.Repository";
	private static final String LOAD_RULEBASE_METHOD = "addRuleBase";
	private static final String UNLOAD_RULEBASE_METHOD = "unloadRuleBase";
	private static final String DELETE_RULEBASE_METHOD = "deleteRuleBase";
	private static final String SET_SCHEDULES_METHOD = "setSchedules";
	private static final String SET_RBMAP_METHOD = "setRBMap";

	/**
	 * Argument names for the RuleBaseEngine and Repository calls. Notify goes with every RB map
	 * push and is always false here.
	 */
	private static final String RULEBASE_XML = "RulebaseXML";
	private static final String RULEBASE_NAME = "RuleBaseName";
	private static final String SCHEDULES_XML = "SchedulesXML";
	private static final String RBMAP_XML = "RBMapXML";
	private static final String NOTIFY = "Notify";

	/**
	 * Lowest version a machine must report for isTRAVersionValid to accept it. VersionNumber turns
	 * it into a long at each check.
	 */
	private static final String MINIMUM_TRA_VERSION_REQUIRED = "5.3.0";

	/**
	 * Deploys one rulebase to one target. The rulebase is run through variable substitution and
	 * renamed so its deployed name carries deployment, component instance and marName (or only
	 * marName for machine-type agents). It is then wrapped in the argument layout its route
	 * expects and handed to the domain-resolving deploy overload.
	 */
	public static void deploy(String hawkAgentType, Rulebase rbs, MonitoringConfigurationTarget target,
			String marName) throws MonitoringException {
		NamedArray args = new NamedArray();

		Properties p = new Properties();
		
		// A null hawkAgentType marks a component-instance deploy. Only then are the target's
		// domain, deployment and component instance supplied as variables; for machine-type agents
		// the Properties stay empty.
		if (hawkAgentType == null) {
			if (target.getDomainName() != null) {
				p.setProperty(TIBCO_DOMAIN, target.getDomainName());
			}
			if (target.getDeploymentName() != null) {
				p.setProperty(TIBCO_DEPLOYMENT, target.getDeploymentName());
			}
			if (target.getComponentInstanceName() != null) {
				p.setProperty(TIBCO_COMPONENT_INSTANCE, target.getComponentInstanceName());
			}
		}
		
		// applyVariables returns the Rulebase used from here on, and the renaming below acts on
		// that result. An IOException from substitution aborts the deploy before any agent is
		// contacted.
		try{ 
			rbs = rbs.applyVariables(p);
		}
		
		catch (IOException e) {
			
			throw new MonitoringException(e);
		}

		// getCurrConfiguredDomain picks the console and the route, while getDomainName above only
		// feeds the variables.
		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();
		String deploymentName = target.getDeploymentName();
		String componentInstanceName = target.getComponentInstanceName();		
		
		
		// The deployed name is what undeploy and isMonitoringConfigurationLoaded later look for,
		// so every side must build it the same way. Example: deployment App, component instance
		// Proc.1, marName m and rulebase cpu give App-Proc_1-m-cpu.
		if (hawkAgentType == null) {
			rbs.setName(getModifiedMonitoringConfigurationName(deploymentName, componentInstanceName, rbs.getName(), marName));
		} else {
			rbs.setName(getModifiedMonitoringConfigurationNameForMachineType(machine, rbs.getName(), marName));
		}
		
		// Repository targets and targets in another domain take a single RulebaseXML argument,
		// matching the addRuleBase call deployInternal makes on the Repository or RuleBaseEngine
		// microagent. Administration-domain components take the three-argument form used by
		// TIBCORuntimeAgent.deployRulebase.
		if (target.isRepositoryTarget()
				|| !targetDomainName.equals(AdministrationDomain.instance().getName())) {
			args = new NamedArray(new String[] { RULEBASE_XML },
					new Object[] { new RulebaseXML(rbs) });
		} else {
			// The runtime agent takes a list of serialized rulebases; here it always holds exactly
			// one.
			ArrayList deployableConfigurations = new ArrayList();
			deployableConfigurations.add(new RulebaseXML(rbs));
			args = new NamedArray(new String[] { DEPLOYMENT,
					COMPONENT_INSTANCE, SERIALIZED_RULEBASES }, new Object[] {
					deploymentName, componentInstanceName,
					deployableConfigurations });
		}

		deploy(targetDomainName, machine, args, target);
	}

	/**
	 * Reverses deploy for one rulebase. It rebuilds the deployed name instead of reading it back,
	 * so this name must equal what deploy produced. Machine-type agents use the four-argument
	 * naming overload, which puts the agent name first when the target is flagged as migrated from
	 * 4.6.
	 */
	public static void undeploy(String hawkAgentType, Rulebase rbs, MonitoringConfigurationTarget target, String marName)
			throws MonitoringException {
		NamedArray args = new NamedArray();

		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();
		String deploymentName = target.getDeploymentName();
		String componentInstanceName = target.getComponentInstanceName();

		ArrayList deployedConfigNames = new ArrayList();
		
		String deploymentConfigurationName = null;
		
		if (hawkAgentType == null) {
			deploymentConfigurationName = getModifiedMonitoringConfigurationName(deploymentName, componentInstanceName, rbs.getName(), marName);
		} else {
			deploymentConfigurationName = getModifiedMonitoringConfigurationNameForMachineType(machine, rbs.getName(), marName, target);
		}
		
		// Same route split as deploy. Repository and other-domain targets get one RuleBaseName
		// argument for deleteRuleBase; administration-domain components get a one-entry name list
		// for TIBCORuntimeAgent.undeployRulebase.
		if (target.isRepositoryTarget()
				|| !targetDomainName.equals(AdministrationDomain.instance()
						.getName())) {
			args = new NamedArray(new String[] { RULEBASE_NAME },
					new Object[] { deploymentConfigurationName });
		} else {
			deployedConfigNames.add(deploymentConfigurationName);
			args = new NamedArray(new String[] { DEPLOYMENT,
					COMPONENT_INSTANCE, RULEBASE_NAMES }, new Object[] {
					deploymentName, componentInstanceName,
					deployedConfigNames });
		}

		undeploy(targetDomainName, machine, args, target);
	}


	/**
	 * Sends the schedule set, serialized as SchedulesXML, to setSchedules. This goes to the
	 * Repository microagent for repository targets and to RuleBaseEngine otherwise, and no name is
	 * changed.
	 */
	public static void deploySchedules(Schedules schedules, MonitoringConfigurationTarget target, String marName)
			throws MonitoringException {
		NamedArray args = new NamedArray();

		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();

		args = new NamedArray(new String[] { SCHEDULES_XML },
				new Object[] { new SchedulesXML(schedules) });

		deployInternalSchedules(targetDomainName, machine, args, target);
	}

	/**
	 * Builds the same SchedulesXML argument and takes the same setSchedules path as
	 * deploySchedules, so the agent receives the Schedules object passed in.
	 */
	public static void undeploySchedules(Schedules schedules, MonitoringConfigurationTarget target, String marName)
			throws MonitoringException {
		NamedArray args = new NamedArray();

		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();

		args = new NamedArray(new String[] { SCHEDULES_XML },
				new Object[] { new SchedulesXML(schedules) });

		deployInternalSchedules(targetDomainName, machine, args, target);
	}

	/**
	 * Sends the RB map as RBMapXML with Notify set to false. deployInternalRBMap always sends it
	 * to the Repository microagent, whatever the target's flags.
	 */
	public static void deployRBMap(RBMap rbMap, MonitoringConfigurationTarget target, String marName)
			throws MonitoringException {
		
		NamedArray args = new NamedArray();
		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();

		args = new NamedArray(new String[] { RBMAP_XML, NOTIFY },
				new Object[] { new RBMapXML(rbMap) , new Boolean(false)});

		deployInternalRBMap(targetDomainName, machine, args);
	}

	/**
	 * Uses the same setRBMap call and arguments as deployRBMap, so the Repository microagent
	 * receives the map passed in.
	 */
	public static void undeployRBMap(RBMap rbMap, MonitoringConfigurationTarget target, String marName)
			throws MonitoringException {
		NamedArray args = new NamedArray();
		String targetDomainName = target.getCurrConfiguredDomain();
		String machine = target.getMachineName();

		args = new NamedArray(new String[] { RBMAP_XML, NOTIFY },
				new Object[] { new RBMapXML(rbMap), new Boolean(false) });

		deployInternalRBMap(targetDomainName, machine, args);
	}
	
	
	/**
	 * Resolves the console for the domain name and deploys through it. If no console matches, hcb
	 * is null and deployInternal returns without contacting any agent.
	 */
	public static void deploy(String targetDomainName, String machine,
			NamedArray args, MonitoringConfigurationTarget target) throws MonitoringException {
		deploy(machine, args, getHawkConsoleBase(targetDomainName), target);
	}

	/**
	 * Entry point for callers that already hold a HawkConsoleBase; the target still decides
	 * whether the Repository route is taken.
	 */
	public static void deploy(String machine, NamedArray args,
			HawkConsoleBase hcb, MonitoringConfigurationTarget target) throws MonitoringException {
		deployInternal(machine, args, hcb, true, target);
	}

	/**
	 * Undeploy counterpart of the domain-name deploy overload, with the same null-console
	 * behaviour.
	 */
	public static void undeploy(String targetDomainName, String machine,
			NamedArray args, MonitoringConfigurationTarget target) throws MonitoringException {
		undeploy(machine, args, getHawkConsoleBase(targetDomainName), target);
	}

	public static void undeploy(String machine, NamedArray args,
			HawkConsoleBase hcb, MonitoringConfigurationTarget target) throws MonitoringException {
		deployInternal(machine, args, hcb, false, target);
	}

	/**
	 * Shared body of deploy and undeploy; the flag only picks load or delete method names. Routes
	 * are tested in order: repository target first, then a console whose domain is the
	 * administration domain, and otherwise RuleBaseEngine. The args must already be in the layout
	 * the chosen method expects.
	 */
	private static void deployInternal(String machine, NamedArray args,
			HawkConsoleBase hcb, boolean deploy, MonitoringConfigurationTarget target) throws MonitoringException {
		if (hcb != null) {
			try {
				// Liveness is checked before any invoke, so a dead agent fails at once with a
				// MonitoringException naming the machine, after a debug log entry.
				if (!(hcb.isAgentAlive(machine))) {
					Logger.getLogger().debug("errorRole",
							MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
							"Agent: " + machine + " is not alive", null);
					throw new MonitoringException("Agent: " + machine + " is not alive");
				}

				if (deploy) {
					// Repository targets are tested first, so they reach the Repository microagent
					// even inside the administration domain.
					if (target.isRepositoryTarget()) {
						hcb.invokeHawkMethod(machine, REPOSITORY_MA_NAME,
								LOAD_RULEBASE_METHOD, args);
					} else if (hcb.getDomain().equals(
							AdministrationDomain.instance().getName())) {
						hcb.invokeHawkMethod(machine, TIBCO_RUNTIME_AGENT,
								DEPLOY_RULEBASE_METHOD, args);
					} else {
						hcb.invokeHawkMethod(machine, RULEBASE_ENGINE,
								LOAD_RULEBASE_METHOD, args);
					}
				} else { // undeploy
					if (target.isRepositoryTarget()) {
						hcb.invokeHawkMethod(machine, REPOSITORY_MA_NAME,
								DELETE_RULEBASE_METHOD, args);
					} else if (hcb.getDomain().equals(
							AdministrationDomain.instance().getName())) {
						hcb.invokeHawkMethod(machine, TIBCO_RUNTIME_AGENT,
								UNDEPLOY_RULEBASE_METHOD, args);
					} else {
						hcb.invokeHawkMethod(machine, RULEBASE_ENGINE,
								DELETE_RULEBASE_METHOD, args);
					}
				}
			} catch (MicroAgentException e) {
				(Logger.getLogger()).debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				// Console and microagent failures both reach callers as a MonitoringException
				// wrapping the cause, after the stack trace is logged.
				throw new MonitoringException(e);
			} catch (HawkConsoleException e) {
				(Logger.getLogger()).debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				throw new MonitoringException(e);
			}
		}
	}

	/**
	 * Same liveness check and error wrapping as deployInternal, but with only two routes: the
	 * Repository microagent for repository targets and RuleBaseEngine otherwise. The console is
	 * resolved here from the domain name, and a null console again means nothing is sent.
	 */
	private static void deployInternalSchedules(String targetDomainName,
			String machine, NamedArray args, MonitoringConfigurationTarget target) throws MonitoringException {
		HawkConsoleBase hcb = getHawkConsoleBase(targetDomainName);
		if (hcb != null) {
			try {
				if (!(hcb.isAgentAlive(machine))) {
					Logger.getLogger().debug("errorRole",
							MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
							"Agent: " + machine + " is not alive", null);
					throw new MonitoringException("Agent: " + machine + " is not alive");
				}
				if (target.isRepositoryTarget()) {
					hcb.invokeHawkMethod(machine, REPOSITORY_MA_NAME,
							SET_SCHEDULES_METHOD, args);
				} else {
					hcb.invokeHawkMethod(machine, RULEBASE_ENGINE,
							SET_SCHEDULES_METHOD, args);
				}
			} catch (MicroAgentException e) {
				Logger.getLogger().debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				throw new MonitoringException(e);
			} catch (HawkConsoleException e) {
				Logger.getLogger().debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				throw new MonitoringException(e);
			}
		}
	}

	/**
	 * RB maps have a single route, setRBMap on the Repository microagent, so no target is
	 * consulted.
	 */
	private static void deployInternalRBMap(String targetDomainName,
			String machine, NamedArray args) throws MonitoringException {
		HawkConsoleBase hcb = getHawkConsoleBase(targetDomainName);
		if (hcb != null) {
			try {
				if (!(hcb.isAgentAlive(machine))) {
					Logger.getLogger().debug("errorRole",
							MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
							"Agent: " + machine + " is not alive", null);					
					throw new MonitoringException("Agent: " + machine + " is not alive");
				}
				hcb.invokeHawkMethod(machine, REPOSITORY_MA_NAME,
						SET_RBMAP_METHOD, args);
			} catch (MicroAgentException e) {
				Logger.getLogger().debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				throw new MonitoringException(e);
			} catch (HawkConsoleException e) {
				Logger.getLogger().debug("errorRole",
						MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
						Logger.getExceptionStackTrace(e), null);
				throw new MonitoringException(e);
			}

		}
	}

	/**
	 * Lists every place a configuration of the given type can be sent, as Target objects. The Hawk
	 * agent, schedules and RB map types yield machine and repository targets. Any other type is
	 * treated as a container type and yields one target per matching service container binding in
	 * the administration domain's active deployments.
	 */
	public static ArrayList getAvailableTargets(String configuredDomain,
			String configurationType) {
		ArrayList targetCollection = new ArrayList();
		AdminDomain adminDomainInstance = AdministrationDomain.instance();

		// In the administration domain, machine targets come from its own machine list and must
		// pass isTRAVersionValid. Outside it they come from the Hawk domain's agent list, with no
		// version filter.
		if (adminDomainInstance.getName().equals(configuredDomain)) {
			if (configurationType.equals(MonitoringConfiguration.HAWK_AGENT_TYPE)
					|| configurationType.equals(MonitoringConfiguration.SCHEDULES_TYPE)
					|| configurationType.equals(MonitoringConfiguration.RB_MAP_TYPE)) {
				// RB maps go only to repositories, so machines are skipped for that type and only
				// repository targets are added.
				if (!configurationType.equals(MonitoringConfiguration.RB_MAP_TYPE)) {
					Iterator machinesIter = adminDomainInstance.getMachines().iterator();
					while (machinesIter.hasNext()) {
						Machine machine = (Machine) machinesIter.next();
						if (isTRAVersionValid(machine)) {
							Target t = new Target(machine.getName());
							t.setMachineName(machine.getName());
							t.setAdminEntity(machine);
							targetCollection.add(t);
						}
					}
				}
				HawkDomain hd = null;
				// If the Hawk monitor is missing, the targets found so far are returned.
				if(HawkMonitor.instance() == null){
					System.out.println("=== HawkMonitor.instance() == null");
					return targetCollection;
				}

				// Only the first Hawk domain whose name equals the configured domain is used. Each
				// agent that reports a repository name becomes a repository target named
				// agent-repository; for example, agent host1 with repository R1 gives host1-R1.
				// Agents with no repository are left out.
				Iterator iter = HawkMonitor.instance().getAllHawkDomains();
				while (iter.hasNext()) {
					hd = (HawkDomain) iter.next();
					if (hd.getHawkDomainName().equals(configuredDomain)) {
						Iterator machinesIter = hd.getAllAgentList().iterator();
						while (machinesIter.hasNext()) {
							Agent machine = (Agent) machinesIter.next();
							String hawkRepo = machine.getRepositoryName();
							if(hawkRepo != null){
								Target t = new Target(machine.getName() + "-" + hawkRepo);
								t.setMachineName(machine.getName());
								t.setAdminEntity(machine);
								t.setRepositoryTarget(true);
								targetCollection.add(t);							
							}
						}
						break;
					}
				}
			}
			else{
				// Any other configuration type is compared with the container type of each
				// binding. Applications with no active deployment configuration revision are
				// skipped.
				Iterator i = adminDomainInstance.getAllApplicationConfigurations().iterator();
				while(i.hasNext()){
					ApplicationConfiguration applicationConfiguration = (ApplicationConfiguration)i.next();
					String appConfName = applicationConfiguration.getName();
					String deplName = applicationConfiguration.getDeploymentName();

					DeploymentConfigurationRevision deploymentConfigurationRevision = applicationConfiguration.getActiveDeploymentConfigurationRevision();
					if(deploymentConfigurationRevision != null) {
						Deployment deployment = deploymentConfigurationRevision.getActiveDeployment();
						Iterator svcContBindingRunTimeConfigs = deployment.getServiceContainerBindingRuntimeConfigurations().iterator();
						while (svcContBindingRunTimeConfigs.hasNext()){
							ServiceContainerBindingRuntimeConfiguration svcContBindingRunTimeConfig = (ServiceContainerBindingRuntimeConfiguration) svcContBindingRunTimeConfigs.next();
							OSProcessRuntimeConfiguration osp = 
		                	                			svcContBindingRunTimeConfig.getOSProcessRuntimeConfiguration();
							String containerType;
							
							// The container type is the product type for domain OS processes and
							// the container software name otherwise. getContainerType repeats this
							// rule for isValidTarget and getAdminEntity, so a change must go in
							// both places.
							if (osp instanceof DomainOSProcessRuntimeConfiguration) {
								OSProcess osprocess = osp.getOSProcess();
								containerType = ((DomainOSProcess)osprocess).getContainerSoftware().getFeature().getProduct().getType();
							} else {
								containerType = svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().
								getContainerConfiguration().getContainerSoftware().getName();
							}
							if(containerType.equals(configurationType)) {
								// The machine checked and recorded is the one hosting the
								// container's OS process. The component instance name stored is
								// the binding's toString, which isValidTarget and getAdminEntity
								// later compare against.
								if (isTRAVersionValid(svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine())) {
									Target t = new Target(svcContBindingRunTimeConfig.getServiceContainerBinding().getExtendedName(),appConfName);
									t.setAppConfId(applicationConfiguration.getID());
									t.setDomainName(adminDomainInstance.getName());
									t.setDeploymentName(deplName);
									t.setMachineName(svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine().getName());
									t.setComponentInstanceName(svcContBindingRunTimeConfig.toString());
									t.setAdminEntity(svcContBindingRunTimeConfig);
									targetCollection.add(t);
								}
							}
						}
					}
				}
			}
		}		
		else{
			// Outside the administration domain, agent and schedule types get one plain target per
			// agent of the matching Hawk domain. The repository pass below then adds repository
			// targets for all three machine types. So for an agent type, host1 with repository R1
			// appears twice, as host1 and host1-R1, but for an RB map only as host1-R1.
			if (configurationType.equals(MonitoringConfiguration.HAWK_AGENT_TYPE)
					|| configurationType.equals(MonitoringConfiguration.SCHEDULES_TYPE)) {
				HawkDomain hd = null;
				if(HawkMonitor.instance() == null){
					System.out.println("=== HawkMonitor.instance() == null");
					return targetCollection;
				}

				Iterator iter = HawkMonitor.instance().getAllHawkDomains();
				while (iter.hasNext()) {
					hd = (HawkDomain) iter.next();
					if (hd.getHawkDomainName().equals(configuredDomain)) {
						Iterator machinesIter = hd.getAllAgentList().iterator();
						while (machinesIter.hasNext()) {
							Agent machine = (Agent) machinesIter.next();
							Target t = new Target(machine.getName());
							t.setMachineName(machine.getName());
							t.setAdminEntity(machine);
							targetCollection.add(t);
						}						
						break;
					}
				}
			}
			// Repository pass, with the same naming and first-match rule as in the
			// administration-domain branch.
			if (configurationType.equals(MonitoringConfiguration.HAWK_AGENT_TYPE)
					|| configurationType.equals(MonitoringConfiguration.SCHEDULES_TYPE)
					|| configurationType.equals(MonitoringConfiguration.RB_MAP_TYPE)) {
				HawkDomain hd = null;
				if(HawkMonitor.instance() == null){
					System.out.println("=== HawkMonitor.instance() == null");
					return targetCollection;
				}

				Iterator iter = HawkMonitor.instance().getAllHawkDomains();
				while (iter.hasNext()) {
					hd = (HawkDomain) iter.next();
					if (hd.getHawkDomainName().equals(configuredDomain)) {
						Iterator machinesIter = hd.getAllAgentList().iterator();
						while (machinesIter.hasNext()) {
							Agent machine = (Agent) machinesIter.next();
							String hawkRepo = machine.getRepositoryName();
							if(hawkRepo != null){
								Target t = new Target(machine.getName() + "-" + hawkRepo);
								t.setMachineName(machine.getName());
								t.setAdminEntity(machine);
								t.setRepositoryTarget(true);
								targetCollection.add(t);							
							}
						}
						break;
					}
				}
			}
		}
		return targetCollection;
	}

	/**
	 * Checks that a stored target still exists and still qualifies, using the rules
	 * getAvailableTargets used to offer it. An EntityNotFoundException is logged at debug level
	 * and the answer is false.
	 */
	public static boolean isValidTarget(String configurationType, MonitoringConfigurationTarget mTarget){
		boolean retVal = false;
		AdminDomain adminDomainInstance = AdministrationDomain.instance();	
		ApplicationConfiguration applicationConfiguration;
		try{
			if (configurationType.equals(MonitoringConfiguration.HAWK_AGENT_TYPE)
					|| configurationType.equals(MonitoringConfiguration.SCHEDULES_TYPE)
					|| configurationType.equals(MonitoringConfiguration.RB_MAP_TYPE)) {
					// Within the administration domain, a machine target is valid only if a
					// machine of that name exists and passes the version check.
					if (mTarget.getCurrConfiguredDomain().equals(adminDomainInstance.getName())) {
						Machine machine = adminDomainInstance.getMachineByName(mTarget.getMachineName());
						if (machine != null) {
							if (isTRAVersionValid(machine)) {
								retVal = true;
							}
						}
					} else {
						// targets outside the administration domain are always accepted
						retVal = true;
					}
			} else {
				// The matching here reads the container type the same way as getAvailableTargets,
				// including the domain-process branch.
				if (adminDomainInstance.getName().equals(mTarget.getDomainName())) { 
					// The application configuration is found by its stored ID, and its deployment
					// name must still equal the target's. An application whose deployment name
					// changed fails here.
					applicationConfiguration = adminDomainInstance.getApplicationConfigurationByID(mTarget.getAppConfId());
					String deplName = applicationConfiguration.getDeploymentName();
					if (deplName.equals(mTarget.getDeploymentName())) {
						DeploymentConfigurationRevision deploymentConfigurationRevision = applicationConfiguration.getActiveDeploymentConfigurationRevision();
						if (deploymentConfigurationRevision != null) {
							Deployment deployment = deploymentConfigurationRevision.getActiveDeployment();
							Iterator svcContBindingRunTimeConfigs = deployment.getServiceContainerBindingRuntimeConfigurations().iterator();
							while (svcContBindingRunTimeConfigs.hasNext()){
								ServiceContainerBindingRuntimeConfiguration svcContBindingRunTimeConfig = (ServiceContainerBindingRuntimeConfiguration) svcContBindingRunTimeConfigs.next();
								String containerType = getContainerType(svcContBindingRunTimeConfig);
								// A binding matches only when all five tests pass: version,
								// container type, extended name equal to the target name, host
								// machine name, and toString equal to the component instance name.
								// The first match ends the scan.
								if (isTRAVersionValid(svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine())) {
									if (containerType.equals(configurationType)) {
										if (svcContBindingRunTimeConfig.getServiceContainerBinding().getExtendedName().equals(mTarget.getTargetName())) {
											if (svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine().getName().equals(mTarget.getMachineName())) {
												if (mTarget.getComponentInstanceName().equals(svcContBindingRunTimeConfig.toString())) {
													retVal = true;
													break;
												}
											}
										}
									}
								} 
							}
						}
					}
				}
			}
		} catch (EntityNotFoundException e) {
			(Logger.getLogger()).debug("debugRole",
					MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
					Logger.getExceptionStackTrace(e), null);			
		}
		return retVal;
	}
	
	/**
	 * Resolves a target back to the live object behind it. Machine types get the Machine looked up
	 * by name, with no domain or version check. Container types get the matching binding runtime
	 * configuration, found with the same tests as isValidTarget. The result is null when no
	 * binding matches or when an EntityNotFoundException is caught.
	 */
	public static Object getAdminEntity(MonitoringConfigurationTarget target, String configurationType) {
		Object retVal = null;
		AdminDomain adminDomainInstance = AdministrationDomain.instance();	
		ApplicationConfiguration applicationConfiguration;
		try {
			if (configurationType.equals(MonitoringConfiguration.HAWK_AGENT_TYPE)
					|| configurationType.equals(MonitoringConfiguration.SCHEDULES_TYPE)
					|| configurationType.equals(MonitoringConfiguration.RB_MAP_TYPE)) {
				retVal = adminDomainInstance.getMachineByName(target.getMachineName());
			} else { 
				if (adminDomainInstance.getName().equals(target.getDomainName())) {
					applicationConfiguration = adminDomainInstance.getApplicationConfigurationByID(target.getAppConfId());
					String deplName = applicationConfiguration.getDeploymentName();
					if (deplName.equals(target.getDeploymentName())) {
						DeploymentConfigurationRevision deploymentConfigurationRevision = applicationConfiguration.getActiveDeploymentConfigurationRevision();
						if (deploymentConfigurationRevision != null) {
							Deployment deployment = deploymentConfigurationRevision.getActiveDeployment();
							Iterator svcContBindingRunTimeConfigs = deployment.getServiceContainerBindingRuntimeConfigurations().iterator();
							while (svcContBindingRunTimeConfigs.hasNext()){
								ServiceContainerBindingRuntimeConfiguration svcContBindingRunTimeConfig = (ServiceContainerBindingRuntimeConfiguration) svcContBindingRunTimeConfigs.next();
								String containerType = getContainerType(svcContBindingRunTimeConfig);
								if (isTRAVersionValid(svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine())) {
									if (containerType.equals(configurationType)) {
										if (svcContBindingRunTimeConfig.getServiceContainerBinding().getExtendedName().equals(target.getTargetName())) {
											if (svcContBindingRunTimeConfig.getContainerRuntimeConfiguration().getOSProcess().getMachine().getName().equals(target.getMachineName())) {
												if (target.getComponentInstanceName().equals(svcContBindingRunTimeConfig.toString())) {	
													retVal = svcContBindingRunTimeConfig;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				} 
			}
		} catch(EntityNotFoundException e) {
			(Logger.getLogger()).debug("debugRole",
			MonitoringAppDomain.MONITORING_MANAGEMENT_LOG_IDENTIFIER,
			Logger.getExceptionStackTrace(e), null);	
		} 		
		return retVal;
	}
	
	/**
	 * Builds the component-level deployed name as deployment-componentInstance-marName-rulebase,
	 * then sanitizes it. The dash separators survive sanitizing, and a null part becomes the text
	 * null through string concatenation.
	 */
	public static String getModifiedMonitoringConfigurationName(String deploymentName, String componentInstanceName, String currentConfigurationName, String marName) {
		String retVal = new String(deploymentName + "-" + componentInstanceName + "-" + marName + "-" + currentConfigurationName);
		retVal = replaceAllNonAlphaNumericsWithUnderScore(retVal);
		return retVal;
	}
	
	/**
	 * Machine-type name used by deploy: marName-rulebase, sanitized. The same rulebase therefore
	 * gets the same name on every agent.
	 */
	public static String getModifiedMonitoringConfigurationNameForMachineType(String agentName, String currentConfigurationName, String marName) {
		String retVal = new String(marName + "-" + currentConfigurationName);
		retVal = replaceAllNonAlphaNumericsWithUnderScore(retVal);
		return retVal;
	}
	
	/**
	 * Undeploy-side variant. For targets flagged as migrated from 4.6 the agent name goes first,
	 * so agent h.1, marName m and rulebase cpu give h_1-m-cpu. Otherwise the result equals the
	 * three-argument overload.
	 */
	public static String getModifiedMonitoringConfigurationNameForMachineType(String agentName, String currentConfigurationName, String marName, MonitoringConfigurationTarget target) {
		String retVal = null;
		if (target.getMigratedFrom46()) {
			retVal = new String(agentName + "-" + marName + "-" + currentConfigurationName);
		} else {
			retVal = new String(marName + "-" + currentConfigurationName);
		}
		retVal = replaceAllNonAlphaNumericsWithUnderScore(retVal);
		return retVal;
	}
	
	/**
	 * Keeps letters and digits as judged by Character.isLetterOrDigit (so non-ASCII letters pass)
	 * plus dashes, and turns every other character into one underscore, so the length never
	 * changes. Example: a b.c-d becomes a_b_c-d.
	 */
	private static String replaceAllNonAlphaNumericsWithUnderScore(String text) {
		StringBuffer retVal = new StringBuffer();
		Character ch; 
		char oldCh;
		Character dash = new Character('-');
		int length = text.length();
		for (int i = 0; i < length; i++) {
			ch = new Character(text.charAt(i));
			oldCh = ch.charValue();
			if (Character.isLetterOrDigit(ch.charValue()) || ch.equals(dash)) {				
				retVal.append(oldCh);
			} else {
				retVal.append('_');
			}
		}
	
		return retVal.toString();
	}
	
	
	/**
	 * Reads the status of the rulebases loaded on the named agent through the domain's console. An
	 * agent the console does not know raises MonitoringException.
	 */
	public static RuleBaseStatus[] getLoadedMonitoringConfigurations(String targetDomainName, String agentName) throws MonitoringException {
		RuleBaseStatus[] ruleBaseList = null;
		AgentInstance agentInstance = getHawkConsoleBase(targetDomainName).getAgentInstance(agentName);
		
		if (agentInstance != null) {
			ruleBaseList = agentInstance.getStatusRuleBases();
		} else {
			throw new MonitoringException("Hawk Agent " + agentName + " is not available");
		}
		
		return ruleBaseList;
	}
	
	/**
	 * The administration domain uses the console from SystemEnvironment. Any other name is matched
	 * against HawkMonitor's Hawk domains, the first match wins, and no match gives null.
	 */
	private static HawkConsoleBase getHawkConsoleBase(String targetDomainName) {
		HawkConsoleBase hcb = null;
		
		if (!(targetDomainName.equals(AdministrationDomain.instance().getName()))) {
			Iterator iter = (HawkMonitor.instance().getAllHawkDomains());
			HawkDomain hd;
			while (iter.hasNext()) {
				hd = (HawkDomain) iter.next();
				if (hd.getHawkDomainName().equals(targetDomainName)) {
					hcb =  hd.getHawkConsoleBase();
					break;
				}
			}
		} else {
			hcb = SystemEnvironment.getDomainHawkConsoleBase();
		}		
		return hcb;		
	}
	
	
	/**
	 * True when any loaded rulebase name equals rbsName or its 4.6 style form. Only the agent name
	 * is sanitized here, so rbsName must already be the sanitized deployed name. For agent h.1 and
	 * rbsName m-cpu, the names tried are m-cpu and h_1-m-cpu.
	 */
	public static boolean isMonitoringConfigurationLoaded(String targetDomainName, String agentName, String rbsName) throws MonitoringException {
		boolean retVal = false;
		// matches the plain rulebase name as well as the agent-prefixed 4.6 style name
		String rbs46Name = new String(replaceAllNonAlphaNumericsWithUnderScore(agentName) + "-" + rbsName);
		RuleBaseStatus[] ruleBaseList = getLoadedMonitoringConfigurations(targetDomainName, agentName); 
		int j;
		if (ruleBaseList != null) {
			for (j = 0; j < ruleBaseList.length; j++) {
				if (rbsName.equals(ruleBaseList[j].getName()) || rbs46Name.equals(ruleBaseList[j].getName())) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;		
	}
	
	
	/**
	 * True when the agent lists a microagent whose name equals the Repository microagent name. The
	 * list comes from getMicroAgentIDList, so an unknown agent throws instead of returning false.
	 */
	public static boolean isRepositoryMaAvailable(String targetDomainName, String agentName) throws MonitoringException {
		boolean retVal = false;
		String repositoryName = MonitoringConfigurationDeployer.REPOSITORY_MA_NAME;
		
		MicroAgentID[] microAgentIDList = getMicroAgentIDList(targetDomainName, agentName);
		int j;
		if (microAgentIDList != null) {
			for (j = 0; j < microAgentIDList.length; j++) {
				if (repositoryName.equals(microAgentIDList[j].getName())) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
		
	}

	/**
	 * Returns the microagent IDs the agent reports. A null agent instance raises
	 * MonitoringException naming the agent.
	 */
	public static MicroAgentID[] getMicroAgentIDList(String targetDomainName, String agentName) throws MonitoringException {
		MicroAgentID[] microAgentIDList = null;
		AgentInstance agentInstance = getHawkConsoleBase(targetDomainName).getAgentInstance(agentName);
		
		if (agentInstance != null) {
			microAgentIDList = agentInstance.getStatusMicroAgents();
		} else {
			throw new MonitoringException("Hawk Agent " + agentName + " is not available");
		}
		
		return microAgentIDList;
	}
	
	/**
	 * A domain OS process reports the product type of its container software's feature; otherwise
	 * the container configuration's software name is used. The cast relies on the OS process of a
	 * DomainOSProcessRuntimeConfiguration being a DomainOSProcess.
	 */
	private static String getContainerType(ServiceContainerBindingRuntimeConfiguration cfg) {
		OSProcessRuntimeConfiguration osp = cfg.getOSProcessRuntimeConfiguration();
		if (osp instanceof DomainOSProcessRuntimeConfiguration) {
			return ((DomainOSProcess) osp.getOSProcess()).getContainerSoftware().getFeature().getProduct().getType();
		}
		return cfg.getContainerRuntimeConfiguration().getContainerConfiguration().getContainerSoftware().getName();
	}

	/**
	 * Accepts a machine whose stored TSM version number is at least the number VersionNumber
	 * derives from the minimum version string; an equal version counts as valid.
	 */
	public static boolean isTRAVersionValid(Machine machine) {
		
		boolean retValue = false;
		
		long versionNumber = machine.getStoredTSMVersionNumber();

		if ( versionNumber >= VersionNumber.getVersionNumber(MINIMUM_TRA_VERSION_REQUIRED)){
			retValue = true;
		}
		
		return retValue;
		
	}
	
}
