// The host's part and no more: loads the DrameTor plug-in as the DCM server does, hands it one
// node's properties (each argument KEY=value, KEY an EntityProperty) and calls its operations in
// turn, printing what each one answers.
package example;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.StringJoiner;

import drametor.DrameTorImpl;

public class DrameTorExample {
	public static void main(String[] args) throws Exception {
		Properties node = new Properties();
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			node.setProperty(EntityProperty.valueOf(pair[0]).toString(), pair[1]);
		}
		DrameTorImpl plugin = new DrameTorImpl();
		plugin.setNodeProperties(node);
		plugin.connect(print("connect"));
		plugin.getNodeCapabilities(print("getNodeCapabilities"));
		plugin.getAvailableThermalSamplingPeriods(print("getAvailableThermalSamplingPeriods"));
		plugin.getNodeSysInfo(print("getNodeSysInfo"));
		plugin.getAvailablePowerSamplingPeriods(print("getAvailablePowerSamplingPeriods"));
		plugin.setPowerSamplingPeriod(print("setPowerSamplingPeriod 60 s"), 60);
		plugin.getNodePowerMeasurement(print("getNodePowerMeasurement"));
		plugin.getNodeThermalMeasurement(print("getNodeThermalMeasurement"));
		plugin.setNodePowerControlPolicy(print("setNodePowerControlPolicy 300 W"), new ControlPolicy(300));
		plugin.getNodePowerControlPolicy(print("getNodePowerControlPolicy"));
		plugin.getNodePowerDrawRange(print("getNodePowerDrawRange"), StatisticsDomainId.ENTIRE_PLATFORM);
		plugin.removeNodePowerControlPolicy(print("removeNodePowerControlPolicy"));
		plugin.getNodePowerOnOffState(print("getNodePowerOnOffState"));
		plugin.getUtilizationData(print("getUtilizationData"));
		plugin.disconnect(print("disconnect"));
	}

	private static NodeCommEventHandler print(String operation) {
		return (result, e) -> {
			System.out.println(operation + ": " + (e != null ? "failed: " + e : result == null ? "done" : describe(result)));
			return 0;
		};
	}

	/** The public fields of a data object, the items of an array, or else the value itself. */
	private static String describe(Object value) {
		if (value != null && value.getClass().isArray()) {
			StringJoiner items = new StringJoiner("; ", "[", "]");
			for (int i = 0; i < Array.getLength(value); i++)
				items.add(describe(Array.get(value, i)));
			return items.toString();
		}
		StringJoiner fields = new StringJoiner(", ", "{", "}");
		for (Field field : value == null ? new Field[0] : value.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					fields.add(field.getName() + "=" + describe(field.get(value)));
				} catch (IllegalAccessException e) {
					fields.add(field.getName() + "=?");
				}
			}
		}
		return fields.length() > 2 ? fields.toString() : String.valueOf(value);
	}
}
