/*
 * Declares an empty public class with no fields or methods.
 */
package com.gx.dc.mr;

public class SpellClass {
}
