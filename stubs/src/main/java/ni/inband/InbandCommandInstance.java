// Replacement for the node-interface inband library: makes the session with a node's OS agent.
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;

public class InbandCommandInstance {
	public static InbandCommand createInstance(InbandOSType osType, String address, String user, String password) {
		return new InbandCommand(osType, address, user, password);
	}
}
