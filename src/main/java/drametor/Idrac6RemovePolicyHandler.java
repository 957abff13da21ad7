package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

/**
 * This class handles the power capping policy clearing for iDRAC nodes.
 */
public class Idrac6RemovePolicyHandler extends IdracHandlerBase
{
    private DrameTorImpl pluginInstance;
    
    /**
     * Constructor for handling the removal of a power capping policy.
     * @param userCallback callback to be called when operation is complete
     * @param commandExecutor
     * @param pluginInstance
     */
    public Idrac6RemovePolicyHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor, DrameTorImpl pluginInstance)
    {
        super(userCallback, commandExecutor);
        this.pluginInstance = pluginInstance;
    }

    /**
     * Issue the disable policy command for the machine
     */
    public void issueCommand() throws PluginIllegalArgumentException
    {
        // Make the call to disable power capping
        commandExecutor.enableDisablePowerCapping(false, this);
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
        // The cached limit is cleared even on failure, so the next set-policy call always contacts
        // the node instead of skipping.
        pluginInstance.currentPowerLimit = -1;
        // Exception thrown during the call to remove the policy?
        if (e != null)
        {  
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
            userCallback.handleEvent(null, e);
        }
        else
        {
            // Notify the user callback of success
            userCallback.handleEvent(null, null);
        }
        return 0;
    }
}
