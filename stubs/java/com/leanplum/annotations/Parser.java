// Stand-in for the Leanplum SDK's variable parser (com.leanplum.annotations.Parser); the app
// declares no Leanplum variables, so there is nothing to parse.
package com.leanplum.annotations;

public class Parser
{
	private Parser() {}

	/**
	 * Empty here; Leanplum's parseVariables registers the instances' annotated variables.
	 */
	public static void parseVariables(Object... instances)
	{
	}
}
