/*
 * Maps fully qualified class names to short message identifiers, such as "HWKUTL-5002" for the
 * class listed as COM.TIBCO.hawk.util.log.Log. A static string table holds one row per class: a
 * six-letter component code, a two-digit group, a two-digit number within that group, and the
 * class name. The first call to getMsgId builds a lookup map from that table, keyed by class name,
 * and later calls reuse it. Every lookup joins the row's code, a hyphen, the group and the number;
 * a name with no row gets the fixed fallback "HWKXXX-0000". A small command-line entry point
 * prints the id for each name it is given.
 */
package COM.TIBCO.hawk.util.log;

import java.util.Hashtable;

/**
 * All members are static, so the table and its lookup map are shared by every caller in the JVM.
 * Nothing here creates instances; getMsgId and main are the only public methods, and main only
 * feeds its arguments through getMsgId.
 */
public class MsgId
{
	/**
	 * This block of one hundred public static ints runs from MSG_ID_00 to MSG_ID_99, and each
	 * holds the number in its own name, so MSG_ID_42 is 42. getMsgId builds its result only from
	 * the strings in _rawTable and never reads these ints, so changing them does not change any id
	 * that getMsgId returns. The fields are not final, so any code that can see them can assign
	 * new values at run time.
	 */
	public static int MSG_ID_00 = 0;
	public static int MSG_ID_01 = 1;
	public static int MSG_ID_02 = 2;
	public static int MSG_ID_03 = 3;
	public static int MSG_ID_04 = 4;
	public static int MSG_ID_05 = 5;
	public static int MSG_ID_06 = 6;
	public static int MSG_ID_07 = 7;
	public static int MSG_ID_08 = 8;
	public static int MSG_ID_09 = 9;
	public static int MSG_ID_10 = 10;
	public static int MSG_ID_11 = 11;
	public static int MSG_ID_12 = 12;
	public static int MSG_ID_13 = 13;
	public static int MSG_ID_14 = 14;
	public static int MSG_ID_15 = 15;
	public static int MSG_ID_16 = 16;
	public static int MSG_ID_17 = 17;
	public static int MSG_ID_18 = 18;
	public static int MSG_ID_19 = 19;
	public static int MSG_ID_20 = 20;
	public static int MSG_ID_21 = 21;
	public static int MSG_ID_22 = 22;
	public static int MSG_ID_23 = 23;
	public static int MSG_ID_24 = 24;
	public static int MSG_ID_25 = 25;
	public static int MSG_ID_26 = 26;
	public static int MSG_ID_27 = 27;
	public static int MSG_ID_28 = 28;
	public static int MSG_ID_29 = 29;
	public static int MSG_ID_30 = 30;
	public static int MSG_ID_31 = 31;
	public static int MSG_ID_32 = 32;
	public static int MSG_ID_33 = 33;
	public static int MSG_ID_34 = 34;
	public static int MSG_ID_35 = 35;
	public static int MSG_ID_36 = 36;
	public static int MSG_ID_37 = 37;
	public static int MSG_ID_38 = 38;
	public static int MSG_ID_39 = 39;
	public static int MSG_ID_40 = 40;
	public static int MSG_ID_41 = 41;
	public static int MSG_ID_42 = 42;
	public static int MSG_ID_43 = 43;
	public static int MSG_ID_44 = 44;
	public static int MSG_ID_45 = 45;
	public static int MSG_ID_46 = 46;
	public static int MSG_ID_47 = 47;
	public static int MSG_ID_48 = 48;
	public static int MSG_ID_49 = 49;
	public static int MSG_ID_50 = 50;
	public static int MSG_ID_51 = 51;
	public static int MSG_ID_52 = 52;
	public static int MSG_ID_53 = 53;
	public static int MSG_ID_54 = 54;
	public static int MSG_ID_55 = 55;
	public static int MSG_ID_56 = 56;
	public static int MSG_ID_57 = 57;
	public static int MSG_ID_58 = 58;
	public static int MSG_ID_59 = 59;
	public static int MSG_ID_60 = 60;
	public static int MSG_ID_61 = 61;
	public static int MSG_ID_62 = 62;
	public static int MSG_ID_63 = 63;
	public static int MSG_ID_64 = 64;
	public static int MSG_ID_65 = 65;
	public static int MSG_ID_66 = 66;
	public static int MSG_ID_67 = 67;
	public static int MSG_ID_68 = 68;
	public static int MSG_ID_69 = 69;
	public static int MSG_ID_70 = 70;
	public static int MSG_ID_71 = 71;
	public static int MSG_ID_72 = 72;
	public static int MSG_ID_73 = 73;
	public static int MSG_ID_74 = 74;
	public static int MSG_ID_75 = 75;
	public static int MSG_ID_76 = 76;
	public static int MSG_ID_77 = 77;
	public static int MSG_ID_78 = 78;
	public static int MSG_ID_79 = 79;
	public static int MSG_ID_80 = 80;
	public static int MSG_ID_81 = 81;
	public static int MSG_ID_82 = 82;
	public static int MSG_ID_83 = 83;
	public static int MSG_ID_84 = 84;
	public static int MSG_ID_85 = 85;
	public static int MSG_ID_86 = 86;
	public static int MSG_ID_87 = 87;
	public static int MSG_ID_88 = 88;
	public static int MSG_ID_89 = 89;
	public static int MSG_ID_90 = 90;
	public static int MSG_ID_91 = 91;
	public static int MSG_ID_92 = 92;
	public static int MSG_ID_93 = 93;
	public static int MSG_ID_94 = 94;
	public static int MSG_ID_95 = 95;
	public static int MSG_ID_96 = 96;
	public static int MSG_ID_97 = 97;
	public static int MSG_ID_98 = 98;
	/**
	 * MSG_ID_99 ends the series, so the names cover exactly the two-digit range 00 through 99.
	 * That is the same two-character width used by the group and number columns of _rawTable.
	 */
	public static int MSG_ID_99 = 99;

	/**
	 * The lookup map that getMsgId searches. It stays null until the first getMsgId call, which
	 * fills it through initTable. From then on it maps each class name in column 3 of _rawTable to
	 * that table row, so a lookup hands back the whole row array stored here and not a copy of it.
	 */
	private static Hashtable _t = null;

