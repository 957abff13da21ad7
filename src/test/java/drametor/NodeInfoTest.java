/*
 * Reads system information, inlet temperature, power state, SEL counts, sensors and health from a
 * local test node. Each test starts a node from the default properties plus the changes it passes
 * to Answers.connected, and then compares the values it reads back. The blade test shows which
 * fields are read only on blades. Other tests cover edge cases: a service tag that is too long,
 * empty tags, and empty sensor lists.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** System information, thermal, power state, SEL state, sensors and health. */
class NodeInfoTest {
	private final Answers answers = new Answers();

	@Test
	void sysInfoOfAMonolithicNodeReadsNamesOfSeveralBlocks() throws Exception {
		// Default node properties, so the expected values below are those of the default node.
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodeSysInfo(answers);
		NodeSysInfo info = (NodeSysInfo) answers.result();
		assertEquals("1.54", info.nodeFirmwareVer);
		assertEquals("Server", info.deviceType);
		assertEquals("00:1a:2b:3c:4d:5e", info.nodeMacAddress);
		assertEquals("lab-rack-2", info.userDefinedTag);
		assertEquals("4c4c4544-0037-5810-8051-b7c04f513231", info.systemGuid);
		assertEquals("7XK2Q1B", info.nodePlatformId);
		// The model name is checked whole, after a prefix that names the system kind, here
		// monolithic; the blade test gives the blade form.
		assertEquals("Dell iDRAC 11G monolithic PowerEdge R710 Rack Server Example Node", info.deviceModel);
		assertEquals("https://bmc-node-07.example.test/console", info.mngConsoleURL);
		assertEquals("LAB-0042", info.iDracTag);
		// A non-blade node leaves the chassis service tag null.
		assertNull(info.bladeChassisServiceTag);
		plugin.getNodeSysInfoBottomHalf(answers);
		// The bottom half called on its own answers a null result.
		assertNull(answers.result());
		Idrac6GetSysInfoHandler handler = new Idrac6GetSysInfoHandler(answers, plugin.idracCommand, plugin);
		// The same handler is issued twice, and the last answer must still be complete, with the
		// console URL of the first read.
		handler.issueCommand();
		handler.issueCommand();
		assertEquals(info.mngConsoleURL, ((NodeSysInfo) answers.result()).mngConsoleURL);
	}

	@Test
	void sysInfoOfABladeNodeReadsTheChassisTagAndFormFactorAndEmptyTags() throws Exception {
		// The blade system type adds the chassis tag and form factor, and the user tag and GUID
		// are set to empty.
		DrameTorImpl plugin = Answers.connected("system.type=DELL_11G_BLADE", "chassis.service.tag=CH55X1Z",
				"blade.form.factor=2", "model.name=PowerEdge M610 Blade", "console.url=https://cmc.example.test/",
				"user.tag=", "system.guid=");
		plugin.getNodeSysInfo(answers);
		NodeSysInfo info = (NodeSysInfo) answers.result();
		assertEquals("", info.userDefinedTag);
		// An empty user tag is kept as "", but an empty GUID comes back as null.
		assertNull(info.systemGuid);
		assertEquals("Blade", info.deviceType);
		assertEquals("CH55X1Z", info.bladeChassisServiceTag);
		assertEquals(2, info.bladeFormFactor);
		assertEquals("Dell iDRAC 11G blade PowerEdge M610 Blade", info.deviceModel);
		assertEquals("https://cmc.example.test/", info.mngConsoleURL);
	}

	@Test
	void sysInfoRefusesAServiceTagLongerThanSevenCharacters() throws Exception {
		// Eight characters, one more than the seven allowed, so the command fails with an error.
		DrameTorImpl plugin = Answers.connected("service.tag=ABCDEFGH");
		plugin.getNodeSysInfo(answers);
		assertEquals("Invalid response data for service tag command", answers.error().getMessage());
	}

	@Test
	void thermalMeasurementAndPeriods() throws Exception {
		DrameTorImpl plugin = Answers.connected("inlet.temperature=27");
		plugin.getNodeThermalMeasurement(answers);
		assertEquals(27, answers.result());
		// Setting and then removing a thermal period must both succeed without error.
		plugin.setThermalSamplingPeriod(answers, 30);
		assertNull(answers.error());
		plugin.removeThermalSamplingPeriod(answers);
		assertNull(answers.error());
	}

	@Test
	void powerStateIsReadAndChanged() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodePowerOnOffState(answers);
		assertTrue(((SystemOnStatusData) answers.result()).systemOn);
		// Power off first, then a power cycle, which leaves the node on again.
		plugin.setNodePowerOnOffState(answers, new SystemOnStatusData(false), true);
		plugin.getNodePowerOnOffState(answers);
		assertFalse(((SystemOnStatusData) answers.result()).systemOn);
		plugin.executeNodePowerControl(answers, PowerControlOption.POWER_CYCLE);
		plugin.getNodePowerOnOffState(answers);
		assertTrue(((SystemOnStatusData) answers.result()).systemOn);
	}

	@Test
	void selStateCountsTheEntries() throws Exception {
		Answers.connected().getNodeSelState(answers);
		assertEquals(Map.of("used", "118", "total", "512"), answers.result());
	}

	@Test
	void sensorsAndHealthAnswerTheNodesReadings() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodeSensorMeasurement(answers);
		assertEquals("228", ((Map<?, ?>) answers.result()).get("Voltage 1"));
		plugin.getNodeTempHealthSensorMeasurement(answers);
		assertEquals("48", ((Map<?, ?>) answers.result()).get("CPU1 Temp"));
		plugin.getFanFailureMeasurement(answers);
		assertEquals("4320", ((Map<?, ?>) answers.result()).get("FAN 2 RPM"));
		plugin.getAllSensorData(answers);
		// The default node has 10 sensors across all kinds.
		assertEquals(10, ((Map<?, ?>) answers.result()).size());
		plugin.getHealthData(answers);
		assertEquals("OK", ((Map<?, ?>) answers.result()).get("Power Supplies"));
	}

	@Test
	void missingSensorsAreNoFailureForFansButOneForTemperatures() throws Exception {
		// Empty fan and temperature sensor lists.
		DrameTorImpl plugin = Answers.connected("sensors.fan=", "sensors.temperature=");
		plugin.getFanFailureMeasurement(answers);
		// With no fans the result is null with no error, but with no temperature sensors the call
		// fails.
		assertNull(answers.result());
		plugin.getNodeTempHealthSensorMeasurement(answers);
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
	}
}
