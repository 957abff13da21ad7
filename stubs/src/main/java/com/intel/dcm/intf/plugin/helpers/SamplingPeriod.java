// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * A range of sampling periods in seconds, both bounds included.
 */
public class SamplingPeriod {
	public int minVal;
	public int maxVal;
}
