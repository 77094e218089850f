package com.ralralix.mixer;

/* A very simple "Pair" class specialized for two integers. */
class IntPair {
	/**
	 * Immutable; both values are fixed at construction.
	 */
	public final int first, second;
	public IntPair(int a, int b) {
		first = a; second = b;
	}
}
