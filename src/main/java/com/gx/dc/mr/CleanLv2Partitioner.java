/*
 * Sends every key with the same text before its first '|' to the same reduce task by hashing that
 * prefix; a key without '|' is hashed whole.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

class CleanLv2Partitioner extends Partitioner<Text, LongWritable> 
{
	@Override
	public int getPartition(Text key, LongWritable value, int numPartitions) 
	{
		String prefix = key.toString().split("\\|")[0];
		int bsNum = prefix.hashCode();
		// The remainder lies strictly between -numPartitions and numPartitions, so abs keeps it in
		// range: hash -7 with 3 partitions gives -1, then 1.
		int paritionid = Math.abs(bsNum % numPartitions);
		return paritionid;
	}
}
