package com.lorrarix.daoflex;

/**
 * Version of the code generator.
 */
public final class Version {
	
	/**
	 * A compile-time constant, so it is inlined into the classes that reference it.
	 */
	public static final String VERSION = "1.0.11";
	
}
