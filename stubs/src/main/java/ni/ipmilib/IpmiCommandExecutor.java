// Replacement for the node-interface IPMI library: it really talks to the node's BMC, over a plain
// UDP exchange of its own in place of RMCP+. A request is one datagram of lines (the session id,
// the request's name, its arguments); the reply is one datagram: completion code 0 and the data,
// or another code and the node's reason. Each call answers its handler before it returns.
package ni.ipmilib;

import com.intel.dcm.infrastructure.security.Base64Utils;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ni.snmplib.SnmpTrapParser;

public class IpmiCommandExecutor {
	/** IPMI platform event traps come from this enterprise or one below it. */
	private static final String PET_ENTERPRISE = "1.3.6.1.4.1.3183";

	private InetSocketAddress bmc;
	private int timeout = 3;
	private String user = "", password = "", key = "";
	private String session = "0";

	public void init(String ip, String port) {
		bmc = new InetSocketAddress(ip, Integer.parseInt(port));
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public void setAuthenticationParams(String ip, String user, String password, String key) {
		this.user = user;
		this.password = password;
		this.key = key;
	}

	/** This replacement has one kind of session, whatever the cipher suite. */
	public void setAuthenticationParams(String ip, String user, String password, String key, int cipherSuite) {
		setAuthenticationParams(ip, user, password, key);
	}

	/** Opens a session with the user, password and key; later requests carry its id. */
	public void openSession() throws PluginOperationFailedException {
		session = text(request("open", user, password, key));
	}

	/** Sends one request and answers the reply's data, waiting at most the timeout for it. */
	public byte[] request(String... words) throws PluginOperationFailedException {
		byte[] out = (session + "\n" + String.join("\n", words)).getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout * 1000);
			socket.send(new DatagramPacket(out, out.length, bmc));
			DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
			socket.receive(in);
			byte[] reply = Arrays.copyOf(in.getData(), in.getLength());
			if (reply.length == 0 || reply[0] != 0) {
				throw new PluginOperationFailedException("the BMC at " + bmc + " refused " + words[0] + ": "
						+ new String(reply, Math.min(1, reply.length), Math.max(0, reply.length - 1), StandardCharsets.UTF_8));
			}
			return Arrays.copyOfRange(reply, 1, reply.length);
		} catch (SocketTimeoutException e) {
			throw new PluginOperationFailedException("no reply from the BMC at " + bmc + " within " + timeout + " s");
		} catch (IOException e) {
			throw new PluginOperationFailedException(e.toString());
		}
	}

	/** Sends a request and hands the handler its reply as parse makes it, or the failure. */
	public void call(NodeCommEventHandler handler, Function<byte[], Object> parse, String... words) {
		Object result;
		try {
			result = parse.apply(request(words));
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(result, null);
	}

	public static String text(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}

	/** Values come as "name=value,name=value". */
	private static Object map(byte[] data) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String pair : text(data).split(","))
			values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return values;
	}

	public void disconnect(NodeCommEventHandler handler) {
		call(handler, data -> null, "close");
	}

	/**
	 * THERMAL answers the inlet temperature in degrees Celsius, MONITORING_SYSTEM_ON_STATUS the power
	 * state, the sensor types and MONITORING_SEL_STATUS a map of names to readings.
	 */
	public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler handler) {
		switch (type) {
		case THERMAL -> call(handler, data -> Integer.valueOf(text(data)), "value", "inlet.temperature");
		case MONITORING_SYSTEM_ON_STATUS -> call(handler, data -> new SystemOnStatusData(Boolean.parseBoolean(text(data))),
				"value", "power.on");
		case FAN_SPEED_MONITORING -> call(handler, IpmiCommandExecutor::map, "value", "sensors.fan");
		case MONITORING_SENSOR -> call(handler, IpmiCommandExecutor::map, "value", "sensors.monitoring");
		case MONITORING_TEMP_HEALTH_SENSOR -> call(handler, IpmiCommandExecutor::map, "value", "sensors.temperature");
		case MONITORING_SEL_STATUS -> call(handler, IpmiCommandExecutor::map, "value", "sel");
		default -> handler.handleEvent(null, new PluginOperationFailedException("no measurement of " + type));
		}
	}

	public void getSDRData(NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::map, "value", "sensors.temperature", "sensors.fan", "sensors.monitoring");
	}

	public void getGenericHealthData(NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::map, "value", "health");
	}

	public void getMacAddress(NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::text, "value", "mac.address");
	}

	public void getFruProductAssetTag(NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::text, "value", "user.tag");
	}

	public void getSystemGuid(NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::text, "value", "system.guid");
	}

	/** The node powers off either way; isGraceful only tells how. */
	public void setNodePowerOnOffStatus(SystemOnStatusData status, boolean isGraceful, NodeCommEventHandler handler) {
		call(handler, data -> null, "setPowerState", String.valueOf(status.systemOn));
	}

	/** A power cycle or reset leaves the node on. */
	public void executeNodePowerControl(PowerControlOption option, NodeCommEventHandler handler) {
		call(handler, data -> null, "setPowerState", String.valueOf(option != PowerControlOption.POWER_OFF));
	}

	/** Answers the id of the alert entry that the node took for the destination. */
	public void setNodeEventsDestinationAddress(InetAddress address, NodeCommEventHandler handler) {
		call(handler, IpmiCommandExecutor::text, "setDestination", address.getHostAddress());
	}

	public void clearNodeEventsDestinationAddress(NodeCommEventHandler handler) {
		call(handler, data -> null, "clearDestination");
	}

	public void sendTestPlatformEvent(NodeCommEventHandler handler) {
		call(handler, data -> null, "testEvent");
	}

	public void registerOnEvents(NodeCapabilityType[] eventTypes, NodeCommEventHandler handler) {
		call(handler, data -> null, "registerEvents", names(eventTypes));
	}

	public void deregisterOnEvents(NodeCapabilityType[] eventTypes, NodeCommEventHandler handler) {
		call(handler, data -> null, "deregisterEvents", names(eventTypes));
	}

	private static String names(NodeCapabilityType[] eventTypes) {
		return Arrays.stream(eventTypes).map(Enum::name).collect(Collectors.joining(","));
	}

	public void recycleNodeEventResource(String pefResource, NodeCommEventHandler handler) {
		call(handler, data -> null, "recycleAlertEntry", pefResource);
	}

	/** Answers whether the node sends its events to the address. */
	public void verifyEventRoute(InetAddress address, NodeCommEventHandler handler) {
		call(handler, data -> Boolean.valueOf(text(data)), "verifyRoute", address.getHostAddress());
	}

	/**
	 * An IPMI platform event trap: its specific trap number holds the sensor type in bits 16 to 23,
	 * and a temperature (1) or fan (4) sensor gives that type. Anything else answers null.
	 */
	public PlatformEventData parsePlatformEvent(byte[] rawEvent) {
		try {
			SnmpTrapParser trap = new SnmpTrapParser(rawEvent);
			if (!(trap.getEnterpriseID() + ".").startsWith(PET_ENTERPRISE + "."))
				return null;
			int sensorType = (trap.getSpecificTrap() >> 16) & 0xff;
			NodeCapabilityType type = sensorType == 1 ? NodeCapabilityType.THERMAL
					: sensorType == 4 ? NodeCapabilityType.FAN_SPEED_MONITORING : NodeCapabilityType.MONITORING_SENSOR;
			return new PlatformEventData(type, new Date(), SeverityLevel.WARNING,
					InetAddress.getByName(trap.getAgentAddr()), Base64Utils.base64Encode(rawEvent));
		} catch (Exception e) {
			return null;
		}
	}
}
