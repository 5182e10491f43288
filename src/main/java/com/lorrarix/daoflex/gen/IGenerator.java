package com.lorrarix.daoflex.gen;

import java.util.Dictionary;

/**
 * Generator contract. The mode keys match those GeneratingUnit.reinvokeGen sets before rerunning
 * generation.
 */
public interface IGenerator {
	/** Parameter. Template mode. */
	public static String PARAM_MODE = "mode";
	/** Parameter. Template mode param */
	public static String PARAM_MODE_PARAM = "modeParam";

	/**
	 * Generate methods. Return true if success.
	 * @param inputFile input file
	 * @param contentObj content of input file
	 * @param outFileName output file path
	 * @param userParams user defined parameters
	 */
	public boolean generate(String inputFile,Object contentObj, String outFileName, Dictionary userParams);
}
