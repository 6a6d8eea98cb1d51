/*
 * Tests the archive helpers on small samples from /samples. RulebaseTemplatetizer merges the rules
 * of one rulebase into one adapter-type template and refuses mixed adapter types. substituteValues
 * replaces placeholders without rescanning its output. The archive factory rejects a non-zip file,
 * and RulebasesDeploymentDescriptor round-trips through an XiNode.
 */
package com.tibco.hawk.mar.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseException;

import com.tibco.hawk.mar.MonitorArchiveFactory;
import com.tibco.hawk.mar.TemplateRulebase;
import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.XiNode;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the archive tool rests on: how rulebases become templates, how variables are
 * substituted, and what a damaged archive gives.
 */
public class MonitorArchiveImplTest {

	/**
	 * A new folder per test, deleted after it.
	 */
	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole resource as UTF-8; a missing resource makes getResourceAsStream return null,
	 * and the call fails.
	 */
	private static String sample(String name) throws Exception {
		return new String(MonitorArchiveImplTest.class.getResourceAsStream("/samples/" + name).readAllBytes(), "UTF-8");
	}

	@Test
	public void agentAndAdapterRulesOfOneRulebaseMergeIntoOneTemplateOfTheAdapterType() throws Exception {
		Rule agentRule = new Rulebase(new StringReader(sample("rb1.hrb"))).getRules()[0];
		Rule adapterRule = new Rulebase(new StringReader(sample("rb2.hrb"))).getRules()[0];
		// One agent rule and one adapter rule combined into a rulebase named mixed.
		Rulebase mixed = new Rulebase("mixed", new Rule[] {agentRule, adapterRule});

		Rulebase[] templates = new RulebaseTemplatetizer().templatizeRulebase(mixed, null);

		assertEquals(1, templates.length);
		// Template name is rulebase name, a dash, then adapter type: mixed and sample give
		// mixed-sample.
		assertEquals("mixed-sample", templates[0].getName());
		assertEquals("sample", ((TemplateRulebase) templates[0]).getType());
		Rule[] rules = templates[0].getRules();
		assertEquals(2, rules.length);
		assertEquals("COM.TIBCO.hawk.hma.System", rules[0].getDataSource().getMicroAgentName());
		assertEquals("COM.TIBCO.ADAPTER.sample.%%TIBCO_DOMAIN%%.%%TIBCO_DEPLOYMENT%%.%%TIBCO_COMPONENT_INSTANCE%%",
			rules[1].getDataSource().getMicroAgentName());
	}

	@Test
	public void anActionOnAnotherAdapterTypeIsRefused() throws Exception {
		// The action now names a microagent of adapter type other, different from the rule's type.
		String xml = sample("rb2.hrb").replace("<microAgentName>COM.TIBCO.hawk.microagent.RuleBaseEngine",
			"<microAgentName>COM.TIBCO.ADAPTER.other.d.e.f");
		try {
			new RulebaseTemplatetizer().templatizeRulebase(new Rulebase(new StringReader(xml)), null);
			fail("mixed adapter types accepted");
		} catch (RulebaseException e) {
			assertEquals("Rule and consequence action use microagents of different types.", e.getMessage());
		}
	}

	@Test
	public void everyPlaceholderIsReplacedOnceAndValuesAreNotRescanned() throws Exception {
		Properties p = new Properties();
		p.put("X", "%%X%%1");
		// The value holds the placeholder itself, yet each occurrence is replaced once:
		// "a%%X%%b%%X%%" becomes "a%%X%%1b%%X%%1".
		assertEquals("a%%X%%1b%%X%%1", MonitorArchiveImpl.substituteValues("a%%X%%b%%X%%", p));
		assertEquals("no placeholder", MonitorArchiveImpl.substituteValues("no placeholder", p));
	}

	@Test
	public void aFileThatIsNoArchiveIsReportedCorrupted() throws Exception {
		File bad = tmp.newFile("bad.mar");
		FileWriter w = new FileWriter(bad);
		w.write("not a zip");
		w.close();
		try {
			MonitorArchiveFactory.getMonitorArchive(bad);
			fail("corrupted archive loaded");
		} catch (IllegalStateException e) {
			assertEquals("Monitor archive is corrupted.", e.getMessage());
		}
	}

	@Test
	public void rulebaseNamesGivenToTheListConstructorAreSavedAndReadBack() throws Exception {
		// Written through the list constructor and read back into an empty descriptor; names and
		// their order survive.
		XiNode node = new RulebasesDeploymentDescriptor(Arrays.asList("rb1", "rb2")).toXiNode(new XiFactory());
		RulebasesDeploymentDescriptor read = new RulebasesDeploymentDescriptor();
		read.fromXiNode(node);
		assertEquals(Arrays.asList("rb1", "rb2"), read.getRulebaseNames());
	}
}
