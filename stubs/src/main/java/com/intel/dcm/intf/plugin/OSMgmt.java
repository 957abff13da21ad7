// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/**
 * Data read inband from the node's operating system.
 */
public interface OSMgmt {
	void getEstimationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getUtilizationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getDiskIOData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getPerformanceData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getSmartData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
}
