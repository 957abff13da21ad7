/*
 * Runs each inband getter against a local test node and compares one value of the returned map. It
 * then checks the two failure paths: no OS type, which leaves the plug-in with no inband
 * capability at all, and a wrong OS type or password, which lets connect go on but fails the
 * inband session.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Inband OS data. */
class InbandTest {
	private final Answers answers = new Answers();

	/**
	 * Lets the five getters, which share one signature, be looped over as method references.
	 */
	private interface Getter {
		void get(DrameTorImpl plugin, NodeCommEventHandler handler) throws PluginIllegalArgumentException;
	}

	/**
	 * The order matches the expected array in the first test, so index i pairs a getter with its
	 * key and value.
	 */
	private static final Getter[] GETTERS = { DrameTorImpl::getEstimationData, DrameTorImpl::getUtilizationData,
			DrameTorImpl::getDiskIOData, DrameTorImpl::getPerformanceData, DrameTorImpl::getSmartData };

	@Test
	void eachGetterAnswersTheNodesDataSet() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		String[] expected = { "cpu.power=118", "network=8", "sda.write.kBps=390", "processes=212", "sda.health=PASSED" };
		for (int i = 0; i < GETTERS.length; i++) {
			GETTERS[i].get(plugin, answers);
			// For example, "cpu.power=118" checks that the map's "cpu.power" entry is "118".
			String[] pair = expected[i].split("=");
			assertEquals(pair[1], ((Map<?, ?>) answers.result()).get(pair[0]));
		}
	}

	@Test
	void withoutInbandSettingsEachGetterAnswersNoCapability() throws Exception {
		Properties settings = Answers.node();
		settings.remove("INBAND_OS_TYPE");
		Answers connect = new Answers();
		DrameTorImpl plugin = Answers.plugin(settings, connect);
		// Without the OS type only the BMC session is opened, and that connect answers a null
		// result with no error.
		assertNull(connect.result());
		for (Getter getter : GETTERS) {
			getter.get(plugin, answers);
			assertEquals("This platform has no inband capability", answers.error().getMessage());
		}
	}

	@Test
	void aWrongOsTypeOrPasswordFailsTheInbandSession() throws Exception {
		for (String[] change : new String[][] { { "INBAND_OS_TYPE", "Windows" }, { "INBAND_PASSWORD", "wrong" } }) {
			Properties settings = Answers.node();
			settings.setProperty(change[0], change[1]);
			Answers connect = new Answers();
			DrameTorImpl plugin = Answers.plugin(settings, connect);
			// Connect answers twice: the first answer is the failed inband session, and the last
			// is the BMC session, which succeeds.
			assertTrue(connect.errors.get(0).getMessage().endsWith("wrong user, password or OS type"));
			assertNull(connect.error());
			plugin.getUtilizationData(answers);
			// After a failed session the getters answer an operation failure, not the
			// no-capability message.
			assertInstanceOf(PluginOperationFailedException.class, answers.error());
		}
	}
}
