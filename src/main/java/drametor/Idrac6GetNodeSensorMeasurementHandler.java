/*
 * Requests a monitoring-sensor measurement over IPMI and hands the result to the caller's
 * callback. issueCommand starts the request with this object as the reply handler. handleEvent
 * then turns the reply into one callback: data on success, an error for a null response or an
 * exception.
 */
package drametor;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

public class Idrac6GetNodeSensorMeasurementHandler extends IdracHandlerBase {
	DrameTorImpl pluginInstance;
	PowerDrawRange powerDrawRange;
	
	public Idrac6GetNodeSensorMeasurementHandler(NodeCommEventHandler userCallback,
			IdracCommandExecutor commandExecutor,
			DrameTorImpl pluginImpl) {
		super(userCallback, commandExecutor);
		this.pluginInstance = pluginImpl;

	}
	

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		// Get sensor measurement
		commandExecutor.ipmi.getMeasurement(NodeCapabilityType.MONITORING_SENSOR, this);
	}

	/**
	 * Always returns 0; the outcome goes to userCallback, never through the return value.
	 */
	public int handleEvent(Object response, Throwable e) {
		if (e != null) {
			// Operation failures become an empty callback with no error, while other exceptions
			// are forwarded as errors.
			if(e instanceof PluginOperationFailedException)
			{
				userCallback.handleEvent(null, null);
				return 0;
			}
			
			userCallback.handleEvent(null, e);
			return 0;
		}
		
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
