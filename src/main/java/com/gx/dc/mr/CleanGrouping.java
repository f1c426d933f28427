/*
 * Grouping comparator that puts two Text keys in one reduce group only when their bytes are equal,
 * and orders all other keys by Text's byte-wise comparison.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableComparator;

class CleanGrouping extends WritableComparator 
{
	protected CleanGrouping() 
	{
		super(Text.class, true);
	}

	@Override
	public int compare(@SuppressWarnings("rawtypes") WritableComparable w1, @SuppressWarnings("rawtypes") WritableComparable w2) 
	{
		Text h1 = (Text) w1;
		Text h2 = (Text) w2;
		int R = -1;
		if (h1.equals(h2)) 
		{
			R = 0;
		}
		else 
		{
			R = h1.compareTo(h2);
		}
		// Dividing a nonzero difference by its absolute value reduces it to its sign, so -37
		// becomes -1.
		if (R != 0) 
		{
			R = R / Math.abs(R);
		}
		return R;
	}
}
