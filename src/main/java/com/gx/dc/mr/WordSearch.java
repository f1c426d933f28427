/*
 * Holds a pair of Text words as a Hadoop key: serialized first word then second, ordered by first
 * word then second, hashed from both and printed tab-separated.
 */
package com.gx.dc.mr;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;

/**
 * 单词排序类
 * 
 */
public class WordSearch implements WritableComparable<WordSearch>, Cloneable {

	/**
	 * Object.clone is shallow, so a clone shares the same two Text objects with the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private Text FWord = new Text();
	private Text SWord = new Text();

	public Text getFWord() {
		return this.FWord;
	}

	public Text getSWord() {
		return this.SWord;
	}

	public void setWordSearch(String _fword, String _sword) {
		this.FWord.set(_fword);
		this.SWord.set(_sword);
	}

	@Override
	public void readFields(DataInput In) throws IOException {
		// Must read in the same order write emits the fields, or the pair deserializes swapped.
		this.FWord.readFields(In);
		this.SWord.readFields(In);
	}

	@Override
	public void write(DataOutput Out) throws IOException {
		this.FWord.write(Out);
		this.SWord.write(Out);
	}

	@Override
	public int compareTo(WordSearch WS) {
		int R = 0;
		if (this.getFWord().equals(WS.getFWord())) {
			if (this.getSWord().equals(WS.getSWord())) {
				R = 0;
			} else {
				R = this.getSWord().compareTo(WS.getSWord());
			}
		} else {
			R = this.getFWord().compareTo(WS.getFWord());
		}
		if (R != 0) {
			// Dividing by the magnitude clamps any nonzero difference to -1 or 1, e.g. -7 becomes
			// -1.
			R = R / Math.abs(R);
		}
		return R;
	}

	/**
	 * From both words, so equal pairs land on the same reducer under hash partitioning.
	 */
	@Override
	public int hashCode() {
		return FWord.hashCode() * 163 + SWord.hashCode();
	}

	@Override
	public String toString() {
		return FWord.toString() + "\t" + SWord.toString();
	}

}
