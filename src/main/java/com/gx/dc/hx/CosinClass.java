/*
 * Computes a TF-IDF weighted cosine similarity between two texts whose paragraphs are separated by
 * "。。". run keeps a leading number of paragraphs from each text and segments both with Jieba in
 * SEARCH mode. It then counts term frequencies per text, skipping punctuation, and accumulates
 * weighted products over the union of both texts' terms. It reads three static collections on
 * MultiClass (PunctuationMap, IDFMap, StopWordMap), and only terms found in IDFMap affect the
 * score. main compares two sample texts once in full mode and once in short mode.
 */
package com.gx.dc.hx;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.SegToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CosinClass {
	public  Double run(String words_fx,String words_sx,boolean isall) throws IOException {
	
		// A run of three "。" splits after the first two, so the third stays at the start of the
		// next segment.
		String[] words_fl =words_fx.split("。。");
		String[] words_sl =words_sx.split("。。");
		StringBuilder words_f =new StringBuilder();
		StringBuilder words_s =new StringBuilder();
		// Even in full mode, only the first 500 segments of each text are kept.
		int maxsplit=500;
		// Clamping to the shorter text makes both sides use the same number of segments. For
		// example, with 3 and 8 segments both keep 3, rather than 3 and 5.
		if(!isall){ //只比较开头的前5段
			maxsplit=5;
			if(maxsplit>words_fl.length){
				maxsplit=words_fl.length;
			}
			if(maxsplit>words_sl.length){
				maxsplit=words_sl.length;
			}
			
		}
	
		for (int i = 0; i < words_fl.length; i++) {
			if(i<maxsplit){
				// Segments are joined with no separator, so the segmenter may produce a token that
				// spans a segment boundary.
				words_f.append(words_fl[i]);
			}		
		}
		
		for (int i = 0; i < words_sl.length; i++) {
			if(i<maxsplit){
				words_s.append(words_sl[i]);
			}		
		}
		// Prints the character lengths of the two selected texts.
		System.out.println(words_f.toString().length()+"\t"+words_s.toString().length());
		JiebaSegmenter Segmenter = new JiebaSegmenter(); 
		List<SegToken> STList_f= Segmenter.process(words_f.toString(), JiebaSegmenter.SegMode.SEARCH);
		List<SegToken> STList_s= Segmenter.process(words_s.toString(), JiebaSegmenter.SegMode.SEARCH);	
		HashMap<String, Double> FMap=new HashMap<String, Double>();
		HashMap<String, Double> SMap=new HashMap<String, Double>();
		// Union of every non-punctuation term seen in either text; the similarity loop iterates
		// over it.
		HashSet<String> FSMap=new HashSet<String>();
		double FWCount=0D;
		double SWCount=0D;
		for (SegToken st : STList_f) {
			String wd=st.word.getToken();
			if(MultiClass.PunctuationMap.contains(wd)){
				continue;
			}
			// Raw occurrence counts; FWCount totals all non-punctuation tokens, so each count can
			// later become a frequency.
			if(FMap.containsKey(wd)){
				double ct=FMap.get(wd)+1;
				FMap.put(wd, ct);				
			}else {
				FMap.put(wd, 1D);
			}
			if(!FSMap.contains(wd))
				FSMap.add(wd);
			FWCount++;
		}
		
		for (SegToken st : STList_s) {
			String wd=st.word.getToken();
			if(MultiClass.PunctuationMap.contains(wd)){
				continue;
			}
			if(SMap.containsKey(wd)){
				double ct=SMap.get(wd)+1;
				SMap.put(wd, ct);				
			}else {
				SMap.put(wd, 1D);
			}
			if(!FSMap.contains(wd))
				FSMap.add(wd);
			SWCount++;
		}
		
		//按TF-IDF权重计算两段文本的余弦相似度
		Iterator<String> FSMapiter=FSMap.iterator();
		double ab=0D,ap=0D,bp=0D;
		while(FSMapiter.hasNext()){
			String mkey=FSMapiter.next();
			double fw,sw,idfc;
			fw=sw=idfc=0D;
			if(FMap.containsKey(mkey)){
				// Term frequency is count over total; for example, 3 of 60 tokens gives 0.05. An
				// empty FMap means this branch never runs, so FWCount is never a zero divisor
				// here.
				fw=(FMap.get(mkey))/FWCount;
			}
			if(SMap.containsKey(mkey)){
				sw=(SMap.get(mkey))/SWCount;
			}
		    // A term missing from IDFMap contributes nothing to any sum, even if both texts use
		    // it. A stop word is skipped only when it also has an IDF entry.
		    if(MultiClass.IDFMap.containsKey(mkey)){
		    	idfc=MultiClass.IDFMap.get(mkey);
		    	if(MultiClass.StopWordMap.contains(mkey))//过滤停用词
		    		continue;
		    	fw=fw*idfc;
		    	sw=sw*idfc;
		    	// ab accumulates the dot product, while ap and bp accumulate the squared lengths
		    	// of the two weighted vectors.
		    	ab +=fw*sw;
		    	ap +=fw*fw;
		    	bp +=sw*sw;
		    }
		}
		// Weighted vectors (0.1, 0.2) and (0.2, 0.1) give ab = 0.04 and ap = bp = 0.05, so the
		// result is 0.04 / 0.05 = 0.8. If either vector ends up all zero, the denominator is zero
		// and the result is NaN.
		double  result=ab/(Math.sqrt(ap)*Math.sqrt(bp));
		return result;
	
	}
	
	public static void main(String[] args) throws Exception {
		String word1="东方网1月14日消息：中国共产党的优秀党员，久经考验的忠诚共产主义战士，无产阶级革命家、军事家，中国人民解放军的卓越领导人，中国共产党第十五届中央政治局委员、书记处书记，中央军委原副主席张万年同志，因病医治无效，于2015年1月14日17时在北京逝世，享年87岁。。。　中共中央政治局委员、中央书记处书记，中共中央军事委员会副主席，中华人民共和国中央军事委员会副主席，人民解放军选举委员会主任。。。　　1928年8月生，山东黄县(今龙口市)人，1945年8月加入中国共产党，1944年8月入伍，解放军南京军事学院基本系毕业，大专文化，上将军衔。。。　　1945年至1947年任东北十二旅三十五团三营通信班副班长、班长，东北四纵十二师三十六团警卫员。。。　　1947年至1948年任东北四纵十二师三十六团五连副排长、排长、连副指导员。。。　　1948年至1950年任东北四纵十二师三十六团通信股参谋、副股长、股长。。。　　1950年至1956年任陆军第四十一军一二三师三六九团司令部作战股股长，四十一军司令部作战科参谋。。。　　1958年至1961年在解放军南京军事学院预科系、基本系学习。。。　　1966年至1968年任广州军区司令部作战部作战科科长、副部长。。。　　1981年至82年任陆军第四十三军军长。1982年至1985年任武汉军区副司令员。。。　　1987年至1990年任广州军区司令员、军区党委副书记。。。　　1990年至1992年任济南军区司令员、军区党委副书记。。。　　1992年至1995年任中央军委委员，总参谋长，总参谋部党委书记。。。　　1997年9月在中共第十五届一中全会上当选为中央政治局委员、中央书记处书记，中共中央军委副主席。。。　　中共九大代表，第十二、十三届中央候补委员，第十四、十五届中央委员，十五届中央政治局委员、中央书记处书记。是第八、九届全国人大代表(解放军)。。。　　1988年9月被授予中将军衔。1993年6月被授予上将军衔。。。　　获三级解放勋章，曾先后五次立大功。1993年11月在巴基斯坦访问时，被总统法鲁克・莱加利授予一枚军事勋章。1997年作为中国政府代表团成员参加香港回归政权交接仪式。。。    东方网1月14日消息：中国共产党的优秀党员，久经考验的忠诚共产主义战士，无产阶级革命家、军事家，中国人民解放军的卓越领导人，中国共产党第十五届中央政治局委员、书记处书记，中央军委原副主席张万年同志，因病医治无效，于2015年1月14日17时在北京逝世，享年87岁。。。　中共中央政治局委员、中央书记处书记，中共中央军事委员会副主席，中华人民共和国中央军事委员会副主席，人民解放军选举委员会主任。。。　　1928年8月生，山东黄县(今龙口市)人，1945年8月加入中国共产党，1944年8月入伍，解放军南京军事学院基本系毕业，大专文化，上将军衔。。。　　1945年至1947年任东北十二旅三十五团三营通信班副班长、班长，东北四纵十二师三十六团警卫员。。。　　1947年至1948年任东北四纵十二师三十六团五连副排长、排长、连副指导员。。。　　1948年至1950年任东北四纵十二师三十六团通信股参谋、副股长、股长。。。　　1950年至1956年任陆军第四十一军一二三师三六九团司令部作战股股长，四十一军司令部作战科参谋。。。　　1958年至1961年在解放军南京军事学院预科系、基本系学习。。。　　1966年至1968年任广州军区司令部作战部作战科科长、副部长。。。　　1981年至82年任陆军第四十三军军长。1982年至1985年任武汉军区副司令员。。。　　1987年至1990年任广州军区司令员、军区党委副书记。。。　　1990年至1992年任济南军区司令员、军区党委副书记。。。　　1992年至1995年任中央军委委员，总参谋长，总参谋部党委书记。。。　　1997年9月在中共第十五届一中全会上当选为中央政治局委员、中央书记处书记，中共中央军委副主席。。。　　中共九大代表，第十二、十三届中央候补委员，第十四、十五届中央委员，十五届中央政治局委员、中央书记处书记。是第八、九届全国人大代表(解放军)。。。　　1988年9月被授予中将军衔。1993年6月被授予上将军衔。。。　　获三级解放勋章，曾先后五次立大功。1993年11月在巴基斯坦访问时，被总统法鲁克・莱加利授予一枚军事勋章。1997年作为中国政府代表团成员参加香港回归政权交接仪式。";
		String word2="【张万年同志逝世】中国共产党的优秀党员，久经考验的忠诚共产主义战士，无产阶级革命家、军事家，中国人民解放军的卓越领导人，中国共产党第十五届中央政治局委员、书记处书记，中央军委原副主席张万年同志，因病医治无效，于2015年1月14日17时在北京逝世，享年87岁。。。张万年男，汉族，1928年8月生，山东龙口人，1945年8月加入中国共产党，1944年8月入伍，解放军南京军事学院基本系毕业，大专文化，上将军衔。。。1945年至1947年任东北十二旅三十五团三营通信班副班长、班长，东北四纵十二师三十六团警卫员。。。1947年至1948年任东北四纵十二师三十六团五连副排长、排长、连副指导员。。。1948年至1950年任东北四纵十二师三十六团通信股参谋、副股长、股长。。。第四十一军一二三师三六九团司令部作战股股长，四十一军司令部作战科参谋。。。1958年至1961年在解放军南京军事学院预科系、基本系学习。。。1966年至1968年任广州军区司令部作战部作战科科长、副部长。。。1987年至1990年任广州军区司令员、军区党委副书记。。。1990年至1992年任济南军区司令员、军区党委副书记。。。1992年至1995年任中央军委委员，总参谋长，总参谋部党委书记。。。1997年至1998年任中共中央政治局委员、中央书记处书记、中央军委副主席。。。1998年3月起任中共中央政治局委员、中央书记处书记，中共中央军事委员会副主席，中华人民共和国中央军事委员会副主席。。。中共第十二届、十三届中央候补委员，十四届、十五届中央委员，十五届中央政治局委员、中央书记处书记。。。1988年9月被授予中将军衔。1993年6月被授予上将军衔。。。张万年退休后曾将自己的每日生活编成《一日歌》：“早起晨练，吸天地之气；读书挥毫，铸高尚情操；园中散步，赏自然美景；阅文看报，观天下大势……”，张老将军坚持锻炼身体，这是军旅生涯留下的好习惯。。。作为曾经刺杀高手的张万年将军，退休后更喜欢登山运动曾经连任多届中国登山协会名誉主席。张万年将军在与珠峰攀登队员见面的时候，对藏族登山家尼玛亲切地说:“我在电视上见过你，你就是那个在珠峰顶上展开五星红旗的人。”可见张万年多么喜欢登山运动。（腾讯新闻综合博客天下报道）。。张万年1944年参加八路军，1945年入党。先后担任排长、连副政治指导员，团通信股股长、作战股股长，第一副团长兼参谋长，“塔山英雄团”团长，广州军区司令部作战部科长、副部长，“铁军师”师长、军长，军区司令员，中央军委委员、解放军总参谋长，中央军委副主席等职。1993年被授予上将军衔。曾先后五次荣立大功。。。张万年先后参加过胶东抗日、解放战争中的辽沈战役、解放北平、千里南下等一系列战役战斗和边境自卫防御作战，英勇善战，指挥若定，屡建奇功。他长期担任党、国家和军队的重要领导职务，参与国防和军队建设一系列重大问题、重大行动的决策、指挥和组织实施，贡献卓越，影响广泛。。。1968年6月，在援越抗美前线作战的张万年被任命为陆军第127师师长，从广西移防河南，担负战略预备队任务。在1979年的对越自卫反击战中，127师在张万年的指挥下，五战五捷，进展神速。127师的战士曾在前线捡到越军的传单，上面用中文赫然写着“消灭127，活捉张万年”。。。对此，《解放军报》1979年5月12日刊登的长篇访谈《杀鸡用牛刀师长张万年谈集中兵力打歼灭战问题》，邓小平对他赞赏有加。走上军委领导岗位后，张万年给自己定的座右铭是：“上不愧党、下不愧兵，鞠躬尽瘁、死而后已。”（腾讯新闻综合报道）。";
		CosinClass mc=new CosinClass();
		// Passing true compares up to 500 segments; passing false compares at most the first five
		// of each text.
		Double result=mc.run(word1, word2, true);
		System.out.println(result);
		result =mc.run(word1, word2, false);
		System.out.println(result);
	}
}
