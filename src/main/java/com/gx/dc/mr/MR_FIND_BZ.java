/*
 * Declares an empty public class with no fields or methods.
 */
package com.gx.dc.mr;

public class MR_FIND_BZ {
}
