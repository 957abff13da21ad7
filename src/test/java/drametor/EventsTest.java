/*
 * Connects a plug-in to a local test node and walks one event destination through setting, route
 * checks, test events, registration, recycling and clearing. Every step reads the last answer from
 * one shared collector, so the calls must run in this order. The other tests need no connection:
 * they build SNMPv1 trap bytes by hand and give them to parsePlatformEvent, which either turns
 * them into an event or returns null.
 */
package drametor;

import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.SeverityLevel;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/** Event routing and platform events. */
class EventsTest {
	/**
	 * Keeps every answer, and each assertion looks only at the most recent one.
	 */
	private final Answers answers = new Answers();

	@Test
	void eventsAreRoutedToTheDestination() throws Exception {
		DrameTorImpl plugin = Answers.connected();
		InetAddress local = InetAddress.getLoopbackAddress();
		plugin.sendTestPlatformEvent(answers);
		// The replaceAll strips everything up to the last ": ", so only the final part of the
		// message is compared.
		assertEquals("no event destination is set", answers.error().getMessage().replaceAll(".*: ", ""));
		plugin.setNodeEventsDestinationAddress(answers, local);
		// "1" is the id of the entry the destination was stored under, and the same id is recycled
		// below.
		assertEquals("1", answers.result());
		plugin.verifyEventRoute(answers, local);
		assertEquals(true, answers.result());
		// Another loopback address is not the stored destination, so the check answers false
		// without an error.
		plugin.verifyEventRoute(answers, InetAddress.getByName("127.0.0.2"));
		assertEquals(false, answers.result());
		plugin.sendTestPlatformEvent(answers);
		assertNull(answers.error());
		NodeCapabilityType[] types = { NodeCapabilityType.THERMAL };
		plugin.registerOnEvents(answers, types);
		assertNull(answers.error());
		plugin.deregisterOnEvents(answers, types);
		assertNull(answers.error());
		plugin.recycleNodeEventResource(answers, "1");
		assertNull(answers.error());
		// Once the entry has been recycled it no longer exists, so a second recycle of id 1 fails.
		plugin.recycleNodeEventResource(answers, "1");
		assertTrue(answers.error().getMessage().endsWith("no alert entry 1"));
		plugin.clearNodeEventsDestinationAddress(answers);
		// After clearing, even the address that was set no longer verifies.
		plugin.verifyEventRoute(answers, local);
		assertEquals(false, answers.result());
	}

	/**
	 * The outer SEQUENCE header has to be written first, and it carries the summed BER lengths of
	 * the version, community and PDU that follow it.
	 */
	private static byte[] trap(String enterprise, int specificTrap) throws Exception {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterprise));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specificTrap);
		pdu.setAgentAddress(new IpAddress("127.0.0.9"));
		Integer32 version = new Integer32(0);
		OctetString community = new OctetString("public");
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		BER.encodeHeader(message, BER.SEQUENCE, version.getBERLength() + community.getBERLength() + pdu.getBERLength());
		version.encodeBER(message);
		community.encodeBER(message);
		pdu.encodeBER(message);
		return message.toByteArray();
	}

	@Test
	void dellTrapsAreKeptOrDroppedByTheFilter() throws Exception {
		DrameTorImpl plugin = new DrameTorImpl();
		byte[] kept = trap("1.3.6.1.4.1.674.10892.5", 1053);
		PlatformEventData event = plugin.parsePlatformEvent(kept);
		assertEquals(NodeCapabilityType.IDRAC_SNMP_EVENT, event.type);
		assertEquals(SeverityLevel.CUSTOM, event.severity);
		assertEquals(InetAddress.getByName("127.0.0.9"), event.address);
		// The event text is the Base64 of the whole raw message, so decoding it gives back exactly
		// the bytes that were passed in.
		assertArrayEquals(kept, Base64.getDecoder().decode(event.text));
		// The same enterprise with another specific trap is dropped, so the filter looks at the
		// specific trap as well as the enterprise.
		assertNull(plugin.parsePlatformEvent(trap("1.3.6.1.4.1.674.10892.5", 1052)));
	}

	@Test
	void ipmiPlatformEventTrapsGoThroughTheIpmiLibrary() throws Exception {
		DrameTorImpl plugin = new DrameTorImpl();
		PlatformEventData event = plugin.parsePlatformEvent(trap("1.3.6.1.4.1.3183.1.1", 0x040101));
		assertEquals(NodeCapabilityType.FAN_SPEED_MONITORING, event.type);
		assertEquals(InetAddress.getByName("127.0.0.9"), event.address);
		// Unknown enterprises, short byte arrays and plain text all give null rather than
		// throwing.
		assertNull(plugin.parsePlatformEvent(trap("1.3.6.1.4.1.9999", 1)));
		assertNull(plugin.parsePlatformEvent(new byte[] { 0x30, 0x03, 0x02, 0x01 }));
		assertNull(plugin.parsePlatformEvent("no trap".getBytes()));
	}
}
