/*
 * Reads a node's power draw range from a single power-budget request. issueCommand creates a fresh
 * PowerDrawRange and sends the request. handleEvent checks the reply length, fills the range's
 * maximum and minimum, and hands the object to the callback.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Idrac6GetPowerDrawRangeHandler extends IdracHandlerBase {
	DrameTorImpl pluginInstance;
	PowerDrawRange powerDrawRange;
	public Idrac6GetPowerDrawRangeHandler(NodeCommEventHandler userCallback 
			                     , IdracCommandExecutor commandExecutor
			                       , DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		// A new object per command keeps one command's values from leaking into the next.
		powerDrawRange = new PowerDrawRange();
		commandExecutor.getPowerBudget(this);
	}

	public int handleEvent(Object response,Throwable e) {
		if (e!= null) {
			PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
			userCallback.handleEvent(null, e);
			return 0;
		}

		IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
		byte[] data = ipmiPayloadRes.getAddData();
		// Only a 13-byte reply is decoded; other lengths are logged as a dump and reported as
		// failures.
		if(data.length != 13)
		{
			String exceptionStr = dumpPacket(data);
			PluginLogger.error(exceptionStr);
			userCallback.handleEvent(null,
					new PluginOperationFailedException(exceptionStr));
			return 0;
		}
		
		// Both limits are little-endian 16-bit values: maximum from bytes 4–5, minimum from bytes
		// 6–7. For example, bytes 0x58 0x02 give 600.
		powerDrawRange.maxPowerDraw = (data[4] & 0xff) + ((data[5] << 8) & 0xff00);
		powerDrawRange.minPowerDraw = (data[6] & 0xff) + ((data[7] << 8) & 0xff00);
		userCallback.handleEvent(powerDrawRange, null);
		return 0;
		
	}


}
