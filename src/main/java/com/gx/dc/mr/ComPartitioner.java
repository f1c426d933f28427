/*
 * Routes keys by the hash of their text before the first tab, so keys that ComGrouping groups
 * together also share a reducer.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

class ComPartitioner extends Partitioner<Text, Text> 
{
	@Override
	public int getPartition(Text key, Text value, int numPartitions) 
	{
		String prefix = key.toString().split("\t")[0];
		int bsNum = prefix.hashCode();
		// Math.abs of the remainder keeps the index within 0 to numPartitions-1.
		int paritionid = Math.abs(bsNum % numPartitions);
		return paritionid;
	}
}
