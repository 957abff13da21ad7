// Stand-in for the DCM server's plug-in API: only the members that the DrameTor plug-in uses.
package com.intel.dcm.intf.plugin.helpers;

/**
 * Receives the outcome of an operation: a result on success, or the exception that failed it.
 */
public interface NodeCommEventHandler {
	int handleEvent(Object result, Throwable e);
}
