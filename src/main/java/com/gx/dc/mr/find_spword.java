package com.gx.dc.mr;

/**
 * Tells the tokens of a segmented text that are not words.
 */
public class find_spword {
	/**
	 * True for a token holding no letter, digit or Chinese character: punctuation, spaces and
	 * symbols.
	 */
	public boolean CheckWord(String word) {
		// An empty token has no characters and so counts as not a word.
		for (int i = 0; i < word.length(); i++) {
			if (Character.isLetterOrDigit(word.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
