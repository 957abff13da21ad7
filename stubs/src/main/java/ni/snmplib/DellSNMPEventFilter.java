// Replacement for the node-interface SNMP library's filter of Dell traps. Its one rule: a Dell trap
// whose specific trap number ends in 2 tells that something is back to normal and is dropped; every
// other Dell trap is kept.
package ni.snmplib;

public class DellSNMPEventFilter {
	private static final String DELL_ENTERPRISE = "1.3.6.1.4.1.674";

	/** Dell's enterprise or one below it. */
	public static boolean isDellSNMPTrap(String enterprise) {
		return (enterprise + ".").startsWith(DELL_ENTERPRISE + ".");
	}

	public static boolean dropTheTrap(String enterprise, int specificTrap) {
		return specificTrap % 10 == 2;
	}
}
