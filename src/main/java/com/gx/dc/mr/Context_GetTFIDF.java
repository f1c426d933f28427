/*
 * Computes, for each category and word, the average TF-IDF over that category's documents that
 * contain the word. setup loads a stopword set and a word-to-IDF map from the two cache files
 * before any map call. map counts the kept words of one line and emits key type-tab-word with the
 * count over field 2, times the IDF. The reducer averages these per-document values and appends
 * how many documents contributed.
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
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.filecache.DistributedCache;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class Context_GetTFIDF 
{
	public static class TFIDFMapper extends Mapper<Object, Text, Text, DoubleWritable>
	{
		HashSet<String> stopwordsMap = new HashSet<String>();
		HashMap<String, Double> IDFMap=new HashMap<String, Double>();
		
		@SuppressWarnings("deprecation")
		public void setup(Context context) throws IOException, InterruptedException 
		{
			System.out.println("Start setup map");
			// paths[0] is read as stopwords, one per line, and paths[1] as the IDF table, matching
			// the order in which main adds them.
			Path[] paths = DistributedCache.getLocalCacheFiles(context.getConfiguration());
			BufferedReader stopwordreader = new BufferedReader(new FileReader(paths[0].toUri().getPath()));
			String stopword = null;
			while ((stopword = stopwordreader.readLine()) != null)
				stopwordsMap.add(stopword);
			stopwordreader.close();
			BufferedReader IDFreader = new BufferedReader(new FileReader(paths[1].toUri().getPath()));
			String IDFStr = null;
			while ((IDFStr = IDFreader.readLine()) != null)
				IDFMap.put(IDFStr.split("\t")[0], Double.valueOf(IDFStr.split("\t")[2]));
			IDFreader.close();
			
		}
		@Override
		protected void map(Object key, Text value, Context context) throws IOException, InterruptedException
		{
			HashMap<String, Long> conkv=new HashMap<String, Long>();
			
			// Field 2, allct, is the TF denominator; words start at field 3.
			String[] mytext=value.toString().split("\t");
			String url=mytext[0];
			String type=mytext[1];
			double allct=Double.valueOf(mytext[2]);
			
			for(int i=3;i<mytext.length;i++)
			{
				// Only non-stopwords that have an IDF are counted, so every entry of conkv has an
				// IDF.
				if(!stopwordsMap.contains(mytext[i]) && IDFMap.containsKey(mytext[i]))
				{
					if(conkv.containsKey(mytext[i]))
					{
						long tmpct=conkv.get(mytext[i])+1;
						conkv.put(mytext[i], tmpct);
					}
					else
					{
						conkv.put(mytext[i], (long)1);
					}
				}
			}
			
			Iterator<Map.Entry<String, Long>> iter = conkv.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, Long> entry = iter.next();
				String mkey = entry.getKey();
				long mval = entry.getValue();
				
				if(IDFMap.containsKey(mkey))
				{
					double idfval=IDFMap.get(mkey);
					// A long count over a double allct gives a real TF: 3 occurrences with allct
					// 150 and IDF 2.0 give 0.04.
					double outvalue=mval/allct*idfval;
					context.write(new Text(type+"\t"+mkey), new DoubleWritable(outvalue));
				}

			}

		}
	}

	public static class TFIDFReduce extends Reducer<Text, DoubleWritable, Text, DoubleWritable>
	{
		Double allCt=311157.0;
		
		@Override
		public void reduce(Text key,  Iterable<DoubleWritable> values, Context context) throws IOException, InterruptedException 
		{
			// Each value is one document's TF-IDF for this type and word. ct is at least 1,
			// because reduce runs only for keys that have values.
			double RCount = 0;
			int ct=0;
			for (DoubleWritable value : values) 
			{
				RCount+=value.get();
				ct++;
			}
			
			double avg_tfidf=RCount/ct;
			
			// Lines read type, word, ct, avg, so values 0.04 and 0.02 give ct 2 and 0.03; this is
			// the layout Context_GetMultiClass's setup parses.
			context.write(new Text(key.toString()+"\t"+ct), new DoubleWritable(avg_tfidf));
		}
	}

	public static void main(String[] args) throws Exception 
	{
		Configuration conf = new Configuration();
		// The arguments are input, output, split size in MB and reduce count; any other number of
		// them exits with status 2.
		if (args.length != 4) 
		{
			System.err.println("Usage: wordcount <in> <out> <split mb> <reduce num>");
			System.exit(2);
		}
		
		int SplitMB = Integer.valueOf(args[2]);
		// 设置最大分块大小
		conf.set("mapreduce.input.fileinputformat.split.maxsize", String.valueOf(SplitMB * 1024L * 1024));
		// 设置节点上的最小分块大小
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node", String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack", String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");
		Job job = new Job(conf, "Context Get TF IDF");

		job.setNumReduceTasks(Integer.valueOf(args[3]));
		job.setInputFormatClass(MyMultiFileInputFormat.class);


		job.setJarByClass(Context_GetTFIDF.class);
		job.setMapperClass(TFIDFMapper.class);

		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(DoubleWritable.class);
		
		job.setReducerClass(TFIDFReduce.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(DoubleWritable.class);
		
		DistributedCache.addCacheFile(new Path("/pyfenci/stopwords.txt").toUri(), job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/pyfenci/a005_out_more_1_out.txt").toUri(), job.getConfiguration());

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
