/*
 * Scores each word of a tokenized document by term frequency times a looked-up IDF value. setup
 * loads a stopword set and an IDF table from the first two distributed-cache files. map reads one
 * line per document (url, type, total word count, then the words). It counts occurrences of each
 * word that is not a stopword and has an IDF entry, then emits tab-separated "word:score" pairs.
 * No reducer class is set, so the base Reducer passes pairs through unchanged; the reduce count
 * from main only decides how output is partitioned and sorted by key.
 */
package com.gx.dc.mr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.filecache.DistributedCache;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/***
 * 上下文算法-2
 * 第二步计算词组的TF-IDF 
 * 用过滤后得到的词典文件 进行词组的提取
 */
public class Context_TF_IDF {

	public static class TFIDFMapper extends Mapper<Object, Text, Text, Text> {
		
		/**
		 * 第二步分别计算每个词语的TF和IDF
		 */
		
		HashSet<String> stopwordsMap = new HashSet<String>();// stopwords
		/**
		 * Maps a word to its IDF. From each line, column 0 is the word and column 2 is parsed as a
		 * double; a repeated word keeps the last line's value.
		 */
		HashMap<String, Double> IDFMap = new HashMap<String, Double>();
		
		public void setup(Context context)
				throws IOException, InterruptedException {
			System.out.println("Start setup map");
			// Index order follows the addCacheFile calls in main: stopwords at 0, IDF table at 1.
			Path[] paths = DistributedCache.getLocalCacheFiles(context
					.getConfiguration());
			// 开始加载停靠词库stopwordsMap
			BufferedReader stopwordreader = new BufferedReader(new FileReader(
					paths[0].toUri().getPath())); // 读取停靠词库stopwords
			String stopword = null;
			while ((stopword = stopwordreader.readLine()) != null) {
				stopwordsMap.add(stopword);
			}
			stopwordreader.close();
			
			BufferedReader IDFreader = new BufferedReader(new FileReader(
					paths[1].toUri().getPath())); // 读取IDF词库
			String IDFStr = null;
			while ((IDFStr = IDFreader.readLine()) != null) {
				IDFMap.put(IDFStr.split("\t")[0], Double.valueOf(IDFStr.split("\t")[2]));
			}
			IDFreader.close();
		}


		
		protected void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {
			HashMap<String, Long> conkv = new HashMap<String, Long>();
			// 只统计不在停靠词表中且在IDF表中的词

			// 输入格式: url	类型	词数	词1	词2 ...
			String[] mytext = value.toString().split("\t");
			
			String url =mytext[0];
			String type = mytext[1];
			// The total comes from the previous step, where it counted every kept token. It is the
			// TF denominator even though stopwords and words without IDF are not scored.
			double allct = Double.valueOf(mytext[2]);
			
			// Words start at index 3. If the word list is empty, trailing empty strings are
			// dropped and the split has length 3, so the loop never runs and nothing is written.
			for(int i = 3 ; i < mytext.length;i++){
				if (!stopwordsMap.contains(mytext[i])&&IDFMap.containsKey(mytext[i])){
					if(conkv.containsKey(mytext[i])){//如果存在 就在原有的value基础上+1
						long tmpct = conkv.get(mytext[i])+1;
						conkv.put(mytext[i], tmpct);
					}else{//没有就新建一个key-value K-V
						conkv.put(mytext[i], Long.valueOf(1));
					}
				}
			}
			//计算TF * IDF
			Iterator<Map.Entry<String, Long>> iter = conkv.entrySet().iterator();
			StringBuilder outSTR =new StringBuilder();
			// HashMap iteration order is unspecified, so the order of pairs within the value can
			// vary.
			while (iter.hasNext()) {
				Map.Entry<String, Long> entry = iter.next();
				String mkey = entry.getKey();
				long mval = entry.getValue();
				if (!IDFMap.containsKey(mkey)){
					continue;
				}
				double idfval = IDFMap.get(mkey);
				// Example: a word seen 2 times in a 10-word document with IDF 3.0 scores 2 / 10.0
				// * 3.0 = 0.6. allct is a double, so the division is not truncated.
				double outvalue = mval/allct * idfval;
				outSTR.append(mkey);
				outSTR.append(":");
				outSTR.append(outvalue);
				outSTR.append("\t");
			}
			// A document with no scored word produces no output line.
			if(outSTR.toString().length()==0){
				return;
			}
			// allct is a double, so a count of 10 is written as "10.0" in the output key.
			context.write(new Text(url+"\t"+type+"\t"+allct), new Text(outSTR.toString().substring(0, outSTR.toString().length()-1)));
		}


	}


	public static void main(String[] args) throws Exception {

		Configuration conf = new Configuration();


		if (args.length != 4) {
			System.err.println("Usage: wordcount <in> <out> <split mb> <reduce num>");
			System.exit(2);
		}

		int SplitMB = Integer.valueOf(args[2]);
		conf.set("mapreduce.input.fileinputformat.split.maxsize",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");

		@SuppressWarnings("deprecation")
		Job job = new Job(conf, "Context Get TF IDF");
		job.setNumReduceTasks(Integer.valueOf(args[3]));

		job.setInputFormatClass(MyMultiFileInputFormat.class);

		job.setJarByClass(Context_TF_IDF.class);
		job.setMapperClass(TFIDFMapper.class);
		
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);


		// Order matters: setup reads stopwords as paths[0] and the IDF table as paths[1].
		DistributedCache.addCacheFile(new Path("/pyfenci/stopwords.txt").toUri(),
				job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/pyfenci/a005_out_more_1_out.txt").toUri(),
				job.getConfiguration());
		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
