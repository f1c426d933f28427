/*
 * Scores each input document against ten categories by cosine similarity and writes the ten
 * scores. setup must run before map: it fills TypeMap, one word-to-TIDFClass table per category
 * from the first cache file, and WordAvgMap from the second. map turns a line's word:value pairs
 * into vector A. For each category it also builds a vector B of that category's TF-IDF for the
 * same words, shifted by a term from WordAvgMap, and emits cos(A, B). main sets no reducer class,
 * so Hadoop's base Reducer passes map output through unchanged.
 */
package com.gx.dc.mr;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.filecache.DistributedCache;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

public class Context_GetMultiClass 
{
	public static class MultiClassMapper extends Mapper<Object, Text, Text, Text> 
	{
		/**
		 * Maps the ten category names to the indexes 0 to 9 used for TFIDFDNAMap and result.
		 */
		HashMap<String, Integer> TypeMap=new HashMap<String, Integer>();
		/**
		 * The same row as com.gx.dc.hx.TIDFClass: the averaged TF-IDF and its context count.
		 */
		class TIDFClass
		{
			double tfidf=0;
			int conct=0;
		}
		/**
		 * Indexed by TypeMap values and sized from the outer static TypeCT, which is already 10
		 * when a mapper is constructed.
		 */
		HashMap<String, TIDFClass>[] TFIDFDNAMap=new HashMap[TypeCT+1];
		
		class avgClass
		{
			double avg=0.0;
			int alltypect=0;
			int conct=0;
		}
		HashMap<String, avgClass> WordAvgMap=new HashMap<String, avgClass>();
		
		@SuppressWarnings("deprecation")
		public void setup(Context context) throws IOException, InterruptedException 
		{
			TypeMap.put("ent", 0);
			TypeMap.put("games", 1);
			TypeMap.put("sports", 2);
			TypeMap.put("tech", 3);
			TypeMap.put("mil", 4);
			TypeMap.put("politics", 5);
			TypeMap.put("edu", 6);
			TypeMap.put("travel", 7);
			TypeMap.put("health", 8);
			TypeMap.put("finance", 9);
			for(int i=0;i<TypeCT+1;i++)
			{
				TFIDFDNAMap[i]=new HashMap<String, TIDFClass>();
			}
			// paths[0] must be the category TF-IDF table and paths[1] the word-average table, the
			// order in which main adds them.
			Path[] paths = DistributedCache.getLocalCacheFiles(context.getConfiguration());
			BufferedReader TFIDFreader = new BufferedReader(new FileReader(paths[0].toUri().getPath()));
			String TFIDF = null;
			while ((TFIDF = TFIDFreader.readLine()) != null)
			{
				// Lines are type, word, conct, tfidf, the layout TFIDFReduce writes. A type
				// missing from TypeMap makes get return null, and the unboxing throws, failing
				// setup. A word repeated within one type keeps its last row.
				String[] str=TFIDF.split("\t");
				int num=TypeMap.get(str[0]);
				String word=str[1];
				TIDFClass tidfc=new TIDFClass();
				tidfc.tfidf=Double.valueOf(str[3]);
				tidfc.conct=Integer.valueOf(str[2]);
				TFIDFDNAMap[num].put(word, tidfc);
			}
			TFIDFreader.close();
			BufferedReader Wreader = new BufferedReader(new FileReader(paths[1].toUri().getPath()));
			String Wvalue = null;
			while ((Wvalue = Wreader.readLine()) != null)
			{
				String[] str=Wvalue.split("\t");
				String word=str[0];
				avgClass ac=new avgClass();
				ac.avg=Double.valueOf(str[1]);
				ac.alltypect=Integer.valueOf(str[2]);
				ac.conct=Integer.valueOf(str[3]);
				WordAvgMap.put(word, ac);
			}
			Wreader.close();
		}
		
