// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * What a node can measure or report; also names measurement and event types.
 */
public enum NodeCapabilityType {
	POWER_MONITORING, POWER_CAPPING, THERMAL, FAN_SPEED_MONITORING, MONITORING_SENSOR,
	MONITORING_TEMP_HEALTH_SENSOR, MONITORING_SEL_STATUS, MONITORING_SYSTEM_ON_STATUS, IDRAC_SNMP_EVENT
}
