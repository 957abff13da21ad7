// Replacement for the node-interface iDRAC library: it sends each iDRAC6 OEM request by name, with
// its arguments, over the session of its ipmi member, and hands the reply's data to the handler as
// an IpmiPayloadResponse. Each call answers its handler before it returns.
package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.IpmiCommandExecutor;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class IdracCommandExecutor {
	public IpmiCommandExecutor ipmi = new IpmiCommandExecutor();
	private byte[] versionInfo = new byte[2];
	private String versionInfoStr = "";
	private IdracSystemType systemType;
	private String ipAddress;
	private String model;

	/** Opens the session, then reads the firmware version ("major.minor") and system type. */
	public void connect(NodeCommEventHandler handler) {
		try {
			ipmi.openSession();
			String version = IpmiCommandExecutor.text(ipmi.request("value", "firmware"));
			String[] parts = version.split("\\.");
			versionInfo = new byte[] { Byte.parseByte(parts[0]), Byte.parseByte(parts[1]) };
			versionInfoStr = version;
			systemType = IdracSystemType.valueOf(IpmiCommandExecutor.text(ipmi.request("value", "system.type")));
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(null, null);
	}

	/** {major, minor} */
	public byte[] getVersionInfo() {
		return versionInfo;
	}

	public String getVersionInfoStr() {
		return versionInfoStr;
	}

	public IdracSystemType getSystemType() {
		return systemType;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setModel(String model) {
		this.model = model;
	}

	private void send(NodeCommEventHandler handler, String... request) throws PluginIllegalArgumentException {
		if (handler == null)
			throw new PluginIllegalArgumentException("event handler is null");
		ipmi.call(handler, IpmiPayloadResponse::new, request);
	}

	/** 1 byte: bit 0 enabled, bit 1 supported. */
	public void getPowerCappingState(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "powerCappingState");
	}

	public void enableDisablePowerCapping(boolean enable, NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "enablePowerCapping", String.valueOf(enable));
	}

	/** 13 bytes: limit at 1-2, max draw at 4-5, min draw at 6-7. */
	public void getPowerBudget(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "powerBudget");
	}

	public void setPowerBudget(int powerLimit, NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "setPowerBudget", String.valueOf(powerLimit));
	}

	/** Firmware 1.50 or later, 11 bytes: average, min and max power over the period. */
	public void getPowerMeasurement(int samplingPeriod, NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "powerMeasurement", String.valueOf(samplingPeriod));
	}

	public void getMinPowerInLastMin(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "minPowerInLastMin");
	}

	public void getMaxPowerInLastMin(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "maxPowerInLastMin");
	}

	public void getAvgPowerInLastMin(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "avgPowerInLastMin");
	}

	public void getPowerSamplingRange(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "powerSamplingRange");
	}

	public void getSystemServiceTag(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "systemServiceTag");
	}

	public void getChassisServiceTag(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "chassisServiceTag");
	}

	public void getBladeInfo(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "bladeInfo");
	}

	public void getPlatformModelName(byte setSelector, NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "platformModelName", String.valueOf(setSelector));
	}

	public void getMngConsoleURL(byte setSelector, NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "mngConsoleURL", String.valueOf(setSelector));
	}

	public void getSystemAssertTag(NodeCommEventHandler handler) throws PluginIllegalArgumentException {
		send(handler, "systemAssetTag");
	}
}
