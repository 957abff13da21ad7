/*
 * Requests a fan-speed measurement over IPMI and relays the outcome to the caller's callback.
 * issueCommand starts the request with this object as the reply handler, and handleEvent maps the
 * reply to exactly one callback: data on success, an error for a failure or a null response.
 */
package drametor;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

public class Idrac6GetFanFailureMeasurementHandler extends IdracHandlerBase {
	DrameTorImpl pluginInstance;
	public Idrac6GetFanFailureMeasurementHandler(
			NodeCommEventHandler userCallback,
			IdracCommandExecutor commandExecutor,
			DrameTorImpl pluginImpl) {
		super(userCallback, commandExecutor);
		this.pluginInstance = pluginImpl;
	}

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		commandExecutor.ipmi.getMeasurement(NodeCapabilityType.FAN_SPEED_MONITORING, this);
	}

	public int handleEvent(Object response, Throwable e) {
		
		if (e != null) {
			// A PluginOperationFailedException is reported as a callback with neither data nor
			// error. The caller sees an empty result, not a failure, while any other exception
			// passes through unchanged.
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
