/*
 * Hashes the key text before its first '|' so that equal prefixes share a reduce task; a key with
 * no '|' is hashed whole.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

class CleanPartitioner extends Partitioner<Text, LongWritable> 
{
	@Override
	public int getPartition(Text key, LongWritable value, int numPartitions) 
	{
		String prefix = key.toString().split("\\|")[0];
		int bsNum = prefix.hashCode();
		// abs of the remainder always falls in 0 to numPartitions-1: a hash of 10 with 4
		// partitions gives 2.
		int paritionid = Math.abs(bsNum % numPartitions);
		return paritionid;
	}
}
