/*
 * Mutable record of a double avg and two int counts, alltypect and conct, all starting at zero.
 */
package com.gx.dc.hx;

class avgClass
{
	double avg=0.0;
	int alltypect=0;
	int conct=0;
}
