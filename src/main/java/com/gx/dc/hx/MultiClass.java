/*
 * Scores a piece of Chinese text against ten fixed content categories. A static initializer loads
 * a properties file from the classpath and points an HBase configuration at the ZooKeeper settings
 * it names. It then fills shared static lookup tables from tab-separated files: per-word IDF,
 * per-word averages and counts, per-category word statistics, plus punctuation and stop-word sets.
 * run segments the text with Jieba and builds a TF-IDF vector over the words known to both the IDF
 * and average tables. It builds one adjusted vector per category over the same words and returns
 * the cosine similarity of the text vector with each category vector, indexed by category number.
 */
package com.gx.dc.hx;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HTable;

public class MultiClass {
	/**
	 * Word to IDF weight, taken from the third tab-separated column of the idf file; run keeps
	 * only words found both here and in WordAvgMap.
	 */
	public static HashMap<String, Double> IDFMap = new HashMap<String, Double>();
	/**
	 * Filled one entry per line from the stopwords file; only main reads it.
	 */
	public static HashSet<String> StopWordMap = new HashSet<String>();
	/**
	 * Word to its average weight and two counts, taken from columns two to four of the wordavg
	 * file.
	 */
	public static HashMap<String, avgClass> WordAvgMap = new HashMap<String, avgClass>();
	/**
	 * Tokens skipped before counting in run, one per line of the punctuation file.
	 */
	public static HashSet<String> PunctuationMap = new HashSet<String>();
	/**
	 * Keyed by category name, an underscore, then the word (for example tech_hadoop); each value
	 * holds that word's count and TF-IDF within the category.
	 */
	public static HashMap<String, TIDFClass> MultiClassMap = new HashMap<String, TIDFClass>();
	public static HashMap<String, Integer> TypeMap = new HashMap<String, Integer>();
	/**
	 * Index to category name; run calls TypeNMap.get(i) for every i below TypeCT, so these entries
	 * and TypeCT must stay in step.
	 */
	public static HashMap<Integer, String> TypeNMap = new HashMap<Integer, String>();
	
	private static Properties prop = new Properties();
	/**
	 * Number of categories; it sizes Matrix_B and the returned score array.
	 */
	static int TypeCT = 10;
	static long start = System.currentTimeMillis();
	private static Configuration hcfg = HBaseConfiguration.create();
	public static HConnection connection = null;
	String HTablePYName = "multiclass";
	
	/**
	 * Looks up the table named by HTablePYName through the shared static connection, which has to
	 * be assigned before this is called.
	 */
	public HTable getHtable() throws IOException{
		return (HTable) this.connection.getTable(this.HTablePYName);
	}

