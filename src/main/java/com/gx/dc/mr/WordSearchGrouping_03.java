/*
 * Compares two Text keys for reduce grouping: equal keys return 0, others take Text's ordering
 * reduced to its sign; super(Text.class, true) has instances created for deserialized comparison.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableComparator;

/**
 * 按Text键进行reduce分组比较
 * 
 */
class WordSearchGrouping_03 extends WritableComparator {
	protected WordSearchGrouping_03() {
		super(Text.class, true);
	}

	@Override
	public int compare(WritableComparable w1, WritableComparable w2) {
		Text h1 = (Text) w1;
		Text h2 = (Text) w2;
		int R = -1;

		if (h1.equals(h2)) {
			R = 0;
		} else {
			R = h1.compareTo(h2);
		}
				
		if (R != 0) {
			R = R / Math.abs(R);
		}
		return R;
	}
}
