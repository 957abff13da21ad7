/*
 * Asks the command executor for the node's power capping state, and the executor answers through
 * handleEvent on this same handler. The reply must carry exactly one data byte; its capping bit
 * picks a capability set with or without POWER_CAPPING. That set is written to the plug-in's
 * supportedCapabilities before the callback is told, so later calls on the plug-in can read it.
 * Every failure goes to the callback as an error with a null result.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Reads the power capping state and reports the node's capabilities: power and thermal monitoring,
 * and power capping when the node supports it. The result is also kept in the plugin's
 * supportedCapabilities.
 */
public class Idrac6CapabilitiesHandler extends IdracHandlerBase {
	/**
	 * Shared with the plug-in: its bmcIp labels log lines, and its supportedCapabilities field is
	 * replaced on each well-formed reply.
	 */
	DrameTorImpl pluginInstance;
	public Idrac6CapabilitiesHandler(NodeCommEventHandler userCallback , IdracCommandExecutor commandExecutor, DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		commandExecutor.getPowerCappingState(this);
	}

	/**
	 * Returns 0 on every path, and the user callback is called once per reply, either with a
	 * result or with an error.
	 */
	public int handleEvent(Object response, Throwable e) {
		
		if (e != null) {
			PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
			userCallback.handleEvent(null, e);
			return 0;
		}
		
		IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
		byte[] data = ipmiPayloadRes.getAddData();
		// Any length other than one byte, including empty data, is reported with the whole packet
		// dump as the message.
		if(data.length != 1)
		{
			String exceptionStr = dumpPacket(data);
			PluginLogger.error(exceptionStr);
			userCallback.handleEvent(null,
					new PluginOperationFailedException(exceptionStr));
			return 0;
		}
		
		// Bit 1 is set when the platform supports power capping
		if((data[0] & 0x02) != 0)
		{
			// For example, a byte of 0x03 masks to 0x02 and includes capping, while 0x01 masks to
			// 0 and takes the else branch.
			pluginInstance.supportedCapabilities = new NodeCapabilities(NodeCapabilityType.POWER_MONITORING,
					NodeCapabilityType.THERMAL, NodeCapabilityType.POWER_CAPPING);
		}
		else
		{
			pluginInstance.supportedCapabilities = new NodeCapabilities(NodeCapabilityType.POWER_MONITORING,
					NodeCapabilityType.THERMAL);
		}
		
		// The callback gets the same instance that was stored on the plug-in, not a copy.
		userCallback.handleEvent(pluginInstance.supportedCapabilities, null);
		return 0;
	}


}