	/**
	 * sttime is the caller's start time and only feeds the first printed timing. If no token is in
	 * both IDFMap and WordAvgMap, every vector stays empty and each score is 0/0, which is NaN.
	 */
	public Double[] run(long sttime,String words) throws IOException {
		
		long starttime = sttime;
		System.out.println("1 Time : " + (System.currentTimeMillis() - starttime));
		starttime = System.currentTimeMillis();
		
		JiebaSegmenter Segmenter = new JiebaSegmenter();
		List<SegToken> STList = Segmenter.process(words, JiebaSegmenter.SegMode.SEARCH);
		double WordCount = 0;
		HashMap<String, Integer> WcountMap = new HashMap<String, Integer>();
		for (SegToken st : STList) {
			String wd = st.word.getToken();
			// Only punctuation is skipped; every other token, stop words included, raises its own
			// count and WordCount, the TF denominator.
			if (PunctuationMap.contains(wd)) {
				continue;
			}
			if (WcountMap.containsKey(wd)) {
				int ct = WcountMap.get(wd) + 1;
				WcountMap.put(wd, ct);
			} else {
				WcountMap.put(wd, 1);
			}
			WordCount += 1;
		}
		
		System.out.println("WcountMap Time : " + (System.currentTimeMillis() - starttime));
		starttime = System.currentTimeMillis();
		HashMap<String, Double> WTFIDFMap = new HashMap<String, Double>();
		Iterator<Map.Entry<String, Integer>> WcountMapiter = WcountMap.entrySet().iterator();

		List<Double> Matrix_A = new ArrayList<Double>();
		ArrayList<Double>[] Matrix_B = new ArrayList[TypeCT];
		for(int i=0;i<TypeCT;i++){
			Matrix_B[i] = new ArrayList<Double>();
		}
		
		while (WcountMapiter.hasNext()) {
			Map.Entry<String, Integer> entry = WcountMapiter.next();
			String mkey = entry.getKey();
			int mval = entry.getValue();
			// A word missing from either table is left out of every vector, so all vectors keep
			// the same length and word order.
			if (IDFMap.containsKey(mkey)&&WordAvgMap.containsKey(mkey)) {
				double idfval = IDFMap.get(mkey);
				// Term frequency times IDF: a word seen 3 times among 60 kept tokens with IDF 2.0
				// gives 0.05 × 2.0 = 0.1.
				double tfidfvalue = (mval / WordCount) * idfval;
				WTFIDFMap.put(mkey, tfidfvalue);
				/*Normalized word feature vectors			*/
				double avg = WordAvgMap.get(mkey).avg;
				double Alltypect = WordAvgMap.get(mkey).alltypect;
				double ConCT = WordAvgMap.get(mkey).conct;
				
				// Matrix_A and each Matrix_B[i] get exactly one entry per accepted word, which
				// keeps positions aligned for the dot products below.
				Matrix_A.add(tfidfvalue);
				
				for(int i=0;i<TypeCT;i++){
					String ContextType = TypeNMap.get(i);
					String mapkey = ContextType + "_" +mkey;
					if(MultiClassMap.containsKey(mapkey)){
						double TConCT = MultiClassMap.get(mapkey).conct;
						double Result = MultiClassMap.get(mapkey).tfidf;
						if(Alltypect > 1){
							// With Alltypect 4 the divisor is log(0.5). If TConCT is half of ConCT
							// the ratio is 1, the bracket is 0 and Result stays at the category
							// TF-IDF. If TConCT equals ConCT the bracket is -1 and Result rises by
							// avg.
							Result = Result - avg*(Math.log(TConCT/ConCT) / Math.log(1/Math.sqrt(Alltypect)) - 1);
						}else{
							// With at most one type counted, a fixed factor of 16 replaces the log
							// ratio: a positive TConCT adds 16 times avg, otherwise 16 times avg
							// is subtracted.
							double err = 16;
							if(TConCT > 0){
								err = -16;
							}else{
								err = 16;
							}
							Result = Result - avg * err;
						}
						
						Matrix_B[i].add(Result);
					}else{
						/*else -(avg)*/
						Matrix_B[i].add(-avg);
						
					}
				}
				
			}
		}
		// This only prints a warning; the loop below still indexes every Array_B by Array_A's
		// length.
		if(Matrix_A.size() != Matrix_B[0].size()){
			System.out.println("x Error!!!");
		}
		Double[] result = new Double[TypeCT];
		Double[] Array_A = Matrix_A.toArray(new Double[Matrix_A.size()]);
		System.out.println(TypeCT + "\t" + Array_A.length + "\t" + Matrix_B[0].size());
		for(int k=0;k<TypeCT;k++){
			Double[] Array_B = Matrix_B[k].toArray(new Double[Matrix_B[k].size()]);
			double ab = 0;
			double ap = 0;
			double bp = 0;
			for(int x = 0; x<Array_A.length; x++){
				ab = ab + Array_A[x]*Array_B[x];
				ap = ap + Array_A[x]*Array_A[x];
				bp = bp + Array_B[x]*Array_B[x];
			}
			// Cosine similarity: for A = [1, 0] and B = [1, 1], ab is 1, ap is 1 and bp is 2,
			// giving 1/√2 ≈ 0.707.
			result[k] = ab/(Math.sqrt(ap)*Math.sqrt(bp));
		}
		
		System.out.println("WTFIDFMap Time : " + (System.currentTimeMillis() - starttime));
		starttime = System.currentTimeMillis();
	
		return result;
	}

