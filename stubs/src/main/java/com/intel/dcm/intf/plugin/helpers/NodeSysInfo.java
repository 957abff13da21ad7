// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
	public String nodeFirmwareVer;
	public String mngFirmwareType;
	public String nodeDesc;
	public String iDracType;
	public String deviceModel;
	public String deviceType;
	public String nodeMacAddress;
	public String userDefinedTag;
	public String systemGuid;
	public String nodePlatformId;
	public String assetTag;
	public String bladeChassisServiceTag;
	public int bladeFormFactor;
	public String mngConsoleURL;
	public String iDracTag;
}
