/*
 * Runs mr_split_cnword and mr_extend_ip in child JVMs. The first must count each pair of
 * neighbouring words, even across punctuation or a space. The second must expand a range row into
 * one row per address and replace what is already in its output folder.
 */
package com.gx.dc.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** mr_split_cnword and mr_extend_ip through their mains. */
public class WordPairsAndIpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void splitCnWordCountsAdjacentWordsAcrossPunctuation() throws Exception {
		// 去 followed by 北京 occurs in both lines, hence 2. 北京 开会 spans "， ".
		String in = JobRun.input(tmp.newFolder(), "我们去北京。", "去北京， 开会！");
		assertEquals(Arrays.asList("北京\t开会\t1", "去\t北京\t2", "我们\t去\t1"),
				JobRun.output(JobRun.job(tmp, mr_split_cnword.class, in)));
	}

	@Test
	public void extendIpWritesOneRowPerAddressAndReplacesTheOutput() throws Exception {
		// Fields four and five are the range. 10 to 12 gives three rows, with the second column
		// counting up from the first field. A non-numeric start (x) drops its row, and 20 to 20
		// gives one row with an empty last field.
		String in = JobRun.input(tmp.newFolder(),
				"1\ta\tb\t10\t12\tc\tp\tt\ti\tnote",
				"5\ta\tb\tx\t12\tc\tp\tt\ti",
				"7\ta\tb\t20\t20\tc\tp\tt\ti");
		File out = tmp.newFolder();
		// This file must be gone after the run.
		assertTrue(new File(out, "stale").createNewFile());
		assertEquals(0, JobRun.run(mr_extend_ip.class, in, out.getPath(), "1"));
		assertEquals(Arrays.asList(
				"1\t1\t10\tc\tp\tt\ti\tnote",
				"1\t2\t11\tc\tp\tt\ti\tnote",
				"1\t3\t12\tc\tp\tt\ti\tnote",
				"7\t7\t20\tc\tp\tt\ti\t"), JobRun.output(out));
		assertEquals(false, new File(out, "stale").exists());
		// A row without fields 5 to 8 fails the job, and the exit code says so.
		assertEquals(1, JobRun.run(mr_extend_ip.class, JobRun.input(tmp.newFolder(), "3\ta\tb\t1\t2"), out.getPath(), "1"));
	}
}
