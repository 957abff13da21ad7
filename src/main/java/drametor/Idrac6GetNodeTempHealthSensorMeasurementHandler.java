/*
 * Requests a temperature-health sensor measurement over IPMI and passes the result to the caller's
 * callback. Unlike the other sensor handlers, it logs every exception with the BMC address and
 * forwards it as an error. There is no special case for operation failures.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

public class Idrac6GetNodeTempHealthSensorMeasurementHandler extends IdracHandlerBase {
	DrameTorImpl pluginInstance;
	PowerDrawRange powerDrawRange;
	
	public Idrac6GetNodeTempHealthSensorMeasurementHandler(NodeCommEventHandler userCallback ,
			                                           IdracCommandExecutor commandExecutor,
			                                           DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}
	

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		commandExecutor.ipmi.getMeasurement(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR, this);
	}

	public int handleEvent(Object response, Throwable e) {
		if (e != null) {
			// The BMC address in the log line tells which node failed when several are polled. The
			// exception is still handed to the caller afterwards.
			PluginLogger.error("Exception in Temp Health Sensor Measurement: " + pluginInstance.bmcIp + ", exception: " + e.toString());
			userCallback.handleEvent(null, e);
			return 0;
		}
		
		// A reply with no exception but no data is treated as a failure, so the caller never
		// receives a null result as success.
		if (response == null) {
			userCallback.handleEvent(
					null,
					new PluginOperationFailedException(
							"invalid response data"));
			return 0;
		}
		
		
  		userCallback.handleEvent(response, null);
		return 0;
	}


}
