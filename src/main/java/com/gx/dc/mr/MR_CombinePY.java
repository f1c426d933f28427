/*
 * Groups scored words by pinyin into one line per pinyin carrying a total score and each word with
 * its score. The mapper splits each tab-separated line of word, pinyin and score into a composite
 * key of pinyin plus an inverted score, so ascending key order puts higher scores first. The
 * reducer undoes the inversion, sums the scores and joins the words.
 */
package com.gx.dc.mr;

import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class MR_CombinePY {
	
	/**
	 * 按"\t"拆分每行，键为第2列拼音加上分数的逆，值为第1列
	 * 分数的逆：9.999999999E9减去原来的数字，使键按字典序排列时分数大的在前
	 */
	public static class ComMapper extends Mapper<Object, Text, Text, Text> {
		Text OutKey = new Text();
		Text OutValue = new Text();

		final int IntLength = 10;
		DecimalFormat myFormat = new DecimalFormat("#.000");

		@Override
		public void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {
			String[] tmpStr = value.toString().split("\t");

			// Worked numbers: score 12.5 gives 9999999986.500 and score 100 gives 9999999899.000,
			// which sorts earlier; string order matches numeric order only while the result keeps
			// ten integer digits.
			String v = myFormat.format(9.999999999E9
					- Double.valueOf(tmpStr[2]));

			OutKey.set(tmpStr[1] + "\t" + v);
			OutValue.set(tmpStr[0]);
			context.write(OutKey, OutValue);
		}
	}

	/**
	 * 同一拼音的值合并为一行：拼音、总分，以及各个值和它的分数
	 */
	public static class ComReducer extends Reducer<Text, Text, Text, Text> {
		Text OutKey = new Text();
		Text OutValue = new Text();

		@Override
		public void reduce(Text key, Iterable<Text> values, Context context)
				throws IOException, InterruptedException {
			StringBuilder sb = new StringBuilder();
			// 上一个值，用于跳过连续重复的值
			String LastWord = "";
			int ct = 0;
			Double AllNum = 0.0;
			String PY = "";
			for (Text value : values) {
				if( ct == 0 ){ // 第一条数据并获取拼音
					// The pinyin label comes from the first key of the group only, with its "|"
					// separators turned into spaces.
					PY = key.toString().split("\t")[0].replace("|", " ");
				}
				
				// Only back-to-back duplicates are skipped; the same word arriving after a
				// different one is counted and listed again.
				if( LastWord.equals(value.toString()) ){
					continue;
				}		
					
				// Re-read per value because Hadoop refreshes the key object as the values iterate;
				// subtracting again recovers the score, e.g. 9999999986.500 back to 12.5.
				Double Num = 9.999999999E9- Double.valueOf(key.toString().split("\t")[1]);
				AllNum += Num;
				LastWord = value.toString();
				
				sb.append("\t");
				sb.append(value.toString());
				sb.append(":");
				sb.append(new DecimalFormat("#.000").format(Num));
				ct++;
			}

			OutKey.set(PY + "\t" + new DecimalFormat("#.00").format(AllNum));
			// substring(1) drops the tab written before the first entry, leaving e.g.
			// "ren:12.500\tmen:3.000".
			OutValue.set(sb.substring(1));
			context.write(OutKey, OutValue);
		}

	}

	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		if (args.length != 5) {
			System.err
					.println("Usage: wordcount <in> <out> <reduce num> <split mb> <Block MB>");
			System.exit(2);
		}

		// Sizes are given in MB and converted to bytes with long arithmetic. Example: 64 becomes
		// 67108864.
		int SplitMB = Integer.valueOf(args[3]);
		int BlockMB = Integer.valueOf(args[4]);
		// Equal max and per-node/per-rack minimum sizes make the combining input format pack small
		// files into splits of roughly SplitMB each.
		conf.set("mapreduce.input.fileinputformat.split.maxsize",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("dfs.blocksize", String.valueOf(BlockMB * 1024L * 1024));
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");

		Job job = new Job(conf, "combine py");
		job.setNumReduceTasks(Integer.valueOf(args[2]));
		job.setJarByClass(MR_CombinePY.class);
		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setMapperClass(ComMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);

		job.setReducerClass(ComReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);

		job.setPartitionerClass(ComPartitioner.class);
		job.setGroupingComparatorClass(ComGrouping.class);

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

}
