/*
 * Runs each pinyin dictionary job through JobRun and compares its output line by line, in reducer
 * order. The expected lines follow from the readings in the class comment. A token whose
 * characters have two readings each gives every combination, and a character absent from the
 * dictionary gets v.
 */
package com.gx.dc.mr;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pinyin dictionary jobs through their mains, on the shipped dictionaries in /gsdw/pinyin
 * (行 xing 0.7 / hang 0.3, 长 chang 0.6 / zhang 0.4, 龙 missing, 北京 and 我们 as whole words).
 */
public class PinyinJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void dictionaries() throws Exception {
		// Copies data/gsdw/pinyin to /gsdw/pinyin before each test, because the jobs read from
		// there.
		JobRun.dictionaries("gsdw/pinyin");
	}

	@Test
	public void cleanDictCountsRunsOfUpToFourTokensWithEveryReading() throws Exception {
		// Runs never cross a comma, so no 北京|长 appears. 北京 occurs in two lines and counts 2. 行长
		// gives 2 × 2 = 4 readings. 长 occurs once in each of the last two lines, so each of its
		// readings counts 2.
		String in = JobRun.input(tmp.newFolder(), "我们以后去北京开会", "北京，长，龙", "行长，长");
		assertEquals(Arrays.asList(
				"以后\tyi|hou\t1",
				"以后|去\tyi|hou|qu\t1",
				"以后|去|北京\tyi|hou|qu|bei|jing\t1",
				"以后|去|北京|开会\tyi|hou|qu|bei|jing|kai|hui\t1",
				"北京\tbei|jing\t2",
				"北京|开会\tbei|jing|kai|hui\t1",
				"去\tqu\t1",
				"去|北京\tqu|bei|jing\t1",
				"去|北京|开会\tqu|bei|jing|kai|hui\t1",
				"开会\tkai|hui\t1",
				"我们\two|men\t1",
				"我们|以后\two|men|yi|hou\t1",
				"我们|以后|去\two|men|yi|hou|qu\t1",
				"我们|以后|去|北京\two|men|yi|hou|qu|bei|jing\t1",
				"行长\txing|chang\t1",
				"行长\thang|chang\t1",
				"行长\txing|zhang\t1",
				"行长\thang|zhang\t1",
				"长\tchang\t2",
				"长\tzhang\t2",
				"龙\tv\t1"),
				JobRun.output(JobRun.job(tmp, MR_CleanDict.class, in, "1", "1")));
	}

	@Test
	public void cleanDictLv2WeighsReadingsByProbability() throws Exception {
		// Worked: yin|xing|xing|chang is 0.7 × 0.7 × 0.6 = 0.294, printed as .29.
		// yin|hang|hang|chang is 0.3 × 0.3 × 0.6 = 0.054 and is still kept.
		String in = JobRun.input(tmp.newFolder(), "我们去北京", "银行行长", "北京");
		// Runs of up to two tokens; yin|hang|hang|zhang (0.036) is left out.
		assertEquals(Arrays.asList(
				"北京\tbei|jing\t2.00",
				"去\tqu\t1.00",
				"去|北京\tqu|bei|jing\t1.00",
				"我们\two|men\t1.00",
				"我们|去\two|men|qu\t1.00",
				"银行行长\tyin|xing|xing|chang\t.29",
				"银行行长\tyin|xing|xing|zhang\t.20",
				"银行行长\tyin|xing|hang|chang\t.13",
				"银行行长\tyin|xing|hang|zhang\t.08",
				"银行行长\tyin|hang|xing|chang\t.13",
				"银行行长\tyin|hang|xing|zhang\t.08",
				"银行行长\tyin|hang|hang|chang\t.05"),
				JobRun.output(JobRun.job(tmp, MR_CleanDictLv2.class, in, "1", "1", "2", "64")));
	}

	@Test
	public void cleanDict03KeepsOnlyRunsOfThreeTokens() throws Exception {
		String in = JobRun.input(tmp.newFolder(), "我们以后去北京开会", "北京，行长去北京");
		// Only three-token runs are written. 行长|去|北京 appears once per reading of 行长, and the lone
		// 北京 before the comma gives nothing.
		assertEquals(Arrays.asList(
				"以后|去|北京\tyi|hou|qu|bei|jing\t1",
				"去|北京|开会\tqu|bei|jing|kai|hui\t1",
				"我们|以后|去\two|men|yi|hou|qu\t1",
				"行长|去|北京\txing|chang|qu|bei|jing\t1",
				"行长|去|北京\thang|chang|qu|bei|jing\t1",
				"行长|去|北京\txing|zhang|qu|bei|jing\t1",
				"行长|去|北京\thang|zhang|qu|bei|jing\t1"),
				JobRun.output(JobRun.job(tmp, MR_CleanDict_03.class, in, "1", "1")));
	}

	@Test
	public void splitPYWritesSyllableWindowsWithSummedScores() throws Exception {
		// Worked: the window xi|an|shi comes from both of the first two lines, so 2 + 1.5 = 3.5.
		// The other windows come from the second line only. The third line gives no output.
		String in = JobRun.input(tmp.newFolder(),
				"西安|市\txi|an|shi\t2",
				"西安市|区\txi|an|shi|qu\t1.5",
				"我们|去|北京\two|men|qu|bei|jing\t1");
		assertEquals(Arrays.asList(
				"an|shi|qu\tanshiqu\t1.5",
				"xi|an|shi\txianshi\t3.5",
				"xi|an|shi|qu\txianshiqu\t1.5"),
				JobRun.output(JobRun.job(tmp, MR_SplitPY.class, in, "1", "1", "64")));
	}

	@Test
	public void combinePYListsWordsPerPinyinHighestFirst() throws Exception {
		// 银行 and 音航 share yin|hang, so its total is 3 + 5 = 8 and 音航 comes first. Bars in the key
		// become spaces.
		String in = JobRun.input(tmp.newFolder(), "银行\tyin|hang\t3", "音航\tyin|hang\t5", "北京\tbei|jing\t1");
		assertEquals(Arrays.asList(
				"bei jing\t1.00\t北京:1.000",
				"yin hang\t8.00\t音航:5.000\t银行:3.000"),
				JobRun.output(JobRun.job(tmp, MR_CombinePY.class, in, "1", "1", "64")));
	}
}
