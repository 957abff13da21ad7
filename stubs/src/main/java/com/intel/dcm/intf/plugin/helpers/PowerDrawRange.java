// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * The lowest and highest power the node can draw, in watts.
 */
public class PowerDrawRange {
	public int minPowerDraw;
	public int maxPowerDraw;
}