		@Override
		protected void map(Object key, Text value, Context context) throws IOException, InterruptedException 
		{
			String[] InfoStr;
			String Url, Type, Num;
			// Fields 0 to 2 are url, type and num; every later field is word:value, and a line
			// with fewer than three fields throws at InfoStr[2].
			InfoStr = value.toString().split("\t");
			Url=InfoStr[0];
			Type=InfoStr[1];
			Num=InfoStr[2];

			Double[] Matrix_A=new Double[InfoStr.length-3];
			Double[][] Matrix_B=new Double[TypeCT][InfoStr.length-3];
			
			for(int i=3;i<InfoStr.length;i++)
			{
				// The word must contain no colon, or the value parsed from piece 1 would be part
				// of the word.
				String mkey=InfoStr[i].split(":")[0];
				double mvalue=Double.valueOf(InfoStr[i].split(":")[1]);
				// These defaults apply to words absent from WordAvgMap; with Wvalue 0 the
				// adjustment below is zero, so such a word keeps its raw TF-IDF in every category.
				double Wvalue=0;
				double Alltypect=9;
				double ConCT=5000000;
				if(WordAvgMap.containsKey(mkey))
				{
					Wvalue=WordAvgMap.get(mkey).avg;
					Alltypect=WordAvgMap.get(mkey).alltypect;
					ConCT=WordAvgMap.get(mkey).conct;
				}
				System.out.println(mkey+" :\t"+Wvalue+"\t"+Alltypect+"\t"+ConCT);
				
				for(int k=0;k<TypeCT;k++)
				{
					double TConCT=1;
					if(TFIDFDNAMap[k].containsKey(mkey))
					{
						Matrix_B[k][i-3]=TFIDFDNAMap[k].get(mkey).tfidf;
						TConCT=TFIDFDNAMap[k].get(mkey).conct;
					}
					else
					{
						Matrix_B[k][i-3]=0.0;
						TConCT=1;
					}
					// log(1/sqrt(Alltypect)) is zero at Alltypect 1, so only larger values use the
					// formula. Take TConCT 100, ConCT 10000 and Alltypect 4: the base-1/2 log of
					// 0.01 is 6.64, so B drops by 5.64*Wvalue. If TConCT equals ConCT, B rises by
					// Wvalue.
					if(Alltypect>1)
					{
						Matrix_B[k][i-3]=Matrix_B[k][i-3]-Wvalue*(Math.log(TConCT/ConCT)/Math.log(1/(Math.sqrt(Alltypect))) -1); 
					}
					else
					{
						// With one or fewer types the log base would be 1 or larger, so a fixed
						// ±16 factor replaces the formula: a type holding the word gains 16*Wvalue,
						// the others (whose TConCT is the default 1) lose it.
						double err=16;
						if(TFIDFDNAMap[k].containsKey(mkey))
						{
							err=-16;
						}
						else
						{
							err=16;
						}
						Matrix_B[k][i-3]=Matrix_B[k][i-3]-Wvalue*err; 
					}
				}
				
				Matrix_A[i-3]=mvalue;
			}
			
			Double[] result=new Double[TypeCT];
			// ar is the dot product and br and cr are the squared norms. If A or row k is all
			// zero, or the line has no word fields, 0/0 gives NaN, which is appended as "NaN".
			for(int k=0;k<TypeCT;k++)
			{
				double ar=0;
				double br=0;
				double cr=0;
				for(int i=3;i<InfoStr.length;i++)
				{
					ar=ar+Matrix_A[i-3]*Matrix_B[k][i-3];
					br=br+Matrix_A[i-3]*Matrix_A[i-3];
					cr=cr+Matrix_B[k][i-3]*Matrix_B[k][i-3];
				}
				result[k]=ar/(Math.sqrt(br)*Math.sqrt(cr));
			}
			StringBuilder OutValue=new StringBuilder();
			for(int k=0;k<TypeCT;k++)
			{
				OutValue.append(result[k]);
				OutValue.append("\t");
			}
			// Cutting the last character drops the trailing tab, leaving ten tab-separated scores
			// after the url, type and num key.
			context.write(new Text(Url+"\t"+Type+"\t"+Num), new Text(OutValue.toString().substring(0, OutValue.toString().length()-1)));
		}
	}
	//---------------------静态变量-------------------------------------------------------------------------
	static int TypeCT=10;

	public static void main(String[] args) throws Exception 
	{
		Configuration conf = new Configuration();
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
		Job job = new Job(conf, "Context Get Multi Class");

		job.setNumReduceTasks(Integer.valueOf(args[3]));
		job.setInputFormatClass(MyMultiFileInputFormat.class);

		job.setJarByClass(Context_GetMultiClass.class);
		job.setMapperClass(MultiClassMapper.class);

		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(Text.class);
		
		DistributedCache.addCacheFile(new Path("/data/out0001/d007/part-r-00000").toUri(), job.getConfiguration());
		DistributedCache.addCacheFile(new Path("/pyfenci/wordavg.txt").toUri(), job.getConfiguration());

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}
}
