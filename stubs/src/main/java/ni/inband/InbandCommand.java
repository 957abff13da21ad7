// Replacement for the node-interface inband library: it talks to the OS agent on the node over
// TCP, one line a request (words split by tabs) and one line a reply: "OK", a tab and the data, or
// "ERR", a tab and the agent's reason. Each call answers its handler before it returns.
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class InbandCommand {
	private static final int TIMEOUT_MS = 3000;

	private final InbandOSType osType;
	private final String address, user, password;
	private int port = 22;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	InbandCommand(InbandOSType osType, String address, String user, String password) {
		this.osType = osType;
		this.address = address;
		this.user = user;
		this.password = password;
	}

	public void setPort(String port) {
		this.port = Integer.parseInt(port);
	}

	/** Logs in with the user, password and OS type; asynchronous or not, it answers before returning. */
	public void connect(NodeCommEventHandler handler, boolean asynchronous) {
		try {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
				socket.setSoTimeout(TIMEOUT_MS);
				in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			} catch (IOException e) {
				throw new PluginOperationFailedException("no OS agent at " + address + ":" + port + ": " + e);
			}
			request("login", user, password, osType.value());
		} catch (PluginOperationFailedException e) {
			close();
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(null, null);
	}

	public void disconnect(NodeCommEventHandler handler, boolean asynchronous) {
		close();
		handler.handleEvent(null, null);
	}

	private void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
		socket = null;
	}

	private String request(String... words) throws PluginOperationFailedException {
		if (socket == null)
			throw new PluginOperationFailedException("no inband session with " + address);
		String reply;
		try {
			out.println(String.join("\t", words));
			reply = in.readLine();
		} catch (IOException e) {
			throw new PluginOperationFailedException(e.toString());
		}
		if (reply == null)
			throw new PluginOperationFailedException("the OS agent at " + address + " closed the session");
		String[] parts = reply.split("\t", 2);
		if (!parts[0].equals("OK"))
			throw new PluginOperationFailedException("the OS agent at " + address + " refused " + words[0] + ": " + parts[1]);
		return parts[1];
	}

	/** Answers the agent's data set as a map of names to values; it comes as "name=value,name=value". */
	private void get(NodeCommEventHandler handler, String dataSet) {
		Map<String, String> values = new LinkedHashMap<>();
		try {
			for (String pair : request(dataSet).split(","))
				values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		} catch (PluginOperationFailedException e) {
			handler.handleEvent(null, e);
			return;
		}
		handler.handleEvent(values, null);
	}

	public void getEstimationData(NodeCommEventHandler handler) {
		get(handler, "estimation");
	}

	public void getUtilizationData(NodeCommEventHandler handler) {
		get(handler, "utilization");
	}

	public void getDiskIOData(NodeCommEventHandler handler) {
		get(handler, "diskio");
	}

	public void getPerformanceData(NodeCommEventHandler handler) {
		get(handler, "performance");
	}

	public void getSmartData(NodeCommEventHandler handler) {
		get(handler, "smart");
	}
}
