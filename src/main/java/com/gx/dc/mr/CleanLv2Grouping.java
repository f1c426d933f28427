/*
 * Grouping comparator that puts two Text keys into one reduce call only when they are
 * byte-for-byte equal, and otherwise keeps Text's byte order.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableComparator;

class CleanLv2Grouping extends WritableComparator 
{
	protected CleanLv2Grouping() 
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
		// Any nonzero comparison result collapses to -1 or 1, for example 5 becomes 1.
		if (R != 0) 
		{
			R = R / Math.abs(R);
		}
		return R;
	}
}
