// Replacement for the node-interface iDRAC library: the base of the plug-in's request handlers.
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

/**
 * A handler issues its request through the executor, which answers it in handleEvent; the handler
 * then tells its userCallback the outcome.
 */
public abstract class IdracHandlerBase implements NodeCommEventHandler {
	protected NodeCommEventHandler userCallback;
	protected IdracCommandExecutor commandExecutor;

	public IdracHandlerBase(NodeCommEventHandler userCallback, IdracCommandExecutor commandExecutor) {
		this.userCallback = userCallback;
		this.commandExecutor = commandExecutor;
	}

	public abstract void issueCommand() throws PluginIllegalArgumentException;

	/** The packet as hex text, for a reply of an unexpected form. */
	protected String dumpPacket(byte[] data) {
		StringBuilder text = new StringBuilder("unexpected reply of " + data.length + " bytes:");
		for (byte b : data)
			text.append(String.format(" %02x", b));
		return text.toString();
	}

	/** Every request here is answered before it returns, so the callback is told at once. */
	protected void scheduleUserCallback(NodeCommEventHandler callback, Object result, Throwable e) {
		callback.handleEvent(result, e);
	}
}
