/*
 * Counts how often each ordered pair of neighbouring words occurs in Chinese text. The mapper
 * segments each line with Jieba in SEARCH mode, drops tokens for which find_spword.CheckWord is
 * true, and emits "first\tsecond" with a count of 1. CNWordReducer serves as both combiner and
 * reducer, summing counts per pair. main sets the input split sizes and task memory options, then
 * runs the job over MyMultiFileInputFormat.
 */
package com.gx.dc.mr;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.IOException;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class mr_split_cnword {

    public static class CNWordMapper extends Mapper<Object, Text, Text, LongWritable>{

    	find_spword Sword=null;
    	JiebaSegmenter Segmenter=null;
    	
    	Text OutKey = new Text();
    	private final static LongWritable one = new LongWritable(1);


        /**
         * Builds the filter and segmenter once per task, so each map call reuses them.
         */
        public void setup(Context context) throws IOException, InterruptedException{
        	Sword=new find_spword();
        	Segmenter=new JiebaSegmenter();
        }
        
        @Override
        public void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        	List<SegToken> STList=Segmenter.process(value.toString(), JiebaSegmenter.SegMode.SEARCH);
        	
        	String word=new String();
        	// Sized to the token count, but only the first STcount slots are filled. Dropped
        	// tokens leave no gap, so in A, x, B with x dropped, the pair A\tB is emitted.
        	String[] STArray=new String[STList.size()];
        	int STcount=0;
        	
        	for(SegToken st:STList)
        	{
        		word=st.word.getToken();
        		if(Sword.CheckWord(word)) continue;
        		STArray[STcount]=word;
        		STcount++;
        	}
        	
			// emit each pair of adjacent words
			for (int i = 0; i < STcount-1; i++) {
				// A line with fewer than two kept words emits nothing.
				OutKey.set(STArray[i] + "\t" + STArray[i + 1]);
				context.write(OutKey,one);
			}
			
		}

        public void cleanup(Context context) throws IOException, InterruptedException{
        	
        }
    }
    
    public static class CNWordReducer extends Reducer<Text, LongWritable, Text, LongWritable>{
    	/**
    	 * A single instance is reused: it is set just before each write.
    	 */
    	LongWritable OutValue=new LongWritable(1);
    	public void reduce(Text key, Iterable<LongWritable> values, Context context) throws IOException, InterruptedException
    	{
    		long RCount=0;
    		for(LongWritable value : values)
    		{
    			// Adds values rather than counting them, so partial sums from the combiner are
    			// totalled correctly.
    			RCount+=value.get();
    		}
    		OutValue.set(RCount);
    		context.write(key, OutValue);
    	}
    }

    
    public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		// Exits with status 2 unless exactly two arguments, input and output, are given.
		if (args.length != 2) {
			System.err.println("Usage: wordcount <in> <out>");
			System.exit(2);
		}
		// 268435456 bytes is 256 MiB. The later setLong calls write the same values again.
		conf.set("mapreduce.input.fileinputformat.split.maxsize",
				String.valueOf(268435456));
		conf.set(
				"mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(268435456));
		conf.set(
				"mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(268435456));
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		// When -Xmx appears twice, the JVM applies the last one, so task heaps get 1024m.
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");
		conf.setLong(
				"mapreduce.input.fileinputformat.split.minsize.per.node",
				268435456);
		conf.setLong(
				"mapreduce.input.fileinputformat.split.minsize.per.rack",
				268435456);
		conf.setLong("mapreduce.input.fileinputformat.split.maxsize",
				268435456);

		@SuppressWarnings("deprecation")
		Job job = new Job(conf, "word count");

		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setJarByClass(mr_split_cnword.class);
		
		
		job.setMapperClass(CNWordMapper.class);
		// Summing is associative, which lets the reducer also run as the combiner.
		job.setCombinerClass(CNWordReducer.class);
		job.setReducerClass(CNWordReducer.class);

		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(LongWritable.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(LongWritable.class);

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));
		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
    
}
