package com.gx.dc.mr;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a job's main as users start it, in a child JVM (every main ends in System.exit), after the
 * dictionaries under data/ are copied to the absolute paths the code names.
 */
public class JobRun {

	/** Copies data/dir/* to /dir/, e.g. "pyfenci" or "gsdw/pinyin". */
	public static void dictionaries(String dir) throws IOException {
		// These paths are absolute, under the filesystem root, so the test needs write access
		// there.
		Path to = Paths.get("/" + dir);
		Files.createDirectories(to);
		// listFiles gives null when data/dir is missing, so a missing directory fails here.
		for (File f : new File("data/" + dir).listFiles()) {
			Files.copy(f.toPath(), to.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Runs main of the class with the test classpath; returns its exit code, printing its log on failure. */
	public static int run(Class<?> main, String... args) throws Exception {
		// The child uses the test's JVM and classpath, so it sees the same classes and data.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile(main.getSimpleName(), ".log");
		// Output goes to a file rather than a pipe, so a job that logs a lot cannot stall on a
		// full buffer.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		int code = p.waitFor();
		if (code != 0) {
			System.out.println(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
		}
		log.delete();
		return code;
	}

	/** Runs the job on in, writing to a new folder under tmp, with the arguments after in and out; returns that folder. */
	public static File job(TemporaryFolder tmp, Class<?> main, String in, String... more) throws Exception {
		// out must not exist yet, because Hadoop jobs refuse an existing output directory.
		File out = new File(tmp.newFolder(), "out");
		String[] args = new String[2 + more.length];
		args[0] = in;
		args[1] = out.getPath();
		System.arraycopy(more, 0, args, 2, more.length);
		Assert.assertEquals(0, run(main, args));
		return out;
	}

	/** The lines of the job's part files, in file order. */
	public static List<String> output(File dir) throws IOException {
		List<String> lines = new ArrayList<String>();
		// Only part-* files are read, so _SUCCESS and checksum files are skipped.
		File[] parts = dir.listFiles((d, name) -> name.startsWith("part-"));
		// listFiles has no fixed order, so sorting by name keeps part-r-00000 before part-r-00001.
		Arrays.sort(parts);
		for (File part : parts) {
			lines.addAll(Files.readAllLines(part.toPath(), StandardCharsets.UTF_8));
		}
		return lines;
	}

	/** Writes lines to a new file in dir and returns its path. */
	public static String input(File dir, String... lines) throws IOException {
		// The name is always in.txt, so a second call on the same dir overwrites the first file.
		File f = new File(dir, "in.txt");
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return f.getPath();
	}

	/** Asserts the lines equal, field by field (split at tabs and colons), numbers to within 1e-9. */
	public static void assertLines(List<String> expected, List<String> actual) {
		Assert.assertEquals(String.join("\n", actual), expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			// The limit of -1 keeps trailing empty fields, so a row ending in a tab still compares
			// its empty last field.
			String[] e = expected.get(i).split("[\t:]", -1), a = actual.get(i).split("[\t:]", -1);
			Assert.assertEquals(actual.get(i), e.length, a.length);
			for (int j = 0; j < e.length; j++) {
				// Only expected fields with a point, such as .29, compare as numbers. Counts and
				// words must match exactly, so "2" against "2.0" fails.
				if (e[j].matches("-?[0-9.]+(E-?[0-9]+)?") && e[j].contains(".")) {
					Assert.assertEquals(actual.get(i), Double.valueOf(e[j]), Double.valueOf(a[j]), 1e-9);
				} else {
					Assert.assertEquals(actual.get(i), e[j], a[j]);
				}
			}
		}
	}
}