	static {
		String confpath = "";
		confpath = MultiClass.class.getProtectionDomain().getCodeSource().getLocation().getFile();
		// The resource is read through the class loader, so this path is relative to the classpath
		// root.
		confpath = "com/gx/dc/hx/mc.conf";
		try {
			prop.load(MultiClass.class.getClassLoader().getResourceAsStream(confpath));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Any exception while setting these keys is printed and class loading continues.
		try {
			hcfg.set("hbase.zookeeper.quorum", prop.getProperty("zookeeperaddr"));
			hcfg.set("hbase.zookeeper.property.clientPort", prop.getProperty("zookeeperport"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each file below is read in its own try, so a failure leaves only that file's table empty
		// or partly filled. A line with too few tab-separated columns throws and stops that file
		// at that point. Repeated keys keep the last line's values.
		IDFMap = new HashMap<String, Double>();
		File IDFMapfile = new File(prop.getProperty("idf"));
		File StopWordMapfile = new File(prop.getProperty("stopwords"));
		File WordAvgMapfile = new File(prop.getProperty("wordavg"));
		File PunctuationMapfile = new File(prop.getProperty("punctuation"));
		File MultiClassMapfile = new File(prop.getProperty("multiclassfile"));
		start = System.currentTimeMillis();
		
		try {
			BufferedReader br = new BufferedReader(new FileReader(IDFMapfile));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				IDFMap.put(temp.split("\t")[0], Double.valueOf(temp.split("\t")[2]));
			}
			br.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(StopWordMapfile));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				StopWordMap.add(temp);
			}
			br.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(WordAvgMapfile));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				avgClass ac = new avgClass();
				ac.avg = Double.valueOf(temp.split("\t")[1]);
				ac.alltypect = Integer.valueOf(temp.split("\t")[2]);
				ac.conct = Integer.valueOf(temp.split("\t")[3]);
				WordAvgMap.put(temp.split("\t")[0], ac);
			}
			br.close();
		} catch (Exception e) {
			System.out.println("word avg : " + e);
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(PunctuationMapfile));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				PunctuationMap.add(temp);
			}
			br.close();
		} catch (Exception e) {
			System.out.println("PunctuationMap : " + e);
		}
		try {
			BufferedReader br = new BufferedReader(new FileReader(MultiClassMapfile));
			String temp = null;
			while ((temp = br.readLine()) != null) {
				TIDFClass tic = new TIDFClass();
				tic.conct = Integer.valueOf(temp.split("\t")[2]);
				tic.tfidf = Double.valueOf(temp.split("\t")[3]);
				// The key is column one, an underscore, then column two, matching the
				// ContextType_word lookup built in run.
				MultiClassMap.put(temp.split("\t")[0] + "_" +temp.split("\t")[1], tic);
			}
			br.close();
		} catch (Exception e) {
			System.out.println("MultiClassMap : " + e);
		}
		System.out.println("Time : " + (System.currentTimeMillis() - start));
		// This order fixes which index of run's result belongs to which category.
		TypeMap.put("ent",0);TypeMap.put("games",1);TypeMap.put("sports",2);TypeMap.put("tech",3);TypeMap.put("mil",4);
		TypeMap.put("politics",5);TypeMap.put("edu",6);TypeMap.put("travel",7);TypeMap.put("health",8);TypeMap.put("finance",9);
		TypeNMap.put(0, "ent");TypeNMap.put(1, "games");TypeNMap.put(2, "sports");TypeNMap.put(3, "tech");TypeNMap.put(4, "mil");
		TypeNMap.put(5, "politics");TypeNMap.put(6, "edu");TypeNMap.put(7, "travel");TypeNMap.put(8, "health");TypeNMap.put(9, "finance");
		
	}

	
	public static void main(String[] args) throws Exception {
		// Spot-checks that each table loaded, then scores a sample passage and prints one score
		// per category index.
		System.out.println(IDFMap.get("hadoop"));
		System.out.println(StopWordMap.contains("我们"));
		System.out.println(WordAvgMap.get("hadoop"));
		System.out.println(PunctuationMap.contains(" "));
		System.out.println(MultiClassMap.containsKey("tech_hadoop"));
		String wordscontext = "云服务器，免费试用，性能出色！ 。。云主机（UHost），是UCloud依托成熟的云计算技术、高性能基础设施、以及优质的网络带宽和高品质的数据中心等资源，所提供的安全稳定、快速部署、弹性扩展、管理便捷的计算单元。。。业界领先的内核优化和热补丁技术，无间断在线迁移实现物理设备的负载平衡，以及数据快照等功能，是构建稳定的云计算单平台的基础。。。通过全面使用RAID10的数据盘保护，账户级网络的绝对隔离，便于管理的防火墙系统，完备的监控和安全工具，加固UHost的安全与可靠。并承诺数据的99.99999%完整性和99.95%的服务可用性，一旦出现故障，百倍赔偿。。。高性能基础设施是UHost云主机的实现基础，其CPU、内存等各项性能指标业界领先，独有的专利存储技术将随机读写的I/O能力提高10倍于普通SAS硬盘，载有SSD硬盘的云主机，其I/O性能更是普通云主机100倍。。。通过根据业务的发展趋势，合理对计算资源及网络资源进行升降级操作。保证业务增量需求并与整个业务的发展曲线完全吻合，杜绝资源浪费。目前UHost支持5分钟内停机调整包括CPU和内存在内的计算资源，在线无停机调整网络带宽资源。。。仅需要冲一杯速溶咖啡的时间，就可以根据CPU、内存、数据存储空间和网络带宽等需求，或将完成配置的UHost保存为自定义镜像，大批量生成UHost计算资源。。。UCloud遍布全球各地的数据中心，依托高品质硬件资源和基础设施，为用户提供优质的BGP、电信、联通、以及国际带宽资源。根据业务的需求，可以针对需要覆盖的目标用户区域选择相匹配的数据中心。。。与生产曲线弹性吻合的计算资源，UCloud专利I/O技术，十倍于普通SAS硬盘读写速度。控制台防火墙及弹性IP的支持，使标准机型的使用场景更为灵活多变。。。高性能SSD硬盘与UCloud专利I/O技术的结合，百倍于普通SAS硬盘读写速度。。。3TB大容量独立硬盘，独立I/O资源，专为大数据场景下的数据节点所打造。。。将已部署并完成配置的云主机保存为自定义镜像，以在需要的时候直接通过自定义镜像生成UHost，快速完成业务的复制。。。每个数据中心均提供了内网本地软件源，安装与部署软件不需要使用外网，节约了外网流量的使用，并且为没有外网的云主机提供了软件安装的方便。UCloud保证提供最全最新的软件源，包括EPEL与Repoforge等。如需其他需求，请发送电子邮件到usupport@ucloud.cn或通过服务QQ联系技术支持。。。UCloud云平台为需要精确时间校验的应用提供了本地NTP服务器，通过简单的对ntp服务调整，即可做到时间精确的同步。本地NTP服务器采用高可用冗余架构，以避免时间同步上的单点故障。。。独立可配置软件防火墙，实现了在管理控制台中对UHost外网的访问控制，而无需登录服务器后再进行配置。该防火墙提供了多种预设协议和场景的设置，并且支持用户通过TCP/UDP/ICMP及源地址或端口进行自定义。。。与用户账户相关联的公网IP地址，在使用时可以直接绑定到任意UHost计算单元上，并可进行随时再绑定或调整网络带宽，以实现对应用服务器的快速替换和带宽调整。。。。。云服务器，免费试用，性能出色！ 。。云服务器，免费试用，性能出色！ 。。云服务器，免费试用，性能出色！ ";
		MultiClass mc = new MultiClass();
		long starttime = System.currentTimeMillis();
		Double[] result = mc.run(starttime,wordscontext);
		System.out.println();
		for(int i=0;i<result.length;i++){
			System.out.print(i + " : " + result[i] + "  ");
		}
		System.out.println();
		System.out.println("gogo Time : " + (System.currentTimeMillis() - starttime));
	}

}
