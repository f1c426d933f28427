/*
 * Reads the lines of one file inside a combined split, pairing each line with a key that holds the
 * file's name and the line's byte offset. The constructor cuts a FileSplit for the index-th file
 * out of the CombineFileSplit. initialize then hands that FileSplit to the wrapped
 * LineRecordReader, and each successful nextKeyValue refreshes one shared key from it. Value,
 * progress and close are passed straight to the line reader.
 */
package com.gx.dc.mr;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.RecordReader;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.mapreduce.lib.input.CombineFileSplit;
import org.apache.hadoop.mapreduce.lib.input.FileSplit;
import org.apache.hadoop.mapreduce.lib.input.LineRecordReader;

/**
 * Reads the lines of file number index of a CombineFileSplit; CombineFileRecordReader creates one
 * per file.
 */
public class MyCombineFileRecordReader extends RecordReader<InputSplitFile, Text> {

	private FileSplit fileSplit;
	private LineRecordReader lineReader = new LineRecordReader();
	/**
	 * One key object is reused. Each successful nextKeyValue overwrites its fields, so a caller
	 * that holds on to a key sees it change.
	 */
	private InputSplitFile currentKey = new InputSplitFile();

	public MyCombineFileRecordReader(CombineFileSplit split,
			TaskAttemptContext context, Integer index) throws IOException {
		// This file's piece is given the host list of the whole combined split.
		fileSplit = new FileSplit(split.getPath(index), split.getOffset(index),
				split.getLength(index), split.getLocations());
	}

	@Override
	public void initialize(InputSplit split, TaskAttemptContext context)
			throws IOException, InterruptedException {
		// The split argument is ignored because the reader was bound to its own file in the
		// constructor.
		lineReader.initialize(fileSplit, context);
	}

	@Override
	public boolean nextKeyValue() throws IOException, InterruptedException {
		// At the end of input the key keeps the last line's values.
		if (!lineReader.nextKeyValue()) {
			return false;
		}
		// Only the last path component is kept, so files with equal names in different directories
		// give equal FileName.
		currentKey.FileName = fileSplit.getPath().getName();
		currentKey.Offset = lineReader.getCurrentKey().get();
		return true;
	}

	@Override
	public InputSplitFile getCurrentKey() {
		return currentKey;
	}

	@Override
	public Text getCurrentValue() {
		return lineReader.getCurrentValue();
	}

	@Override
	public float getProgress() throws IOException {
		return lineReader.getProgress();
	}

	@Override
	public void close() throws IOException {
		lineReader.close();
	}
}
