/*
 * Checks power sampling periods, power measurements, capping policies and the draw range against a
 * local test node. The sampling period must be set before any measurement, and it changes the min,
 * avg and max that come back. Firmware 1.30 has one fixed 60-second period. Capping policies work
 * only when the node supports capping and must stay inside the draw range. A repeated limit is
 * remembered in currentPowerLimit, so it sends nothing until a remove forgets it.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.PowerMeasurementData;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import org.junit.jupiter.api.Test;

/** Power sampling periods, power measurement, power cap policy, draw range. */
class PowerTest {
	private final Answers answers = new Answers();

	/**
	 * Checks the last answer as power data, given in the order average, minimum, maximum.
	 */
	private void assertPower(int avg, int min, int max) {
		PowerMeasurementData power = (PowerMeasurementData) answers.result();
		assertEquals(avg, power.avgValue);
		assertEquals(min, power.minValue);
		assertEquals(max, power.maxValue);
	}

	/**
	 * Only the first period entry is checked.
	 */
	private void assertPeriods(int min, int max) {
		SamplingPeriod periods = ((SamplingPeriod[]) answers.result())[0];
		assertEquals(min, periods.minVal);
		assertEquals(max, periods.maxVal);
	}

	@Test
	void samplingPeriodsAreTheNodesRangeAndBoundTheSetting() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getAvailablePowerSamplingPeriodsEx(answers, StatisticsDomainId.ENTIRE_PLATFORM);
		// The whole-platform domain allows 10 to 600 seconds.
		assertPeriods(10, 600);
		// Both bounds are accepted, so the range is inclusive, and the accepted value is stored in
		// samplingPeriod.
		for (int accepted : new int[] { 10, 600 }) {
			plugin.setPowerSamplingPeriodEx(answers, accepted, StatisticsDomainId.ENTIRE_PLATFORM);
			assertNull(answers.error());
			assertEquals(accepted, plugin.samplingPeriod);
		}
		// 9 and 601, one step outside each bound, are refused with the period in the message.
		for (int refused : new int[] { 9, 601 }) {
			plugin.setPowerSamplingPeriod(answers, refused);
			assertEquals("The sampling period " + refused + "s is not supported!", answers.error().getMessage());
		}
		plugin.removePowerSamplingPeriodEx(answers, StatisticsDomainId.ENTIRE_PLATFORM);
		// Removing the period resets samplingPeriod to -1, which means no period is set.
		assertEquals(-1, plugin.samplingPeriod);

