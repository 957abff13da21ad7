/*
 * Reads the active power-capping limit in two chained requests. The first asks for the capping
 * state, and only if a policy is active is the power budget requested. currentPhase records which
 * request the next reply answers. handleEvent reads the reply according to that phase, so
 * issueCommand must run first; a null phase makes the switch throw NullPointerException.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Idrac6GetPolicyHandler extends IdracHandlerBase {
	DrameTorImpl pluginInstance;
	public Idrac6GetPolicyHandler(NodeCommEventHandler userCallback , IdracCommandExecutor commandExecutor, DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}
	
	GetPolicyPhase currentPhase;

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		currentPhase = GetPolicyPhase.GetPowerCappingState;
		commandExecutor.getPowerCappingState(this);
	}

	public int handleEvent(Object response, Throwable e) {
		
		if (e != null) {
			PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
			userCallback.handleEvent(null, e);
			return 0;
		}
		
		switch (currentPhase) {
		case GetPowerCappingState:
		{
			IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
			byte[] data = ipmiPayloadRes.getAddData();
			// The capping-state reply must be exactly one byte; any other length is dumped to the
			// log and reported as a failure.
			if(data.length != 1)
			{
				String exceptionStr = dumpPacket(data);
				PluginLogger.error(exceptionStr);
				userCallback.handleEvent(null,
						new PluginOperationFailedException(exceptionStr));
				return 0;
			}

			// If not active
			if((data[0] & 0x1) == 0)
			{
				PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: there is no active power policy");
				userCallback.handleEvent(null,
						new PluginOperationFailedException("There is no active power cappling policy!"));
				return 0;
			}
			
			// The phase is advanced before the request is sent, so the budget reply is decoded by
			// the second case.
			currentPhase = GetPolicyPhase.GetPowerBudget;
			
			try {
				commandExecutor.getPowerBudget(this);
			} catch (Exception e1) {
				PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
				userCallback.handleEvent(null, e1);
			}
			break;
		}
		case GetPowerBudget:
		{
			IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
			byte[] data = ipmiPayloadRes.getAddData();
			// The budget reply must be exactly 13 bytes.
			if(data.length != 13)
			{
				String exceptionStr = dumpPacket(data);
				PluginLogger.error(exceptionStr);
				userCallback.handleEvent(null,
						new PluginOperationFailedException(exceptionStr));
				return 0;
			}

			// Bytes 1 and 2 form a little-endian 16-bit value. For example, 0xF4 and 0x01 give
			// 0x01F4 = 500.
			ControlPolicy controlPolicy = new ControlPolicy( (data[1] & 0xff) + ((data[2] << 8) & 0xff00));
			
			userCallback.handleEvent(controlPolicy, null);
			break;
		}
		default:
			break;
		}
		return 0;
	}


}
