package drametor;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import java.io.Reader;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.NodeStandIn;

/**
 * Collects what a plug-in callback receives; also starts stand-in nodes on free ports and
 * connects plug-ins to them.
 */
class Answers implements NodeCommEventHandler {
	/**
	 * Kept in step with errors: every callback adds one entry to each list, so the same index
	 * pairs a result with its error.
	 */
	final List<Object> results = new ArrayList<>();
	final List<Throwable> errors = new ArrayList<>();

	@Override
	public int handleEvent(Object result, Throwable e) {
		results.add(result);
		errors.add(e);
		return 0;
	}

	/** The last result, which must have come without an error. */
	Object result() {
		// Fails the test when the last answer carried an error.
		assertNull(error());
		// Throws when no answer has arrived yet.
		return results.get(results.size() - 1);
	}

	Throwable error() {
		// Throws when no answer has arrived yet; a null here means the last answer had no error.
		return errors.get(errors.size() - 1);
	}

	/** Starts a node from stubs/node.properties with the changes ("key=value"); answers the host's settings for it. */
	static Properties node(String... changes) throws Exception {
		Properties node = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of("stubs/node.properties"))) {
			node.load(reader);
		}
		try (DatagramSocket bmc = new DatagramSocket(0); ServerSocket agent = new ServerSocket(0)) {
			node.setProperty("bmc.port", String.valueOf(bmc.getLocalPort()));
			node.setProperty("os.port", String.valueOf(agent.getLocalPort()));
		}
		for (String change : changes)
			node.setProperty(change.split("=", 2)[0], change.split("=", 2)[1]);
		Path file = Files.createTempFile("node", ".properties");
		try (Writer writer = Files.newBufferedWriter(file)) {
			node.store(writer, null);
		}
		NodeStandIn.main(new String[] { file.toString() });
		Properties settings = new Properties();
		settings.setProperty("BMC_ADDRESS", "127.0.0.1");
		settings.setProperty("BMC_USER", node.getProperty("bmc.user"));
		settings.setProperty("BMC_PASSWORD", node.getProperty("bmc.password"));
		settings.setProperty("INBAND_ADDRESS", "127.0.0.1");
		settings.setProperty("INBAND_USERNAME", node.getProperty("os.user"));
		settings.setProperty("INBAND_PASSWORD", node.getProperty("os.password"));
		settings.setProperty("INBAND_OS_TYPE", node.getProperty("os.type"));
		settings.setProperty("INBAND_SSH_PORT", node.getProperty("os.port"));
		// Not a plug-in setting; plugin() copies it into DrameTorImpl.RMCP_PORT.
		settings.setProperty("bmc.port", node.getProperty("bmc.port"));
		return settings;
	}

	/** A plug-in given the settings, with the connect answers in connectAnswers. */
	static DrameTorImpl plugin(Properties settings, Answers connectAnswers) throws Exception {
		DrameTorImpl plugin = new DrameTorImpl();
		plugin.setNodeProperties(settings);
		// Static, so it applies to every plug-in instance; it must be set before connect.
		DrameTorImpl.RMCP_PORT = settings.getProperty("bmc.port");
		plugin.connect(connectAnswers);
		return plugin;
	}

	/** A plug-in connected to a new node with the changes. */
	static DrameTorImpl connected(String... changes) throws Exception {
		Answers connect = new Answers();
		DrameTorImpl plugin = plugin(node(changes), connect);
		// Connect may answer more than once, one answer per session, and every answer must be free
		// of errors.
		for (Throwable e : connect.errors)
			assertNull(e);
		return plugin;
	}
}
