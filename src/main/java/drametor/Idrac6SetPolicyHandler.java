package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Sets a power cap by reading the capping state, turning capping on if needed, and then setting
 * the budget.
 */
public class Idrac6SetPolicyHandler extends IdracHandlerBase
{
    DrameTorImpl pluginInstance;
    int powerLimit;
    SetPolicyPhase currentPhase;
    
    /**
     * Constructor for handling the setting of power capping policy.
     * @param userCallback callback to be called when operation is complete
     * @param commandExecutor
     * @param pluginInstance
     * @param powerLimit
     */
    public Idrac6SetPolicyHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor, DrameTorImpl pluginInstance, int powerLimit)
    {
        super(userCallback, commandExecutor);
        this.pluginInstance = pluginInstance;
        this.powerLimit = powerLimit;
    }

    /**
     * Issue the command to set the power capping policy.
     */
    public void issueCommand() throws PluginIllegalArgumentException
    {
        // If the cached limit already matches, success is reported without contacting the node; a
        // cleared cache (-1) forces a request.
        if (pluginInstance.currentPowerLimit == powerLimit)
        {
            // The policy is already set correctly -> Success
            userCallback.handleEvent(null, null);
        }
        else
        {
            // Make the call to get the current power capping state
            currentPhase = SetPolicyPhase.GetPowerCapState;
            commandExecutor.getPowerCappingState(this);
        }
    }
    
    @Override
    /**
     * Handle the response from an iDRAC command.
     * 
     * @param response command specific object
     * @param e If != null there was an exception, otherwise operation was completed successfully
     */
    public int handleEvent(Object response, Throwable e)
    {
        // Exception thrown during the iDRAC command
        if (e != null)
        {  
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
            userCallback.handleEvent(null, e);
            return 0;
        }
        
        switch (currentPhase)
        {
        case GetPowerCapState:
            IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse)response;
            byte[] data = ipmiPayloadRes.getAddData();
            // The state reply must be exactly one byte; anything else is logged and reported as a
            // failure.
            if (data.length != 1)
            {
                String exceptionStr = dumpPacket(data);
                PluginLogger.error(exceptionStr);
                userCallback.handleEvent(null, new PluginOperationFailedException(exceptionStr));
                return 0;
            }
            // Do we support power capping
            if ((data[0] & 0x02) == 0)
            {
                PluginOperationFailedException e1 = new PluginOperationFailedException("This platform has no power capping capability!");
                PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
                userCallback.handleEvent(null, e1);
                return 0;
            }

            // Is power capping not enabled
            if ((data[0] & 0x01) == 0)
            {
                currentPhase = SetPolicyPhase.EnablePowerCap;
                // Enable power capping
                try
                {
                    commandExecutor.enableDisablePowerCapping(true, this);
                }
                catch (Exception e1)
                {
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
                    userCallback.handleEvent(null, e1);
                    return 0;
                }
            }
            else
            {
                currentPhase = SetPolicyPhase.SetPowerBudget;
                // Set the power limit
                try
                {
                    commandExecutor.setPowerBudget(powerLimit, this);
                }
                catch (Exception e1)
                {
                    PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
                    userCallback.handleEvent(null, e1);
                    return 0;
                }
            }
            break;
            
        case EnablePowerCap:
            currentPhase = SetPolicyPhase.SetPowerBudget;
            // Set the power limit
            try
            {
                commandExecutor.setPowerBudget(powerLimit, this);
            }
            catch (Exception e1)
            {
                PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e1.toString());
                userCallback.handleEvent(null, e1);
                return 0;
            }
            break;
            
        case SetPowerBudget:
            // Save the power cap we just set
            pluginInstance.currentPowerLimit = powerLimit;
            userCallback.handleEvent(null, null);
            break;
        }
        return 0;
    }
}
