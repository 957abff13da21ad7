// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

import java.util.Arrays;

public class NodeCapabilities {
	public NodeCapabilityType[] capabilities;

	public NodeCapabilities(NodeCapabilityType... capabilities) {
		this.capabilities = capabilities;
	}

	public boolean isCapabilitySupported(NodeCapabilityType type) {
		return Arrays.asList(capabilities).contains(type);
	}
}
