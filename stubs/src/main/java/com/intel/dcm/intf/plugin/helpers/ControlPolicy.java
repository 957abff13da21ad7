// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * A power capping policy: the limit in watts.
 */
public class ControlPolicy {
	public int limit;

	public ControlPolicy(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}
}
