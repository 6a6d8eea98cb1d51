package com.tibco.hawk.mar;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool of this module in its own JVM, in a given working directory, as a user would from
 * the command line.
 */
public class MarProcess {

	public int exitCode;
	public String output;

	public static MarProcess run(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		for (String a : args) {
			cmd.add(a);
		}
		// Error output is merged into output. The working directory makes the tool resolve
		// relative paths as it would in a user's shell.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// Read to the end before waiting, so the child never blocks on a full pipe. This read has
		// no timeout of its own.
		byte[] out = p.getInputStream().readAllBytes();
		// The 60 s limit starts only after the child's output has closed.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IllegalStateException("timed out: " + cmd);
		}
		MarProcess r = new MarProcess();
		r.exitCode = p.exitValue();
		r.output = new String(out, StandardCharsets.UTF_8);
		return r;
	}

	/** Copies the named sample files of the test resources into dir. */
	public static void copySamples(File dir, String... names) throws IOException {
		dir.mkdirs();
		for (String n : names) {
			// A missing sample gives a null stream, and Files.copy then throws
			// NullPointerException.
			Files.copy(MarProcess.class.getResourceAsStream("/samples/" + n), new File(dir, n).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
