// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Keys of the node properties handed to setNodeProperties.
 */
public enum EntityProperty {
	BMC_ADDRESS, BMC_USER, BMC_PASSWORD, BMC_KEY, IPMI_CIPHER_SUITE, REQUESTED_TIMEOUT,
	INBAND_ADDRESS, INBAND_USERNAME, INBAND_PASSWORD, INBAND_OS_TYPE, INBAND_SSH_PORT
}
