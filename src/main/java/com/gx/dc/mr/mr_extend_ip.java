/*
 * Map-only Hadoop job that expands each input row holding a numeric start and end into one output
 * row per value of that inclusive range. The mapper parses fields 0, 3 and 4 as numbers and writes
 * rows in which field 0 is kept, the id and start both advance by the offset, and fields 5 to 9
 * are copied. jobrun reads three arguments, caps the input split size, clears the output directory
 * and runs the job with no reducers. main turns jobrun's result into the process exit status.
 */
package com.gx.dc.mr;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class mr_extend_ip {
	public static class IpMapper extends Mapper<LongWritable, Text, Text, NullWritable> {

		@Override
		protected void map(LongWritable key, Text value, Context context) throws IOException, InterruptedException {
				// Blank lines produce no output.
				if (value.toString().length() == 0) return;
				String[] ipStr = value.toString().split("\t");
				long id = 0;
				long StartIP = 0;
				long EndIP = 0;
				try {
					id = Long.valueOf(ipStr[0]);
					StartIP = Long.valueOf(ipStr[3]);
					EndIP = Long.valueOf(ipStr[4]);
				} catch (Exception err) {
					System.out.println(value.toString());
					return;
				}

				// emit one line per address in the range [StartIP, EndIP]
				for (long i = 0; i < EndIP - StartIP + 1; i++) {
					StringBuilder tmp = new StringBuilder();
					tmp.append(ipStr[0]).append("\t");
					// The id and address advance together, e.g. id 100 with range 10 to 12 gives
					// rows (100, 10), (101, 11) and (102, 12). If EndIP is below StartIP, the loop
					// writes nothing.
					tmp.append(id + i).append("\t");
					tmp.append(StartIP + i).append("\t");
					tmp.append(ipStr[5]).append("\t");
					tmp.append(ipStr[6]).append("\t");
					tmp.append(ipStr[7]).append("\t");
					tmp.append(ipStr[8]).append("\t");
					try {
						tmp.append(ipStr[9]);
					} catch(Exception err) {
						tmp.append("");
					}
					context.write(new Text(tmp.toString()), NullWritable.get());
				}
			}
		 
		@Override
		protected void cleanup(Context context) throws IOException,
				InterruptedException {}

	}

	public static boolean jobrun(String[] args) throws Exception {
		// Expects input path, output path and maximum split size in megabytes.
		if (args.length != 3) {
			System.out.println("Error: No args");
			return false;
		}
		String In = args[0];
		String Out = args[1];
		int mbyte = Integer.valueOf(args[2]);
		Configuration conf = new Configuration();
		// For example, 64 becomes 67108864 bytes. The 1024L keeps the product in long arithmetic,
		// so large sizes do not overflow int.
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(mbyte * 1024L * 1024));
		
		@SuppressWarnings("deprecation")
		Job job = new Job(conf, "Ip Extend");
		job.setJarByClass(IpMapper.class);
		FileSystem fs = FileSystem.get(conf);
		// Removes any earlier output recursively, because FileOutputFormat refuses an output
		// directory that already exists.
		fs.delete(new Path(Out), true);
		FileInputFormat.addInputPath(job, new Path(In));
		FileOutputFormat.setOutputPath(job, new Path(Out));
		job.setMapperClass(IpMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(NullWritable.class);
		// With zero reducers, the mapper's rows go straight to the output files, unsorted.
		job.setNumReduceTasks(0);
		return job.waitForCompletion(true);
	}


	public static void main(String[] args) throws Exception {
		System.exit(jobrun(args) ? 0 : 1);
	}
}
