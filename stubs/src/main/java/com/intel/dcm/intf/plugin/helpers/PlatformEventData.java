// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

import java.net.InetAddress;
import java.util.Date;

/**
 * An event that a node sent, as the plug-in decoded it; text holds the raw event in Base64.
 */
public class PlatformEventData {
	public NodeCapabilityType type;
	public Date date;
	public SeverityLevel severity;
	public InetAddress address;
	public String text;

	public PlatformEventData(NodeCapabilityType type, Date date, SeverityLevel severity, InetAddress address, String text) {
		this.type = type;
		this.date = date;
		this.severity = severity;
		this.address = address;
		this.text = text;
	}
}
