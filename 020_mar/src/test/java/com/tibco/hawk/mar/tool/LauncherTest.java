/*
 * Runs Launcher in its own JVM through MarProcess, in a temporary folder for each test, with
 * tar-like option strings such as cdf, tf, xvf, uf and xpf. createArchive copies four samples into
 * in/ and builds x.mar with a description; the other tests list, extract, update or try to
 * overwrite that archive. Extracted files are compared with the inputs as parsed Rulebase,
 * Schedules and RBMap objects, and the tool's output is passed as the assertion message so that a
 * failure shows what the tool printed.
 */
package com.tibco.hawk.mar.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.schedule.Schedules;

import com.tibco.hawk.mar.MarProcess;
import com.tibco.hawk.mar.MonitorArchive;
import com.tibco.hawk.mar.MonitorArchiveFactory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The archive tool run from the command line: create, list, extract, update, extract with
 * variables, and the mistakes it reports.
 */
public class LauncherTest {

	static final String LAUNCHER = Launcher.class.getName();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File createArchive() throws Exception {
		MarProcess.copySamples(new File(tmp.getRoot(), "in"), "rb1.hrb", "rb2.hrb", "schedules.hsf", "rbmap.hrm");
		// The values follow the option letters in order: d takes "two rulebases", f takes "x.mar",
		// and the input directory "in" comes last, the same order as "xpf" with the properties
		// file before the archive.
		MarProcess c = MarProcess.run(tmp.getRoot(), LAUNCHER, "cdf", "two rulebases", "x.mar", "in");
		File mar = new File(tmp.getRoot(), "x.mar");
		assertTrue(c.output, mar.isFile());
		return mar;
	}

	private static Rulebase rulebase(File f) throws Exception {
		return new Rulebase(new StringReader(MarProcess.read(f)));
	}

	@Test
	public void createListAndExtractGiveBackTheInputs() throws Exception {
		createArchive();

		MarProcess t = MarProcess.run(tmp.getRoot(), LAUNCHER, "tf", "x.mar");
		assertTrue(t.output, t.output.contains("Rulebase(s) in archive: x.mar"));
		assertTrue(t.output, t.output.contains("  rb1"));
		// rb2 watches an adapter microagent, so it is stored as a template of that type
		assertTrue(t.output, t.output.contains("  rb2-sample"));

		File out = tmp.newFolder("out");
		// Run from out with ../x.mar, so the extracted files land in out, apart from the inputs in
		// in/.
		MarProcess x = MarProcess.run(out, LAUNCHER, "xvf", "../x.mar");
		assertTrue(x.output, x.output.contains("Command: EXTRACT"));
		File in = new File(tmp.getRoot(), "in");
		assertEquals(rulebase(new File(in, "rb1.hrb")), rulebase(new File(out, "rb1.hrb")));
		// Extracted without properties, rb2 comes back as rb2-sample with its variables still as
		// placeholders.
		assertTrue(MarProcess.read(new File(out, "rb2-sample.hrb")).contains("%%TIBCO_DOMAIN%%"));
		assertEquals(new Schedules(new FileReader(new File(in, "schedules.hsf"))),
			new Schedules(new FileReader(new File(out, "schedules.hsf"))));
		assertEquals(new RBMap(new FileReader(new File(in, "rbmap.hrm"))),
			new RBMap(new FileReader(new File(out, "rbmap.hrm"))));
	}

