/*
 * Counts three- and four-syllable pinyin sequences across a scored word list. The mapper keeps
 * only lines whose word and pinyin segment counts match one of three accepted shapes, emits every
 * run of three consecutive syllables with the line's score, and adds a four-syllable run when some
 * adjacent pair in it joins into a single syllable from its built-in set. The reducer sums the
 * scores per sequence and writes the sequence alongside its separator-free form.
 */
package com.gx.dc.mr;

import java.io.IOException;
import java.util.HashSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.DoubleWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;

/**
 * 给每3个拼音分词，
 *
 */
public class MR_SplitPY {

	/**
	 * mapper也很简单，split的结果写出去
	 */
	public static class SplitPYMapper extends
			Mapper<Object, Text, Text, DoubleWritable> {
		/**
		 * Each mapper instance builds its own set of lowercase pinyin syllables; map consults it
		 * only to test whether two neighbouring syllables concatenated form one syllable, e.g.
		 * "xi" + "an" = "xian". Lookups are case-sensitive, so input syllables must be lowercase
		 * to match.
		 */
		public SplitPYMapper() {
			hs = new HashSet<String>();

			hs.add("a");
			hs.add("ai");
			hs.add("an");
			hs.add("ang");
			hs.add("ao");
			hs.add("ba");
			hs.add("bai");
			hs.add("ban");
			hs.add("bang");
			hs.add("bao");
			hs.add("bei");
			hs.add("ben");
			hs.add("beng");
			hs.add("bi");
			hs.add("bian");
			hs.add("biao");
			hs.add("bie");
			hs.add("bin");
			hs.add("bing");
			hs.add("bo");
			hs.add("bu");
			hs.add("ca");
			hs.add("cai");
			hs.add("can");
			hs.add("cang");
			hs.add("cao");
			hs.add("ce");
			hs.add("ceng");
			hs.add("cuo");
			hs.add("cha");
			hs.add("chai");
			hs.add("chan");
			hs.add("chang");
			hs.add("chao");
			hs.add("che");
			hs.add("chen");
			hs.add("cheng");
			hs.add("chi");
			hs.add("chong");
			hs.add("chou");
			hs.add("chu");
			hs.add("chuai");
			hs.add("chuan");
			hs.add("chuang");
			hs.add("chui");
			hs.add("chun");
			hs.add("chuo");
			hs.add("ci");
			hs.add("cong");
			hs.add("cou");
			hs.add("cu");
			hs.add("cuan");
			hs.add("cui");
			hs.add("cun");
			hs.add("da");
			hs.add("dai");
			hs.add("dan");
			hs.add("dang");
			hs.add("dao");
			hs.add("de");
			hs.add("deng");
			hs.add("di");
			hs.add("dian");
			hs.add("diao");
			hs.add("die");
			hs.add("ding");
			hs.add("diu");
			hs.add("dong");
			hs.add("dou");
			hs.add("du");
			hs.add("duan");
			hs.add("dui");
			hs.add("dun");
			hs.add("duo");
			hs.add("e");
			hs.add("en");
			hs.add("er");
			hs.add("fa");
			hs.add("fan");
			hs.add("fang");
			hs.add("fei");
			hs.add("fen");
			hs.add("feng");
			hs.add("fo");
			hs.add("fou");
			hs.add("fu");
			hs.add("ga");
			hs.add("gai");
			hs.add("gan");
			hs.add("gang");
			hs.add("gao");
			hs.add("ge");
			hs.add("gei");
			hs.add("gen");
			hs.add("geng");
			hs.add("gong");
			hs.add("gou");
			hs.add("gu");
			hs.add("gua");
			hs.add("guai");
			hs.add("guan");
			hs.add("guang");
			hs.add("gui");
			hs.add("gun");
			hs.add("guo");
			hs.add("ha");
			hs.add("hai");
			hs.add("han");
			hs.add("hang");
			hs.add("hao");
			hs.add("he");
			hs.add("hei");
			hs.add("hen");
			hs.add("heng");
			hs.add("hong");
			hs.add("hou");
			hs.add("hu");
			hs.add("hua");
			hs.add("huai");
			hs.add("huan");
			hs.add("huang");
			hs.add("hui");
			hs.add("hun");
			hs.add("huo");
			hs.add("ji");
			hs.add("jia");
			hs.add("jian");
			hs.add("jiang");
			hs.add("jiao");
			hs.add("jie");
			hs.add("jin");
			hs.add("jing");
			hs.add("jiong");
			hs.add("jiu");
			hs.add("ju");
			hs.add("juan");
			hs.add("jue");
			hs.add("jun");
			hs.add("ka");
			hs.add("kai");
			hs.add("kan");
			hs.add("kang");
			hs.add("kao");
			hs.add("ke");
			hs.add("ken");
			hs.add("keng");
			hs.add("kong");
			hs.add("kou");
			hs.add("ku");
			hs.add("kua");
			hs.add("kuai");
			hs.add("kuan");
			hs.add("kuang");
			hs.add("kui");
			hs.add("kun");
			hs.add("kuo");
			hs.add("la");
			hs.add("lai");
			hs.add("lan");
			hs.add("lang");
			hs.add("lao");
			hs.add("le");
			hs.add("lei");
			hs.add("leng");
			hs.add("li");
			hs.add("lian");
			hs.add("liang");
			hs.add("liao");
			hs.add("lie");
			hs.add("lin");
			hs.add("ling");
			hs.add("liu");
			hs.add("long");
			hs.add("lou");
			hs.add("lu");
			hs.add("lue");
			hs.add("luan");
			hs.add("lun");
			hs.add("luo");
			hs.add("lv");
			hs.add("ma");
			hs.add("mai");
			hs.add("man");
			hs.add("mang");
			hs.add("mao");
			hs.add("me");
			hs.add("mei");
			hs.add("men");
			hs.add("meng");
			hs.add("mi");
			hs.add("mian");
			hs.add("miao");
			hs.add("mie");
			hs.add("min");
			hs.add("ming");
			hs.add("miu");
			hs.add("mo");
			hs.add("mou");
			hs.add("mu");
			hs.add("na");
			hs.add("nai");
			hs.add("nan");
			hs.add("nang");
			hs.add("nao");
			hs.add("ne");
			hs.add("nei");
			hs.add("nen");
			hs.add("neng");
			hs.add("ni");
			hs.add("nian");
			hs.add("niang");
			hs.add("niao");
			hs.add("nie");
			hs.add("nin");
			hs.add("ning");
			hs.add("niu");
			hs.add("nong");
			hs.add("nou");
			hs.add("nu");
			hs.add("nuan");
			hs.add("nuo");
			hs.add("n\u7709");
			hs.add("nv");
			hs.add("o");
			hs.add("ou");
			hs.add("pa");
			hs.add("pai");
			hs.add("pan");
			hs.add("pang");
			hs.add("pao");
			hs.add("pei");
			hs.add("pen");
			hs.add("peng");
			hs.add("pi");
			hs.add("pian");
			hs.add("piao");
			hs.add("pie");
			hs.add("pin");
			hs.add("ping");
			hs.add("po");
			hs.add("pou");
			hs.add("pu");
			hs.add("qi");
			hs.add("qia");
			hs.add("qian");
			hs.add("qiang");
			hs.add("qiao");
			hs.add("qie");
			hs.add("qin");
			hs.add("qing");
			hs.add("qiong");
			hs.add("qiu");
			hs.add("qu");
			hs.add("quan");
			hs.add("que");
			hs.add("qun");
			hs.add("ran");
			hs.add("rang");
			hs.add("rao");
			hs.add("re");
			hs.add("ren");
			hs.add("reng");
			hs.add("ri");
			hs.add("rong");
			hs.add("rou");
			hs.add("ru");
			hs.add("ruan");
			hs.add("rui");
			hs.add("run");
			hs.add("ruo");
			hs.add("sa");
			hs.add("sai");
			hs.add("san");
			hs.add("sang");
			hs.add("sao");
			hs.add("se");
			hs.add("sen");
			hs.add("seng");
			hs.add("sha");
			hs.add("shai");
			hs.add("shan");
			hs.add("shang");
			hs.add("shao");
			hs.add("she");
			hs.add("shei");
			hs.add("shen");
			hs.add("sheng");
			hs.add("shi");
			hs.add("shou");
			hs.add("shu");
			hs.add("shua");
			hs.add("shuai");
			hs.add("shuan");
			hs.add("shuang");
			hs.add("shui");
			hs.add("shun");
			hs.add("shuo");
			hs.add("si");
			hs.add("song");
			hs.add("sou");
			hs.add("su");
			hs.add("suan");
			hs.add("sui");
			hs.add("sun");
			hs.add("suo");
			hs.add("ta");
			hs.add("tai");
			hs.add("tan");
			hs.add("tang");
			hs.add("tao");
			hs.add("te");
			hs.add("teng");
			hs.add("ti");
			hs.add("tian");
			hs.add("tiao");
			hs.add("tie");
			hs.add("ting");
			hs.add("tong");
			hs.add("tou");
			hs.add("tu");
			hs.add("tuan");
			hs.add("tui");
			hs.add("tun");
			hs.add("tuo");
			hs.add("uo");
			hs.add("wa");
			hs.add("wai");
			hs.add("wan");
			hs.add("wang");
			hs.add("wei");
			hs.add("wen");
			hs.add("weng");
			hs.add("wo");
			hs.add("wu");
			hs.add("xi");
			hs.add("xia");
			hs.add("xian");
			hs.add("xiang");
			hs.add("xiao");
			hs.add("xie");
			hs.add("xin");
			hs.add("xing");
			hs.add("xiong");
			hs.add("xiu");
			hs.add("xu");
			hs.add("xuan");
			hs.add("xue");
			hs.add("xun");
			hs.add("ya");
			hs.add("yan");
			hs.add("yang");
			hs.add("yao");
			hs.add("ye");
			hs.add("yi");
			hs.add("yin");
			hs.add("ying");
			hs.add("yo");
			hs.add("yong");
			hs.add("you");
			hs.add("yu");
			hs.add("yuan");
			hs.add("yue");
			hs.add("yun");
			hs.add("za");
			hs.add("zai");
			hs.add("zan");
			hs.add("zang");
			hs.add("zao");
			hs.add("ze");
			hs.add("zei");
			hs.add("zen");
			hs.add("zeng");
			hs.add("zha");
			hs.add("zhai");
			hs.add("zhan");
			hs.add("zhang");
			hs.add("zhao");
			hs.add("zhe");
			hs.add("zhei");
			hs.add("zhen");
			hs.add("zheng");
			hs.add("zhi");
			hs.add("zhong");
			hs.add("zhou");
			hs.add("zhu");
			hs.add("zhua");
			hs.add("zhuai");
			hs.add("zhuan");
			hs.add("zhuang");
			hs.add("zhui");
			hs.add("zhun");
			hs.add("zhuo");
			hs.add("zi");
			hs.add("zong");
			hs.add("zou");
			hs.add("zu");
			hs.add("zuan");
			hs.add("zui");
			hs.add("zun");
			hs.add("zuo");

		}

		/**
		 * Java runs this null initializer before the constructor body, so the set built in the
		 * constructor is what map sees.
		 */
		private HashSet<String> hs = null;

		/**
		 * Empty: all state is prepared in the constructor, which runs before the framework calls
		 * setup.
		 */
		public void setup(Context con) throws IOException,
				InterruptedException {
		}

		@Override
		public void map(Object key, Text value, Context context)
				throws IOException, InterruptedException {
			// Expected columns: words joined by "|", their pinyin syllables joined by "|", then a
			// numeric score; lines with fewer than three columns are dropped.
			String[] StrKey = value.toString().split("\t");
			if (StrKey.length < 3) {
				return;
			}
			
			// String.split drops trailing empty strings, so "a|b|" counts 2 segments, not 3.
			int WordsSplitCount = StrKey[0].split("\\|").length;
			int WordsCount = StrKey[1].split("\\|").length;
			
			// Accepted shapes, traced: 3 words with 3 syllables passes, 4 with 4 passes, 2 words
			// with 5 syllables passes, while 3 with 4, 5 with 5 or 2 with 2 are dropped.
			if( (WordsSplitCount != 3 || WordsCount != 3)
			&&  (WordsSplitCount != 4 || WordsCount != 4)
			&&  !(WordsSplitCount <= 2 && WordsCount >= 3)  ){
				return;
			}

			String[] pylist = StrKey[1].split("\\|");
			// Windows start at every i with i + 2 inside the array, so n syllables yield n - 2
			// triples; "a|b|c|d" gives "a|b|c" and "b|c|d".
			for (int i = 0; i < pylist.length-2; i++) {
					StringBuilder splitpy = new StringBuilder();
					splitpy.append(pylist[i]);
					splitpy.append("|");
					splitpy.append(pylist[i + 1]);
					splitpy.append("|");
					splitpy.append(pylist[i + 2]);
					// A non-numeric score throws NumberFormatException and fails the map task; the
					// same score is attached to every window of the line.
					context.write(new Text(splitpy.toString()), new DoubleWritable(Double.valueOf(StrKey[2])));
					
					//4位
					if( (i+3 < pylist.length) ){						
						// A fourth syllable exists only when i + 3 is in range; the window is
						// extended when any of its three adjacent pairs joins into a set entry,
						// e.g. "xi|an|ren|men" qualifies through "xian".
						if( hs.contains( pylist[i]+pylist[i + 1] )
						 || hs.contains( pylist[i+1]+pylist[i + 2] ) 
						 || hs.contains( pylist[i+2]+pylist[i+3]  ) 	){
							// Appending to the same builder turns the already written triple into
							// the four-syllable key; the earlier Text was made from a toString
							// copy, so it is unaffected.
							splitpy.append("|");
							splitpy.append(pylist[i+3]);
							context.write(new Text(splitpy.toString()), new DoubleWritable(Double.valueOf(StrKey[2])));
							}	
					}
			}

		}
	}

