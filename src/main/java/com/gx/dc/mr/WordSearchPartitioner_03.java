/*
 * Picks a reduce partition for each key from the first character of its first tab-separated field,
 * using CnToSpell.getCnAscii.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

	class WordSearchPartitioner_03 extends Partitioner<Text, LongWritable> {
	@Override
	public int getPartition(Text key, LongWritable value, int numPartitions) {
		char charkey = key.toString().split("\t")[0].charAt(0);
		int bsNum = CnToSpell.getCnAscii(charkey);
		// Math.abs keeps negative remainders in range, e.g. -7 % 3 is -1, giving partition 1.
		int paritionid = Math.abs  (bsNum % numPartitions);
		return paritionid;
	}
}
