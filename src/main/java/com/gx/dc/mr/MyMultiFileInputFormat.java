/*
 * Packs many input files into combined splits; CombineFileRecordReader walks each file of a split
 * in turn, constructing a MyCombineFileRecordReader for it.
 */
package com.gx.dc.mr;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.CombineFileInputFormat;
import org.apache.hadoop.mapreduce.lib.input.CombineFileRecordReader;
import org.apache.hadoop.mapreduce.lib.input.CombineFileSplit;

public class MyMultiFileInputFormat extends
		CombineFileInputFormat<InputSplitFile, Text> {

	@Override
	public RecordReader<InputSplitFile, Text> createRecordReader(
			InputSplit split, TaskAttemptContext context) throws IOException {
		// The cast relies on the framework passing the CombineFileSplit that this format's
		// getSplits builds.
		return new CombineFileRecordReader((CombineFileSplit) split, context,
				MyCombineFileRecordReader.class);
	}

}
