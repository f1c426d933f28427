/*
 * Runs both classifiers on fixed Chinese texts and checks how their scores compare, not their
 * exact values. MultiClass must score a military sentence highest at index 4 of its ten scores.
 * CosinClass must give 1 for identical texts and less than 0.9 for unlike ones.
 */
package com.gx.dc.hx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MultiClass and CosinClass on the tables mc.conf names (data/ under the project's root). */
public class ClassifiersTest {

	@Test
	public void multiClassScoresHighestAtTheTypeOfTheWords() throws Exception {
		Double[] scores = new MultiClass().run(System.currentTimeMillis(), "解放军在军区举行作战演习，司令员到场指挥。");
		assertEquals(10, scores.length);
		for (int k = 0; k < scores.length; k++) {
			if (k != 4) {
				assertTrue(k + ": " + scores[k], scores[k] < scores[4]);
			}
		}
	}

	@Test
	public void cosinClassComparesTexts() throws Exception {
		CosinClass cc = new CosinClass();
		String mil = "解放军举行作战演习。。军区司令员到场指挥";
		assertEquals(1.0, cc.run(mil, mil, true), 1e-9);
		assertTrue(cc.run(mil, "解放军举行演习。。云主机提供计算资源", true) < 0.9);
	}

	@Test
	public void cosinClassWithoutIsallComparesOnlyTheFirstFiveSegments() throws Exception {
		CosinClass cc = new CosinClass();
		// With isall false, only the five "。。"-separated segments of head are compared, so the
		// differing tails keep the score at 1.0. With true, the tails pull it below 0.9.
		String head = "解放军。。军区。。司令员。。作战。。演习。。";
		String f = head + "中央军委副主席", s = head + "云主机提供计算资源";
		assertEquals(1.0, cc.run(f, s, false), 1e-9);
		assertTrue(cc.run(f, s, true) < 0.9);
	}
}
