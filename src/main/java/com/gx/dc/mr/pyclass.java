/*
 * Holds a string and a Double weight, which defaults to 1.0 when no arguments are given.
 */
package com.gx.dc.mr;

class pyclass {
	public pyclass() {
		py = new String();
		per = new Double(1.0);
	}

	public pyclass(String _py, Double _per) {
		py = new String(_py);
		per = new Double(_per);
	}

	public String py = null;
	public Double per = null;

}