	/**
	 * Each row has four strings in a fixed order: index 0 is the six-letter component code, index
	 * 1 the two-digit group, index 2 the two-digit number within the group, and index 3 the fully
	 * qualified class name used as the lookup key. Lookups go by name, so the order of rows does
	 * not matter: rows are not kept in numeric order, with group 01 number 10 listed before 01/04,
	 * and group 59 listed before 58. One component code can cover several groups, as HWKAGT does
	 * for groups 01, 05 and 06. Classes with the same short name in different packages, such as
	 * the three AlertState entries, are separate keys because the full name is the key. If two
	 * rows ever had the same class name, the later row would replace the earlier one in the map,
	 * because Hashtable.put overwrites. Every row has a six-letter code and two-digit fields, so
	 * each id built from this table is eleven characters long, the same length as the fallback
	 * "HWKXXX-0000". A new class needs a row here with those field widths to keep that length.
	 */
	private static String[][] _rawTable = {
		{"HWKAGT", "01", "01", "COM.TIBCO.hawk.agent.AgentArgs"},
		{"HWKAGT", "01", "02", "COM.TIBCO.hawk.agent.AgentConfig"},
		{"HWKAGT", "01", "03", "COM.TIBCO.hawk.agent.ComponentVersion"},
		{"HWKAGT", "01", "05", "COM.TIBCO.hawk.agent.argument.AgentTibrvTransports"},
		{"HWKAGT", "01", "06", "COM.TIBCO.hawk.agent.HawkAgent"},
		{"HWKAGT", "01", "07", "COM.TIBCO.hawk.agent.HawkCom"},
		{"HWKAGT", "01", "10", "COM.TIBCO.hawk.agent.repositoryma.RepositoryMicroAgent"},
		{"HWKAGT", "01", "04", "COM.TIBCO.hawk.agent.microagent.CustomMicroAgent"},
		{"HWKAGT", "01", "08", "COM.TIBCO.hawk.agent.microagent.SelfMicroAgent"},
		{"HWKAGT", "01", "09", "COM.TIBCO.hawk.agent.microagent.DiagMicroAgent"},
		{"HWKAGT", "01", "11", "COM.TIBCO.hawk.agent.microagent.DemoMicroAgent"},
		{"HWKAGT", "01", "12", "COM.TIBCO.hawk.agent.microagent.SysInfoMicroAgent"},
		{"HWKMAG", "02", "01", "COM.TIBCO.hawk.agent.macollection.Collection"},
		{"HWKMAG", "02", "02", "COM.TIBCO.hawk.agent.macollection.LocalMicroAgentServer"},
		{"HWKMAG", "02", "03", "COM.TIBCO.hawk.agent.macollection.MicroAgent"},
		{"HWKMAG", "02", "04", "COM.TIBCO.hawk.agent.macollection.ConformanceTests"},
		{"HWKMAG", "02", "05", "COM.TIBCO.hawk.agent.macollection.MicroAgentEventListener"},
		{"HWKMAG", "02", "06", "COM.TIBCO.hawk.agent.macollection.DescriptorConformanceException"},
		{"HWKMAG", "02", "07", "COM.TIBCO.hawk.agent.macollection.MAThreads"},
		{"HWKMAG", "02", "08", "COM.TIBCO.hawk.agent.macollection.MAWork"},
		{"HWKMAG", "02", "09", "COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer"},
		{"HWKAMI", "03", "01", "COM.TIBCO.hawk.agent.mafactories.AmiTibrvMicroAgent"},
		{"HWKAMI", "03", "02", "COM.TIBCO.hawk.agent.mafactories.AmiTibrvUtils"},
		{"HWKAMI", "03", "03", "COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatError"},
		{"HWKAMI", "03", "04", "COM.TIBCO.hawk.agent.mafactories.AmiMsgFormatWarning"},
		{"HWKAMI", "03", "05", "COM.TIBCO.hawk.agent.mafactories.AmiTibrvService"},
		{"HWKAMI", "03", "06", "COM.TIBCO.hawk.agent.mafactories.TimedOutException"},
		{"HWKRBE", "04", "01", "COM.TIBCO.hawk.agent.rbengine.ActionNode"},
		{"HWKRBE", "04", "02", "COM.TIBCO.hawk.agent.rbengine.DataIndexNode"},
		{"HWKRBE", "04", "03", "COM.TIBCO.hawk.agent.rbengine.DataSourceErrorNode"},
		{"HWKRBE", "04", "04", "COM.TIBCO.hawk.agent.rbengine.DataSourceNode"},
		{"HWKRBE", "04", "05", "COM.TIBCO.hawk.agent.rbengine.NoValidDataSourceNode"},
		{"HWKRBE", "04", "06", "COM.TIBCO.hawk.agent.rbengine.RBAlert"},
		{"HWKRBE", "04", "07", "COM.TIBCO.hawk.agent.rbengine.RBClear"},
		{"HWKRBE", "04", "08", "COM.TIBCO.hawk.agent.rbengine.RBETreeNode"},
		{"HWKRBE", "04", "09", "COM.TIBCO.hawk.agent.rbengine.RBEngine"},
		{"HWKRBE", "04", "10", "COM.TIBCO.hawk.agent.rbengine.RBEngineException"},
		{"HWKRBE", "04", "11", "COM.TIBCO.hawk.agent.rbengine.AlertState"},
		{"HWKRBE", "04", "12", "COM.TIBCO.hawk.agent.rbengine.RuleBaseNode"},
		{"HWKRBE", "04", "13", "COM.TIBCO.hawk.agent.rbengine.RuleNode"},
		{"HWKRBE", "04", "14", "COM.TIBCO.hawk.agent.rbengine.TestNode"},
		{"HWKRBE", "04", "15", "COM.TIBCO.hawk.agent.rbengine.Schedulable"},
		{"HWKRBE", "04", "16", "COM.TIBCO.hawk.agent.rbengine.Scheduler"},
		{"HWKRBE", "04", "17", "COM.TIBCO.hawk.agent.rbengine.RBEngineMicroAgent"},
		{"HWKRBE", "04", "18", "COM.TIBCO.hawk.agent.rbengine.RBEngineListener"},
		{"HWKRBE", "04", "19", "COM.TIBCO.hawk.agent.rbengine.RBStatus"},
		{"HWKRBE", "04", "20", "COM.TIBCO.hawk.agent.rbengine.PCTable"},
		{"HWKRBE", "04", "21", "COM.TIBCO.hawk.agent.rbengine.PostedConditionHandler"},
		{"HWKRBE", "04", "22", "COM.TIBCO.hawk.agent.rbengine.PostedVariableDictionary"},
		{"HWKRBE", "04", "23", "COM.TIBCO.hawk.agent.rbengine.Arbiter"},
		{"HWKRBE", "04", "24", "COM.TIBCO.hawk.agent.rbengine.Arbitrable"},
		{"HWKRBE", "04", "25", "COM.TIBCO.hawk.agent.rbengine.ArbitrationException"},
		{"HWKRBE", "04", "26", "COM.TIBCO.hawk.agent.rbengine.Suspendable"},
		{"HWKRBE", "04", "27", "COM.TIBCO.hawk.agent.rbengine.Suspender"},
		{"HWKRBE", "04", "28", "COM.TIBCO.hawk.agent.rbengine.RBData"},
		{"HWKRBE", "04", "29", "COM.TIBCO.hawk.agent.rbengine.RBTimer"},
		{"HWKRBE", "04", "30", "COM.TIBCO.hawk.agent.rbengine.RBTimerCallback"},
		{"HWKRBE", "04", "31", "COM.TIBCO.hawk.agent.rbengine.RBTimerException"},
		{"HWKRBE", "04", "32", "COM.TIBCO.hawk.agent.rbengine.SubscriptionMultiplexHandler"},
		{"HWKRBE", "04", "33", "COM.TIBCO.hawk.agent.rbengine.SubscriptionMultiplexer"},
		{"HWKAGT", "05", "01", "COM.TIBCO.hawk.agent.nest.ContainerEventListener"},
		{"HWKAGT", "05", "02", "COM.TIBCO.hawk.agent.nest.MicroAgent"},
		{"HWKAGT", "05", "03", "COM.TIBCO.hawk.agent.nest.MicroAgentContainer"},
		{"HWKAGT", "05", "04", "COM.TIBCO.hawk.agent.nest.ServiceMicroAgent"},
		{"HWKAGT", "05", "05", "COM.TIBCO.hawk.agent.nest.AsyncMethodHandler"},
		{"HWKAGT", "05", "06", "COM.TIBCO.hawk.agent.nest.AsyncDataHandler"},
		{"HWKAGT", "06", "01", "COM.TIBCO.hawk.agent.maloader.MALoader"},
		{"HWKAGT", "06", "02", "COM.TIBCO.hawk.agent.maloader.MAWrapper"},
		{"HWKAGT", "06", "03", "COM.TIBCO.hawk.agent.maloader.HmaConfig"},
		{"HWKLMA", "07", "01", "COM.TIBCO.hawk.agent.logfilema.LFLines"},
		{"HWKLMA", "07", "02", "COM.TIBCO.hawk.agent.logfilema.LFMicroAgent"},
		{"HWKLMA", "07", "03", "COM.TIBCO.hawk.agent.logfilema.LFMicroAgentException"},
		{"HWKLMA", "07", "04", "COM.TIBCO.hawk.agent.logfilema.LFMonitor"},
		{"HWKLMA", "07", "05", "COM.TIBCO.hawk.agent.logfilema.LFPattern"},
		{"HWKLMA", "07", "06", "COM.TIBCO.hawk.agent.logfilema.LFStream"},
		{"HWKLMA", "07", "07", "COM.TIBCO.hawk.agent.logfilema.PatternFileParser"},
		{"HWKLMA", "07", "08", "COM.TIBCO.hawk.agent.logfilema.FileVariableTokenizer"},
		{"HWKLMA", "07", "09", "COM.TIBCO.hawk.agent.logfilema.LFNameEvaluator"},
		{"HWKSRC", "08", "01", "COM.TIBCO.hawk.agent.source.Auto"},
		{"HWKSRC", "08", "02", "COM.TIBCO.hawk.agent.source.Path"},
		{"HWKSRC", "08", "03", "COM.TIBCO.hawk.agent.source.Repository"},
		{"HWKSRC", "08", "04", "COM.TIBCO.hawk.agent.source.TIBRepository"},
		{"HWKSRC", "08", "05", "COM.TIBCO.hawk.agent.source.Source"},
		{"HWKSRC", "08", "06", "COM.TIBCO.hawk.agent.source.SourceException"},
		{"HWKSRC", "08", "07", "COM.TIBCO.hawk.agent.source.SourceTimeout"},
		{"HWKCFG", "09", "01", "COM.TIBCO.hawk.config.ComponentVersion"},
		{"HWKCFG", "10", "01", "COM.TIBCO.hawk.config.rbengine.RBEConfigObject"},
		{"HWKCFG", "10", "02", "COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException"},
		{"HWKCFG", "10", "03", "COM.TIBCO.hawk.config.rbengine.RBEConfigObjectXML"},
		{"HWKCFG", "11", "01", "COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorReader"},
		{"HWKCFG", "11", "02", "COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorWriter"},
		{"HWKCFG", "11", "03", "COM.TIBCO.hawk.config.rbengine.util.MicroAgentDescriptorXML"},
		{"HWKCFG", "12", "01", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMException"},
		{"HWKCFG", "12", "02", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMGroupCommandItem"},
		{"HWKCFG", "12", "03", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMGroupMemberItem"},
		{"HWKCFG", "12", "04", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMHostGroupItem"},
		{"HWKCFG", "12", "05", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMItem"},
		{"HWKCFG", "12", "06", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMNodeItem"},
		{"HWKCFG", "12", "07", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMProperties"},
		{"HWKCFG", "12", "08", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMRuleBaseMemberItem"},
		{"HWKCFG", "12", "09", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMap"},
		{"HWKCFG", "12", "10", "COM.TIBCO.hawk.config.rbengine.rbmap.RBMapXML"},
		{"HWKCFG", "13", "01", "COM.TIBCO.hawk.config.rbengine.rulebase.Action"},
		{"HWKCFG", "13", "02", "COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction"},
		{"HWKCFG", "13", "03", "COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction"},
		{"HWKCFG", "13", "04", "COM.TIBCO.hawk.config.rbengine.rulebase.DataSource"},
		{"HWKCFG", "13", "05", "COM.TIBCO.hawk.config.rbengine.rulebase.OperandDescriptor"},
		{"HWKCFG", "13", "06", "COM.TIBCO.hawk.config.rbengine.rulebase.Operator"},
		{"HWKCFG", "13", "07", "COM.TIBCO.hawk.config.rbengine.rulebase.OperatorDescriptor"},
		{"HWKCFG", "13", "08", "COM.TIBCO.hawk.config.rbengine.rulebase.OperatorException"},
		{"HWKCFG", "13", "09", "COM.TIBCO.hawk.config.rbengine.rulebase.Rule"},
		{"HWKCFG", "13", "10", "COM.TIBCO.hawk.config.rbengine.rulebase.RuleDataContext"},
		{"HWKCFG", "13", "11", "COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase"},
		{"HWKCFG", "13", "12", "COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseElement"},
		{"HWKCFG", "13", "13", "COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException"},
		{"HWKCFG", "13", "14", "COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML"},
		{"HWKCFG", "13", "15", "COM.TIBCO.hawk.config.rbengine.rulebase.Test"},
		{"HWKCFG", "13", "16", "COM.TIBCO.hawk.config.rbengine.rulebase.VariableOperandDescriptor"},
		{"HWKCFG", "14", "01", "COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh"},
		{"HWKCFG", "14", "02", "COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertLow"},
		{"HWKCFG", "14", "03", "COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMedium"},
		{"HWKCFG", "14", "04", "COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertMessage"},
		{"HWKCFG", "14", "05", "COM.TIBCO.hawk.config.rbengine.rulebase.util.Notification"},
		{"HWKCFG", "14", "06", "COM.TIBCO.hawk.config.rbengine.rulebase.util.PostedCondition"},
		{"HWKCFG", "15", "01", "COM.TIBCO.hawk.config.rbengine.rulebase.data.MethodInvocationDO"},
		{"HWKCFG", "15", "02", "COM.TIBCO.hawk.config.rbengine.rulebase.data.MethodSubscriptionDO"},
		{"HWKCFG", "15", "03", "COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorConversion"},
		{"HWKCFG", "15", "04", "COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorDO"},
		{"HWKCFG", "15", "05", "COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion"},
		{"HWKCFG", "16", "01", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Abs"},
		{"HWKCFG", "16", "02", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Add"},
		{"HWKCFG", "16", "03", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.And"},
		{"HWKCFG", "16", "04", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Contains"},
		{"HWKCFG", "16", "05", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.DeltaRuleData"},
		{"HWKCFG", "16", "06", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Div"},
		{"HWKCFG", "16", "07", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsNumber"},
		{"HWKCFG", "16", "08", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.EqualsObject"},
		{"HWKCFG", "16", "09", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThan"},
		{"HWKCFG", "16", "10", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.GreaterThanOrEqualTo"},
		{"HWKCFG", "16", "11", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.InRange"},
		{"HWKCFG", "16", "12", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsFalse"},
		{"HWKCFG", "16", "13", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.IsTrue"},
		{"HWKCFG", "16", "14", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThan"},
		{"HWKCFG", "16", "15", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.LessThanOrEqualTo"},
		{"HWKCFG", "16", "16", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Mult"},
		{"HWKCFG", "16", "17", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Neg"},
		{"HWKCFG", "16", "18", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Not"},
		{"HWKCFG", "16", "19", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotContains"},
		{"HWKCFG", "16", "20", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OneOf"},
		{"HWKCFG", "16", "21", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsNumber"},
		{"HWKCFG", "16", "22", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.NotEqualsObject"},
		{"HWKCFG", "16", "23", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Or"},
		{"HWKCFG", "16", "24", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.OutOfRange"},
		{"HWKCFG", "16", "25", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PercentDeltaRuleData"},
		{"HWKCFG", "16", "26", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Perl5PatternMatch"},
		{"HWKCFG", "16", "27", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.PostedCondition"},
		{"HWKCFG", "16", "28", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.RBOperator"},
		{"HWKCFG", "16", "29", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.RBOperatorUtil"},
		{"HWKCFG", "16", "30", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.RDCDependant"},
		{"HWKCFG", "16", "31", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.RuleData"},
		{"HWKCFG", "16", "32", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.StartsWith"},
		{"HWKCFG", "16", "33", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sub"},
		{"HWKCFG", "16", "34", "COM.TIBCO.hawk.config.rbengine.rulebase.operators.Sum"},
		{"HWKCFG", "17", "01", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearConditionPolicy"},
		{"HWKCFG", "17", "02", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearOnFirstFalse"},
		{"HWKCFG", "17", "03", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTest"},
		{"HWKCFG", "17", "04", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.ClearTimer"},
		{"HWKCFG", "17", "05", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformActionPolicy"},
		{"HWKCFG", "17", "06", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformAlways"},
		{"HWKCFG", "17", "07", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval"},
		{"HWKCFG", "17", "08", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformOnceOnly"},
		{"HWKCFG", "17", "09", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueConditionPolicy"},
		{"HWKCFG", "17", "10", "COM.TIBCO.hawk.config.rbengine.rulebase.policy.TrueCountThreshold"},
		{"HWKCFG", "18", "01", "COM.TIBCO.hawk.config.rbengine.schedule.Schedule"},
		{"HWKCFG", "18", "02", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleBitSet"},
		{"HWKCFG", "18", "03", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleDaysInMonth"},
		{"HWKCFG", "18", "04", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleDaysInWeek"},
		{"HWKCFG", "18", "05", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleEngine"},
		{"HWKCFG", "18", "06", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleException"},
		{"HWKCFG", "18", "07", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleMonthsInYear"},
		{"HWKCFG", "18", "08", "COM.TIBCO.hawk.config.rbengine.schedule.SchedulePeriod"},
		{"HWKCFG", "18", "09", "COM.TIBCO.hawk.config.rbengine.schedule.ScheduleTimeOfDay"},
		{"HWKCFG", "18", "10", "COM.TIBCO.hawk.config.rbengine.schedule.Schedules"},
		{"HWKCFG", "18", "11", "COM.TIBCO.hawk.config.rbengine.schedule.SchedulesXML"},
		{"HWKCON", "19", "01", "COM.TIBCO.hawk.console.ComponentVersion"},
		{"HWKCON", "20", "01", "COM.TIBCO.hawk.console.rulebase.HawkAction"},
		{"HWKCON", "20", "02", "COM.TIBCO.hawk.console.rulebase.HawkRule"},
		{"HWKCON", "20", "03", "COM.TIBCO.hawk.console.rulebase.HawkRuleBase"},
		{"HWKCON", "20", "04", "COM.TIBCO.hawk.console.rulebase.HawkRuleBaseException"},
		{"HWKCON", "20", "05", "COM.TIBCO.hawk.console.rulebase.HawkRuleBaseList"},
		{"HWKCON", "20", "06", "COM.TIBCO.hawk.console.rulebase.HawkTest"},
		{"HWKCON", "20", "07", "COM.TIBCO.hawk.console.rulebase.HawkTestExpression"},
		{"HWKCON", "20", "08", "COM.TIBCO.hawk.console.rulebase.HawkTestExpressionException"},
		{"HWKCON", "20", "09", "COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator"},
		{"HWKCON", "20", "10", "COM.TIBCO.hawk.console.rulebase.LogicalExpression"},
		{"HWKCON", "20", "11", "COM.TIBCO.hawk.console.rulebase.LogicalExpressionException"},
		{"HWKCON", "20", "12", "COM.TIBCO.hawk.console.rulebase.PostedConditionValue"},
		{"HWKCON", "20", "13", "COM.TIBCO.hawk.console.rulebase.TestExpression"},
		{"HWKCON", "20", "14", "COM.TIBCO.hawk.console.rulebase.TestExpressionException"},
		{"HWKCON", "20", "15", "COM.TIBCO.hawk.console.rulebase.TestOperatorDescriptor"},
		{"HWKCON", "20", "16", "COM.TIBCO.hawk.console.rulebase.TestParameter"},
		{"HWKCON", "21", "01", "COM.TIBCO.hawk.console.security.HsFramework"},
		{"HWKCON", "21", "02", "COM.TIBCO.hawk.console.security.HsOperation"},
		{"HWKCON", "21", "03", "COM.TIBCO.hawk.console.security.HsAgentInterface"},
		{"HWKCON", "21", "04", "COM.TIBCO.hawk.console.security.HsConsoleInterface"},
		{"HWKCON", "21", "05", "COM.TIBCO.hawk.console.security.HsFrameworkException"},
		{"HWKCON", "21", "06", "COM.TIBCO.hawk.console.security.HsGroupOperation"},
		{"HWKCON", "21", "07", "COM.TIBCO.hawk.console.security.HsNodeOperation"},
		{"HWKCON", "21", "08", "COM.TIBCO.hawk.console.security.HsIdentifier"},
		{"HWKCON", "21", "09", "COM.TIBCO.hawk.console.security.HsNode"},
		{"HWKCON", "21", "10", "COM.TIBCO.hawk.console.security.HsException"},
		{"HWKCON", "21", "11", "COM.TIBCO.hawk.console.security.HsPackedOperation"},
		{"HWKCON", "21", "12", "COM.TIBCO.hawk.console.security.HsUnpackedOperation"},
		{"HWKCON", "22", "01", "COM.TIBCO.hawk.console.nest.agent.AgentAliveManager"},
		{"HWKCON", "22", "02", "COM.TIBCO.hawk.console.nest.agent.AgentEventManager"},
		{"HWKCON", "22", "03", "COM.TIBCO.hawk.console.nest.agent.ProtocolAdapter"},
		{"HWKCON", "22", "04", "COM.TIBCO.hawk.console.nest.agent.RasSubHandler"},
		{"HWKCON", "22", "05", "COM.TIBCO.hawk.console.nest.agent.RasSubManager"},
		{"HWKCON", "22", "06", "COM.TIBCO.hawk.console.nest.agent.RemoteAccessServer"},
		{"HWKCON", "22", "07", "COM.TIBCO.hawk.console.nest.agent.DuplicateAgentCheck"},
		{"HWKCON", "22", "08", "COM.TIBCO.hawk.console.nest.agent.AlertRetransmit"},
		{"HWKCON", "22", "09", "COM.TIBCO.hawk.console.nest.agent.RemoteTransport"},
		{"HWKCON", "23", "01", "COM.TIBCO.hawk.console.nest.console.AgentAliveListener"},
		{"HWKCON", "23", "02", "COM.TIBCO.hawk.console.nest.console.AgentAliveMonitor"},
		{"HWKCON", "23", "03", "COM.TIBCO.hawk.console.nest.console.AgentEventMonitor"},
		{"HWKCON", "23", "04", "COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener"},
		{"HWKCON", "23", "05", "COM.TIBCO.hawk.console.nest.console.ClientHandler"},
		{"HWKCON", "23", "06", "COM.TIBCO.hawk.console.nest.console.ClientSubscription"},
		{"HWKCON", "23", "07", "COM.TIBCO.hawk.console.nest.console.RacSubManager"},
		{"HWKCON", "23", "08", "COM.TIBCO.hawk.console.nest.console.RemoteAccessClient"},
		{"HWKCON", "24", "01", "COM.TIBCO.hawk.console.nest.shared.AgentExpiredMsg"},
		{"HWKCON", "24", "02", "COM.TIBCO.hawk.console.nest.shared.AgentID"},
		{"HWKCON", "24", "03", "COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg"},
		{"HWKCON", "24", "04", "COM.TIBCO.hawk.console.nest.shared.AgentInstanceID"},
		{"HWKCON", "24", "05", "COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo"},
		{"HWKCON", "24", "06", "COM.TIBCO.hawk.console.nest.shared.Alert"},
		{"HWKCON", "24", "07", "COM.TIBCO.hawk.console.nest.shared.AlertState"},
		{"HWKCON", "24", "08", "COM.TIBCO.hawk.console.nest.shared.Clear"},
		{"HWKCON", "24", "09", "COM.TIBCO.hawk.console.nest.shared.ClearReason"},
		{"HWKCON", "24", "10", "COM.TIBCO.hawk.console.nest.shared.HawkSubjectNames"},
		{"HWKCON", "24", "11", "COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg"},
		{"HWKCON", "24", "12", "COM.TIBCO.hawk.console.nest.shared.MicroAgentID"},
		{"HWKCON", "24", "13", "COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus"},
		{"HWKCON", "24", "14", "COM.TIBCO.hawk.console.nest.shared.RemoteAccessShared"},
		{"HWKCON", "24", "15", "COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg"},
		{"HWKCON", "24", "16", "COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus"},
		{"HWKCON", "24", "17", "COM.TIBCO.hawk.console.nest.shared.TimedOutException"},
		{"HWKCON", "24", "18", "COM.TIBCO.hawk.console.nest.shared.HawkTransport"},
		{"HWKCON", "24", "19", "COM.TIBCO.hawk.console.nest.shared.TransportFactory"},
		{"HWKCON", "24", "20", "COM.TIBCO.hawk.console.nest.shared.TibrvProxy"},
		{"HWKCON", "24", "21", "COM.TIBCO.hawk.console.nest.shared.TibrvProxyListener"},
		{"HWKCON", "24", "22", "COM.TIBCO.hawk.console.nest.shared.TibrvHawkJMSTransport"},
		{"HWKCON", "24", "23", "COM.TIBCO.hawk.console.nest.shared.TransportErrorCallBack"},
		{"HWKCON", "25", "01", "COM.TIBCO.hawk.console.hawkeye.AgentID"},
		{"HWKCON", "25", "02", "COM.TIBCO.hawk.console.hawkeye.AgentInstance"},
		{"HWKCON", "25", "03", "COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent"},
		{"HWKCON", "25", "04", "COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener"},
		{"HWKCON", "25", "05", "COM.TIBCO.hawk.console.hawkeye.AgentPlatform"},
		{"HWKCON", "25", "06", "COM.TIBCO.hawk.console.hawkeye.AgentVersion"},
		{"HWKCON", "25", "07", "COM.TIBCO.hawk.console.hawkeye.AlertMonitorEvent"},
		{"HWKCON", "25", "08", "COM.TIBCO.hawk.console.hawkeye.AlertMonitorListener"},
		{"HWKCON", "25", "09", "COM.TIBCO.hawk.console.hawkeye.AlertState"},
		{"HWKCON", "25", "10", "COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent"},
		{"HWKCON", "25", "11", "COM.TIBCO.hawk.console.hawkeye.ConsoleError"},
		{"HWKCON", "25", "12", "COM.TIBCO.hawk.console.hawkeye.ConsoleException"},
		{"HWKCON", "25", "13", "COM.TIBCO.hawk.console.hawkeye.ConsoleInitializationException"},
		{"HWKCON", "25", "14", "COM.TIBCO.hawk.console.hawkeye.ConsoleWarning"},
		{"HWKCON", "25", "15", "COM.TIBCO.hawk.console.hawkeye.ErrorExceptionEvent"},
		{"HWKCON", "25", "16", "COM.TIBCO.hawk.console.hawkeye.ErrorExceptionListener"},
		{"HWKCON", "25", "17", "COM.TIBCO.hawk.console.hawkeye.ExceptionEvent"},
		{"HWKCON", "25", "18", "COM.TIBCO.hawk.console.hawkeye.ExceptionListener"},
		{"HWKCON", "25", "19", "COM.TIBCO.hawk.console.hawkeye.AgentManager"},
		{"HWKCON", "25", "20", "COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorEvent"},
		{"HWKCON", "25", "21", "COM.TIBCO.hawk.console.hawkeye.MicroAgentListMonitorListener"},
		{"HWKCON", "25", "22", "COM.TIBCO.hawk.console.hawkeye.AgentMonitor"},
		{"HWKCON", "25", "23", "COM.TIBCO.hawk.console.hawkeye.MonitorEvent"},
		{"HWKCON", "25", "24", "COM.TIBCO.hawk.console.hawkeye.MonitorListener"},
		{"HWKCON", "25", "25", "COM.TIBCO.hawk.console.hawkeye.PostAlertEvent"},
		{"HWKCON", "25", "26", "COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorEvent"},
		{"HWKCON", "25", "27", "COM.TIBCO.hawk.console.hawkeye.RuleBaseListMonitorListener"},
		{"HWKCON", "25", "28", "COM.TIBCO.hawk.console.hawkeye.RuleBaseMonitorEvent"},
		{"HWKCON", "25", "29", "COM.TIBCO.hawk.console.hawkeye.RuleBaseMonitorListener"},
		{"HWKCON", "25", "30", "COM.TIBCO.hawk.console.hawkeye.RuleBaseStatus"},
		{"HWKCON", "25", "31", "COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole"},
		{"HWKCON", "25", "32", "COM.TIBCO.hawk.console.hawkeye.WarningExceptionEvent"},
		{"HWKCON", "25", "33", "COM.TIBCO.hawk.console.hawkeye.WarningExceptionListener"},
		{"HWKCON", "26", "01", "COM.TIBCO.hawk.console.configuration.HawkConfigObject"},
		{"HWKCON", "26", "02", "COM.TIBCO.hawk.console.configuration.HawkConfigObjectException"},
		{"HWKDIS", "27", "01", "COM.TIBCO.hawk.display.AddContainer"},
		{"HWKDIS", "27", "02", "COM.TIBCO.hawk.display.ComponentVersion"},
		{"HWKDIS", "27", "03", "COM.TIBCO.hawk.display.AgentIdentifier"},
		{"HWKDIS", "27", "04", "COM.TIBCO.hawk.display.GetCommands"},
		{"HWKDIS", "27", "05", "COM.TIBCO.hawk.display.HawkDisplay"},
		{"HWKDIS", "27", "06", "COM.TIBCO.hawk.display.HawkHostComponent"},
		{"HWKDIS", "27", "07", "COM.TIBCO.hawk.display.BarValue"},
		{"HWKDIS", "27", "08", "COM.TIBCO.hawk.display.CheckRecovery"},
		{"HWKDIS", "27", "09", "COM.TIBCO.hawk.display.ClusterView"},
		{"HWKDIS", "27", "10", "COM.TIBCO.hawk.display.ConsoleMessageDisplay"},
		{"HWKDIS", "27", "11", "COM.TIBCO.hawk.display.DisplayConfig"},
		{"HWKDIS", "27", "12", "COM.TIBCO.hawk.display.ContainerComponent"},
		{"HWKDIS", "27", "13", "COM.TIBCO.hawk.display.HawkEvent"},
		{"HWKDIS", "27", "14", "COM.TIBCO.hawk.display.HawkHostNode"},
		{"HWKDIS", "27", "15", "COM.TIBCO.hawk.display.DisplayDefines"},
		{"HWKDIS", "27", "16", "COM.TIBCO.hawk.display.HawkEventManager"},
		{"HWKDIS", "27", "17", "COM.TIBCO.hawk.display.ActionManager"},
		{"HWKDIS", "27", "18", "COM.TIBCO.hawk.display.ClusterViewProxy"},
		{"HWKDIS", "27", "19", "COM.TIBCO.hawk.display.GetComponentInfo"},
		{"HWKDIS", "27", "20", "COM.TIBCO.hawk.display.IconView"},
		{"HWKDIS", "27", "21", "COM.TIBCO.hawk.display.BasicDisplayPane"},
		{"HWKDIS", "27", "22", "COM.TIBCO.hawk.display.ClosingDialog"},
		{"HWKDIS", "27", "23", "COM.TIBCO.hawk.display.HawkNetworkCluster"},
		{"HWKDIS", "27", "24", "COM.TIBCO.hawk.display.RepositoryData"},
		{"HWKDIS", "27", "25", "COM.TIBCO.hawk.display.TreePanel"},
		{"HWKDIS", "27", "26", "COM.TIBCO.hawk.display.RepositoryView"},
		{"HWKDIS", "27", "27", "COM.TIBCO.hawk.display.OpenDisplay"},
		{"HWKDIS", "27", "28", "COM.TIBCO.hawk.display.HostContainerCollection"},
		{"HWKDIS", "27", "29", "COM.TIBCO.hawk.display.SendToTreeWidget"},
		{"HWKDIS", "27", "30", "COM.TIBCO.hawk.display.HostNodeRenderer"},
		{"HWKDIS", "27", "31", "COM.TIBCO.hawk.display.MicroAgentMethodDisplay"},
		{"HWKDIS", "27", "32", "COM.TIBCO.hawk.display.RuleBaseID"},
		{"HWKDIS", "27", "33", "COM.TIBCO.hawk.display.SaveDisplay"},
		{"HWKDIS", "27", "34", "COM.TIBCO.hawk.display.ClusterActionListener"},
		{"HWKDIS", "27", "35", "COM.TIBCO.hawk.display.DisplayHostList"},
		{"HWKDIS", "27", "36", "COM.TIBCO.hawk.display.HawkDisplayObject"},
		{"HWKDIS", "27", "37", "COM.TIBCO.hawk.display.HawkDisplayObjectEvent"},
		{"HWKDIS", "27", "38", "COM.TIBCO.hawk.display.HawkDisplayObjectListener"},
		{"HWKDIS", "27", "39", "COM.TIBCO.hawk.display.HawkResources"},
		{"HWKDIS", "27", "40", "COM.TIBCO.hawk.display.StateDefines"},
		{"HWKDIS", "27", "41", "COM.TIBCO.hawk.display.HawkHostNodeListener"},
		{"HWKDIS", "27", "42", "COM.TIBCO.hawk.display.MADCollection"},
		{"HWKDIS", "27", "43", "COM.TIBCO.hawk.display.HawkNetworkClusterData"},
		{"HWKDIS", "27", "44", "COM.TIBCO.hawk.display.ConsoleEventListener"},
		{"HWKDIS", "27", "45", "COM.TIBCO.hawk.display.ShowMessageDialog"},
		{"HWKDIS", "27", "46", "COM.TIBCO.hawk.display.StackedBar"},
		{"HWKDIS", "27", "47", "COM.TIBCO.hawk.display.AgentQuery"},
		{"HWKDIS", "27", "48", "COM.TIBCO.hawk.display.StatusProgressPanel"},
		{"HWKDIS", "27", "49", "COM.TIBCO.hawk.display.RBContainerComponent"},
		{"HWKDIS", "27", "50", "COM.TIBCO.hawk.display.RBView"},
		{"HWKDIS", "27", "51", "COM.TIBCO.hawk.display.PropertyDictionary"},
		{"HWKDIS", "27", "52", "COM.TIBCO.hawk.display.StartupDialog"},
		{"HWKDIS", "27", "53", "COM.TIBCO.hawk.display.RepositoryComponent"},
		{"HWKDIS", "27", "54", "COM.TIBCO.hawk.display.RuleBaseStateCount"},
		{"HWKDIS", "27", "55", "COM.TIBCO.hawk.display.ImageIconLoader"},
		{"HWKDIS", "27", "56", "COM.TIBCO.hawk.display.SendConfigObject"},
		{"HWKDIS", "27", "57", "COM.TIBCO.hawk.display.MadWindow"},
		{"HWKDIS", "27", "58", "COM.TIBCO.hawk.display.FindHostDialog"},
		{"HWKDIS", "28", "01", "COM.TIBCO.hawk.display.ui.BasicComponentFrame"},
		{"HWKDIS", "28", "02", "COM.TIBCO.hawk.display.ui.BasicListEditor"},
		{"HWKDIS", "28", "03", "COM.TIBCO.hawk.display.ui.DialogControlPanel"},
		{"HWKDIS", "28", "04", "COM.TIBCO.hawk.display.ui.DialogLayout"},
		{"HWKDIS", "28", "05", "COM.TIBCO.hawk.display.ui.DynamicTree"},
		{"HWKDIS", "28", "06", "COM.TIBCO.hawk.display.ui.FrameDependentAdapter"},
		{"HWKDIS", "28", "07", "COM.TIBCO.hawk.display.ui.FrameDependentListener"},
		{"HWKDIS", "28", "08", "COM.TIBCO.hawk.display.ui.InputPanelListener"},
		{"HWKDIS", "28", "09", "COM.TIBCO.hawk.display.ui.MenuButton"},
		{"HWKDIS", "28", "10", "COM.TIBCO.hawk.display.ui.MenuButtonListener"},
		{"HWKDIS", "28", "11", "COM.TIBCO.hawk.display.ui.ModalDialog"},
		{"HWKDIS", "28", "12", "COM.TIBCO.hawk.display.ui.ModalDialogListener"},
		{"HWKDIS", "28", "13", "COM.TIBCO.hawk.display.ui.TableListListener"},
		{"HWKDIS", "28", "14", "COM.TIBCO.hawk.display.ui.TableListModel"},
		{"HWKDIS", "28", "15", "COM.TIBCO.hawk.display.ui.TableListPanel"},
		{"HWKDIS", "28", "16", "COM.TIBCO.hawk.display.ui.TableListModelAdapter"},
		{"HWKDIS", "28", "17", "COM.TIBCO.hawk.display.ui.TableListTable"},
		{"HWKDIS", "28", "18", "COM.TIBCO.hawk.display.ui.AdvanceModalDialog"},
		{"HWKDIS", "28", "19", "COM.TIBCO.hawk.display.ui.AdvanceModalDialogListener"},
		{"HWKDIS", "28", "20", "COM.TIBCO.hawk.display.ui.ModalDialogParentFrame"},
		{"HWKDIS", "28", "21", "COM.TIBCO.hawk.display.ui.TableSorter"},
		{"HWKDIS", "28", "22", "COM.TIBCO.hawk.display.ui.ChildFrame"},
		{"HWKDIS", "28", "23", "COM.TIBCO.hawk.display.ui.GenericListEditor"},
		{"HWKDIS", "28", "24", "COM.TIBCO.hawk.display.ui.ToolBarButton"},
		{"HWKDIS", "28", "25", "COM.TIBCO.hawk.display.ui.ColorButton"},
		{"HWKDIS", "28", "26", "COM.TIBCO.hawk.display.ui.CommandAction"},
		{"HWKDIS", "28", "27", "COM.TIBCO.hawk.display.ui.DesktopPane"},
		{"HWKDIS", "28", "28", "COM.TIBCO.hawk.display.ui.FrameMenu"},
		{"HWKDIS", "28", "29", "COM.TIBCO.hawk.display.ui.MainFrame"},
		{"HWKDIS", "28", "30", "COM.TIBCO.hawk.display.ui.StatusBar"},
		{"HWKDIS", "28", "31", "COM.TIBCO.hawk.display.ui.TopLevelFrame"},
		{"HWKDIS", "28", "32", "COM.TIBCO.hawk.display.ui.TopLevelFrameCloser"},
		{"HWKDIS", "28", "33", "COM.TIBCO.hawk.display.ui.WorkspaceManager"},
		{"HWKDIS", "28", "34", "COM.TIBCO.hawk.display.ui.EditableComboBox"},
		{"HWKDIS", "28", "35", "COM.TIBCO.hawk.display.ui.ExtensionFileFilter"},
		{"HWKDIS", "28", "36", "COM.TIBCO.hawk.display.ui.FormattedDate"},
		{"HWKDIS", "28", "37", "COM.TIBCO.hawk.display.ui.BaseActionManager"},
		{"HWKDIS", "28", "38", "COM.TIBCO.hawk.display.ui.CommonTableCellRenderer"},
		{"HWKDIS", "28", "39", "COM.TIBCO.hawk.display.ui.TableWithCellDisplay"},
		{"HWKDIS", "28", "40", "COM.TIBCO.hawk.display.ui.HelpTextArea"},
		{"HWKDIS", "28", "41", "COM.TIBCO.hawk.display.ui.BevelArrowIcon"},
		{"HWKDIS", "28", "42", "COM.TIBCO.hawk.display.ui.BlankIcon"},
		{"HWKDIS", "28", "43", "COM.TIBCO.hawk.display.ui.SortButtonRenderer"},
		{"HWKDIS", "28", "44", "COM.TIBCO.hawk.display.ui.HyperlinkedLabel"},
		{"HWKDIS", "28", "45", "COM.TIBCO.hawk.display.ui.DirectoryChooser"},
		{"HWKDIS", "28", "46", "COM.TIBCO.hawk.display.ui.HyperlinkedTextArea"},
		{"HWKDIS", "28", "47", "COM.TIBCO.hawk.display.ui.CursorFocusComponent"},
		{"HWKDIS", "28", "48", "COM.TIBCO.hawk.display.ui.UrlStyleContext"},
		{"HWKDIS", "29", "01", "COM.TIBCO.hawk.display.event.ClusterContentEvent"},
		{"HWKDIS", "29", "02", "COM.TIBCO.hawk.display.event.ClusterContentListener"},
		{"HWKDIS", "29", "03", "COM.TIBCO.hawk.display.event.ClusterViewEvent"},
		{"HWKDIS", "29", "04", "COM.TIBCO.hawk.display.event.ClusterViewListener"},
		{"HWKDIS", "29", "05", "COM.TIBCO.hawk.display.event.FrameMenuBroker"},
		{"HWKDIS", "29", "06", "COM.TIBCO.hawk.display.event.HawkBasicEventMulticaster"},
		{"HWKDIS", "29", "07", "COM.TIBCO.hawk.display.event.HawkDisplayEventMulticaster"},
		{"HWKDIS", "29", "08", "COM.TIBCO.hawk.display.event.ClusterContentSelectionListener"},
		{"HWKDIS", "30", "01", "COM.TIBCO.hawk.display.netquery.GenericHostList"},
		{"HWKDIS", "30", "02", "COM.TIBCO.hawk.display.netquery.NetQueryDataWindow"},
		{"HWKDIS", "30", "03", "COM.TIBCO.hawk.display.netquery.NetQueryManager"},
		{"HWKDIS", "30", "04", "COM.TIBCO.hawk.display.netquery.NetQueryReplyHandler"},
		{"HWKDIS", "30", "05", "COM.TIBCO.hawk.display.netquery.NetQueryReplyWindow"},
		{"HWKDIS", "30", "06", "COM.TIBCO.hawk.display.netquery.NetQueryTargetList"},
		{"HWKDIS", "30", "07", "COM.TIBCO.hawk.display.netquery.MADdisplay"},
		{"HWKDIS", "30", "08", "COM.TIBCO.hawk.display.netquery.NetQueryDataMAD"},
		{"HWKDIS", "31", "01", "COM.TIBCO.hawk.display.preference.HawkHostCmd"},
		{"HWKDIS", "31", "02", "COM.TIBCO.hawk.display.preference.HawkOptions"},
		{"HWKDIS", "31", "03", "COM.TIBCO.hawk.display.preference.HawkPreference"},
		{"HWKDIS", "31", "04", "COM.TIBCO.hawk.display.preference.HawkPreferenceBasePanel"},
		{"HWKDIS", "31", "05", "COM.TIBCO.hawk.display.preference.HawkToolMenu"},
		{"HWKDIS", "31", "06", "COM.TIBCO.hawk.display.preference.InvokeMainInClass"},
		{"HWKDIS", "31", "07", "COM.TIBCO.hawk.display.preference.HawkUrlBrowser"},
		{"HWKDIS", "32", "01", "COM.TIBCO.hawk.display.diagram.CanvasHawkContainerGO"},
		{"HWKDIS", "32", "02", "COM.TIBCO.hawk.display.diagram.CanvasHawkGO"},
		{"HWKDIS", "32", "03", "COM.TIBCO.hawk.display.diagram.CanvasHawkHostGO"},
		{"HWKDIS", "32", "04", "COM.TIBCO.hawk.display.diagram.CanvasPersistanceObject"},
		{"HWKDIS", "32", "05", "COM.TIBCO.hawk.display.diagram.DiagramActionManager"},
		{"HWKDIS", "32", "06", "COM.TIBCO.hawk.display.diagram.DiagramAddableList"},
		{"HWKDIS", "32", "07", "COM.TIBCO.hawk.display.diagram.DiagramBasicPalette"},
		{"HWKDIS", "32", "08", "COM.TIBCO.hawk.display.diagram.DiagramCanvas"},
		{"HWKDIS", "32", "09", "COM.TIBCO.hawk.display.diagram.DiagramCloudGO"},
		{"HWKDIS", "32", "10", "COM.TIBCO.hawk.display.diagram.DiagramCompositeGO"},
		{"HWKDIS", "32", "11", "COM.TIBCO.hawk.display.diagram.DiagramConnectorGO"},
		{"HWKDIS", "32", "12", "COM.TIBCO.hawk.display.diagram.DiagramConstraint"},
		{"HWKDIS", "32", "13", "COM.TIBCO.hawk.display.diagram.DiagramEllipseGO"},
		{"HWKDIS", "32", "14", "COM.TIBCO.hawk.display.diagram.DiagramImageGO"},
		{"HWKDIS", "32", "15", "COM.TIBCO.hawk.display.diagram.DiagramLabelGO"},
		{"HWKDIS", "32", "16", "COM.TIBCO.hawk.display.diagram.DiagramLineGO"},
		{"HWKDIS", "32", "17", "COM.TIBCO.hawk.display.diagram.DiagramManager"},
		{"HWKDIS", "32", "18", "COM.TIBCO.hawk.display.diagram.DiagramPolylineGO"},
		{"HWKDIS", "32", "19", "COM.TIBCO.hawk.display.diagram.DiagramPopupMenuTool"},
		{"HWKDIS", "32", "20", "COM.TIBCO.hawk.display.diagram.DiagramPropertyFrame"},
		{"HWKDIS", "32", "21", "COM.TIBCO.hawk.display.diagram.DiagramRectangleGO"},
		{"HWKDIS", "32", "22", "COM.TIBCO.hawk.display.diagram.DiagramRoundRectangleGO"},
		{"HWKDIS", "32", "23", "COM.TIBCO.hawk.display.diagram.DiagramScaledWorldViewPolicy"},
		{"HWKDIS", "32", "24", "COM.TIBCO.hawk.display.diagram.DiagramScrollbarLayout"},
		{"HWKDIS", "32", "25", "COM.TIBCO.hawk.display.diagram.DiagramView"},
		{"HWKDIS", "32", "26", "COM.TIBCO.hawk.display.diagram.DiagramTextGO"},
		{"HWKDIS", "32", "27", "COM.TIBCO.hawk.display.diagram.DiagramToolManager"},
		{"HWKDIS", "32", "28", "COM.TIBCO.hawk.display.diagram.DiagramToolPalette"},
		{"HWKDIS", "32", "29", "COM.TIBCO.hawk.display.diagram.DiagramConnectorTool"},
		{"HWKDIS", "33", "01", "COM.TIBCO.hawk.display.rulebase.ActionEditor"},
		{"HWKDIS", "33", "02", "COM.TIBCO.hawk.display.rulebase.AdvancedActionEditor"},
		{"HWKDIS", "33", "03", "COM.TIBCO.hawk.display.rulebase.AdvancedRuleBaseEditor"},
		{"HWKDIS", "33", "04", "COM.TIBCO.hawk.display.rulebase.AdvancedRuleEditor"},
		{"HWKDIS", "33", "05", "COM.TIBCO.hawk.display.rulebase.AdvancedTestEditor"},
		{"HWKDIS", "33", "06", "COM.TIBCO.hawk.display.rulebase.RuleBaseCommandList"},
		{"HWKDIS", "33", "07", "COM.TIBCO.hawk.display.rulebase.RuleBaseEditor"},
		{"HWKDIS", "33", "08", "COM.TIBCO.hawk.display.rulebase.RuleBaseEditorChild"},
		{"HWKDIS", "33", "09", "COM.TIBCO.hawk.display.rulebase.RuleBaseEditorFrame"},
		{"HWKDIS", "33", "10", "COM.TIBCO.hawk.display.rulebase.RuleBaseEditorParent"},
		{"HWKDIS", "33", "11", "COM.TIBCO.hawk.display.rulebase.RuleBaseIncludeList"},
		{"HWKDIS", "33", "12", "COM.TIBCO.hawk.display.rulebase.RuleBaseListWindow"},
		{"HWKDIS", "33", "13", "COM.TIBCO.hawk.display.rulebase.RuleEditor"},
		{"HWKDIS", "33", "14", "COM.TIBCO.hawk.display.rulebase.RuleExpressionTreeNode"},
		{"HWKDIS", "33", "15", "COM.TIBCO.hawk.display.rulebase.RuleTestBuilder"},
		{"HWKDIS", "33", "16", "COM.TIBCO.hawk.display.rulebase.RuleTestExpression"},
		{"HWKDIS", "33", "17", "COM.TIBCO.hawk.display.rulebase.TestEditor"},
		{"HWKDIS", "33", "18", "COM.TIBCO.hawk.display.rulebase.SendRuleBase"},
		{"HWKDIS", "33", "19", "COM.TIBCO.hawk.display.rulebase.ActionMAD"},
		{"HWKDIS", "33", "20", "COM.TIBCO.hawk.display.rulebase.TestExpressionTree"},
		{"HWKDIS", "33", "21", "COM.TIBCO.hawk.display.rulebase.TestExpressionTreeListener"},
		{"HWKDIS", "33", "22", "COM.TIBCO.hawk.display.rulebase.TestExpressionTreeNode"},
		{"HWKDIS", "33", "23", "COM.TIBCO.hawk.display.rulebase.RuleDataSource"},
		{"HWKDIS", "33", "24", "COM.TIBCO.hawk.display.rulebase.GetRuleBaseNames"},
		{"HWKDIS", "33", "25", "COM.TIBCO.hawk.display.rulebase.RuleBaseListActionManager"},
		{"HWKDIS", "33", "26", "COM.TIBCO.hawk.display.rulebase.RuleBase31AI"},
		{"HWKDIS", "33", "27", "COM.TIBCO.hawk.display.rulebase.RuleBaseAgentBroker"},
		{"HWKDIS", "33", "28", "COM.TIBCO.hawk.display.rulebase.RuleDataList"},
		{"HWKDIS", "33", "29", "COM.TIBCO.hawk.display.rulebase.RuleBaseMAD"},
		{"HWKDIS", "33", "30", "COM.TIBCO.hawk.display.rulebase.EvaluateExpression"},
		{"HWKDIS", "33", "31", "COM.TIBCO.hawk.display.rulebase.TestOperatorViewer"},
		{"HWKDIS", "34", "01", "COM.TIBCO.hawk.display.talondisplay.Chart"},
		{"HWKDIS", "34", "02", "COM.TIBCO.hawk.display.talondisplay.ChartTableTabbedPane"},
		{"HWKDIS", "34", "03", "COM.TIBCO.hawk.display.talondisplay.GenericList"},
		{"HWKDIS", "34", "04", "COM.TIBCO.hawk.display.talondisplay.InvocationResults"},
		{"HWKDIS", "34", "05", "COM.TIBCO.hawk.display.talondisplay.TableView"},
		{"HWKDIS", "34", "06", "COM.TIBCO.hawk.display.talondisplay.Subscriber"},
		{"HWKDIS", "34", "07", "COM.TIBCO.hawk.display.talondisplay.SubscriptionData"},
		{"HWKDIS", "34", "08", "COM.TIBCO.hawk.display.talondisplay.TalonTopLevel"},
		{"HWKDIS", "35", "01", "COM.TIBCO.hawk.display.tekmon.AgentCommandControl"},
		{"HWKDIS", "35", "02", "COM.TIBCO.hawk.display.tekmon.AgentCommandDefinitions"},
		{"HWKDIS", "35", "03", "COM.TIBCO.hawk.display.tekmon.AgentCommandList"},
		{"HWKDIS", "35", "04", "COM.TIBCO.hawk.display.tekmon.AgentCommandManager"},
		{"HWKDIS", "35", "05", "COM.TIBCO.hawk.display.tekmon.AgentCommandObject"},
		{"HWKDIS", "35", "06", "COM.TIBCO.hawk.display.tekmon.Tekmon"},
		{"HWKDIS", "36", "01", "COM.TIBCO.hawk.display.rbmap.RBMActionManager"},
		{"HWKDIS", "36", "02", "COM.TIBCO.hawk.display.rbmap.RBMGetMap"},
		{"HWKDIS", "36", "03", "COM.TIBCO.hawk.display.rbmap.RBMGroupMemberItemEditor"},
		{"HWKDIS", "36", "04", "COM.TIBCO.hawk.display.rbmap.RBMGroupMemberPanel"},
		{"HWKDIS", "36", "05", "COM.TIBCO.hawk.display.rbmap.RBMGroupRuleBaseItemEditor"},
		{"HWKDIS", "36", "06", "COM.TIBCO.hawk.display.rbmap.RBMGroupRuleBasePanel"},
		{"HWKDIS", "36", "07", "COM.TIBCO.hawk.display.rbmap.RBMHostGroupItemEditor"},
		{"HWKDIS", "36", "08", "COM.TIBCO.hawk.display.rbmap.RBMHostGroupPanel"},
		{"HWKDIS", "36", "09", "COM.TIBCO.hawk.display.rbmap.RBMHostRuleBaseItemEditor"},
		{"HWKDIS", "36", "10", "COM.TIBCO.hawk.display.rbmap.RBMHostRuleBasePanel"},
		{"HWKDIS", "36", "11", "COM.TIBCO.hawk.display.rbmap.RBMItemEditor"},
		{"HWKDIS", "36", "12", "COM.TIBCO.hawk.display.rbmap.RBMMapControl"},
		{"HWKDIS", "36", "13", "COM.TIBCO.hawk.display.rbmap.RBMPropertyEditor"},
		{"HWKDIS", "36", "14", "COM.TIBCO.hawk.display.rbmap.RBMSendMap"},
		{"HWKDIS", "36", "15", "COM.TIBCO.hawk.display.rbmap.RBMRuleBaseMemberItemEditor"},
		{"HWKDIS", "36", "16", "COM.TIBCO.hawk.display.rbmap.RBMRuleBaseMemberPanel"},
		{"HWKDIS", "36", "17", "COM.TIBCO.hawk.display.rbmap.RuleBaseMapWindow"},
		{"HWKDIS", "36", "18", "COM.TIBCO.hawk.display.rbmap.RBMTablePanel"},
		{"HWKDIS", "36", "19", "COM.TIBCO.hawk.display.rbmap.RBMListProvider"},
		{"HWKDIS", "36", "20", "COM.TIBCO.hawk.display.rbmap.RBMMemberListProvider"},
		{"HWKDIS", "36", "21", "COM.TIBCO.hawk.display.rbmap.RBMMemberListRequester"},
		{"HWKDIS", "36", "22", "COM.TIBCO.hawk.display.rbmap.RBMGroupWindow"},
		{"HWKDIS", "36", "23", "COM.TIBCO.hawk.display.rbmap.RBMTableProvider"},
		{"HWKDIS", "36", "24", "COM.TIBCO.hawk.display.rbmap.RBMGroupCommandItemEditor"},
		{"HWKDIS", "36", "25", "COM.TIBCO.hawk.display.rbmap.RBMGroupExternalCommandPanel"},
		{"HWKDIS", "37", "01", "COM.TIBCO.hawk.display.msgdisplay.AlertContainer"},
		{"HWKDIS", "37", "02", "COM.TIBCO.hawk.display.msgdisplay.AlertDisplayData"},
		{"HWKDIS", "37", "03", "COM.TIBCO.hawk.display.msgdisplay.AlertGeneratedComparator"},
		{"HWKDIS", "37", "04", "COM.TIBCO.hawk.display.msgdisplay.AlertLevelRenderer"},
		{"HWKDIS", "37", "05", "COM.TIBCO.hawk.display.msgdisplay.AlertMessageQueue"},
		{"HWKDIS", "37", "06", "COM.TIBCO.hawk.display.msgdisplay.CheckBoxRenderer"},
		{"HWKDIS", "37", "07", "COM.TIBCO.hawk.display.msgdisplay.GetMessages"},
		{"HWKDIS", "37", "08", "COM.TIBCO.hawk.display.msgdisplay.MessageDisplay"},
		{"HWKDIS", "37", "09", "COM.TIBCO.hawk.display.msgdisplay.MessageDisplayHandler"},
		{"HWKDIS", "37", "10", "COM.TIBCO.hawk.display.msgdisplay.MessageDisplaySorter"},
		{"HWKDIS", "37", "11", "COM.TIBCO.hawk.display.msgdisplay.AlertDetailWindow"},
		{"HWKDIS", "37", "12", "COM.TIBCO.hawk.display.msgdisplay.AlertSuspendWindow"},
		{"HWKDIS", "37", "13", "COM.TIBCO.hawk.display.msgdisplay.GetAllMessages"},
		{"HWKDIS", "37", "14", "COM.TIBCO.hawk.display.msgdisplay.AlertTextRenderer"},
		{"HWKDIS", "38", "01", "COM.TIBCO.hawk.display.schedule.CheckSchedule"},
		{"HWKDIS", "38", "02", "COM.TIBCO.hawk.display.schedule.DayOfMonthPanel"},
		{"HWKDIS", "38", "03", "COM.TIBCO.hawk.display.schedule.DayOfWeekPanel"},
		{"HWKDIS", "38", "04", "COM.TIBCO.hawk.display.schedule.SendSchedules"},
		{"HWKDIS", "38", "05", "COM.TIBCO.hawk.display.schedule.MonthPanel"},
		{"HWKDIS", "38", "06", "COM.TIBCO.hawk.display.schedule.PeriodChangeListener"},
		{"HWKDIS", "38", "07", "COM.TIBCO.hawk.display.schedule.PeriodEditor"},
		{"HWKDIS", "38", "08", "COM.TIBCO.hawk.display.schedule.ScheduleChangedAction"},
		{"HWKDIS", "38", "09", "COM.TIBCO.hawk.display.schedule.ScheduleComboBox"},
		{"HWKDIS", "38", "10", "COM.TIBCO.hawk.display.schedule.ScheduleEditor"},
		{"HWKDIS", "38", "11", "COM.TIBCO.hawk.display.schedule.ScheduleInclusionList"},
		{"HWKDIS", "38", "12", "COM.TIBCO.hawk.display.schedule.TimeOfDayPanel"},
		{"HWKDIS", "38", "13", "COM.TIBCO.hawk.display.schedule.GetSchedules"},
		{"HWKDIS", "38", "14", "COM.TIBCO.hawk.display.schedule.ScheduleListWindow"},
		{"HWKDIS", "38", "15", "COM.TIBCO.hawk.display.schedule.ScheduleListActionManager"},
		{"HWKDIS", "38", "16", "COM.TIBCO.hawk.display.schedule.SchedulesPropertyWindow"},
		{"HWKEVT", "39", "01", "COM.TIBCO.hawk.event.EventService"},
		{"HWKEVT", "39", "02", "COM.TIBCO.hawk.event.HawkEvent"},
		{"HWKEVT", "39", "03", "COM.TIBCO.hawk.event.Settings"},
		{"HWKEVT", "39", "04", "COM.TIBCO.hawk.event.ComponentVersion"},
		{"HWKEVT", "39", "05", "COM.TIBCO.hawk.event.EventLogger"},
		{"HWKEVT", "39", "06", "COM.TIBCO.hawk.event.ConsoleListener"},
		{"HWKEVT", "39", "07", "COM.TIBCO.hawk.event.EventServiceMA"},
		{"HWKEVT", "39", "08", "COM.TIBCO.hawk.event.JDBCAccess"},
		{"HWKSEC", "40", "01", "COM.TIBCO.hawk.security.ComponentVersion"},
		{"HWKSEC", "41", "01", "COM.TIBCO.hawk.security.test.Test"},
		{"HWKSEC", "41", "02", "COM.TIBCO.hawk.security.test.TestOperation"},
		{"HWKSEC", "42", "01", "COM.TIBCO.hawk.security.trusted.Trusted"},
		{"HWKSEC", "42", "02", "COM.TIBCO.hawk.security.trusted.TrustedOperation"},
		{"HWKSEC", "42", "03", "COM.TIBCO.hawk.security.trusted.TrustedWithDomain"},
		{"HWKSEC", "42", "04", "COM.TIBCO.hawk.security.trusted.TrustedUserID"},
		{"HWKSEC", "42", "05", "COM.TIBCO.hawk.security.trusted.TrustedLog"},
		{"HWKSEC", "43", "01", "COM.TIBCO.hawk.security.util.AccessControl"},
		{"HWKSEC", "44", "01", "COM.TIBCO.hawk.security.certified.Certified"},
		{"HWKSEC", "44", "02", "COM.TIBCO.hawk.security.certified.CertifiedDialog"},
		{"HWKSEC", "44", "03", "COM.TIBCO.hawk.security.certified.CertifiedDs"},
		{"HWKTAL", "45", "01", "COM.TIBCO.hawk.talon.Agent"},
		{"HWKTAL", "45", "02", "COM.TIBCO.hawk.talon.CompositeData"},
		{"HWKTAL", "45", "03", "COM.TIBCO.hawk.talon.CompositeDataDescriptor"},
		{"HWKTAL", "45", "04", "COM.TIBCO.hawk.talon.DataDescriptor"},
		{"HWKTAL", "45", "05", "COM.TIBCO.hawk.talon.DataElement"},
		{"HWKTAL", "45", "06", "COM.TIBCO.hawk.talon.MethodDescriptor"},
		{"HWKTAL", "45", "07", "COM.TIBCO.hawk.talon.MethodInvocation"},
		{"HWKTAL", "45", "08", "COM.TIBCO.hawk.talon.MethodSubscription"},
		{"HWKTAL", "45", "09", "COM.TIBCO.hawk.talon.MicroAgentData"},
		{"HWKTAL", "45", "10", "COM.TIBCO.hawk.talon.MicroAgentDescriptor"},
		{"HWKTAL", "45", "11", "COM.TIBCO.hawk.talon.MicroAgentException"},
		{"HWKTAL", "45", "12", "COM.TIBCO.hawk.talon.MicroAgentID"},
		{"HWKTAL", "45", "13", "COM.TIBCO.hawk.talon.MicroAgentServer"},
		{"HWKTAL", "45", "14", "COM.TIBCO.hawk.talon.OpenData"},
		{"HWKTAL", "45", "15", "COM.TIBCO.hawk.talon.Subscription"},
		{"HWKTAL", "45", "16", "COM.TIBCO.hawk.talon.SubscriptionHandler"},
		{"HWKTAL", "45", "17", "COM.TIBCO.hawk.talon.TabularData"},
		{"HWKTAL", "45", "18", "COM.TIBCO.hawk.talon.TabularDataDescriptor"},
		{"HWKTAL", "45", "19", "COM.TIBCO.hawk.talon.TalonUtil"},
		{"HWKTAL", "45", "20", "COM.TIBCO.hawk.talon.ComponentVersion"},
		{"HWKTAL", "45", "21", "COM.TIBCO.hawk.talon.MicroAgentNotFoundException"},
		{"HWKUTL", "46", "01", "COM.TIBCO.hawk.util.ComponentVersion"},
		{"HWKUTL", "46", "02", "COM.TIBCO.hawk.util.Queue"},
		{"HWKUTL", "46", "03", "COM.TIBCO.hawk.util.HawkRvMsg"},
		{"HWKUTL", "46", "04", "COM.TIBCO.hawk.util.ExecuteSystemCommand"},
		{"HWKUTL", "47", "01", "COM.TIBCO.hawk.util.file.FileLocator"},
		{"HWKUTL", "48", "01", "COM.TIBCO.hawk.util.sort.BinarySearcher"},
		{"HWKUTL", "48", "02", "COM.TIBCO.hawk.util.sort.Comparator"},
		{"HWKUTL", "48", "03", "COM.TIBCO.hawk.util.sort.DateComparator"},
		{"HWKUTL", "48", "04", "COM.TIBCO.hawk.util.sort.QuickSorter"},
		{"HWKUTL", "48", "05", "COM.TIBCO.hawk.util.sort.Searcher"},
		{"HWKUTL", "48", "06", "COM.TIBCO.hawk.util.sort.Sorter"},
		{"HWKUTL", "48", "07", "COM.TIBCO.hawk.util.sort.StringComparator"},
		{"HWKUTL", "48", "08", "COM.TIBCO.hawk.util.sort.SortedListModel"},
		{"HWKUTL", "49", "01", "COM.TIBCO.hawk.util.version.Version"},
		{"HWKUTL", "50", "01", "COM.TIBCO.hawk.util.log.Destination"},
		{"HWKUTL", "50", "02", "COM.TIBCO.hawk.util.log.Log"},
		{"HWKUTL", "50", "03", "COM.TIBCO.hawk.util.log.LogListener"},
		{"HWKUTL", "50", "04", "COM.TIBCO.hawk.util.log.RotatingLogFileStream"},
		{"HWKUTL", "51", "01", "COM.TIBCO.hawk.util.release.Component"},
		{"HWKUTL", "51", "02", "COM.TIBCO.hawk.util.release.Release"},
		{"HWKUTL", "52", "01", "COM.TIBCO.hawk.util.arguments.ArgumentParsingException"},
		{"HWKUTL", "52", "02", "COM.TIBCO.hawk.util.arguments.ArgumentTable"},
		{"HWKUTL", "52", "03", "COM.TIBCO.hawk.util.arguments.PropertyTable"},
		{"HWKUTL", "53", "01", "COM.TIBCO.hawk.util.variables.HawkVariable"},
		{"HWKUTL", "53", "02", "COM.TIBCO.hawk.util.variables.HawkVariableTokenizer"},
		{"HWKUTL", "53", "03", "COM.TIBCO.hawk.util.variables.InvalidHawkVariableSyntaxException"},
		{"HWKUTL", "53", "04", "COM.TIBCO.hawk.util.variables.HashVariableDictionary"},
		{"HWKUTL", "53", "05", "COM.TIBCO.hawk.util.variables.VariableDictionary"},
		{"HWKUTL", "54", "01", "COM.TIBCO.hawk.util.xml.XmlElementNode"},
		{"HWKUTL", "54", "02", "COM.TIBCO.hawk.util.xml.XmlReader"},
		{"HWKUTL", "54", "03", "COM.TIBCO.hawk.util.xml.XmlWriter"},
		{"HWKUTL", "54", "04", "COM.TIBCO.hawk.util.xml.ChecksumWriter"},
		{"HWKUTL", "55", "01", "COM.TIBCO.hawk.util.serialize.Serialization"},
		{"HWKUTL", "56", "01", "COM.TIBCO.hawk.util.upgrade.ConvertTo30Rulebase"},
		{"HWKUTL", "56", "02", "COM.TIBCO.hawk.util.upgrade.FindLoadRuleBaseAction"},
		{"HWKUTL", "56", "03", "COM.TIBCO.hawk.util.upgrade.RulebaseActionMethodScaner"},
		{"HWKUTL", "56", "04", "COM.TIBCO.hawk.util.upgrade.RulebaseActionScanListener"},
		{"HWKUTL", "57", "01", "COM.TIBCO.hawk.util.data.HawkDataObject"},
		{"HWKUTL", "57", "02", "COM.TIBCO.hawk.util.data.PersistenceDataObject"},
		{"HWKUTL", "57", "03", "COM.TIBCO.hawk.util.data.PersistenceDataObjectConstant"},
		{"HWKUTL", "57", "04", "COM.TIBCO.hawk.util.data.PersistenceDataObjectIOException"},
		{"HWKUTL", "57", "05", "COM.TIBCO.hawk.util.data.PersistenceDataXML"},
		{"HWKUTL", "57", "06", "COM.TIBCO.hawk.util.data.PrimitiveDataObject"},
		{"HWKUTL", "57", "07", "COM.TIBCO.hawk.util.data.SerializableDataObject"},
		{"HWKUTL", "59", "01", "COM.TIBCO.hawk.util.security.Base64"},
		{"HWKUTL", "59", "02", "COM.TIBCO.hawk.util.security.BinConverter"},
		{"HWKUTL", "59", "03", "COM.TIBCO.hawk.util.security.PasswordObfuscation"},
		{"HWKWKB", "58", "01", "COM.TIBCO.hawk.workbench.AmiWorkBench"},
		{"HWKWKB", "58", "02", "COM.TIBCO.hawk.workbench.ErrorTable"},
		{"HWKWKB", "58", "03", "COM.TIBCO.hawk.workbench.InvocationResults"},
		{"HWKWKB", "58", "04", "COM.TIBCO.hawk.workbench.UnsolicitedMsgTable"},
		{"HWKWKB", "58", "05", "COM.TIBCO.hawk.workbench.WorkBenchDefines"},
		{"HWKWKB", "58", "06", "COM.TIBCO.hawk.workbench.SubscriptionResults"},
		{"HWKWKB", "58", "07", "COM.TIBCO.hawk.workbench.ComponentVersion"}};

	// Returns "<component>-<group><class>" for a known class name, "HWKXXX-0000" otherwise.
	public static String getMsgId(String cname)
	{
		// The map is built lazily, on the first call, so loading the class does not build it. The
		// null test is what starts the build; after initTable has run, _t is never null again, so
		// every later call skips straight to the lookup.
		if (_t == null)
			initTable();
		// The key must match column 3 exactly, with no change of case and no trimming of spaces.
		// So "COM.TIBCO.hawk.util.Queue" is found, while "com.tibco.hawk.util.Queue", the short
		// name "Queue" or a nested-class name containing '$' are not. A null cname makes
		// Hashtable.get throw NullPointerException, so callers must pass a non-null name. The cast
		// is needed because _t is a raw Hashtable whose get returns Object.
		String[] info = (String[]) _t.get(cname);
		// A null here means the name has no row. Otherwise the id is the code, a hyphen, then the
		// group and number placed side by side with no separator. For example,
		// "COM.TIBCO.hawk.agent.macollection.MAWork" finds the row {"HWKMAG", "02", "08", ...} and
		// gives "HWKMAG" + "-" + "02" + "08" = "HWKMAG-0208". Because the two-digit fields are
		// joined directly, changing the width of a field in the table would change both the length
		// and the layout of the ids.
		if (info != null)
			return info[0] + "-" + info[1] + info[2];
		// Any name without a row, such as "java.lang.String", gets this constant instead of an
		// exception or null. Callers cannot tell one unlisted class from another by the result,
		// because all of them share this same id.
		return "HWKXXX-0000";
	}

	/**
	 * Copies every row of _rawTable into a new Hashtable keyed by column 3. It is called only from
	 * getMsgId, and only when _t is still null, so the table is built at most once along that
	 * path. It assigns a fresh map to _t before filling it.
	 */
	private static void initTable()
	{
		// The row count is passed as the Hashtable's starting capacity. Hashtable still grows and
		// rehashes as needed under its default load factor, so this size is a starting point and
		// does not limit how many entries the map can hold.
		_t = new Hashtable(_rawTable.length);
		// Each put stores the row array itself as the value, keyed by its class-name string.
		// getMsgId later reads indexes 0 to 2 from the same array object. A row with a repeated
		// name in column 3 would replace the earlier entry with the same key, so the last such row
		// would win.
		for (int i = 0; i < _rawTable.length; i++)
			_t.put(_rawTable[i][3], _rawTable[i]);
	}

	/**
	 * Command-line entry point that takes zero or more fully qualified class names as arguments
	 * and resolves each one through getMsgId. It reads no options, so every argument is treated as
	 * a class name.
	 */
	public static void main(String args[])
	{
		// Prints one line per argument, in the order given, and prints nothing when there are no
		// arguments. For example, the arguments COM.TIBCO.hawk.agent.AgentArgs and foo.Bar print
		// "HWKAGT-0101" and then "HWKXXX-0000". The first argument also triggers the one-time
		// table build inside getMsgId.
		for (int i = 0; i < args.length; i++)
			System.out.println(getMsgId(args[i]));
	}
}