		plugin.getAvailablePowerSamplingPeriodsEx(answers, StatisticsDomainId.INBAND);
		// The inband domain has its own range of 1 to 3600, and setting a period there answers
		// true.
		assertPeriods(1, 3600);
		plugin.setPowerSamplingPeriodEx(answers, 30, StatisticsDomainId.INBAND);
		assertEquals(true, answers.result());
		plugin.setPowerSamplingPeriodEx(answers, 30, StatisticsDomainId.CPU_SUBSYSTEM);
		// The CPU subsystem domain is unsupported for periods.
		assertInstanceOf(PluginUnsupportedOperationException.class, answers.error());
	}

	@Test
	void powerIsMeasuredOverTheSamplingPeriod() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodePowerMeasurement(answers);
		// No period has been set yet, so the measurement is refused.
		assertEquals("The sampling period has not been set!", answers.error().getMessage());
		plugin.getAvailablePowerSamplingPeriods(answers);
		plugin.setPowerSamplingPeriod(answers, 60);
		plugin.getNodePowerMeasurementEx(answers, StatisticsDomainId.ENTIRE_PLATFORM);
		// Over 60 seconds the values are avg 313, min 296 and max 341, while over 10 seconds they
		// become 310, 296 and 325.
		assertPower(313, 296, 341);
		plugin.setPowerSamplingPeriod(answers, 10);
		plugin.getNodePowerMeasurement(answers);
		assertPower(310, 296, 325);
		plugin.getNodePowerMeasurementEx(answers, StatisticsDomainId.INBAND);
		// Measurement is supported only for the whole platform, not the inband domain.
		assertInstanceOf(PluginUnsupportedOperationException.class, answers.error());
	}

	@Test
	void olderFirmwareHasAFixedPeriodAndMeasuresTheLastMinute() throws Exception {
		// Firmware 1.30 is below 1.50, so power is read as separate minimum, maximum and average
		// values.
		DrameTorImpl plugin = Answers.connected("firmware=1.30");
		plugin.getAvailablePowerSamplingPeriods(answers);
		// The only period offered is 60 seconds, and it gives the same values as the 60-second
		// case above.
		assertPeriods(60, 60);
		plugin.setPowerSamplingPeriod(answers, 60);
		plugin.getNodePowerMeasurement(answers);
		assertPower(313, 296, 341);
	}

	@Test
	void setPolicyEnablesCappingFirstAndGetPolicyReadsTheLimit() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodePowerControlPolicy(answers);
		assertEquals("There is no active power cappling policy!", answers.error().getMessage());
		// Setting a limit enables capping first, so the next get finds capping active and reads
		// 300 back as the budget.
		plugin.setNodePowerControlPolicyEx(answers, new ControlPolicy(300), StatisticsDomainId.ENTIRE_PLATFORM);
		assertNull(answers.error());
		plugin.getNodePowerControlPolicy(answers);
		assertEquals(300, ((ControlPolicy) answers.result()).getLimit());
		plugin.removeNodePowerControlPolicyEx(answers, StatisticsDomainId.ENTIRE_PLATFORM);
		assertNull(answers.error());
		plugin.getNodePowerControlPolicy(answers);
		// After the remove, capping is off and get fails.
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
		// 450 is the top of the draw range, so it is accepted, and clearing all policies then
		// removes it.
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(450));
		plugin.clearAllNodePowerControlPolicies(answers);
		plugin.getNodePowerControlPolicy(answers);
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
	}

	@Test
	void setPolicyIsRefusedWithoutCappingSupportOrOutsideTheDrawRange() throws Exception {
		DrameTorImpl plugin = Answers.connected("capping.supported=false");
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(300));
		// Without capping support the set is refused before the draw range is checked.
		assertEquals("This platform has no power capping capability!", answers.error().getMessage());

		plugin = Answers.connected();
		// 451 is one over the maximum draw of 450, so it is refused.
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(451));
		assertTrue(answers.error().getMessage().contains("outside the draw range"));
		// A refused limit leaves currentPowerLimit at -1, so nothing is remembered.
		assertEquals(-1, plugin.currentPowerLimit);
	}

	@Test
	void aRepeatedLimitSendsNoRequestUntilRemoveForgetsIt() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(300));
		// Closes the BMC session under the plug-in, so any request that is sent must fail.
		plugin.idracCommand.ipmi.disconnect(answers);
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(300));
		// The same limit again succeeds without a session, which shows no request was sent.
		assertNull(answers.error());
		plugin.removeNodePowerControlPolicy(answers);
		// The remove needs the session and fails, but it still forgets the remembered limit.
		assertInstanceOf(PluginOperationFailedException.class, answers.error());
		plugin.setNodePowerControlPolicy(answers, new ControlPolicy(300));
		// This time a request is sent, and it fails on the closed session.
		assertTrue(answers.error().getMessage().contains("no open session"));
	}

	@Test
	void drawRangeIsReadForThePlatformOnly() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		plugin.getNodePowerDrawRange(answers, StatisticsDomainId.ENTIRE_PLATFORM);
		PowerDrawRange range = (PowerDrawRange) answers.result();
		assertEquals(250, range.minPowerDraw);
		// The default node draws between 250 and 450.
		assertEquals(450, range.maxPowerDraw);
		plugin.getNodePowerDrawRange(answers, StatisticsDomainId.CPU_SUBSYSTEM);
		// The draw range exists only for the whole platform, and setting it is refused.
		assertInstanceOf(PluginUnsupportedOperationException.class, answers.error());
		plugin.setNodePowerDrawRange(answers, range);
		assertEquals("The power draw range of this platform can't be set!", answers.error().getMessage());
	}
}
