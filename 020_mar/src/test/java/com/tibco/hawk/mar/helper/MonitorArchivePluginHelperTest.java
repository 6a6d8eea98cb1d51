package com.tibco.hawk.mar.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.hawk.mar.MarProcess;
import com.tibco.hawk.mar.TemplateRulebase;

import java.io.File;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in helper run from the command line: building an archive from a directory, and taking
 * one entry out of an archive.
 */
public class MonitorArchivePluginHelperTest {

	static final String HELPER = MonitorArchivePluginHelper.class.getName();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void buildsAnArchiveFromADirectoryAndExtractsOneEntry() throws Exception {
		File dir = new File(tmp.getRoot(), "rbs");
		MarProcess.copySamples(dir, "rb1.hrb", "rb2.hrb");

		// "rbs" and "out.mar" are relative to the working directory passed to run.
		MarProcess p = MarProcess.run(tmp.getRoot(), HELPER, "-p", "rbs", "-o", "out.mar");
		assertTrue(p.output, new File(tmp.getRoot(), "out.mar").isFile());
		assertTrue(p.output, p.output.contains("rulebase[1] = rb2"));
		// the rulebases read back from the archive are written with sample variable values
		String rb2 = MarProcess.read(new File(dir, "rb2-sample.xml"));
		assertTrue(rb2, rb2.contains("COM.TIBCO.ADAPTER.sample.MyDomain.MyDeplyment.MyComponentInstance"));
		assertTrue(new File(dir, "rb1.xml").isFile());

		File out = tmp.newFolder("out");
		// Run in a sibling folder so that the extracted entry is written into out, not next to the
		// archive.
		MarProcess t = MarProcess.run(out, HELPER, "-testing", "-f", "../out.mar", "rb1.hrt");
		TemplateRulebase rb1 = new TemplateRulebase(new StringReader(MarProcess.read(new File(out, "rb1.hrt"))));
		assertEquals(t.output, "rb1", rb1.getName());
		assertEquals("hawk-agent", rb1.getType());

		MarProcess none = MarProcess.run(out, HELPER, "-testing", "-f", "../out.mar", "nothere.hrt");
		// For a missing entry, only the printed message is checked.
		assertTrue(none.output, none.output.contains("File to extract nothere.hrt not found."));
	}
}
