/*
 * Assigns each Text key a reducer from CnToSpell.getCnAscii of its first character, taken modulo
 * the reducer count.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

/**
 * 按键第一列首个汉字的编码分区
 *
 */
class WordSearchPartitioner extends
		Partitioner<Text, LongWritable> {

	@Override
	public int getPartition(Text key, LongWritable value, int numPartitions) {
		char charkey = key.toString().split("\t")[0].charAt(0);
		int bsNum = CnToSpell.getCnAscii(charkey);

		// Java's % keeps the sign, so abs maps -7 % 3 = -1 to partition 1.
		int paritionid = bsNum % numPartitions;
		return Math.abs(paritionid);
	}

}
