package com.gx.dc.mr;

/**
 * Key of MyMultiFileInputFormat: the file a line came from and the line's byte offset in it.
 */
public class InputSplitFile {
	/**
	 * The reader reuses one instance and overwrites both fields for every line.
	 */
	public String FileName = null;
	public long Offset = 0;
}
