/*
 * Reports the allowed power sampling-period range as a one-element SamplingPeriod array. Each
 * result is also written into the plugin's own samplingPeriods[0], so the plugin keeps the last
 * range it reported. Firmware older than 1.50 gets a fixed range without contacting the node.
 * Newer firmware asks the node, and a failed request falls back to a default range reported as
 * success.
 */
package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Idrac6GetPowerSamplingPeriodsHandler extends IdracHandlerBase {
	SamplingPeriod[] spPeriods;
	DrameTorImpl pluginInstance;
	public Idrac6GetPowerSamplingPeriodsHandler(NodeCommEventHandler userCallback , IdracCommandExecutor commandExecutor , DrameTorImpl pluginImpl) {
		super(userCallback,commandExecutor);
		this.pluginInstance = pluginImpl;
	}
	

	@Override
	public void issueCommand() throws PluginIllegalArgumentException {
		spPeriods = new SamplingPeriod[1];
		spPeriods[0] = new SamplingPeriod();
		byte[] firmwareVersion = commandExecutor.getVersionInfo();
		// This is the reverse of the 1.50 check in the power handler. For example, {1, 49} gets
		// the fixed 60–60 range at once, while {1, 50} queries the node.
		if((firmwareVersion[0] < 1) || ((firmwareVersion[0] == 1) && (firmwareVersion[1] < 50)))
		{
			pluginInstance.samplingPeriods[0].minVal = spPeriods[0].minVal = 60;
			pluginInstance.samplingPeriods[0].maxVal = spPeriods[0].maxVal = 60; 
        	userCallback.handleEvent(spPeriods, null);
		}
		else
		{
			commandExecutor.getPowerSamplingRange(this);
		}
    }

	public int handleEvent(Object response,Throwable e) {
		if (e != null) {
			PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
			// On any exception the caller still receives a range, 30 to 900, with no error
			// attached.
			pluginInstance.samplingPeriods[0].minVal = spPeriods[0].minVal = 30;
			pluginInstance.samplingPeriods[0].maxVal = spPeriods[0].maxVal = 900;
        	userCallback.handleEvent(spPeriods, null);
			return 0;
		}

		IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
		byte[] data = ipmiPayloadRes.getAddData();
        // A reply that is not exactly 5 bytes is reported as a failure, unlike an exception, which
        // falls back to the default range.
        if(data.length != 5)
		{
        	String exceptionStr = dumpPacket(data);
    		PluginLogger.error(exceptionStr);
    		userCallback.handleEvent(null,
    				new PluginOperationFailedException(exceptionStr));
    		return 0;
		}
        
        // Minimum comes from bytes 0–1 and maximum from bytes 2–3, both little-endian. For
        // example, 0x1E 0x00 0x84 0x03 gives 30 and 900.
        pluginInstance.samplingPeriods[0].minVal = spPeriods[0].minVal = (data[0] & 0xff) + ((data[1] << 8) & 0xff00);
        pluginInstance.samplingPeriods[0].maxVal = spPeriods[0].maxVal = (data[2] & 0xff) + ((data[3] << 8) & 0xff00); 
    	userCallback.handleEvent(spPeriods, null);
		return 0;
	}


}
