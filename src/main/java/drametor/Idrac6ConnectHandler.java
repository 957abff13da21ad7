package drametor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import ni.idraclib.IdracCommandExecutor;
import ni.idraclib.IdracHandlerBase;

/**
 * This class opens the iDRAC session of a node.
 */
public class Idrac6ConnectHandler extends IdracHandlerBase
{
    /**
     * Used here only to put the node address into error log lines.
     */
    private DrameTorImpl pluginInstance;

    /**
     * Constructor for handling the connection to the iDRAC.
     * @param userCallback callback to be called when operation is complete
     * @param commandExecutor
     * @param pluginInstance
     */
    public Idrac6ConnectHandler(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor, DrameTorImpl pluginInstance)
    {
        super(userCallback, commandExecutor);
        this.pluginInstance = pluginInstance;
    }

    /**
     * Issue the connect command for the machine
     */
    public void issueCommand() throws PluginIllegalArgumentException
    {
        // The outcome arrives through handleEvent with this handler as the callback.
        commandExecutor.connect(this);
    }

    @Override
    /**
     * Handle the response from the connect command.
     * 
     * @param response not used
     * @param e If != null the connection failed, otherwise it is open
     */
    public int handleEvent(Object response, Throwable e)
    {
        // A failure is logged and still forwarded below; a null e means the session is open.
        if (e != null)
        {
            PluginLogger.error("[" + pluginInstance.bmcIp + "], exception: " + e.toString());
        }
        // Relay the outcome to the user callback
        userCallback.handleEvent(null, e);
        return 0;
    }
}
