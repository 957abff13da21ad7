/*
 * Collects average, minimum and maximum power readings into one PowerMeasurementData and reports
 * it once. Firmware 1.50 and later returns all three in a single measurement request using the
 * plugin's sampling period. Older firmware needs three chained requests, for minimum, then
 * maximum, then average. Each phase stores its value in the shared powerData and sends the next
 * request. currentPhase tells handleEvent how to read each reply, and the callback gets powerData
 * only after the final phase.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerMeasurementData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Idrac6GetPowerHandler extends IdracHandlerBase {
	private DrameTorImpl pluginInstance;
	public Idrac6GetPowerHandler(NodeCommEventHandler userCallback , IdracCommandExecutor commandExecutor, DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}
	
	GetPowerPhase currentPhase;
	PowerMeasurementData powerData;
	
	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		// powerData is created here so the chained phases all fill the same object.
		powerData = new PowerMeasurementData();

		byte[] firmwareVersion = commandExecutor.getVersionInfo();
		// The major byte decides first, then the minor. For example, {1, 50} and {2, 0} take the
		// single request, while {1, 49} and {0, 90} take the chain.
		if((firmwareVersion[0] > 1) || ((firmwareVersion[0] == 1) && (firmwareVersion[1] >= 50))) //firmware 1.50 or later
		{
			currentPhase = GetPowerPhase.PHASE_GET_POWER_SET;
			commandExecutor.getPowerMeasurement(pluginInstance.samplingPeriod, this);
		}
		else
		{
			currentPhase = GetPowerPhase.PHASE_GET_MIN_POWER;
			commandExecutor.getMinPowerInLastMin(this);
		}
		
    }

	public int handleEvent(Object response,Throwable e) {
		
		if (e != null) {
			PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
			userCallback.handleEvent(null, e);
			return 0;
		}
		
		switch (currentPhase) 
		{
		case PHASE_GET_POWER_SET:
			{	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
				byte[] data = ipmiPayloadRes.getAddData();
		         
		        // The single-request reply must be 11 bytes; its first six bytes hold average,
		        // minimum and maximum as little-endian pairs.
		        if(data.length != 11)
				{
		        	String exceptionStr = dumpPacket(data);
	        		PluginLogger.error(exceptionStr);
		    		userCallback.handleEvent(null,
		    				new PluginOperationFailedException(exceptionStr));
		    		return 0;
				}
		        
		        // For example, bytes 0x2C 0x01 give 0x012C = 300.
		        powerData.avgValue = (data[0] & 0xff) + ((data[1] << 8) & 0xff00);

		        powerData.minValue = (data[2] & 0xff) + ((data[3] << 8) & 0xff00);

		        powerData.maxValue = (data[4] & 0xff) + ((data[5] << 8) & 0xff00);
		    		
		    	userCallback.handleEvent(powerData, null);
			}
			break;
			
		case PHASE_GET_MIN_POWER:
			{	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
				byte[] data = ipmiPayloadRes.getAddData();
		        // Both minimum and maximum replies must be 25 bytes, with the value in bytes 1–2.
		        if(data.length != 25)
				{
		        	String exceptionStr = dumpPacket(data);
	        		PluginLogger.error(exceptionStr);
		    		userCallback.handleEvent(null,
		    				new PluginOperationFailedException(exceptionStr));
		    		return 0;
				}
		        
		        powerData.minValue = (data[1] & 0xff) + ((data[2] << 8) & 0xff00);
		        // The phase is moved on before the next request, so its reply is decoded as the
		        // maximum.
		        currentPhase = GetPowerPhase.PHASE_GET_MAX_POWER;
		        try {
					commandExecutor.getMaxPowerInLastMin(this);
				} catch (Exception e1) {
					// Reported through the failure branch above, as the executor reports failures.
					handleEvent(null, e1);
				}
			}
			break;
		
		case PHASE_GET_MAX_POWER:
		{	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
			byte[] data = ipmiPayloadRes.getAddData();
	        if(data.length != 25)
			{
	        	String exceptionStr = dumpPacket(data);
        		PluginLogger.error(exceptionStr);
	    		userCallback.handleEvent(null,
	    				new PluginOperationFailedException(exceptionStr));
	    		return 0;
			}
	        
	        powerData.maxValue = (data[1] & 0xff) + ((data[2] << 8) & 0xff00);
	        // Moving to the average phase before sending keeps the next reply from being read as
	        // another maximum.
	        currentPhase = GetPowerPhase.PHASE_GET_AVG_POWER;
	        try {
				commandExecutor.getAvgPowerInLastMin(this);
			} catch (Exception e1) {
				handleEvent(null, e1);
			}
		}
		break;
		
		case PHASE_GET_AVG_POWER:
		{	IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
			byte[] data = ipmiPayloadRes.getAddData();
	        // The average reply is shorter, 9 bytes, with its value also in bytes 1–2.
	        if(data.length != 9)
			{
	        	String exceptionStr = dumpPacket(data);
        		PluginLogger.error(exceptionStr);
	    		userCallback.handleEvent(null,
	    				new PluginOperationFailedException(exceptionStr));
	    		return 0;
			}
	        
	        powerData.avgValue = (data[1] & 0xff) + ((data[2] << 8) & 0xff00);
	   		
	    	// Only this last step reports; the earlier chained steps report only on failure.
	    	userCallback.handleEvent(powerData, null);
		}
		break;
		
		default:
			break;
		}
		return 0;
	}


}
