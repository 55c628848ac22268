/*
 * Holds two public ints, a position and a value, with no behavior.
 */
package com.brinofen.scm.trigger;

/**
 * 保存表达式域的信息
 */
class ValueSet {
	public int pos;
	public int value;
}
