/*
 * Picks and builds the concrete LoggerHawk5x that Log forwards to, choosing it by a JVM system
 * property, and also holds a fixed table of fully qualified class names. getInstance hands out one
 * shared factory, created on first use. getLoggerImpl builds a new implementation on each call by
 * reflection, so the chosen class only has to be on the classpath at run time. Lookup_Classes is a
 * static map filled during class initialization, which completes before getInstance can return.
 */
package COM.TIBCO.hawk.util.log;

import java.util.HashMap;
import java.util.Map;

public class LoggerFactory {

	/**
	 * Volatile, so a thread that reads a non-null reference also sees the fully constructed
	 * factory.
	 */
	private static volatile LoggerFactory factory = null;

	/**
	 * Private, so getInstance is the only way to get a factory.
	 */
	private LoggerFactory() {

	}

	public static LoggerFactory getInstance() {

		// Created on the first call; later calls return the stored object.
		if (factory == null) {

			factory = new LoggerFactory();
		}

		return factory;
	}

	/**
	 * Returns a new instance on each call, or null when loading or constructing the class fails.
	 */
	public LoggerHawk5x getLoggerImpl() {

		Class loggerClass = null;

		try {

			/*
			 * If the property "use_log4j" is set to "true", log4J implementation
			 * will be used.
			 */
			String useLog4j = System.getProperty("use_log4j", "false");
			if ("true".equalsIgnoreCase(useLog4j)) {

				loggerClass = Class
						.forName("COM.TIBCO.hawk.util.log.LoggerLog4j");
			} else {
				loggerClass = Class
						.forName("COM.TIBCO.hawk.util.log.DefaultLogger4x");
			}
			
			// Class.newInstance needs an accessible no-argument constructor. A class that loads
			// but does not implement LoggerHawk5x fails this cast with a ClassCastException, which
			// is not caught here and reaches the caller.
			return (LoggerHawk5x) loggerClass.newInstance();

		} catch (ClassNotFoundException e) {
			// Each caught failure is only printed to standard error, and control falls through to
			// return null. Log then stores null, and its forwarded call throws
			// NullPointerException.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Keys are fully qualified class names and every value is null, so get returns null for listed
	 * and unlisted names alike; only containsKey tells them apart. An instance initializer in an
	 * anonymous HashMap subclass adds the entries once, when LoggerFactory is initialized. The
	 * field is protected and not final, so subclasses and classes in this package can replace the
	 * map or add to it.
	 */
	protected static Map<String, Class> Lookup_Classes  =
		new HashMap<String, Class>() {
		{
			// Keys mix lowercase com.tibco and uppercase COM.TIBCO package prefixes, and lookups
			// compare strings exactly, so a query must match case.
			put("com.tibco.hawk.tibjms.HawkListener",null);
			put("COM.TIBCO.hawk.agent.macollection.ConformanceTests",null);
			put("COM.TIBCO.hawk.agent.macollection.DescriptorConformanceException",null);
			// Repeats the key put two lines above. A put on an existing key only replaces its null
			// value, so the map still has one entry for this name.
			put("COM.TIBCO.hawk.agent.macollection.ConformanceTests",null);
			put("COM.TIBCO.hawk.agent.macollection.MAThreads",null);
			put("COM.TIBCO.hawk.agent.macollection.MicroAgent",null);
			put("COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibas.AmiASMicroAgent",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibas.AmiASService",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibas.AmiASUtils",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibrv.AmiTibrvMicroAgent",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibrv.AmiTibrvUtils",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibrv.AmiRVServiceContainer",null);
			put("COM.TIBCO.hawk.agent.mafactories.tibrv.AmiTibrvService",null);
			put("COM.TIBCO.hawk.agent.maloader.HmaConfig",null);
			put("COM.TIBCO.hawk.agent.maloader.MALoader",null);
			put("COM.TIBCO.hawk.agent.maloader.MAWrapper",null);
			put("COM.TIBCO.hawk.agent.rbengine.ActionNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.Arbiter",null);
			put("COM.TIBCO.hawk.agent.rbengine.DataIndexNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.DataSourceErrorNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.DataSourceNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.NoValidDataSourceNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.PCTable",null);
			put("COM.TIBCO.hawk.agent.rbengine.PostedVariableDictionary",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBAlert",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBClear",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBData",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBEngine",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBEngineMicroAgent",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBETreeNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBStatus",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBTimer",null);
			put("COM.TIBCO.hawk.agent.rbengine.RBTimerException",null);
			put("COM.TIBCO.hawk.agent.rbengine.RuleBaseNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.RuleBaseSuspendedAlert",null);
			put("COM.TIBCO.hawk.agent.rbengine.RuleNode",null);
			put("COM.TIBCO.hawk.agent.rbengine.Scheduler",null);
			put("COM.TIBCO.hawk.agent.rbengine.SubscriptionMultiplexer",null);
			put("COM.TIBCO.hawk.agent.rbengine.Suspender",null);
			put("COM.TIBCO.hawk.agent.rbengine.TestNode",null);
			put("COM.TIBCO.hawk.agent.repositoryma.RepositoryMicroAgent",null);
			put("COM.TIBCO.hawk.agent.repositoryma.tibas.ASRepoTransport",null);
			put("COM.TIBCO.hawk.agent.repositoryma.tibrv.DuplicateRepositoryCheck",null);
			put("COM.TIBCO.hawk.agent.repositoryma.tibrv.RVRepoTransport",null);
			put("COM.TIBCO.hawk.agent.source.tibas.ASRepoClientTransport",null);
			put("COM.TIBCO.hawk.agent.source.tibrv.RVRepoClientTransport",null);
			put("COM.TIBCO.hawk.agent.source.Auto",null);
			put("COM.TIBCO.hawk.agent.source.Path",null);
			put("COM.TIBCO.hawk.agent.source.Repository",null);
			put("COM.TIBCO.hawk.agent.source.Source",null);
			put("COM.TIBCO.hawk.agent.transport.tibas.ASAgentTransports",null);
			put("COM.TIBCO.hawk.agent.transport.tibrv.RVAgentTransports",null);
			put("COM.TIBCO.hawk.agent.AgentArgs",null);
			put("COM.TIBCO.hawk.agent.AgentConfig",null);
			put("COM.TIBCO.hawk.agent.HawkAgent",null);
			// These three repeat the three keys just before them and, like any repeated put, add
			// no entries.
			put("COM.TIBCO.hawk.agent.AgentArgs",null);
			put("COM.TIBCO.hawk.agent.AgentConfig",null);
			put("COM.TIBCO.hawk.agent.HawkAgent",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibas.ASAgentEventManagerTransport",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibas.ASDuplicateAgentCheckService",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibas.ASRasSubManager",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibas.ASRemoteAccessServer",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibrv.RasSubManager",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibrv.RemoteAccessServer",null);
			put("COM.TIBCO.hawk.console.nest.agent.tibrv.RVDuplicateAgentCheckService",null);
			put("COM.TIBCO.hawk.console.nest.agent.AgentEventManager",null);
			put("COM.TIBCO.hawk.console.nest.agent.AlertRetransmit",null);
			put("COM.TIBCO.hawk.ami.tibas.AmiASSessionTransport",null);
			put("com.tibco.hawk.as.kit.ft.ASFTProvider",null);
			put("com.tibco.hawk.as.kit.AbstractServer",null);
			put("com.tibco.hawk.as.kit.ASResourceFactory",null);
			put("com.tibco.hawk.as.kit.ASUtils",null);
			put("com.tibco.hawk.as.kit.ASyncService",null);
			put("com.tibco.hawk.as.kit.CommonService",null);
			put("com.tibco.hawk.as.kit.InvocableWrapper",null);
			put("com.tibco.hawk.as.kit.SyncService",null);
			// Entries cover agent, console, config, util, event, microagent and security packages;
			// a name only matches if it is added here as an exact literal.
			put("COM.TIBCO.hawk.config.rbengine.rulebase.Action",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.DataSource",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.Operator",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.Rule",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseElement",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.Test",null);
			put("COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor",null);
			put("COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorReader",null);
			put("COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorWriter",null);
			put("COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkAction",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkRule",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkRuleBase",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkRuleBaseList",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkTest",null);
			put("COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator",null);
			put("COM.TIBCO.hawk.console.rulebase.LogicalExpression",null);
			put("COM.TIBCO.hawk.console.rulebase.PostedConditionValue",null);
			put("COM.TIBCO.hawk.console.rulebase.TestExpression",null);
			put("COM.TIBCO.hawk.console.rulebase.TestOperatorDescriptor",null);
			put("COM.TIBCO.hawk.console.rulebase.TestParameter",null);
			put("COM.TIBCO.hawk.console.hawkeye.tibas.ASAgentEventMonitor",null);
			put("COM.TIBCO.hawk.console.hawkeye.tibrv.TransportErrorCallBack",null);
			put("COM.TIBCO.hawk.console.hawkeye.AgentMonitorImpl",null);
			put("COM.TIBCO.hawk.console.security.HsFramework",null);
			put("COM.TIBCO.hawk.util.ft.tibas.ASFTProvider",null);
			put("COM.TIBCO.hawk.util.ft.tibrv.RVFTProvider",null);
			put("COM.TIBCO.hawk.util.security.PasswordObfuscation",null);
			put("COM.TIBCO.hawk.util.tibrv.BaseTransportErrorCallBack",null);
			put("COM.TIBCO.hawk.util.tibrv.HawkTransport",null);
			put("COM.TIBCO.hawk.util.tibrv.TibrvHawkJMSTransport",null);
			put("COM.TIBCO.hawk.util.tibrv.TransportFactory",null);
			put("COM.TIBCO.hawk.util.ExecuteSystemCommand",null);
			put("COM.TIBCO.hawk.util.SSLHelper",null);
			put("COM.TIBCO.hawk.display.netquery.MADdisplay",null);
			put("COM.TIBCO.hawk.workbench.AmiWorkBench",null);
			put("COM.TIBCO.hawk.workbench.ErrorTable",null);
			put("COM.TIBCO.hawk.workbench.InvocationResults",null);
			put("COM.TIBCO.hawk.workbench.SubscriptionResults",null);
			put("COM.TIBCO.hawk.workbench.UnsolicitedMsgTable",null);
			put("COM.TIBCO.hawk.workbench.WorkBenchDefines",null);
			put("COM.TIBCO.hawk.event.tibas.ASDuplicateEventServiceCheck",null);
			put("COM.TIBCO.hawk.event.tibrv.RVDuplicateEventServiceCheck",null);
			put("COM.TIBCO.hawk.event.ConsoleListener",null);
			put("COM.TIBCO.hawk.event.EventLogger",null);
			put("COM.TIBCO.hawk.event.EventService",null);
			put("COM.TIBCO.hawk.event.EventServiceMA",null);
			put("COM.TIBCO.hawk.event.HawkEvent",null);
			put("COM.TIBCO.hawk.event.JDBCAccess",null);
			put("COM.TIBCO.hawk.event.Settings",null);
			put("COM.TIBCO.hawk.microagent.custom.CustomMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.logfilema.FileVariableTokenizer",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFLines",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFMicroAgentException",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFMonitor",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFNameEvaluator",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFPattern",null);
			put("COM.TIBCO.hawk.microagent.logfilema.LFStream",null);
			put("COM.TIBCO.hawk.microagent.logfilema.PatternFileParser",null);
			put("COM.TIBCO.hawk.microagent.logfilema.XMonitor",null);
			put("COM.TIBCO.hawk.microagent.logfilema.XpathProcessor",null);
			put("COM.TIBCO.hawk.microagent.property.PropertyMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.self.DiagMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.self.SelfMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.AbstractServiceMicroAgent",null);
			put("COM.TIBCO.hawk.microagent.sysinfo.SysInfoMicroAgent",null);
			put("COM.TIBCO.hawk.agent.msghma.GenericRvSubscriber",null);
			put("COM.TIBCO.hawk.security.trusted.Trusted",null);
			put("COM.TIBCO.hawk.security.trusted.TrustedLog",null);
			put("COM.TIBCO.hawk.security.trusted.TrustedOperation",null);
			put("COM.TIBCO.hawk.security.trusted.TrustedUserID",null);
			put("COM.TIBCO.hawk.security.trusted.TrustedWithDomain",null);
			put("COM.TIBCO.hawk.security.util.AccessControl",null);
		}
	};
}
