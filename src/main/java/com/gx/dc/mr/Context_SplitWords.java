/*
 * Tokenizes the text field of each record and writes it back as a tab-separated word list, in a
 * map-only job. setup loads a punctuation list once per task. map then segments the record's third
 * field, drops tokens found in that list, and emits the first two fields plus the kept-token count
 * as the key, with the kept tokens as the value. With the default text output, each line reads
 * field0, field1, count, then the words, all tab-separated; this is the layout the TF-IDF step
 * parses.
 */
package com.gx.dc.mr;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.filecache.DistributedCache;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class Context_SplitWords {

	public static class SplitWordsMapper extends
			Mapper<Object, Text, Text, Text> {

		/**
		 * 第一步对上下文进行分词 准备分词所需要过滤的标点符号
		 */
		JiebaSegmenter Segmenter = null;
		/**
		 * Filled once in setup, one entry per line of the cached file. A token is dropped only
		 * when it equals a whole line exactly.
		 */
		HashSet<String> punctuationMap = new HashSet<String>();// 需要过滤的标点符号

		public void setup(Context context) throws IOException,
				InterruptedException {
			Segmenter = new JiebaSegmenter();

			// Index 0 is the punctuation file added in main, so that addCacheFile call must stay
			// the first one.
			Path[] paths = DistributedCache.getLocalCacheFiles(context
					.getConfiguration());
			// 开始加载标点符号库
			BufferedReader punctuationreader = new BufferedReader(
					new FileReader(paths[0].toUri().getPath())); // 读取标点符号库
			String pystr = null;
			while ((pystr = punctuationreader.readLine()) != null) {
				punctuationMap.add(pystr);
			}
			punctuationreader.close();
		}

		protected void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {

			// Needs exactly three parts separated by three tabs; lines with two or four parts are
			// skipped without output.
			String[] mytext = value.toString().split("\t\t\t");
			if (mytext.length != 3) {
				return;
			}

			List<SegToken> STList = Segmenter.process(mytext[2],
					JiebaSegmenter.SegMode.SEARCH);
			StringBuilder newtext = new StringBuilder();
			// Counts kept tokens only, so the number in the key equals the number of words in the
			// value.
			int WordCount = 0;
			for (SegToken st : STList) {
				String words = st.word.getToken();
				if (punctuationMap.contains(words)) {
					continue;
				}
				newtext.append(words);
				newtext.append("\t");
				WordCount++;
			}
			// The substring strips the trailing tab. An empty builder gives an empty value, so
			// substring(0, -1) is never reached.
			context.write(new Text(mytext[0] + "\t" + mytext[1] + "\t"
					+ WordCount),
					new Text(newtext.length() == 0 ? "" : newtext.toString().substring(0,
							newtext.toString().length() - 1)));
		}

	}

	/**
	 * 程序入口
	 * 
	 * @param args
	 *            input output split_MB
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();

		if (args.length != 3) {
			System.err.println("Usage: wordcount <in> <out> <split mb>");
			System.exit(2);
		}

		// Example: 64 becomes 67108864 bytes, and all three split keys below get that same byte
		// count.
		int SplitMB = Integer.valueOf(args[2]);
		// The split size is given in MB and converted to bytes in long arithmetic.
		conf.set("mapreduce.input.fileinputformat.split.maxsize",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(SplitMB * 1024L * 1024));
		// -1 lets one JVM run any number of this job's tasks.
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");

		@SuppressWarnings("deprecation")
		Job job = new Job(conf, "Context Word Split ");

		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setJarByClass(Context_SplitWords.class);
		job.setMapperClass(SplitWordsMapper.class);
		// With no reducers, mapper output goes straight to the output directory, unsorted.
		job.setNumReduceTasks(0);
		
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);
		DistributedCache.addCacheFile(new Path("/pyfenci/punctuation.txt")
				.toUri(), job.getConfiguration());// punctuation dict path

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