	/**
	 * reduce函数
	 */
	public static class SplitPYReducer extends
			Reducer<Text, DoubleWritable, Text, DoubleWritable> {

		/**
		 * Sums every score for one sequence; with the default text output, "xi|an|ren" with values
		 * 3.0 and 2.0 becomes the line "xi|an|ren\txianren\t5.0".
		 */
		@Override
		public void reduce(Text key, Iterable<DoubleWritable> values,
				Context context) throws IOException,
				InterruptedException {

			Double RCount = 0.0;

			for (DoubleWritable value : values) {
				RCount += value.get();
			}
			
			context.write(new Text(key.toString()+"\t"+key.toString().replace("|", "")), new DoubleWritable(RCount));
		}

	}

	/**
	 * Same command-line contract and split sizing as the combine job; with no custom partitioner,
	 * default hash partitioning on the whole sequence key sends each sequence to exactly one
	 * reducer.
	 */
	public static void main(String[] args) throws Exception {
		Configuration conf = new Configuration();
		if (args.length != 5) {
			System.err
					.println("Usage: wordcount <in> <out> <reduce num> <split mb> <Block MB>");
			// Exits with status 2 on a wrong argument count, before any argument is parsed.
			System.exit(2);
		}

		int SplitMB = Integer.valueOf(args[3]);
		int BlockMB = Integer.valueOf(args[4]);
		conf.set("mapreduce.input.fileinputformat.split.maxsize",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.node",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("mapreduce.input.fileinputformat.split.minsize.per.rack",
				String.valueOf(SplitMB * 1024L * 1024));
		conf.set("dfs.blocksize", String.valueOf(BlockMB * 1024L * 1024));
		// A value of -1 lets a task JVM be reused for any number of this job's tasks.
		conf.set("mapred.job.reuse.jvm.num.tasks", "-1");
		conf.set("mapred.child.java.opts", "-Xmx350m -Xmx1024m");

		Job job = new Job(conf, "Split PY");

		// args[2] sets the reducer count; a non-integer throws NumberFormatException here.
		job.setNumReduceTasks(Integer.valueOf(args[2]));
		// Packs many small input files into each split, sized by the settings above.
		job.setInputFormatClass(MyMultiFileInputFormat.class);
		job.setJarByClass(MR_SplitPY.class);
		job.setMapperClass(SplitPYMapper.class);  
		job.setMapOutputKeyClass(Text.class);
		job.setMapOutputValueClass(DoubleWritable.class);

		job.setReducerClass(SplitPYReducer.class);
		job.setOutputKeyClass(Text.class);
		job.setOutputValueClass(DoubleWritable.class);

		FileInputFormat.addInputPath(job, new Path(args[0]));
		FileOutputFormat.setOutputPath(job, new Path(args[1]));

		// Exit status 0 when the job succeeds, 1 when it fails.
		System.exit(job.waitForCompletion(true) ? 0 : 1);
	}

}
