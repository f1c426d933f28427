/*
 * Mutable record pairing a double tfidf with an int conct, both starting at zero.
 */
package com.gx.dc.hx;

class TIDFClass
{
	double tfidf=0;
	int conct=0;
}
