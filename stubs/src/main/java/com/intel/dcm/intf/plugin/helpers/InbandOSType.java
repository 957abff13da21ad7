// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

public enum InbandOSType {
	WINDOWS("Windows"), LINUX("Linux"), XEN("Xen"), ESX("ESX"), UNKNOW("Unknown");

	private final String value;

	InbandOSType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
