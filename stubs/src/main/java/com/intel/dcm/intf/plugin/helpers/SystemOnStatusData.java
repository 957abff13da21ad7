// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Whether the node is powered on.
 */
public class SystemOnStatusData {
	public boolean systemOn;

	public SystemOnStatusData(boolean systemOn) {
		this.systemOn = systemOn;
	}
}