	@Test
	public void updateReplacesAChangedRulebaseAndAddsANewOne() throws Exception {
		File mar = createArchive();
		File upd = tmp.newFolder("upd");
		String rb1 = MarProcess.read(new File(tmp.getRoot(), "in/rb1.hrb"));
		// rb1 keeps its name with a new comment; rb3 is rb1 with its name changed, so the archive
		// should gain one rulebase and replace another.
		write(new File(upd, "rb1.hrb"), rb1.replace("first sample", "changed sample"));
		write(new File(upd, "rb3.hrb"), rb1.replace("CDATA[rb1]", "CDATA[rb3]"));

		MarProcess u = MarProcess.run(tmp.getRoot(), LAUNCHER, "uf", "x.mar", "upd/rb1.hrb", "upd/rb3.hrb");
		// The temporary archive written during the update must not be left behind.
		assertFalse(u.output, new File(tmp.getRoot(), "x.mar.~tmp").exists());

		MarProcess t = MarProcess.run(tmp.getRoot(), LAUNCHER, "tf", "x.mar");
		assertTrue(t.output, t.output.contains("  rb3"));
		assertTrue(t.output, t.output.contains("  rb2-sample"));

		File out = tmp.newFolder("out");
		// Only the named entry is extracted, which is why rb3.hrb is absent from out.
		MarProcess.run(out, LAUNCHER, "xf", "../x.mar", "rb1.hrb");
		assertEquals("changed sample", rulebase(new File(out, "rb1.hrb")).getComment());
		assertFalse(new File(out, "rb3.hrb").exists());

		// each save raises the version; the description given at creation stays
		MonitorArchive ma = MonitorArchiveFactory.getMonitorArchive(mar);
		// One create and one update give version 2.
		assertEquals("2", ma.getVersion());
		assertEquals("two rulebases", ma.getDescription());
	}

	@Test
	public void extractWithPropertiesSubstitutesTheTemplateVariables() throws Exception {
		createArchive();
		write(new File(tmp.getRoot(), "vars.properties"),
			"TIBCO_DOMAIN=dom1\nTIBCO_DEPLOYMENT=dep1\nTIBCO_COMPONENT_INSTANCE=inst1\n");
		File out = tmp.newFolder("out");

		// p takes the properties file, whose three values should replace every placeholder in
		// rb2-sample.
		MarProcess x = MarProcess.run(out, LAUNCHER, "xpf", "../vars.properties", "../x.mar");
		String rb2 = MarProcess.read(new File(out, "rb2-sample.hrb"));
		assertTrue(x.output + rb2, rb2.contains("COM.TIBCO.ADAPTER.sample.dom1.dep1.inst1"));
		assertFalse(rb2, rb2.contains("%%"));
	}

	@Test
	public void mistakesPrintTheUsageOrTheReason() throws Exception {
		File dir = tmp.getRoot();
		MarProcess z = MarProcess.run(dir, LAUNCHER, "zf", "x.mar");
		assertTrue(z.output, z.output.contains("Invalid command option: z"));
		assertTrue(z.output, z.output.contains("Usage:"));
		// An invalid option prints the usage and still ends with exit code 0.
		assertEquals(0, z.exitCode);

		MarProcess noInput = MarProcess.run(dir, LAUNCHER, "cdf", "d", "new.mar");
		assertTrue(noInput.output, noInput.output.contains("No rulebase is specified."));
		// With no input given, no archive file is created.
		assertFalse(new File(dir, "new.mar").exists());

		MarProcess missing = MarProcess.run(dir, LAUNCHER, "cf", "new.mar", "nothere");
		assertTrue(missing.output, missing.output.contains("File or directory specified does not exists: nothere"));

		MarProcess badName = MarProcess.run(dir, LAUNCHER, "tf", "x.zip");
		assertTrue(badName.output, badName.output.contains("Must ends with .mar."));

		// Without f the last argument is not taken as the archive, so the tool reports that no
		// archive was given.
		MarProcess noMar = MarProcess.run(dir, LAUNCHER, "cd", "desc", "in");
		assertTrue(noMar.output, noMar.output.contains("Error: mar file not specified."));
	}

	@Test
	public void createRefusesAnExistingArchive() throws Exception {
		File mar = createArchive();
		// The archive's size is recorded so that the refused create can be shown to leave the file
		// unchanged.
		long size = mar.length();
		MarProcess c = MarProcess.run(tmp.getRoot(), LAUNCHER, "cf", "x.mar", "in");
		assertTrue(c.output, c.output.contains("File already exist: x.mar"));
		assertEquals(size, mar.length());
	}

	private static void write(File f, String s) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(s);
		w.close();
	}
}
