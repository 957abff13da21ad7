// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Power over the sampling period, in watts.
 */
public class PowerMeasurementData {
	public int avgValue;
	public int minValue;
	public int maxValue;
}
