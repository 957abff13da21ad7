// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.core;

/**
 * Writes the plug-in's log lines to standard error.
 */
public class PluginLogger {
	public static void error(String message) {
		System.err.println("ERROR " + message);
	}
}
