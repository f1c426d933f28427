/*
 * Counts runs of three Chinese segmenter tokens and writes every full pinyin combination for each
 * run with its total count. CleanMapper segments each line with Jieba in SEARCH mode and emits a
 * run only when three consecutive tokens all start with a Chinese character; CleanCombiner
 * pre-sums the counts. In setup, CleanReducer loads a word table and a character table from the
 * distributed cache. In reduce it builds candidate readings per character and writes one line per
 * combination, each with the run's full count. main adds the cache files in the order setup reads
 * them.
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

public class MR_CleanDict_03 {

	public static class CleanMapper extends
			Mapper<Object, Text, Text, LongWritable> {
		Text OutKey = new Text();
		JiebaSegmenter Segmenter = null;
		private final static LongWritable one = new LongWritable(1);
		private final static String ChineseWord = "[\u4E00-\u9FA5]";

		public void setup(Context context) throws IOException,
				InterruptedException {
			Segmenter = new JiebaSegmenter();
		}

		@Override
		public void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {

			List<SegToken> STList = Segmenter.process(value.toString(),
					JiebaSegmenter.SegMode.SEARCH);
			String word = new String();
			String[] STArray = new String[STList.size()];
			int STcount = 0;
			for (SegToken st : STList) {
				word = st.word.getToken();
				// No token is filtered here, so punctuation tokens stay in the array and break any
				// run they fall into.
				STArray[STcount] = word;
				STcount++;
			}
			// 只输出三个连续中文词的组合
			StringBuilder SBStr = new StringBuilder();
			int AppendNum = 0;
			// Stopping two before the end keeps i + j in range: tokens A B C D give windows A B C
			// and B C D; fewer than three tokens give none.
			for (int i = 0; i < STArray.length-2; i++) {
				for (int j = 0; j < 3; j++) {
					if(STArray[i + j].substring(0, 1).matches(ChineseWord)){
						if (i + j < STArray.length) {
							SBStr.append(STArray[i + j]);
						} else {
							break;
						}
						AppendNum++;
						// A "|" follows only the first and second appended tokens, giving keys
						// like A|B|C.
						if (AppendNum > 0 && AppendNum < 3) {
							SBStr.append("|");
						}
					}
				}
				// A window containing any non-Chinese token appends fewer than three and is
				// discarded.
				if (AppendNum == 3) {
					OutKey.set(SBStr.toString());
					context.write(OutKey, one);
				}
				SBStr = new StringBuilder();
				AppendNum = 0;
			}
		}

		public void cleanup(Context context) throws IOException,
				InterruptedException {

		}

	}

	public static class CleanReducer extends Reducer<Text, LongWritable, Text, LongWritable> {
		LongWritable OutValue = new LongWritable(1);
		double SumKey = 0f;
		/**
		 * reduce splits a py2Map value on "|" into one reading per character of the word; py1Map
		 * maps a key to candidate readings joined by "|".
		 */
		HashMap<String, String> py2Map = new HashMap<String, String>();
		HashMap<String, String> py1Map = new HashMap<String, String>();

		public void setup(Context context) throws IOException,
				InterruptedException {
			Path[] paths = DistributedCache.getLocalCacheFiles(context
					.getConfiguration());
			BufferedReader py2reader = new BufferedReader(new FileReader(
					paths[0].toUri().getPath()));
			String pystr = null;
			while ((pystr = py2reader.readLine()) != null) {
				String[] tmp = pystr.split(",");
				py2Map.put(tmp[0], tmp[1]);
			}
			py2reader.close();
			BufferedReader py1reader = new BufferedReader(new FileReader(
					paths[1].toUri().getPath()));
			pystr = null;
			while ((pystr = py1reader.readLine()) != null) {
				String[] tmp = pystr.split("\t", 2);
				String[] pytmp = tmp[1].split("\t");
				StringBuilder pysplit = new StringBuilder();
				// Keeps remainder fields at odd positions: f0 f1 f2 f3 yield f1|f3; with an odd
				// field count a trailing "|" remains, which String.split later discards.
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

		@Override
		public void reduce(Text key, Iterable<LongWritable> values,
				Context context) throws IOException, InterruptedException {
			long RCount = 0l;
			for (LongWritable value : values) {
				RCount += value.get();
			}
			String[] word = key.toString().split("\\|");
			// Lists are per character, not per token, so the total character count sizes pyList.
			int wordcount = key.toString().replace("|", "").length();
			List[] pyList = new ArrayList[wordcount];
			int WCount = 0;
			// Product of candidate counts over all characters, i.e. the number of output lines.
			int MaxPyCount = 1;
			for (int i = 0; i < word.length; i++) {
				for (int y2 = 0; y2 < word[i].length(); y2++) {
					pyList[WCount + y2] = new ArrayList<String>();
				}
				if (word[i].length() >= 2) {
					// A found multi-character word puts one fixed reading at each character
					// position and leaves MaxPyCount unchanged.
					if (py2Map.containsKey(word[i])) {
						String[] mypy = py2Map.get(word[i]).split("\\|");
						for (int y2 = 0; y2 < mypy.length; y2++) {
							pyList[WCount + y2].add(mypy[y2]);
						}
						WCount += mypy.length;
					} else {
						// Otherwise each character gets its py1Map candidates, or v when absent,
						// and multiplies the combination count.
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
							MaxPyCount=MaxPyCount*mysplitpy.length;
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
					MaxPyCount=MaxPyCount*py1str.length;
					WCount+=word[i].length();
				}
			}
			StringBuilder[] sb=new StringBuilder[MaxPyCount];
			for(int i=0;i<MaxPyCount;i++){
				sb[i]=new StringBuilder();
			}

			// 每个字的候选拼音循环填满 MaxPyCount 列; each reading repeats once per combination of
			// the characters before it, so every column differs.
			String[][] writePy=new String[pyList.length][MaxPyCount];
			// With candidates {a,b} then {c,d}, MaxPyCount is 4, row 0 is a b a b, row 1 is c c d
			// d, so the columns read a|c, b|c, a|d, b|d.
			int Repeat=1;
			for(int i=0;i<pyList.length;i++){
				 // Row i fills in blocks of Repeat times the list size, a product that divides
				 // MaxPyCount, so the cells fill exactly.
				 for(int j=0;j<MaxPyCount;){
					 for(String mypy:(ArrayList<String>)pyList[i])
					 {				 
						for(int r=0;r<Repeat;r++){
							writePy[i][j] = mypy; 
							j++;
						}
					 }
				 }
				 Repeat=Repeat*pyList[i].size();
			}

			// Joining column j down the rows with "|" gives the j-th complete reading.
			for(int i=0;i<writePy.length;i++){
				for(int j=0;j<writePy[i].length;j++){
					sb[j].append(writePy[i][j]);
					if(i<writePy.length-1){
						sb[j].append("|");
					}
				}	
			}
			for(int i=0;i<sb.length;i++){		
				// Each combination gets the run's full count, with no probability weighting.
				OutValue.set(RCount);
				context.write(new Text(key.toString() + "\t" + sb[i].toString()), OutValue);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		// Arguments: input, output, reducer count, split size in MB.
		if (args.length != 4) {
			System.err
					.println("Usage: wordcount <in> <out> <reduce num> <split mb>");
			System.exit(2);
		}

		int SplitMB = Integer.valueOf(args[3]);
		//按 SplitMB 限制分片大小
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(SplitMB * 1024L * 1024));
		conf.set(
				"mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set(
				"mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapred.job.reuse.jvm.num.tasks","-1");//设置JVM重用
		conf.set("mapred.child.java.opts","-Xmx350m -Xmx1024m");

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

		// Added first, so setup reads it as paths[0] into py2Map, and pinyin.txt becomes paths[1]
		// for py1Map.
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/pinyin2.txt")
				.toUri(), job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/pinyin.txt")
				.toUri(), job.getConfiguration());
		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));
		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

	/**
	 * Summing is order-independent and the types match the mapper output, so partial counts can be
	 * pre-aggregated before the shuffle.
	 */
	public static class CleanCombiner extends
			Reducer<Text, LongWritable, Text, LongWritable> {
		LongWritable OutValue = new LongWritable(0);
		double SumKey = 0f;

		@Override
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
}
