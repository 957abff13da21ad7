package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

/**
 * Reads the thermal measurement and passes the result straight to the caller's callback.
 */
public class Idrac6GetThermalHandler extends IdracHandlerBase
{
    DrameTorImpl pluginInstance;
    
    /**
     * Constructor used when there is a callback required on completion.
     * @param userCallback callback to be called when operation is complete
     * @param commandExecutor
     * @param pluginInstance
     */
    public Idrac6GetThermalHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor, DrameTorImpl pluginInstance)
    {
        super(userCallback, commandExecutor);
        this.pluginInstance = pluginInstance;
    }

	public void issueCommand() throws PluginIllegalArgumentException {
        // Make the call to get the thermal sensor temperature
        commandExecutor.ipmi.getMeasurement(
                NodeCapabilityType.THERMAL,
                this);
    }
    
    @Override
    /**
     * Handle the response from an iDRAC command.
     * 
     * @param response command specific object
     * @param e If not null, there was an exception, otherwise the operation was completed
     */
    public int handleEvent(Object response, Throwable e)
    {
        // Exception thrown during the call to get the measurement
        if (e != null)
        {  
            // The error is only logged here; the callback gets both the response and the
            // exception.
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
        }

        // Pass the result on to the user callback
        userCallback.handleEvent(response, e);
        return 0;
    }
}
