/*
 * Finds, for each word, how many input lines contain it and the natural log of 311157 divided by
 * that count. The mapper emits each distinct word of a line once with 1. The combiner pre-sums
 * those ones, and the reducer totals them and writes word-tab-count as key and the log as value.
 */
package com.gx.dc.mr;

import java.io.IOException;
import java.util.HashSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class Context_GetWordCount 
{
	/**
	 * Sums the document counts of a word, so it gives the same totals however often it runs.
	 */
	public static class GetWordCountCombiner extends Reducer<Text, LongWritable, Text, LongWritable>
	{
		public void reduce(Text key, Iterable<LongWritable> values, Context context) throws IOException, InterruptedException 
		{
			long RCount=0;
			for (LongWritable value : values)
				RCount += value.get();
			context.write(key, new LongWritable(RCount));
		}
	}
	public static class GetWordCountMapper extends Mapper<Object, Text, Text, LongWritable>
	{
		HashSet<String> punctuationMap=new HashSet<String>();

		public void setup(Context context)  throws IOException, InterruptedException 
		{
			
		}
		protected void map(Object key, Text value, Context context)  throws IOException, InterruptedException 
		{
			String[] mytext=value.toString().split("\t");
			// Words start at field 3; a line is one document, so each word of it is written once.
			HashSet<String> words=new HashSet<String>();
			for(int i=3;i<mytext.length;i++)
			{
				if(words.add(mytext[i]))
					context.write(new Text(mytext[i]), new LongWritable(1));
			}

		}
	}

	public static class GetWordCountReduce extends Reducer<Text, LongWritable, Text, DoubleWritable>
	{
		Double allCt=311157.0;
		
		@Override
		public void reduce(Text key,  Iterable<LongWritable> values, Context context) throws IOException, InterruptedException 
		{
			long RCount=0;
			for (LongWritable value : values) 
			{
				RCount += value.get();
			}
			// RCount is at least 1, so the division is defined; a word found in 3 lines gives
			// log(311157/3) ≈ 11.55.
			double idf=allCt/RCount;
			context.write(new Text(key.toString()+"\t"+RCount), new DoubleWritable(Math.log(idf)));
		}
	}
	public static void main(String[] args) throws Exception 
	{
		Configuration conf = new Configuration();
		// The arguments are input, output, split size in MB and reduce count; any other number
		// exits with status 2.
		if (args.length != 4) 
		{
			System.err.println("Usage: wordcount <in> <out> <split mb> <reduce num>");
			System.exit(2);
		}

		// SplitMB * 1024L * 1024 is computed in long, so 64 gives 67108864 bytes without int
		// overflow. The same size serves as the maximum and as the per-node and per-rack minimums.
		int SplitMB = Integer.valueOf(args[2]);
		// 设置最大分块大小
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(SplitMB * 1024L * 1024));
		// 设置节点上的最小分块大小
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node", String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack", String.valueOf(SplitMB * 1024L * 1024));
		// -1 lets one task JVM be reused for any number of this job's tasks.
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");
		Job job = new Job(conf, "Context Get WordCount");

		job.setNumReduceTasks(Integer.valueOf(args[3]));
		job.setInputFormatClass(MyMultiFileInputFormat.class);


		job.setJarByClass(Context_GetWordCount.class);
		job.setMapperClass(GetWordCountMapper.class);

		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(LongWritable.class);
		
		// A separate combiner is needed because the reducer emits DoubleWritable logs, which could
		// not be fed back in as the LongWritable counts the reducer expects.
		job.setCombinerClass(GetWordCountCombiner.class);
		
		job.setReducerClass(GetWordCountReduce.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(DoubleWritable.class);

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
