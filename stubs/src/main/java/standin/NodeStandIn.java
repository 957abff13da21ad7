// Plain stand-in of a managed server, for runs and tests without one: its iDRAC6 BMC on UDP and its
// operating system's agent on TCP, both on the loopback address, answering the ni.* replacement
// libraries from the values in a properties file (stubs/node.properties) and keeping what calls
// change. A refused BMC request is answered with completion code 0xCC and the reason.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IntSummaryStatistics;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

public class NodeStandIn {
	private final Properties node;
	private final Set<String> sessions = new HashSet<>();
	private final Set<String> alertEntries = new HashSet<>();
	private final Set<String> registeredEvents = new HashSet<>();
	private int lastSession = 0;

	private NodeStandIn(Properties node) {
		this.node = node;
	}

	/** Starts the node from the properties file that args[0] names; it runs until the program ends. */
	public static void main(String[] args) throws IOException {
		Properties node = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
			node.load(reader);
		}
		NodeStandIn standIn = new NodeStandIn(node);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		DatagramSocket bmc = new DatagramSocket(Integer.parseInt(node.getProperty("bmc.port")), loopback);
		ServerSocket agent = new ServerSocket(Integer.parseInt(node.getProperty("os.port")), 50, loopback);
		new Thread(() -> standIn.serveBmc(bmc)).start();
		new Thread(() -> standIn.serveAgent(agent)).start();
		System.out.println("Node stand-in: BMC on UDP " + bmc.getLocalSocketAddress() + ", OS agent on TCP "
				+ agent.getLocalSocketAddress());
	}

	private String get(String name) {
		return node.getProperty(name, "").trim();
	}

	private int number(String name) {
		return Integer.parseInt(get(name));
	}

	private void serveBmc(DatagramSocket socket) {
		while (true) {
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			try {
				socket.receive(packet);
				String[] request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				try {
					byte[] data = answer(request);
					reply.write(0);
					reply.write(data);
				} catch (RuntimeException e) {
					reply.write(0xCC);
					reply.write(String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
				}
				socket.send(new DatagramPacket(reply.toByteArray(), reply.size(), packet.getSocketAddress()));
			} catch (IOException e) {
				System.err.println("Node stand-in BMC: " + e);
			}
		}
	}

	/** Answers one BMC request: request[0] is the session, request[1] the name, then its arguments. */
	private byte[] answer(String[] request) {
		if (request[1].equals("open")) {
			if (!request[2].equals(get("bmc.user")) || !request[3].equals(get("bmc.password"))
					|| !request[4].equals(get("bmc.key")))
				throw new IllegalArgumentException("wrong user, password or key");
			String session = String.valueOf(++lastSession);
			sessions.add(session);
			return ascii(session);
		}
		if (!sessions.contains(request[0]))
			throw new IllegalStateException("no open session");
		String argument = request.length > 2 ? request[2] : "";
		switch (request[1]) {
		case "close":
			sessions.remove(request[0]);
			return new byte[0];
		case "value": {
			StringJoiner values = new StringJoiner(",");
			for (String name : Arrays.copyOfRange(request, 2, request.length))
				if (!get(name).isEmpty())
					values.add(get(name));
			// A BMC answers an unset MAC address, FRU asset tag or GUID as empty; a missing reading is refused.
			if (values.length() == 0 && !Set.of("mac.address", "user.tag", "system.guid").contains(argument))
				throw new IllegalArgumentException("this node has no " + String.join(", ", Arrays.copyOfRange(request, 2, request.length)));
			return ascii(values.toString());
		}
		case "setPowerState":
			node.setProperty("power.on", argument);
			return new byte[0];
		case "powerCappingState":
			return new byte[] { (byte) ((Boolean.parseBoolean(get("capping.enabled")) ? 1 : 0)
					| (Boolean.parseBoolean(get("capping.supported")) ? 2 : 0)) };
		case "enablePowerCapping":
			if (Boolean.parseBoolean(argument) && !Boolean.parseBoolean(get("capping.supported")))
				throw new IllegalArgumentException("power capping is not supported");
			node.setProperty("capping.enabled", argument);
			return new byte[0];
		case "powerBudget":
			return littleEndian(new byte[13], 1, number("power.limit"), 4, number("power.max"), 6, number("power.min"));
		case "setPowerBudget": {
			int limit = Integer.parseInt(argument);
			if (limit < number("power.min") || limit > number("power.max"))
				throw new IllegalArgumentException("a limit of " + limit + " W is outside the draw range "
						+ get("power.min") + " to " + get("power.max") + " W");
			node.setProperty("power.limit", argument);
			return new byte[0];
		}
		case "powerMeasurement": {
			int period = Integer.parseInt(argument);
			if (period < number("sampling.min") || period > number("sampling.max"))
				throw new IllegalArgumentException("a sampling period of " + period + " s is outside "
						+ get("sampling.min") + " to " + get("sampling.max") + " s");
			IntSummaryStatistics power = power(period);
			return littleEndian(new byte[11], 0, (int) Math.round(power.getAverage()), 2, power.getMin(), 4, power.getMax());
		}
		case "minPowerInLastMin":
			return littleEndian(new byte[25], 1, power(60).getMin());
		case "maxPowerInLastMin":
			return littleEndian(new byte[25], 1, power(60).getMax());
		case "avgPowerInLastMin":
			return littleEndian(new byte[9], 1, (int) Math.round(power(60).getAverage()));
		case "powerSamplingRange":
			return littleEndian(new byte[5], 0, number("sampling.min"), 2, number("sampling.max"));
		case "systemServiceTag":
			return tag(get("service.tag"));
		case "systemAssetTag":
			return tag(get("asset.tag"));
		case "chassisServiceTag":
			return tag(get(bladeOnly("chassis.service.tag")));
		case "bladeInfo":
			return new byte[] { 0x11, 0, 0, 0, 0, 0, 0, 0, (byte) number(bladeOnly("blade.form.factor")) };
		case "platformModelName":
			return block(get("model.name"), Integer.parseInt(argument));
		case "mngConsoleURL":
			return block(get("console.url"), Integer.parseInt(argument));
		case "setDestination": {
			int entry = 1;
			while (alertEntries.contains(String.valueOf(entry)))
				entry++;
			alertEntries.add(String.valueOf(entry));
			node.setProperty("event.destination", argument);
			return ascii(String.valueOf(entry));
		}
		case "clearDestination":
			node.remove("event.destination");
			return new byte[0];
		case "recycleAlertEntry":
			if (!alertEntries.remove(argument))
				throw new IllegalArgumentException("no alert entry " + argument);
			return new byte[0];
		case "testEvent":
			if (get("event.destination").isEmpty())
				throw new IllegalStateException("no event destination is set");
			return new byte[0];
		case "verifyRoute":
			return ascii(String.valueOf(argument.equals(get("event.destination"))));
		case "registerEvents":
			registeredEvents.addAll(Arrays.asList(argument.split(",")));
			return new byte[0];
		case "deregisterEvents":
			registeredEvents.removeAll(Arrays.asList(argument.split(",")));
			return new byte[0];
		default:
			throw new IllegalArgumentException("unknown request " + request[1]);
		}
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}

	/** Puts each value as 16 bits, low byte first, at the offset before it. */
	private static byte[] littleEndian(byte[] reply, int... offsetsAndValues) {
		for (int i = 0; i < offsetsAndValues.length; i += 2) {
			reply[offsetsAndValues[i]] = (byte) offsetsAndValues[i + 1];
			reply[offsetsAndValues[i] + 1] = (byte) (offsetsAndValues[i + 1] >> 8);
		}
		return reply;
	}

	/** Power samples are in watts, one a second, newest last; this takes the last seconds of them. */
	private IntSummaryStatistics power(int seconds) {
		String[] samples = get("power.samples").split(",");
		return Arrays.stream(samples, Math.max(0, samples.length - seconds), samples.length)
				.mapToInt(sample -> Integer.parseInt(sample.trim())).summaryStatistics();
	}

	private String bladeOnly(String name) {
		if (!get("system.type").equals("DELL_11G_BLADE"))
			throw new IllegalStateException("this node is not a blade");
		return name;
	}

	/** 0x11, the length, the ASCII text. */
	private static byte[] tag(String text) {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(0x11);
		reply.write(text.length());
		reply.writeBytes(ascii(text));
		return reply.toByteArray();
	}

	/** Block 0 is [0, 0, encoding 0, total length, up to 14 bytes], block n [0, n, up to 16 bytes]. */
	private static byte[] block(String text, int selector) {
		byte[] bytes = ascii(text);
		int from = selector == 0 ? 0 : 14 + 16 * (selector - 1);
		int to = Math.min(bytes.length, from + (selector == 0 ? 14 : 16));
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(0);
		reply.write(selector);
		if (selector == 0) {
			reply.write(0);
			reply.write(bytes.length);
		}
		reply.write(bytes, from, Math.max(0, to - from));
		return reply.toByteArray();
	}

	private void serveAgent(ServerSocket server) {
		while (true) {
			try {
				Socket client = server.accept();
				new Thread(() -> agentSession(client)).start();
			} catch (IOException e) {
				System.err.println("Node stand-in OS agent: " + e);
			}
		}
	}

	/** One line a request, words split by tabs: "login" with user, password and OS type, then data set names. */
	private void agentSession(Socket client) {
		try (client;
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true)) {
			boolean loggedIn = false;
			for (String line; (line = in.readLine()) != null;) {
				String[] request = line.split("\t", -1);
				if (request[0].equals("login")) {
					loggedIn = request.length == 4 && request[1].equals(get("os.user")) && request[2].equals(get("os.password"))
							&& request[3].equalsIgnoreCase(get("os.type"));
					out.println(loggedIn ? "OK\t" : "ERR\twrong user, password or OS type");
				} else if (!loggedIn) {
					out.println("ERR\tnot logged in");
				} else if (get("inband." + request[0]).isEmpty()) {
					out.println("ERR\tno " + request[0] + " data");
				} else {
					out.println("OK\t" + get("inband." + request[0]));
				}
			}
		} catch (IOException e) {
			System.err.println("Node stand-in OS agent: " + e);
		}
	}
}
