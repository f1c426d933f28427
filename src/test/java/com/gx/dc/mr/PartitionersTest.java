/*
 * Calls the partitioners and grouping comparators directly, without a job, and checks what the
 * jobs rely on. Keys that belong together must get one partition, and the groupings must compare
 * only a key's prefix. It also checks WordSearch ordering and that equal pairs hash alike.
 */
package com.gx.dc.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.lib.partition.HashPartitioner;
import org.junit.Test;

/** The partitioners, grouping comparators and WordSearch that the jobs hand to Hadoop. */
public class PartitionersTest {
	private static final LongWritable ONE = new LongWritable(1);

	@Test
	public void wordSearchPartitionersGoByTheFirstCharacter() {
		WordSearchPartitioner p = new WordSearchPartitioner();
		WordSearchPartitioner_03 p03 = new WordSearchPartitioner_03();
		// 行长 has no tab, yet each key must land with any other key that starts with the same
		// character. WordSearchPartitioner_03 must agree with WordSearchPartitioner.
		for (String key : new String[] { "北京\tx", "银行\ty", "a\tz", "行长" }) {
			int part = p.getPartition(new Text(key), ONE, 7);
			assertTrue(key, part >= 0 && part < 7);
			assertEquals(key, part, p.getPartition(new Text(key.charAt(0) + "其他\tw"), ONE, 7));
			assertEquals(key, part, p03.getPartition(new Text(key), ONE, 7));
		}
		// 北 is B1B1 in GB2312, 0xB1B1 - 65536 = -20047
		assertEquals(-20047, CnToSpell.getCnAscii('北'));
		// Worked: 北 has code -20047, and the expected partition is 20047 % 7 = 6, the code's
		// absolute value modulo the partition count.
		assertEquals(20047 % 7, p.getPartition(new Text("北京"), ONE, 7));
	}

	@Test
	public void cleanPartitionersGoByTheTextBeforeTheFirstBar() {
		// Trying every count from 2 to 39 keeps a chance match at one count from passing the test.
		for (int n = 2; n < 40; n++) {
			assertEquals(new CleanPartitioner().getPartition(new Text("银行|工作"), ONE, n),
					new CleanPartitioner().getPartition(new Text("银行|开会|去"), ONE, n));
			assertEquals(new CleanLv2Partitioner().getPartition(new Text("银行|工作"), ONE, n),
					new CleanLv2Partitioner().getPartition(new Text("银行"), ONE, n));
		}
		assertEquals(0, new CleanGrouping().compare(new Text("银行|工作"), new Text("银行|工作")));
		// -1 shows that CleanLv2Grouping does not put 银行 and 银行|工作 in one group.
		assertEquals(-1, new CleanLv2Grouping().compare(new Text("银行"), new Text("银行|工作")));
		assertEquals(1, new WordSearchGrouping_03().compare(new Text("b"), new Text("a")));
	}

	@Test
	public void comPartitionerAndGroupingGoByTheTextBeforeTheFirstTab() {
		// The two keys differ only after the tab, so partition and grouping must treat them alike.
		Text high = new Text("yin|hang\t9999999994.000"), low = new Text("yin|hang\t9999999996.000");
		for (int n = 2; n < 40; n++) {
			assertEquals(new ComPartitioner().getPartition(high, high, n),
					new ComPartitioner().getPartition(low, low, n));
		}
		assertEquals(0, new ComGrouping().compare(high, low));
		// The prefix yin is shorter than yin|hang, so it sorts first.
		assertEquals(-1, new ComGrouping().compare(new Text("yin\t1.000"), high));
	}

	@Test
	public void wordSearchOrdersByFirstWordThenSecond() {
		WordSearch a = new WordSearch(), b = new WordSearch();
		a.setWordSearch("北京", "开会");
		b.setWordSearch("北京", "工作");
		// The first words are equal, so the second words 开会 and 工作 decide the order.
		assertEquals(1, a.compareTo(b));
		b.setWordSearch("银行", "a");
		assertEquals(-1, a.compareTo(b));
		b.setWordSearch("北京", "开会");
		assertEquals(0, a.compareTo(b));
		// As a map output key, equal pairs go to one reducer.
		HashPartitioner<WordSearch, LongWritable> hash = new HashPartitioner<WordSearch, LongWritable>();
		// With Integer.MAX_VALUE partitions, HashPartitioner's result is nearly the masked
		// hashCode itself, so this checks that equal pairs hash alike.
		assertEquals(hash.getPartition(a, ONE, Integer.MAX_VALUE), hash.getPartition(b, ONE, Integer.MAX_VALUE));
	}
}
