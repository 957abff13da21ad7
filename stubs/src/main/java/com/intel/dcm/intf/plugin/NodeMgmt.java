// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.*;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.*;

import java.net.InetAddress;
import java.util.Properties;

/**
 * Node set-up, sessions, system information and event routing.
 */
public interface NodeMgmt {
	boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;
	void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;
	void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException;
	void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;
	void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException;
	void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress) throws PluginIllegalArgumentException;
	PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;
	byte[] getNodeSNMPEngineID();
}
