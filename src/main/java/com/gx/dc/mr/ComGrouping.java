/*
 * Grouping comparator that compares only the text before each key's first tab, so keys "a\tx" and
 * "a\ty" land in one reduce call; a key with no tab is compared whole.
 */
package com.gx.dc.mr;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.WritableComparable;
import org.apache.hadoop.io.WritableComparator;

class ComGrouping extends WritableComparator 
{
	protected ComGrouping() 
	{
		super(Text.class, true);
	}

	@Override
	public int compare(@SuppressWarnings("rawtypes") WritableComparable w1, @SuppressWarnings("rawtypes") WritableComparable w2) 
	{
		String p1=((Text) w1).toString().split("\t")[0];
		String p2=((Text) w2).toString().split("\t")[0];
		Text h1 = new Text(p1);
		Text h2 = new Text(p2);
		int R = -1;
		if (h1.equals(h2)) 
		{
			R = 0;
		}
		else 
		{
			R = h1.compareTo(h2);
		}
		if (R != 0) 
		{
			// The result of comparing the prefixes is reduced to its sign: -1, 0 or 1.
			R = R / Math.abs(R);
		}
		return R;
	}
}
