/*
 * Runs each step of the text-classification pipeline as a separate child-JVM job through JobRun
 * and compares its part files with lines worked out from the dictionary values named in the class
 * comment. Each test writes its own input, so the steps are not chained. The exception is the last
 * test, which first builds a type table with Context_GetTFIDF.
 */
package com.gx.dc.mr;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.hadoop.fs.FileUtil;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text-classification pipeline, each step through its main, on the shipped dictionaries in
 * /pyfenci (云 has idf 11.549440598264049 and 军区 11.954905706372212 there).
 */
public class ContextJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void dictionaries() throws Exception {
		// Runs before each test, because the jobs find the dictionaries under /pyfenci.
		JobRun.dictionaries("pyfenci");
	}

	@Test
	public void splitWordsSegmentsRecordsDropsPunctuationAndSkipsOtherLines() throws Exception {
		// Input is url, type and text separated by three tabs. Output is url, type, token count
		// and the tokens: 云计算技术，提高性能。 gives 4 tokens once the punctuation is gone.
		String in = JobRun.input(tmp.newFolder(),
				"http://a/1\t\t\ttech\t\t\t云计算技术，提高性能。",
				"a line without the triple-tab layout",
				"http://a/2\t\t\tmil\t\t\t解放军的军事演习！");
		assertEquals(Arrays.asList(
				"http://a/1\ttech\t4\t云\t计算技术\t提高\t性能",
				"http://a/2\tmil\t3\t解放军\t的\t军事演习"),
				JobRun.output(JobRun.job(tmp, Context_SplitWords.class, in, "1")));
	}

	@Test
	public void getWordCountCountsDocumentsOncePerWord() throws Exception {
		String in = JobRun.input(tmp.newFolder(), "u1\ttech\t3\t云\t主机\t云", "u2\tmil\t2\t云\t军区");
		// Three reducers: each word must still come out once, with all its documents.
		List<String> out = JobRun.output(JobRun.job(tmp, Context_GetWordCount.class, in, "1", "3"));
		Collections.sort(out);
		// 云 occurs twice in u1 but that document adds only one to its count, giving 2. The two
		// words found in one document each share one value.
		JobRun.assertLines(Arrays.asList(
				"主机\t1\t12.648052886932158",
				"云\t2\t11.954905706372212",
				"军区\t1\t12.648052886932158"), out);
	}

	@Test
	public void tfIdfLeavesOutStopWordsAndUnknownWords() throws Exception {
		String in = JobRun.input(tmp.newFolder(), "u1\ttech\t4\t云\t的\t云\tzzz", "u2\tmil\t2\t的\tzzz");
		// 的 is left out as a stop word and zzz as unknown, which leaves u2 with no line. Worked: 云
		// has tf 2/4 = 0.5, and 0.5 × 11.549440598264049 = 5.774720299132024. The 4.0 is the token
		// count.
		JobRun.assertLines(Collections.singletonList("u1\ttech\t4.0\t云:5.774720299132024"),
				JobRun.output(JobRun.job(tmp, Context_TF_IDF.class, in, "1", "1")));
	}

	@Test
	public void getTfIdfAveragesPerTypeAndWord() throws Exception {
		String in = JobRun.input(tmp.newFolder(),
				"u1\ttech\t2\t云\t主机", "u2\ttech\t4\t云\t的\t的\t的", "u3\tmil\t1\t军区");
		// The third column counts documents. Worked: 云 scores 1/2 × 11.549440598264049 in u1 and
		// 1/4 × that in u2; their average is 4.331040224349018. 主机 gets 1/2 × 11.954905706372212.
		JobRun.assertLines(Arrays.asList(
				"mil\t军区\t1\t11.954905706372212",
				"tech\t主机\t1\t5.977452853186106",
				"tech\t云\t2\t4.331040224349018"),
				JobRun.output(JobRun.job(tmp, Context_GetTFIDF.class, in, "1", "1")));
	}

	@Test
	public void getMultiClassScoresADocumentAgainstEachType() throws Exception {
		// The type table goes to this fixed path and is cleared first, so an earlier run leaves
		// nothing behind.
		File table = new File("/data/out0001/d007");
		FileUtil.fullyDelete(table);
		String types = JobRun.input(tmp.newFolder(), "u1\ttech\t1\t云", "u2\tmil\t1\t军区");
		assertEquals(0, JobRun.run(Context_GetTFIDF.class, types, table.getPath(), "1", "1"));
		String doc = JobRun.input(tmp.newFolder(), "u3\ttech\t2\t云\t军区");
		File scored = JobRun.job(tmp, Context_TF_IDF.class, doc, "1", "1");
		// Both words hold one type in wordavg.txt (avg 1.14225236686128 and 1.14115009015371).
		String other = "-0.9998427981063449";
		JobRun.assertLines(Collections.singletonList("u3\ttech\t2.0\t" + other + "\t" + other + "\t"
				+ other + "\t0.21708362505144566\t0.25575852172287084\t" + other + "\t" + other + "\t"
				+ other + "\t" + other + "\t" + other),
				JobRun.output(JobRun.job(tmp, Context_GetMultiClass.class, scored.getPath(), "1", "1")));
	}
}
