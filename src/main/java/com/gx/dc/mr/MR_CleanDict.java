/*
 * Builds a frequency list of short runs of segmented words and expands each run into every
 * sequence of per-character alternatives. The mapper segments each line and emits runs of up to
 * four consecutive tokens, joined by "|", each with a count of 1. The combiner and reducer both
 * sum these counts per key. The reducer then gives each character of the key one or more
 * alternatives from two cached tables and writes one line per combination, every line carrying the
 * summed count. main adds the two tables in the order the reducer's setup reads them.
 */
package com.gx.dc.mr;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.filecache.DistributedCache;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class MR_CleanDict {
	/**
	 * Works as a combiner because addition is associative, so partial sums on the map side give
	 * the reducer the same totals.
	 */
	public static class CleanCombiner extends
			Reducer<Text, LongWritable, Text, LongWritable> {

		LongWritable OutValue = new LongWritable(0);
		double SumKey = 0;

		public void reduce(Text key, Iterable<LongWritable> values,
				Context context) throws IOException, InterruptedException {

			long RCount = 0;
			for (LongWritable value : values) {
				RCount += value.get();
			}
			OutValue.set(RCount);
			context.write(key, OutValue);
		}
	}

	public static class CleanMapper extends
			Mapper<Object, Text, Text, LongWritable> {
		Text OutKey = new Text();
		JiebaSegmenter Segmenter = null;
		private final static LongWritable one = new LongWritable(1);
		/**
		 * Matches one character in the range U+4E00 to U+9FA5. It is applied only to the first
		 * character of a token.
		 */
		private final static String ChineseWord = "[\u4e00-\u9fa5]";//判断中文汉字

		public void setup(Context context) throws IOException,
				InterruptedException {
			Segmenter = new JiebaSegmenter();
		}

		public void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {

			List<SegToken> STList = Segmenter.process(value.toString(),
					JiebaSegmenter.SegMode.SEARCH);
			String word = new String();
			String[] STArray = new String[STList.size()];
			int STcount = 0;
			for (SegToken st : STList) {
				word = st.word.getToken();
				STArray[STcount] = word;
				STcount++;
			}
			// 分词完成

			int WordLength = 4;
			// Example: for tokens A, B, C, D, E that all pass, start 0 emits "A", "A|B", "A|B|C"
			// and "A|B|C|D"; start 3 emits "D" and "D|E", since only two tokens remain.
			for (int i = 0; i < STArray.length; i++) {
				int WNum = 0;
				if (STArray.length - i >= WordLength) {
					WNum = WordLength;
				} else {
					WNum = STArray.length - i;
				}

				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < WNum; j++) {
					// The first token whose first character is out of range ends the run for this
					// start, so no key spans it. Later starts are still tried.
					if (STArray[i + j].substring(0,1).matches(ChineseWord)){
						sb.append("|");
						sb.append(STArray[i + j]);
						// substring(1) drops the leading "|" added before the first token.
						OutKey.set(sb.toString().substring(1));
						context.write(OutKey, one);
					}else{
						break;
					}
					
				}
			}
		}

		public void cleanup(Context context) throws IOException,
				InterruptedException {

		}
	}

	public static class CleanReducer extends
			Reducer<Text, LongWritable, Text, LongWritable> {

		LongWritable OutValue = new LongWritable(1);
		double SumKey = 0;
		HashMap<String, String> py2Map = new HashMap<String, String>();
		HashMap<String, String> py1Map = new HashMap<String, String>();

		public void setup(Context context) throws IOException,
				InterruptedException {
			Path[] paths = DistributedCache.getLocalCacheFiles(context
					.getConfiguration());

			// Each line is comma-separated: column 0 is the word and column 1 its alternatives
			// joined by "|", one per character, in order.
			BufferedReader py2reader = new BufferedReader(new FileReader(
					paths[0].toUri().getPath())); // 读取两字词库pinyin2.txt
			String pystr = null;
			while ((pystr = py2reader.readLine()) != null) {
				String[] tmp = pystr.split(",");
				py2Map.put(tmp[0], tmp[1]);
			}
			py2reader.close();

			BufferedReader py1reader = new BufferedReader(new FileReader(
					paths[1].toUri().getPath())); // 读取单字词库词库pinyin.txt
			pystr = null;
			while ((pystr = py1reader.readLine()) != null) {

				// Splits off the character at the first tab; of the remaining tab fields, only
				// those at odd positions are kept. Example: "X\ta\tb\tc\td" stores "b|d" for X.
				String[] tmp = pystr.split("\t", 2);
				String[] pytmp = tmp[1].split("\t");

				StringBuilder pysplit = new StringBuilder();
				for (int i = 1; i < pytmp.length; i += 2) {
					pysplit.append(pytmp[i]);
					if (i != pytmp.length - 1) {
						pysplit.append("|");
					}
				}
				py1Map.put(tmp[0], pysplit.toString());
			}
			py1reader.close();
		}

		public void reduce(Text key, Iterable<LongWritable> values,
				Context context) throws IOException, InterruptedException {

			long RCount = 0;
			for (LongWritable value : values) {
				RCount += value.get();
			}

			// Each part is one token. wordcount counts characters across all tokens, giving one
			// alternative list per character slot; WCount is the next free slot.
			String[] word = key.toString().split("\\|");
			int wordcount = key.toString().replace("|", "").length();
			List[] pyList = new ArrayList[wordcount];
			int WCount = 0;
			int MaxPyCount = 1;
			for (int i = 0; i < word.length; i++) {

				for (int y2 = 0; y2 < word[i].length(); y2++) {
					pyList[WCount + y2] = new ArrayList<String>();
				}

				// A multi-character token found in py2Map puts one alternative into each slot and
				// leaves MaxPyCount unchanged. Otherwise each character is looked up alone in
				// py1Map, and a character missing there gets the single alternative "v".
				if (word[i].length() >= 2) {
					if (py2Map.containsKey(word[i])) {
						String[] mypy = py2Map.get(word[i]).split("\\|");
						for (int y2 = 0; y2 < mypy.length; y2++) {
							pyList[WCount + y2].add(mypy[y2]);
						}
						
						WCount += mypy.length;
						continue;
					} else {
						for (int j = 0; j < word[i].length(); j++) {
							String[] mysplitpy = null;
							if (py1Map.containsKey(word[i].substring(j, j + 1))) {
								mysplitpy = py1Map.get(
										word[i].substring(j, j + 1)).split(
										"\\|");
							} else {
								mysplitpy = new String[1];
								mysplitpy[0] = "v";
							}
							for (int z2 = 0; z2 < mysplitpy.length; z2++) {
								pyList[WCount].add(mysplitpy[z2]);
							}
							// MaxPyCount is the product of the alternative counts per slot, which
							// is how many lines this key produces.
							MaxPyCount = MaxPyCount * mysplitpy.length;
							WCount++;
						}
					}
				} else {
					String[] py1str = null;
					if (py1Map.containsKey(word[i])) {
						py1str = py1Map.get(word[i]).split("\\|");
					} else {
						py1str = new String[1];
						py1str[0] = "v";
					}

					for (int j = 0; j < py1str.length; j++) {
						pyList[WCount].add(py1str[j]);
					}
					MaxPyCount = MaxPyCount * (py1str.length);
															
					WCount += word[i].length();
				}
			}

			// Example: slot sizes 2, 1, 3 give 6 columns. Slot 0 fills a,b,a,b,a,b; slot 1 fills c
			// six times; slot 2 fills d,d,e,e,f,f. The six columns are the six distinct
			// combinations.
			StringBuilder[] sb = new StringBuilder[MaxPyCount];
			for (int i = 0; i < MaxPyCount; i++) {
				sb[i] = new StringBuilder();
			}

			String[][] writePy = new String[pyList.length][MaxPyCount];

			int Repeat = 1;
			for (int i = 0; i < pyList.length; i++) {
				int j = 0;

				// Each reading of a slot is repeated once per combination of the slots before it,
				// and the slot's readings cycle to fill MaxPyCount columns: every column differs.
				while (j < MaxPyCount) {
					for (Object mypy : pyList[i]) {
						for (int r = 0; r < Repeat; r++) {
							writePy[i][j] = (String) mypy;
							j++;
						}
					}
				}
				Repeat = Repeat * pyList[i].size();
			}

			// Column j becomes one "|"-joined sequence with one alternative per character, in key
			// order.
			for (int i = 0; i < writePy.length; i++) {
				for (int j = 0; j < writePy[i].length; j++) {
					sb[j].append(writePy[i][j]);
					if (i < writePy.length - 1) {
						sb[j].append("|");
					}

				}
			}

			// Every sequence reuses the same summed count, so a key with 6 combinations yields 6
			// lines sharing that count.
			for (int i = 0; i < sb.length; i++) {
				OutValue.set(RCount);
				context.write(new Text(key.toString() + "\t" + sb[i].toString()), OutValue);
			}
		}
	}

	public static void main(String[] args) throws Exception {

		Configuration conf = new Configuration();
		// Argument order here is input, output, reduce count, then split size, unlike the two
		// context jobs.
		if (args.length != 4) {
			System.err.println("Usage: wordcount <in> <out> <reduce num> <split mb>");
			System.exit(2);
		}
		
		int SplitMB = Integer.valueOf(args[3]);
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(SplitMB*1024L*1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node", String.valueOf(SplitMB*1024L*1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack", String.valueOf(SplitMB*1024L*1024));
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");

		@SuppressWarnings("deprecation")
		Job job = new Job(conf, "Word Search Split ");
		job.setNumReduceTasks(Integer.valueOf(args[2]));
		
		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setJarByClass(MR_CleanDict_03.class);
		
		job.setMapperClass(CleanMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(LongWritable.class);
		job.setCombinerClass(CleanCombiner.class);
		job.setReducerClass(CleanReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(LongWritable.class);
		job.setPartitionerClass(CleanPartitioner.class);
		job.setGroupingComparatorClass(CleanGrouping.class);

		// Order matters: the reducer reads pinyin2.txt as paths[0] and pinyin.txt as paths[1].
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/pinyin2.txt").toUri(),
				job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/pinyin.txt").toUri(),
				job.getConfiguration());

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
