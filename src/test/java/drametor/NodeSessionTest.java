/*
 * Covers the plug-in's session life: node properties, connect and its failures, disconnect,
 * capabilities, and operations the plug-in refuses. Connect opens a BMC session and, when inband
 * settings exist, an inband session, and it answers once per session. Most tests use a local test
 * node through Answers. The properties and unsupported-operation tests use a plug-in that was
 * never connected, which shows those paths need no session.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Node properties, connect, disconnect, capabilities, unsupported operations. */
class NodeSessionTest {

	@Test
	void nodePropertiesSayWhetherAnythingChanged() throws Exception {
		// A plug-in that was never connected, since only property handling is checked here.
		DrameTorImpl plugin = new DrameTorImpl();
		Properties settings = new Properties();
		settings.setProperty("BMC_ADDRESS", "127.0.0.1");
		// The first call changes state and answers true, and the same properties given again
		// answer false.
		assertTrue(plugin.setNodeProperties(settings));
		assertFalse(plugin.setNodeProperties(settings));
		settings.setProperty("REQUESTED_TIMEOUT", "5");
		// A new key counts as a change, REQUESTED_TIMEOUT is parsed into timeout, and the cipher
		// suite stays "AUTO" when none is given.
		assertTrue(plugin.setNodeProperties(settings));
		assertEquals(5, plugin.timeout);
		assertEquals("AUTO", plugin.ipmiCipherSuite);
		settings.remove("BMC_ADDRESS");
		// A missing BMC_ADDRESS throws at once instead of going through a callback.
		assertThrows(PluginIllegalArgumentException.class, () -> plugin.setNodeProperties(settings));
	}

	@Test
	void connectOpensTheBmcAndInbandSessions() throws Exception {
		Answers connect = new Answers();
		DrameTorImpl plugin = Answers.plugin(Answers.node(), connect);
		// Two answers, one for each session, both without error.
		assertEquals(Arrays.asList(null, null), connect.errors);
		Answers answers = new Answers();
		plugin.getNodeThermalMeasurement(answers);
		// 22 is the default node's inlet temperature.
		assertEquals(22, answers.result());
		plugin.getUtilizationData(answers);
		assertNotNull(answers.result());
	}

	@Test
	void connectRefusesAnInvalidCipherSuite() throws Exception {
		Properties settings = Answers.node();
		settings.setProperty("IPMI_CIPHER_SUITE", "4");
		// Cipher suite "4" is refused by throwing before any callback, while "3" connects.
		assertThrows(PluginIllegalArgumentException.class, () -> Answers.plugin(settings, new Answers()));
		settings.setProperty("IPMI_CIPHER_SUITE", "3");
		Answers connect = new Answers();
		Answers.plugin(settings, connect);
		assertNull(connect.error());
	}

	@Test
	void connectWithAWrongPasswordFailsThroughTheCallback() throws Exception {
		Properties settings = Answers.node();
		settings.setProperty("BMC_PASSWORD", "not-the-password");
		Answers connect = new Answers();
		Answers.plugin(settings, connect);
		assertInstanceOf(PluginOperationFailedException.class, connect.error());
		// A wrong BMC password fails through the callback, not by throwing.
		assertTrue(connect.error().getMessage().contains("wrong user, password or key"));
	}

	@Test
	void connectToANodeThatDoesNotAnswerFailsWithinTheTimeout() throws Exception {
		Properties settings = Answers.node();
		// Without an inband address only the BMC session is tried, and it gets a timeout of 1
		// second.
		settings.remove("INBAND_ADDRESS");
		settings.setProperty("REQUESTED_TIMEOUT", "1");
		// The socket stays bound for the whole connect, so the port exists but never replies.
		try (DatagramSocket silent = new DatagramSocket(0)) {
			settings.setProperty("bmc.port", String.valueOf(silent.getLocalPort()));
			Answers connect = new Answers();
			long start = System.nanoTime();
			Answers.plugin(settings, connect);
			assertTrue(connect.error().getMessage().contains("no reply"));
			// The connect must fail within 3 seconds, which leaves slack above the 1-second
			// timeout.
			assertTrue(System.nanoTime() - start < 3_000_000_000L);
		}
	}

	@Test
	void disconnectClosesBothSessions() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		Answers answers = new Answers();
		plugin.disconnect(answers);
		// Disconnect answers once for each session.
		assertEquals(Arrays.asList(null, null), answers.errors);
		plugin.getNodeThermalMeasurement(answers);
		// After disconnect, BMC calls fail with "no open session" and inband getters fail with an
		// operation failure.
		assertTrue(answers.error().getMessage().contains("no open session"));
		plugin.getSmartData(answers);
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
	}

	@Test
	void capabilitiesFollowTheCappingSupportAndOpenTheThermalPeriods() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		Answers answers = new Answers();
		plugin.getAvailableThermalSamplingPeriods(answers);
		// Thermal periods fail until getNodeCapabilities has run, and they work afterwards.
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
		plugin.getNodeCapabilities(answers);
		NodeCapabilities capabilities = (NodeCapabilities) answers.result();
		// The answer is the very object stored on the plug-in.
		assertSame(plugin.supportedCapabilities, capabilities);
		assertTrue(capabilities.isCapabilitySupported(NodeCapabilityType.POWER_CAPPING));
		plugin.getAvailableThermalSamplingPeriods(answers);
		SamplingPeriod periods = ((SamplingPeriod[]) answers.result())[0];
		assertEquals(1, periods.minVal);
		assertEquals(3600, periods.maxVal);

		// A node without capping support still reports thermal.
		plugin = Answers.connected("capping.supported=false");
		plugin.getNodeCapabilities(answers);
		capabilities = (NodeCapabilities) answers.result();
		assertTrue(capabilities.isCapabilitySupported(NodeCapabilityType.THERMAL));
		assertFalse(capabilities.isCapabilitySupported(NodeCapabilityType.POWER_CAPPING));
	}

	@Test
	void unsupportedOperationsAnswerTheirRefusal() throws Exception {
		// Not connected, yet each of these answers its refusal through the callback.
		DrameTorImpl plugin = new DrameTorImpl();
		Answers answers = new Answers();
		plugin.getStaticCUPSData(answers);
		plugin.getNodeAirflowMeasurement(answers);
		plugin.getPSUPowerData(answers);
		plugin.setNodeLocationInfo(answers, new LocationInfo());
		for (Throwable e : answers.errors)
			assertInstanceOf(PluginUnsupportedOperationException.class, e);
		plugin.getNodeInstantaneousPowerData(answers);
		assertEquals("This platform has no instantanous power!", answers.error().getMessage());
		// This method returns null directly instead of answering a callback.
		assertNull(plugin.getNodeSNMPEngineID());
		// A null handler throws at once.
		assertThrows(PluginIllegalArgumentException.class, () -> plugin.getLoadfactors(null));
	}
}
