/*
 * Counts runs of consecutive Chinese segmenter tokens and expands each run into pinyin readings
 * weighted by probability. CleanMapper segments each line with Jieba in SEARCH mode and emits
 * every run of up to NumOfMF tokens, joined by "|", with a count of 1, and CleanCombiner pre-sums
 * these counts. In setup, CleanReducer loads two reading tables from the distributed cache. In
 * reduce it totals each run's count, enumerates reading combinations through getPYList and writes
 * those whose count times probability exceeds 0.05. main must add the cache files in the order
 * setup reads them.
 */
package com.gx.dc.mr;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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

public class MR_CleanDictLv2 {

	public static class CleanMapper extends
			Mapper<Object, Text, Text, LongWritable> {
		Text OutKey = new Text();
		JiebaSegmenter Segmenter = null;
		private final static LongWritable one = new LongWritable(1);
		/**
		 * Only a token's first character is matched against this U+4E00–U+9FA5 range.
		 */
		private final static String ChineseWord = "[\u4E00-\u9FA5]";
		/**
		 * Tokens starting with one of these quote, enumeration-comma, title-mark or colon
		 * characters are dropped before runs are built, so a run joins the tokens on either side
		 * of them.
		 */
		HashSet<String> WordSignHash = null;
		/**
		 * Longest run emitted; setup replaces the default 3 with NumOfMF, which main takes from
		 * the fifth argument.
		 */
		int WordLength=3;

		public void setup(Context context) throws IOException,
				InterruptedException {
			Segmenter = new JiebaSegmenter();
			WordSignHash = new HashSet<String>();
			WordSignHash.add("\"");
			WordSignHash.add("“");
			WordSignHash.add("”");
			WordSignHash.add("'");
			WordSignHash.add("‘");
			WordSignHash.add("’");
			WordSignHash.add("、");
			WordSignHash.add("《");
			WordSignHash.add("》");
			WordSignHash.add(":");
			WordSignHash.add("：");
			WordLength=context.getConfiguration().getInt("NumOfMF", 3);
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
				System.out.print(word + "|");

				if (WordSignHash.contains(word.substring(0, 1))) {
					continue;
				}
				STArray[STcount] = word;
				STcount++;
			}
			System.out.println();
			// 从每个词开始，输出最多 WordLength 个连续中文词的组合
			for (int i = 0; i < STcount; i++) {
				int WNum=0;
				// The window shrinks near the end: with 5 kept tokens and WordLength 3, i = 3 gets
				// WNum 2 and i = 4 gets WNum 1.
				if(STcount-i>=WordLength){
					WNum=WordLength;
				}else{
					WNum=STcount-i;
				}
				StringBuilder sb=new StringBuilder();
				// Every prefix of the window is emitted: tokens A B C give A, A|B and A|B|C from i
				// = 0, and the first token not starting with a Chinese character ends the window.
				for(int j=0;j<WNum;j++){
					if(STArray[i+j].substring(0, 1).matches(ChineseWord)){
						sb.append("|");
						sb.append(STArray[i+j]);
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
			Reducer<Text, LongWritable, Text, Text> {
		Text OutValue = new Text("1");
		double SumKey = 0f;
		/**
		 * Filled in setup: the reducer looks up whole tokens in py2Map and single characters in
		 * py1Map; each value holds candidate readings with probabilities.
		 */
		HashMap<String, pyclass[]> py2Map = new HashMap<String, pyclass[]>();
		HashMap<String, pyclass[]> py1Map = new HashMap<String, pyclass[]>();

		public void setup(Context context) throws IOException,
				InterruptedException {
			// Index 0 goes to py2Map and index 1 to py1Map, matching the order main adds the
			// files.
			Path[] paths = DistributedCache.getLocalCacheFiles(context
					.getConfiguration());
			BufferedReader py2reader = new BufferedReader(new FileReader(
					paths[0].toUri().getPath()));
			String pystr = null;
			while ((pystr = py2reader.readLine()) != null) {
				// A line is a key, a tab, then tab-separated entries; in each entry the first
				// comma field is the reading and the third its probability, so every entry needs
				// at least three comma fields.
				String[] tmp = pystr.split("\t", 2);
				String[] pyarr = tmp[1].split("\t");
				pyclass[] pc = new pyclass[pyarr.length];
				for (int i = 0; i < pyarr.length; i++) {
					pyclass p = new pyclass();
					p.py = pyarr[i].split(",")[0];
					p.per = Double.valueOf(pyarr[i].split(",")[2]);
					pc[i] = p;
				}
				py2Map.put(tmp[0], pc);
			}
			py2reader.close();
			BufferedReader py1reader = new BufferedReader(new FileReader(
					paths[1].toUri().getPath()));
			pystr = null;
			while ((pystr = py1reader.readLine()) != null) {
				String[] tmp = pystr.split("\t", 2);
				String[] pyarr = tmp[1].split("\t");
				pyclass[] pc = new pyclass[pyarr.length];
				for (int i = 0; i < pyarr.length; i++) {
					pyclass p = new pyclass();
					p.py = pyarr[i].split(",")[0];
					p.per = Double.valueOf(pyarr[i].split(",")[2]);
					pc[i] = p;
				}
				py1Map.put(tmp[0], pc);
			}
			py1reader.close();

		}

		@Override
		public void reduce(Text key, Iterable<LongWritable> values,
				Context context) throws IOException, InterruptedException {
			Double RCount = 0d;
			for (LongWritable value : values) {
				RCount += value.get();
			}
			// The appended "|" terminates the last token so recursion ends in the empty-string
			// case; starting at 1d makes each probability a plain product.
			ArrayList<pyclass> PyList=getPYList(key.toString()+"|", new StringBuilder(), 1d, 0);
			for(pyclass py:PyList){
				// A run seen 3 times with probability 0.01 gives 0.03 and is skipped; 0.5 gives
				// 1.5, written "1.50", and 0.06 would print ".06".
				if(RCount*py.per>0.05){
					OutValue.set(new DecimalFormat("#.00").format(RCount*py.per));
					context.write(new Text(key.toString()+"\t"+py.py), OutValue);
				}
			}
		}
		/**
		 * 获取该词的拼音
		 * @param _Words：词语信息
		 * @param _pysb:拼音组合
		 * @param _pyper:拼音出现的概率
		 * @param _level:递归层级
		 * @return 拼音组合及其概率列表
		 */
		public ArrayList<pyclass> getPYList(String _Words,StringBuilder _pysb,Double _pyper,int _level){
			ArrayList<pyclass> pysblist=new ArrayList<pyclass>();
			// Base case: every token consumed; substring(1) drops the "|" each step puts before a
			// reading.
			if(_Words.equals("")){
				pysblist.add(new pyclass(_pysb.toString().substring(1), _pyper));
				return pysblist;
			}
			_level++;
			String word=null;
			int splitcut=_Words.indexOf("|");
			if(splitcut>=0){
				word=_Words.substring(0, splitcut);
			}else{
				word=_Words;
			}
			
			
			// Each whole-token reading multiplies the probability and the rest is expanded under
			// it, a cartesian product: two readings here and three for the rest give six results.
			if(py2Map.containsKey(word)){
				for(pyclass pyc:py2Map.get(word)){
					StringBuilder pysb=new StringBuilder(_pysb);
					pysb.append("|");
					pysb.append(pyc.py);
					Double pyper=_pyper*pyc.per;
					// Calls from reduce always carry a trailing "|", so _Words never equals word
					// there and they recurse.
					if(_Words.equals(word)){
						pysblist.add(new pyclass( pysb.toString().substring(1), pyper));
						return pysblist;
					}else{
						pysblist.addAll(getPYList(_Words.substring(splitcut+1),pysb,pyper,_level));
					}
				}
			}else{
				// A token absent from py2Map is split into characters: "AB" in "AB|C|" becomes
				// "A|B|C|", A is looked up in py1Map and recursion continues on "B|C|".
				StringBuilder Myword=new StringBuilder();
				for(int i=0;i<word.length();i++){
					if(i>0&&i<word.length()){
						Myword.append("|");
					}
					Myword.append(word.substring(i, i+1));
				}
				if(splitcut>=0){
					Myword.append(_Words.substring(splitcut));
				}
				word=Myword.substring(0, 1);
				
				if(py1Map.containsKey(word)){
					for(pyclass pyc:py1Map.get(word)){
							StringBuilder pysb=new StringBuilder(_pysb);
							pysb.append("|");
							Double pyper=_pyper;
							pysb.append(pyc.py);
							pyper=pyper*pyc.per;
							if(_Words.equals(word)){
								pysblist.add(new pyclass(pysb.toString().substring(1), pyper));
								return pysblist;
							}else{
								pysblist.addAll(getPYList(Myword.substring(Myword.toString().indexOf("|")+1),pysb,pyper,_level));
							}
					}
				}else{
					// A character found in neither table gets the reading v and leaves the
					// probability unchanged.
					StringBuilder pysb=new StringBuilder(_pysb);
					pysb.append("|");
					Double pyper=_pyper;
					pysb.append("v");
					if(_Words.equals(word)){
						pysblist.add(new pyclass(pysb.toString().substring(1), pyper));
						return pysblist;
					}else{
						pysblist.addAll(getPYList(Myword.substring(Myword.toString().indexOf("|")+1),pysb,pyper,_level));
					}
				}
			}
			return pysblist;
		}
	}

	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		if (args.length != 6) {
			System.err
					.println("Usage: wordcount <in> <out> <reduce num> <split mb> <num of meku> <Block MB>");
			System.exit(2);
		}

		int SplitMB = Integer.valueOf(args[3]);
		int BlockMB = Integer.valueOf(args[5]);
		//按 SplitMB 限制分片大小
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node",String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack",String.valueOf(SplitMB * 1024L * 1024));

		// BlockMB 128 becomes 134217728 bytes; 1024L keeps the product in long arithmetic.
		conf.set("dfs.blocksize",String.valueOf(BlockMB*1024L*1024));
		conf.set("mapred.job.reuse.jvm.num.tasks","-1");//设置JVM重用
		conf.set("mapred.child.java.opts","-Xmx350m -Xmx1024m");
		conf.setInt("NumOfMF", Integer.valueOf(args[4]));
		Job job = new Job(conf, "Word Search Split ");
		job.setNumReduceTasks(Integer.valueOf(args[2]));
		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setJarByClass(MR_CleanDictLv2.class);

		job.setMapperClass(CleanMapper.class);
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(LongWritable.class);
		job.setCombinerClass(CleanCombiner.class);
		job.setReducerClass(CleanReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(Text.class);
		job.setPartitionerClass(CleanLv2Partitioner.class);
		job.setGroupingComparatorClass(CleanLv2Grouping.class);

		// Added first, so the reducer reads it as paths[0] into py2Map.
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/py002.txt")
				.toUri(), job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/gsdw/pinyin/py001.txt")
				.toUri(), job.getConfiguration());
		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));
		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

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
